/*
 * Manages a Bluetooth printer link. It finds nearby devices through a broadcast receiver, lists
 * them by 1-based index, opens a connection through the print service and reads the printer's
 * status byte. Every wait is a polling loop on the calling thread. Discovery waits on a volatile
 * flag that the receiver's callable clears. Connecting waits while the service reports connecting,
 * and status queries wait on the handler's received-data length. The found-device list is static
 * and is replaced as a whole when a discovery completes.
 */
package com.calmeria.ticket_trax.controller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.calmeria.ticket_trax.BluetoothPrintService;
import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.common.MyBroadCastReceiver;
import com.calmeria.ticket_trax.common.MyCallable;
import com.calmeria.ticket_trax.common.MyHandler;
import com.calmeria.ticket_trax.common.Utils;
import com.woosim.printer.WoosimCmd;

import java.util.ArrayList;
import java.util.List;

public class DeviceConnectionController {
    /**
     * Static, so every controller instance sees the same last discovery result; the receiver
     * callable swaps in the receiver's list.
     */
    protected static List<BluetoothDevice> mFoundDevices = new ArrayList<BluetoothDevice>();
    private Context mAppContext = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothPrintService mBluetoothService = null;
    private MyBroadCastReceiver mfoundReceiver = null;
    /**
     * Volatile because the UI-thread runnable or the receiver callback writes it while
     * discoverDevices spins on another thread.
     */
    private volatile boolean mDiscoveringDevices = false;
    /**
     * Holds the last status byte widened to int, so 0x80 becomes -128; getStatus resets it to 0 at
     * the start of each query.
     */
    private int mDeviceStatus = 0;
    private MyHandler mHandler = null;
    public Runnable mDeviceRunnable;

    public DeviceConnectionController(Context iApplicationContext, MyHandler iHandler) {
        mAppContext = iApplicationContext;
        mHandler = iHandler;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The same handler is given to the service and later polled by getStatus for reply bytes.
        mBluetoothService = new BluetoothPrintService(iApplicationContext, iHandler);
        // Registering in the constructor means the receiver is already listening before any
        // discoverDevices call.
        setupBroadCastReceiver();
    }

    /**
     * Stops the service only when connected; always reports ST_OK.
     */
    public int closeBluetoothConnection() {
        if (mBluetoothService.getState() == BluetoothPrintService.STATE_CONNECTED)
            mBluetoothService.stop();
        return Constants.ST_OK;
    }

    /**
     * The context must be an Activity for the cast below. Returns only after the receiver's
     * callable runs call or fail and clears the flag, or at once when no discovery starts.
     */
    public void discoverDevices() {
        mDiscoveringDevices = true;
        mDeviceRunnable = new Runnable() {
            @Override
            public void run() {
                discoverBluetoothDevices();
            }
        };
        ((Activity) mAppContext).runOnUiThread(mDeviceRunnable);
        Log.i("DeviceConnectionControl", "discoverDevices: run Thread");
        // Block until the broadcast receiver reports the end of discovery
        while (mDiscoveringDevices) {
            // Sleeps 10 ms between checks of the flag.
            Utils.setPause(10L);
        }
    }

    public boolean getBluetoothAdapterAvailability() {
        // Reads the default adapter again instead of the field set in the constructor; a null
        // adapter means no Bluetooth and counts as unavailable.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
        return false;
    }

    public int getDiscoveredDeviceCount() {
        return mFoundDevices.size();
    }

    public String getDiscoveredDeviceAddress(int iDeviceIndex) {
        // Indices are 1-based: with three devices, index 1 reads element 0 and index 3 reads
        // element 2, while 0 or 4 gives null.
        if (iDeviceIndex > 0 && iDeviceIndex <= mFoundDevices.size())
            return mFoundDevices.get(iDeviceIndex - 1).getAddress();
        else {
            return null;
        }
    }

