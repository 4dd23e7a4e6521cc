/* Stand-in for the CloudPOS scan service's ScanParameter: named settings of a scan (time limits, window, decode
 * formats, tip text, flash light), set by the app and read by the service. */
package com.cloudpos.scanserver.aidl;

import java.util.HashMap;
import java.util.Map;

public class ScanParameter {
    private final Map<String, Object> values = new HashMap<>();

    public void set(String key, Object value) { values.put(key, value); }

    public Object get(String key) { return values.get(key); }
}
