/* Host side: a device, another app or the world, acting on the app when a script's "device NAME ..." line asks. */
package com.calmeria.ticket_trax.host;

import android.app.Application;

public interface HostDevice {
    /** Called once when the app has started, before any script line. */
    default void attach(Application app) throws Exception { }

    /** One "device NAME ARGS..." line; args are the words after NAME. */
    void handle(String[] args) throws Exception;
}