    /**
     * Returns the BBPos or Woosim maker by name prefix, E_EXTERNAL_DEVICE_MFGRS__NONE for other
     * names or an out-of-range index.
     */
    public int getDiscoveredDeviceManufacturer(int iDeviceIndex) {
        if (iDeviceIndex > 0 && iDeviceIndex <= mFoundDevices.size()) {
            String iName = mFoundDevices.get(iDeviceIndex - 1).getName();
            // A name such as BTPTR-01 or SIMPLYPRINT maps to BBPOS; the WOOSIM check runs only if
            // neither prefix matched.
            if ((iName.startsWith("BTPTR")) || iName.startsWith("SIMPLYP"))
                return Constants.E_EXTERNAL_DEVICE_MFGRS__BBPOS;
            else {
                if (iName.startsWith("WOOSIM"))
                    return Constants.E_EXTERNAL_DEVICE_MFGRS__WOOSIM;
                else
                    return Constants.E_EXTERNAL_DEVICE_MFGRS__NONE;
            }
        } else return Constants.E_EXTERNAL_DEVICE_MFGRS__NONE;
    }

    public String getDiscoveredDeviceName(int iDeviceIndex) {
        if (iDeviceIndex > 0 && iDeviceIndex <= mFoundDevices.size())
            return mFoundDevices.get(iDeviceIndex - 1).getName();
        else
            return null;
    }

    /**
     * Result ST_NOT_FOUND means not connected or no single-byte reply within 10 s. Result ST_OK means
     * the first query was answered; ST_PRINTER_TRANSIENT_ERROR_ON_GET_STATUS means a re-query was
     * answered.
     */
    public WoosimDeviceStatus getStatus() {
        WoosimDeviceStatus iStatus = new WoosimDeviceStatus();
        mDeviceStatus = 0;
        if (mBluetoothService.getState() != BluetoothPrintService.STATE_CONNECTED)
            iStatus.mStatusQueryResult = Constants.ST_NOT_FOUND;
        else {
            // Stays ST_NOT_FOUND unless a single-byte reply arrives inside the wait window.
            int lResult = Constants.ST_NOT_FOUND;
            // Counts status queries sent, starting with the write just below.
            int iCount = 1;
            // Clearing the received length before writing means only bytes that arrive after this
            // query are counted.
            mHandler.handlerResetRcvDataLength();
            mBluetoothService.write(WoosimCmd.queryStatus());
            long iStart = SystemClock.uptimeMillis();
            // The window restarts after each re-query, so the total wait can run several times
            // longer than one window.
            while ((SystemClock.uptimeMillis() - iStart) < Constants.PRINTER_STATUS_QUERY_WAIT_TIME) {
                // Exactly one byte is taken as the status reply; a multi-byte reply triggers a
                // re-query instead.
                if (mHandler.handlerGetRcvDataLength() == 1) {
                    byte iData[] = mHandler.handlerGetRcvData();
                    mDeviceStatus = iData[0];
                    mHandler.handlerResetRcvDataLength();
                    if (iCount > 1) {
                        lResult = Constants.ST_PRINTER_TRANSIENT_ERROR_ON_GET_STATUS;
                    } else {
                        lResult = Constants.ST_OK;
                    }
                    iStatus.mStatusQueryResult = lResult;
                    iStatus.mDeviceStatus = mDeviceStatus;
                    return iStatus;
                } else {
                    // Unexpected multi-byte reply: query the status again
                    if (mHandler.handlerGetRcvDataLength() > 1) {
                        mHandler.handlerResetRcvDataLength();
                        // The count starts at 1 and rises with each re-query, so the eleventh
                        // multi-byte reply ends with ST_PRINTER_FAILED_TO_GET_STATUS.
                        if (iCount > Constants.PRINTER_QUERY_SATUS_REQUEST_NUM) {
                            iStatus.mStatusQueryResult = Constants.ST_PRINTER_FAILED_TO_GET_STATUS;
                            return iStatus;
                        }
                        mBluetoothService.write(WoosimCmd.queryStatus());
                        iCount++;
                        // Waits a second before restarting the clock, so replies to the new query
                        // get a full window.
                        Utils.setPause(1000L);
                        iStart = SystemClock.uptimeMillis();
                    }
                }
                Utils.setPause(10L);
            }
        }
        // Reached only when a window expires with no single-byte reply.
        iStatus.mStatusQueryResult = Constants.ST_NOT_FOUND;
        return iStatus;
    }

