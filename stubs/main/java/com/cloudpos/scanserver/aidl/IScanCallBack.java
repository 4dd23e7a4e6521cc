/* Stand-in for the CloudPOS scan service's AIDL callback IScanCallBack: the service calls foundBarcode with each result
 * of a scan started by IScanService.startScan. Its Stub is the client side, passed to the service in the same process. */
package com.cloudpos.scanserver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScanCallBack extends IInterface {
    void foundBarcode(ScanResult scanResult) throws RemoteException;

    abstract class Stub extends Binder implements IScanCallBack {
        public Stub() { attachInterface(this, IScanCallBack.class.getName()); }

        @Override
        public IBinder asBinder() { return this; }
    }
}
