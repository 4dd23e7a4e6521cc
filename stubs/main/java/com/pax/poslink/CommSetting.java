/* Stand-in for the PAX POSLink SDK's CommSetting: how PosLink reaches the terminal (type, serial
 * port, baud rate) and whether the POS proxy listener runs on that link. */
package com.pax.poslink;

public class CommSetting {
    public static final String UART = "UART";

    private String type = "";
    private String serialPort = "";
    private String baudRate = "";
    private boolean enableProxy;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSerialPort() { return serialPort; }
    public void setSerialPort(String serialPort) { this.serialPort = serialPort; }
    public String getBaudRate() { return baudRate; }
    public void setBaudRate(String baudRate) { this.baudRate = baudRate; }
    public boolean isEnableProxy() { return enableProxy; }
    public void setEnableProxy(boolean enableProxy) { this.enableProxy = enableProxy; }
}
