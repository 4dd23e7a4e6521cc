/* Stand-in for the BBPos WisePad SDK's WisePadController: drives a WisePad card reader over Bluetooth and
 * reports through WisePadControllerListener on the main thread. The radio link is a pair of broadcasts:
 * ACTION_TO_DEVICE (extras "address", "cmd": connect, info, disconnect) to the reader and ACTION_FROM_DEVICE
 * (extras "address", "event": connected, info, swipe, badswipe, error) from it. A swipe brings the clear
 * tracks the head read ("track1", "track2"); like the reader's firmware this encrypts each track under a
 * key derived from the base key and the key serial number (KSN, counted up each swipe) and returns the
 * encrypted tracks (hex), their clear lengths, the KSN and the expiry date (YYMM). Swipe only. */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WisePadController {
    public static final String ACTION_TO_DEVICE = "com.bbpos.wisepad.TO_DEVICE";
    public static final String ACTION_FROM_DEVICE = "com.bbpos.wisepad.FROM_DEVICE";
    private static final long CONNECT_TIMEOUT_MS = 5000;
    private static final String BASE_KEY = "0123456789ABCDEFFEDCBA9876543210";

    public enum ConnectionMode { NONE, AUDIO, BLUETOOTH_2, BLUETOOTH_4 }
    public enum CheckCardMode { SWIPE, INSERT, SWIPE_OR_INSERT }
    public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY, MAG_HEAD_FAIL }
    public enum BatteryStatus { LOW, CRITICALLY_LOW }
    public enum TransactionType { GOODS, SERVICES, CASHBACK }
    public enum TransactionResult { APPROVED, TERMINATED, DECLINED, CANCEL }
    public enum CurrencyCharacter { DOLLAR, EURO, POUND }
    public enum PhoneEntryResult { ENTERED, TIMEOUT, CANCEL }
    public enum PinEntryResult { ENTERED, BYPASS, CANCEL, TIMEOUT }
    public enum StartEmvResult { SUCCESS, FAIL }
    public enum TerminalSettingStatus { SUCCESS, FAIL }
    public enum PrinterResult { SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT }
    public enum DisplayText { PLEASE_WAIT, REMOVE_CARD, APPROVED, DECLINED }
    public enum Error {
        CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
        INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BTV2,
        FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, INVALID_FUNCTION_IN_CURRENT_MODE, COMM_LINK_UNINITIALIZED,
        BTV2_ALREADY_STARTED, BTV4_ALREADY_STARTED, BTV4_NOT_SUPPORTED
    }

    public interface WisePadControllerListener {
        void onBTv2Connected(BluetoothDevice connectedDevice);
        void onBTv2Detected();
        void onBTv2Disconnected();
        void onBTv2DeviceNotFound();
        void onBTv4Connected();
        void onBTv4DeviceListRefresh(List<BluetoothDevice> foundDevices);
        void onBTv4Disconnected();
        void onBTv4ScanStopped();
        void onBTv4ScanTimeout();
        void onAudioDeviceNotFound();
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onError(Error errorState);
        void onBatteryLow(BatteryStatus batteryStatus);
        void onWaitingForCard();
        void onRequestSetAmount();
        void onRequestPinEntry();
        void onReturnAmountConfirmResult(boolean isConfirmed);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnAmount(String amount, String cashbackAmount);
        void onRequestSelectApplication(ArrayList<String> applicationList);
        void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber);
        void onReturnPinEntryResult(PinEntryResult pinEntryResult, String currencyCharacters, String panBlock);
        void onReturnEmvCardDataResult(boolean isSuccess, String cardData);
        void onReturnEnableInputAmountResult(boolean isSuccess);
        void onReturnDisableInputAmountResult(boolean isSuccess);
        void onReturnStartEmvResult(StartEmvResult startEmvResult, String startEmvData);
        void onReturnEncryptDataResult(String encryptedData, String ksn);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
        void onReturnReversalData(String reversalData);
        void onRequestFinalConfirm();
        void onRequestOnlineProcess(String tlv);
        void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> data);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onReturnTransactionLog(String tlv);
        void onReturnBatchData(String tlv);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String settings);
        void onPrinterOperationEnd();
        void onRequestPrinterData(int index, boolean isReprint);
        void onReturnPrinterResult(PrinterResult result);
        void onRequestDisplayText(DisplayText displayText);
        void onRequestCheckServerConnectivity();
        void onRequestClearDisplay();
        void onRequestTerminalTime();
        void onRequestReferProcess(String pan);
        void onRequestAdviceProcess(String tlv);
        void onRequestVerifyID(String tlv);
        void onRequestInsertCard();
    }

    private final Context mContext;
    private WisePadControllerListener mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private BluetoothDevice mDevice;
    private ConnectionMode mMode = ConnectionMode.NONE;
    private boolean mConnecting, mCheckingCard;
    private int mSwipeCounter;

    private final Runnable mConnectTimeout = () -> {
        mConnecting = false;
        mDevice = null;
        mListener.onError(mMode == ConnectionMode.BLUETOOTH_4 ? Error.FAIL_TO_START_BTV4 : Error.FAIL_TO_START_BTV2);
        mMode = ConnectionMode.NONE;
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDevice == null || !mDevice.getAddress().equals(intent.getStringExtra("address")))
                return;
            String event = String.valueOf(intent.getStringExtra("event"));
            if (mConnecting) {
                if (event.equals("connected")) {
                    mConnecting = false;
                    mMain.removeCallbacks(mConnectTimeout);
                    if (mMode == ConnectionMode.BLUETOOTH_4)
                        mListener.onBTv4Connected();
                    else
                        mListener.onBTv2Connected(mDevice);
                }
                return;
            }
            switch (event) {
                case "info":
                    Hashtable<String, String> info = new Hashtable<>();
                    for (String key : new String[] { "batteryLevel", "serialNumber", "firmwareVersion" })
                        if (intent.getStringExtra(key) != null)
                            info.put(key, intent.getStringExtra(key));
                    mListener.onReturnDeviceInfo(info);
                    double volts = Double.parseDouble(info.containsKey("batteryLevel") ? info.get("batteryLevel") : "4");
                    if (volts < 3.5)
                        mListener.onBatteryLow(volts < 3.3 ? BatteryStatus.CRITICALLY_LOW : BatteryStatus.LOW);
                    break;
                case "error":
                    mCheckingCard = false;
                    mListener.onError(Error.valueOf(intent.getStringExtra("error")));
                    break;
                case "badswipe":
                    if (mCheckingCard) {
                        mCheckingCard = false;
                        mListener.onReturnCheckCardResult(CheckCardResult.BAD_SWIPE, null);
                    }
                    break;
                case "swipe":
                    if (mCheckingCard) {
                        mCheckingCard = false;
                        swiped(intent.getStringExtra("track1"), intent.getStringExtra("track2"));
                    }
                    break;
            }
        }
    };

    public WisePadController(Context context, WisePadControllerListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
        mContext.registerReceiver(mReceiver, new IntentFilter(ACTION_FROM_DEVICE));
    }

    private void send(String cmd) {
        mContext.sendBroadcast(new Intent(ACTION_TO_DEVICE).putExtra("address", mDevice.getAddress()).putExtra("cmd", cmd));
    }

    private void open(BluetoothDevice device, ConnectionMode mode) {
        if (mMode != ConnectionMode.NONE) {
            mMain.post(() -> mListener.onError(mode == ConnectionMode.BLUETOOTH_4 ? Error.BTV4_ALREADY_STARTED
                    : Error.BTV2_ALREADY_STARTED));
            return;
        }
        mDevice = device;
        mMode = mode;
        mConnecting = true;
        send("connect");
        mMain.postDelayed(mConnectTimeout, CONNECT_TIMEOUT_MS);
    }

    public void startBTv2(BluetoothDevice device) { open(device, ConnectionMode.BLUETOOTH_2); }

    public void connectBTv4(BluetoothDevice device) { open(device, ConnectionMode.BLUETOOTH_4); }

    private void close(ConnectionMode mode) {
        if (mMode != mode)
            return;
        send("disconnect");
        mMain.removeCallbacks(mConnectTimeout);
        mDevice = null;
        mMode = ConnectionMode.NONE;
        mConnecting = mCheckingCard = false;
        mMain.post(mode == ConnectionMode.BLUETOOTH_4 ? mListener::onBTv4Disconnected : mListener::onBTv2Disconnected);
    }

    public void stopBTv2() { close(ConnectionMode.BLUETOOTH_2); }

    public void disconnectBTv4() { close(ConnectionMode.BLUETOOTH_4); }

    /**
     * Nothing in this class ever sets the AUDIO mode, because open only sets BLUETOOTH_2 or
     * BLUETOOTH_4. stopAudio therefore never disconnects anything here, whereas the real SDK can
     * run the reader over an audio link.
     */
    public void stopAudio() { close(ConnectionMode.AUDIO); }

    public boolean isDevicePresent() { return mMode != ConnectionMode.NONE && !mConnecting; }

    public ConnectionMode getConnectionMode() { return mConnecting ? ConnectionMode.NONE : mMode; }

    public void getDeviceInfo() {
        if (isDevicePresent())
            send("info");
        else
            mMain.post(() -> mListener.onError(Error.COMM_LINK_UNINITIALIZED));
    }

    /** Waits for a card (swipe only); the result comes with onReturnCheckCardResult. */
    public void checkCard(Hashtable<String, Object> params) {
        // Only SWIPE is accepted. INSERT and SWIPE_OR_INSERT, which the real WisePad handles, fail
        // here with INVALID_FUNCTION_IN_CURRENT_MODE, and so does a params table with no
        // checkCardMode entry.
        Error error = !isDevicePresent() ? Error.COMM_LINK_UNINITIALIZED : mCheckingCard ? Error.DEVICE_BUSY
                : params.get("checkCardMode") != CheckCardMode.SWIPE ? Error.INVALID_FUNCTION_IN_CURRENT_MODE : null;
        if (error != null) {
            mMain.post(() -> mListener.onError(error));
            return;
        }
        mCheckingCard = true;
        mMain.post(mListener::onWaitingForCard);
    }

    public void cancelCheckCard() {
        boolean was = mCheckingCard;
        mCheckingCard = false;
        mMain.post(() -> mListener.onReturnCancelCheckCardResult(was));
    }

    private void swiped(String track1, String track2) {
        boolean t1 = track1 != null && !track1.isEmpty(), t2 = track2 != null && !track2.isEmpty();
        String expiry = null;
        if (t2 && track2.indexOf('=') >= 0 && track2.length() >= track2.indexOf('=') + 5)
            expiry = track2.substring(track2.indexOf('=') + 1, track2.indexOf('=') + 5);
        else if (t1 && track1.split("\\^").length > 2 && track1.split("\\^")[2].length() >= 4)
            expiry = track1.split("\\^")[2].substring(0, 4);
        if (!t2 || expiry == null) {
            mListener.onReturnCheckCardResult(CheckCardResult.BAD_SWIPE, null);
            return;
        }
        // The KSN is built here from a counter that starts at zero in each new controller and
        // lives only in memory, so a new controller repeats earlier KSNs. With the real SDK the
        // KSN comes from the reader itself.
        String ksn = BASE_KEY.substring(0, 15) + String.format("%05X", ++mSwipeCounter);
        Hashtable<String, String> data = new Hashtable<>();
        data.put("formatID", "32");
        data.put("expiryDate", expiry);
        data.put("ksn", ksn);
        data.put("trackEncoding", "0");
        data.put("encTrack1", t1 ? encrypt(track1, ksn) : "");
        data.put("track1Length", String.valueOf(t1 ? track1.length() : 0));
        data.put("encTrack2", encrypt(track2, ksn));
        data.put("track2Length", String.valueOf(track2.length()));
        mListener.onReturnCheckCardResult(t1 ? CheckCardResult.MCR : CheckCardResult.TRACK2_ONLY, data);
    }

    /** AES-CBC (zero IV) of the track, zero-padded to whole blocks, under SHA-256(base key | KSN); in hex. */
    private static String encrypt(String track, String ksn) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest((BASE_KEY + ksn).getBytes("US-ASCII")), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            byte[] clear = track.getBytes("US-ASCII");
            byte[] enc = cipher.doFinal(Arrays.copyOf(clear, (clear.length + 15) / 16 * 16));
            StringBuilder hex = new StringBuilder();
            for (byte b : enc)
                hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Amount for an EMV transaction: digits with at most two decimals. */
    public boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType,
            CurrencyCharacter[] currencyCharacters) {
        // This only checks the format of amount: for example "12.5" gives true and "12.505" gives
        // false. The other arguments are ignored, and nothing is sent to a reader and no callback
        // follows, unlike the real SDK, which passes the amount to the reader.
        return amount != null && amount.matches("\\d+(\\.\\d{1,2})?");
    }

    // EMV transaction steps: this swipe-only stand-in starts no EMV transaction, so nothing waits for these.
    public void sendFinalConfirmResult(boolean isConfirmed) { }
    public void sendOnlineProcessResult(String tlv) { }
    public void sendPrinterData(byte[] data) { }
    public void sendServerConnectivity(boolean isConnected) { }
    public void sendTerminalTime(String terminalTime) { }
}
