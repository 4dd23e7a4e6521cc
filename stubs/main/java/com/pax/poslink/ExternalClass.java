/* Stand-in for the PAX POSLink SDK's ExternalClass: where an app registers device classes POSLink
 * can't bring itself, such as the serial port of a Casio VR-100 or VR-7000 register (an ASerialPort
 * here). */
package com.pax.poslink;

import java.util.EnumMap;
import java.util.Map;

public class ExternalClass {

    public enum CLASSTYPE {
        UART_CASIO_VR100,
        UART_CASIO_VR7000
    }

    private static final Map<CLASSTYPE, Object> CLASSES = new EnumMap<>(CLASSTYPE.class);

    /** Registers obj for the type; null removes it. */
    public static synchronized void setExtClass(CLASSTYPE type, Object obj) {
        if (obj == null) {
            CLASSES.remove(type);
        } else {
            CLASSES.put(type, obj);
        }
    }

    public static synchronized Object getExtClass(CLASSTYPE type) {
        return CLASSES.get(type);
    }
}
