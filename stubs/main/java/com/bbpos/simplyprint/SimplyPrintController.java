/* Stand-in for the BBPos SimplyPrint SDK's SimplyPrintController: drives a BBPos Bluetooth receipt printer over
 * an RFCOMM (serial port profile) link opened by startBTv2. Frames both ways: STX, command, length (2 bytes,
 * high first), payload. To the printer: 'H' hello (sent on connect), 'I' device info, 'P' start printing
 * (payload: packet count), 'D' one packet of print data. From the printer: 'i' device info ("key=value" lines),
 * 'r' send packet (payload: index), 'R' printer result, 'E' printing ended, 'B' battery low, 'e' error (each
 * with one byte: the ordinal of PrinterResult / BatteryStatus / Error). Listener calls come on the main thread. */
package com.bbpos.simplyprint;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class SimplyPrintController {
    public enum BatteryStatus { LOW, CRITICALLY_LOW }

    public enum PrinterResult { SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT }

    public enum Error {
        UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID, CRC_ERROR,
        FAIL_TO_START_BTV2, FAIL_TO_START_BTV4, COMM_LINK_UNINITIALIZED, BTV2_ALREADY_STARTED
    }

    public interface SimplyPrintControllerListener {
        void onBTv2Connected(BluetoothDevice device);
        void onBTv2Detected();
        void onBTv2DeviceNotFound();
        void onBTv2Disconnected();
        void onBTv2ScanStopped();
        void onBTv2ScanTimeout();
        void onBTv4Connected();
        void onBTv4Disconnected();
        void onBTv4ScanStopped();
        void onBTv4ScanTimeout();
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
        void onReturnPrinterResult(PrinterResult result);
        void onRequestPrinterData(int index, boolean isLastPacket);
        void onPrinterOperationEnd();
        void onBatteryLow(BatteryStatus status);
        void onError(Error error);
        void onBTv4DeviceListRefresh(List<BluetoothDevice> devices);
        void onBTv2DeviceListRefresh(List<BluetoothDevice> devices);
    }

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STX = 0x02;

    private final SimplyPrintControllerListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile BluetoothSocket socket;
    private OutputStream out;
    private int packets;
    private final Runnable timeout = new Runnable() {
        public void run() { listener.onError(Error.TIMEOUT); }
    };

    public SimplyPrintController(Context context, SimplyPrintControllerListener listener) {
        this.listener = listener;
    }

    public boolean isDevicePresent() {
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }

    /** Drops the link (if any) without telling the listener. */
    public void resetSimplyPrintController() {
        close();
    }

    public void startBTv2(final BluetoothDevice device) {
        if (isDevicePresent()) {
            post(() -> listener.onError(Error.BTV2_ALREADY_STARTED));
            return;
        }
        try {
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            out = s.getOutputStream();
            socket = s;
            send('H', new byte[0]);
            new Thread(() -> read(s), "SimplyPrint").start();
            post(() -> listener.onBTv2Connected(device));
        } catch (IOException | RuntimeException e) {
            socket = null;
            post(() -> listener.onError(Error.FAIL_TO_START_BTV2));
        }
    }

    public void stopBTv2() {
        if (socket != null) {
            close();
            post(listener::onBTv2Disconnected);
        }
    }

    public void getDeviceInfo() {
        send('I', new byte[0]);
    }

    /** Starts a print job of numOfPackets packets; the printer asks for each through onRequestPrinterData.
     *  An end not reported within printTimeout seconds ends it with Error.TIMEOUT. */
    public void startPrinting(int numOfPackets, int printTimeout, int dataTimeout) {
        packets = numOfPackets;
        main.removeCallbacks(timeout);
        if (send('P', new byte[] { (byte) numOfPackets }))
            main.postDelayed(timeout, printTimeout * 1000L);
    }

    public void sendPrinterData(byte[] data) {
        send('D', data);
    }

    private synchronized boolean send(int command, byte[] payload) {
        try {
            if (!isDevicePresent())
                throw new IOException("no link");
            byte[] frame = new byte[4 + payload.length];
            frame[0] = STX;
            frame[1] = (byte) command;
            frame[2] = (byte) (payload.length >> 8);
            frame[3] = (byte) payload.length;
            System.arraycopy(payload, 0, frame, 4, payload.length);
            out.write(frame);
            out.flush();
            return true;
        } catch (IOException e) {
            post(() -> listener.onError(Error.COMM_LINK_UNINITIALIZED));
            return false;
        }
    }

    private void read(BluetoothSocket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (socket == s) {
                if (in.readUnsignedByte() != STX)
                    continue;
                int command = in.readUnsignedByte();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                if (socket == s)
                    post(() -> dispatch(command, payload));
            }
        } catch (IOException e) {
            if (socket == s) {
                close();
                post(listener::onBTv2Disconnected);
            }
        }
    }

    private void dispatch(int command, byte[] p) {
        int v = p.length > 0 ? p[0] & 0xff : 0;
        switch (command) {
            case 'i':
                Hashtable<String, String> info = new Hashtable<>();
                for (String line : new String(p).split("\n")) {
                    int eq = line.indexOf('=');
                    if (eq > 0)
                        info.put(line.substring(0, eq), line.substring(eq + 1));
                }
                listener.onReturnDeviceInfo(info);
                break;
            case 'r':
                listener.onRequestPrinterData(v, v == packets - 1);
                break;
            case 'R':
                listener.onReturnPrinterResult(PrinterResult.values()[v]);
                break;
            case 'E':
                main.removeCallbacks(timeout);
                listener.onPrinterOperationEnd();
                break;
            case 'B':
                listener.onBatteryLow(BatteryStatus.values()[v]);
                break;
            case 'e':
                main.removeCallbacks(timeout);
                listener.onError(Error.values()[v]);
                break;
        }
    }

    private void close() {
        BluetoothSocket s = socket;
        socket = null;
        main.removeCallbacks(timeout);
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
