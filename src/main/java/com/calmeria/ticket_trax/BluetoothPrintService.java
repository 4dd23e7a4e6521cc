/*
 * Runs one Bluetooth serial link at a time through three worker threads: an accept thread waits
 * for an incoming link, a connect thread dials a chosen device, and a connected thread reads the
 * socket and carries writes. Whichever of the first two gets a socket calls connected, which
 * retires the other threads and starts the reader. The thread fields and the state change only
 * under the service's monitor, which each worker also takes before touching them. A failure raises
 * a toast and goes back to listening, unless stop has already set the state to none.
 */
package com.calmeria.ticket_trax;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calmeria.ticket_trax.common.MyHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The app's Bluetooth serial (SPP) link to a Woosim printer or card reader: it listens for an incoming
 * link, connects out to a device, and reads and writes the link on threads of its own. What it reads
 * goes to the handler as MyHandler.MESSAGE_READ with the byte count in arg1.
 */
public class BluetoothPrintService {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final String NAME = "BluetoothPrint";
    /**
     * The standard Serial Port Profile UUID, used both to advertise the listening service and to
     * open outgoing sockets.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Written only through the synchronized setState; the workers also read it under the monitor.
     */
    private volatile int mState;

    public BluetoothPrintService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        mState = STATE_NONE;
    }

    private synchronized void setState(int state) {
        mState = state;
    }

    public synchronized int getState() {
        return mState;
    }

    /** Drops any link and listens for an incoming one. */
    public synchronized void start() {
        // Cancels connect and link threads but keeps a running accept thread, so calling start
        // while already listening keeps the same server socket.
        cancelConnect();
        cancelConnected();
        setState(STATE_LISTEN);
        // Without an adapter the state still becomes listen, but no thread listens.
        if (mAcceptThread == null && mAdapter != null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
    }

    /** Connects out to device over a secure or insecure RFCOMM socket; state 2 until it succeeds or fails. */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        // Cancelling closes the old thread's socket; that thread then fails in connect but, no
        // longer being mConnectThread, exits without a toast.
        if (mState == STATE_CONNECTING)
            cancelConnect();
        // The accept thread keeps running, and it accepts in connecting state too, so an incoming
        // link can still win while dialing.
        cancelConnected();
        mConnectThread = new ConnectThread(device, secure);
        setState(STATE_CONNECTING);
        mConnectThread.start();
    }

    /**
     * Runs with the monitor held by the thread that got the socket; mConnectThread is cleared
     * rather than cancelled, since cancelling it would close the socket being handed on.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        cancelConnected();
        cancelAccept();
        mConnectedThread = new ConnectedThread(socket);
        setState(STATE_CONNECTED);
        mConnectedThread.start();
        sendText(MyHandler.MESSAGE_DEVICE_NAME, MyHandler.DEVICE_NAME, device.getName());
    }

    private void sendText(int what, String key, String text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /** Closes every link and thread. */
    public synchronized void stop() {
        // Setting none here is what stops failed from restarting the listener when a worker fails
        // after stop.
        cancelConnect();
        cancelConnected();
        cancelAccept();
        setState(STATE_NONE);
    }

    /** Writes to the connected device; does nothing unless connected. */
    public void write(byte[] out) {
        // The thread is picked under the lock but written to outside it, so a slow write does not
        // hold up state changes; ConnectedThread.write locks on its own object.
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED)
                return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void cancelAccept() {
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    private void cancelConnect() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
    }

    private void cancelConnected() {
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * The toast goes out first, outside the lock. Example: a failed dial shows "Unable to connect
     * device" and the state returns to listen.
     */
    private void failed(String text) {
        sendText(MyHandler.MESSAGE_TOAST, MyHandler.TOAST, text);
        synchronized (this) {
            if (mState != STATE_NONE)
                start();
        }
    }

    private class AcceptThread extends Thread {
        private BluetoothServerSocket mServerSocket;

        public void run() {
            BluetoothSocket socket;
            try {
                mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
                // Blocks until a device links in, or until cancel closes the server socket, which
                // makes accept throw and ends the thread quietly.
                socket = mServerSocket.accept();
            } catch (Exception e) {
                return;
            }
            synchronized (BluetoothPrintService.this) {
                // If another link has already connected, or stop ran, the accepted socket is
                // closed below instead.
                if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                    mAcceptThread = null;
                    connected(socket, socket.getRemoteDevice());
                    return;
                }
            }
            close(socket);
        }

        /**
         * Closing the server socket is what unblocks accept; interrupt alone does not.
         */
        void cancel() {
            interrupt();
            try {
                if (mServerSocket != null)
                    mServerSocket.close();
            } catch (IOException e) { }
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private final boolean mSecure;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mDevice = device;
            mSecure = secure;
        }

        public void run() {
            try {
                // Discovery is cancelled first because it slows down a connection attempt.
                if (mAdapter != null)
                    mAdapter.cancelDiscovery();
                mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
                        : mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
            } catch (Exception e) {
                // A thread that was replaced by a newer connect, or cleared by stop, leaves
                // quietly; only the current one clears itself and reports.
                close(mSocket);
                synchronized (BluetoothPrintService.this) {
                    if (mConnectThread != this)
                        return;
                    mConnectThread = null;
                }
                failed("Unable to connect device");
                return;
            }
            // Success is checked again against mConnectThread, so a thread cancelled after connect
            // returned does not install its socket.
            synchronized (BluetoothPrintService.this) {
                if (mConnectThread == this)
                    connected(mSocket, mDevice);
            }
        }

        /**
         * mSocket is still null if cancel comes before the socket is made; close skips null.
         */
        void cancel() {
            close(mSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private InputStream mIn;
        private OutputStream mOut;
        private volatile boolean mCancelled;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
            try {
                mIn = socket.getInputStream();
                mOut = socket.getOutputStream();
            } catch (IOException e) { }
        }

        public void run() {
            // Each read fills up to 1024 bytes; the chunk is copied so the next read cannot
            // overwrite a message still queued. Example: a 5-byte read sends a 5-byte array with
            // arg2 set to -1.
            byte[] buffer = new byte[1024];
            while (!mCancelled) {
                try {
                    int n = mIn.read(buffer);
                    // End of stream is handled like a dropped link.
                    if (n < 0)
                        throw new IOException("end of stream");
                    byte[] data = java.util.Arrays.copyOf(buffer, n);
                    mHandler.obtainMessage(MyHandler.MESSAGE_READ, n, -1, data).sendToTarget();
                } catch (IOException e) {
                    // cancel sets mCancelled before closing the socket, so a closure caused by
                    // stop or a reconnect gives no lost-link toast and no restart.
                    if (!mCancelled)
                        failed("Device connection was lost");
                    return;
                }
            }
        }

        /**
         * Synchronized so writes from different callers do not interleave; a write error is
         * swallowed and the caller is not told.
         */
        synchronized void write(byte[] out) {
            try {
                mOut.write(out);
                mOut.flush();
            } catch (IOException e) { }
        }

        void cancel() {
            mCancelled = true;
            interrupt();
            close(mSocket);
        }
    }

    /**
     * Shared close helper; it ignores a null socket and any close error.
     */
    private static void close(BluetoothSocket socket) {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) { }
    }
}
