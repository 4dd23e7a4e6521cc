/* Stand-in for the CloudPOS scan service's AIDL interface IScanService: scanBarcode scans and returns the result,
 * startScan scans and hands each result to a callback, stopScan ends the scan. Its Stub is the service side; asInterface
 * gives the service's own object when it is bound in the same process (a remote binder gives null). */
package com.cloudpos.scanserver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScanService extends IInterface {
    ScanResult scanBarcode(ScanParameter parameter) throws RemoteException;

    void startScan(ScanParameter parameter, IScanCallBack callBack) throws RemoteException;

    void stopScan() throws RemoteException;

    abstract class Stub extends Binder implements IScanService {
        public Stub() { attachInterface(this, IScanService.class.getName()); }

        public static IScanService asInterface(IBinder binder) {
            return binder == null ? null : (IScanService) binder.queryLocalInterface(IScanService.class.getName());
        }

        @Override
        public IBinder asBinder() { return this; }
    }
}
