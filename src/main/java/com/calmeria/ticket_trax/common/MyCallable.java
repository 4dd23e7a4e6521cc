/*
 * Default callback whose call and fail both return null; MyBroadCastReceiver invokes one after
 * Bluetooth discovery.
 */
package com.calmeria.ticket_trax.common;

import java.util.concurrent.Callable;

public class MyCallable implements Callable {
    public int error;
    @Override
    public Object call() throws Exception {
        return null;
    }

    public Object fail() throws Exception {
        return null;
    }

}