    /**
     * Returns ST_OK only when the service connects and the status query gets a reply; otherwise
     * ST_NOT_FOUND.
     */
    public int openDevice(String iDeviceAddress) {
        WoosimDeviceStatus iStatus = new WoosimDeviceStatus();
        // The service is started only from its idle state; any other state is left as it is.
        if (mBluetoothService.getState() == BluetoothPrintService.STATE_NONE) {
            mBluetoothService.start();
        }

        if (mBluetoothService.getState() != BluetoothPrintService.STATE_CONNECTED) {
            // A null or empty address skips connecting, so only an existing connection can succeed.
            if ((iDeviceAddress != null) && !iDeviceAddress.isEmpty()) {
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(iDeviceAddress);
                mBluetoothService.connect(device, true);
                // Spins until the state leaves connecting, whether the connection succeeded or
                // failed.
                while (mBluetoothService.getState() == BluetoothPrintService.STATE_CONNECTING) {
                    Utils.setPause(10L);
                }
            }
        }
        if (mBluetoothService.getState() == BluetoothPrintService.STATE_CONNECTED) {
            // Connecting alone is not enough: any query result other than ST_NOT_FOUND counts as
            // the printer answering.
            iStatus = getStatus();
            if (iStatus.mStatusQueryResult != Constants.ST_NOT_FOUND)
                return Constants.ST_OK;
        }
        return Constants.ST_NOT_FOUND;
    }

    public int closeDevice() {
        // Leaves the connection untouched; closeBluetoothConnection is the call that stops the
        // service.
        return Constants.ST_OK;
    }

    public void writeCommand(byte lCommand[]) {
        // Hands the bytes straight to the service, with no connection-state check as getStatus
        // makes.
        mBluetoothService.write(lCommand);
    }

    private void discoverBluetoothDevices() {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Log.i("DeviceConnectionControl", "discoverBluetoothDevices: mBluetoothAdapter is " + mBluetoothAdapter.toString());
                // A discovery that does not start never finishes, so the wait ends here.
                mDiscoveringDevices = mBluetoothAdapter.startDiscovery();
            } else {
                Log.i("DeviceConnectionControl", "mBluetoothAdapter not enabled");
                // Clearing the flag lets the wait loop in discoverDevices end at once.
                mDiscoveringDevices = false;
            }
        } else {
            Log.i("DeviceConnectionControl", "mBluetoothAdapter not ready");
            // With no adapter, no discovery can start, so the waiting caller is released here.
            mDiscoveringDevices = false;
        }
    }

    private void setupBroadCastReceiver() {
        mfoundReceiver = new MyBroadCastReceiver();
        // Both callbacks clear the flag that discoverDevices waits on, so either outcome ends the
        // wait.
        MyCallable iCallable = new MyCallable() {
            public Object call() throws Exception {
                DeviceConnectionController.mFoundDevices = mfoundReceiver.getFoundDevices();
                // The next discovery collects afresh, so this one's devices are not listed twice.
                mfoundReceiver.resetDevices();
                Log.i("DeviceConnectionController", "discoverBluetoothDevices- call. found devices " + DeviceConnectionController.mFoundDevices.size());
                mDiscoveringDevices = false;
                return null;
            }

            public Object fail() throws Exception {
                Log.i("DeviceConnectionController", "discoverBluetoothDevices- fail");
                mDiscoveringDevices = false;
                return null;
            }


        };
        // Starts the receiver with an empty list before any discovery runs.
        mfoundReceiver.resetDevices();
        mfoundReceiver.setCallable(iCallable);
        // Passes the printer name list from Constants to the receiver.
        mfoundReceiver.setDevices(Constants.PRINTER_DEVICE_NAMES);
        mfoundReceiver.setContext(mAppContext);
        // Listens for found-device, UUID, discovery-started and discovery-finished broadcasts.
        IntentFilter iIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        iIntentFilter.addAction(BluetoothDevice.ACTION_UUID);
        iIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        iIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mAppContext.registerReceiver(mfoundReceiver, iIntentFilter);
    }

    /**
     * Pairs a query result code with the raw status byte; mDeviceStatus stays 0 unless a
     * single-byte reply arrived.
     */
    protected class WoosimDeviceStatus {
        public int mStatusQueryResult = 0;
        public int mDeviceStatus = 0;
    }
}
