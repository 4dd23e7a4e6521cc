package com.calmeria.ticket_trax.aidlcontrol;

import android.content.ServiceConnection;

/**
 * Told when a service bound through AidlController is connected: objService is the service's interface
 * (e.g. an IScanService) and connection the ServiceConnection to unbind it with.
 */
public interface IAIDLListener {
    void serviceConnected(Object objService, ServiceConnection connection);
}
