/*
 * Adapts a WisePadController card reader to the polling MagReaderControllerInterface.
 * magReaderEnableReader starts a connection on the UI thread: it auto-connects to a saved reader
 * address or falls back to Bluetooth discovery and a device-pick dialog.
 * MyWisePadControllerListener callbacks write shared fields: isConnecting, magReadInputStatus,
 * magReadError, batteryStatus and cardData. The caller then polls magReaderGetInput, which turns
 * those fields into Constants status codes and starts a swipe-only card check when the reader is
 * idle. After ST_OK the caller reads magReaderGetCardData, then calls magReaderDisableReader or
 * magReaderCloseBluetoothConnection to cancel the check and reset the state.
 */
package com.calmeria.ticket_trax.controller;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bbpos.wisepad.WisePadController;
import com.calmeria.ticket_trax.R;
import com.calmeria.ticket_trax.common.Card;
import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.common.MyBroadCastReceiver;
import com.calmeria.ticket_trax.common.MyCallable;
import com.calmeria.ticket_trax.common.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Polling methods and SDK callbacks communicate only through the plain fields below. The only
 * explicit thread coordination is the notify on myMagReadInputRunnable.
 */
public class MagReaderController_BBPos implements MagReaderControllerInterface {

	/**
	 * Must be an Activity, because work is posted with a cast to Activity.runOnUiThread; any other
	 * Context throws ClassCastException there.
	 */
	protected Context appContext;
    private WisePadController wisePadController;
    private MyWisePadControllerListener listener;
    /**
     * When non-null, onBTv4DeviceListRefresh refills it with device names.
     */
    protected ArrayAdapter<String> arrayAdapter;
    /**
     * Replaced as a whole, either by the broadcast receiver's list or by the SDK's BTv4 list.
     * Dialog rows are built from it in order, so a clicked row position indexes the matching
     * device.
     */
    protected List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    /**
     * Built only for MCR or TRACK2_ONLY card results; set back to null by close and by
     * onRequestClearDisplay.
     */
    protected Card cardData;
    private int product = 0; // 0-WISEPAD 1-WISEPOS
    
    /**
     * Holds only the Bluetooth 2 or 4 connected string, as magReaderSetStatus filters; read
     * through magReaderGetStatus.
     */
    private String magReadStatus = "";
    /**
     * Holds a string resource id used as a state code (please_swipe_card, card_data_captured,
     * transaction_approved, transaction_failed) or 0 for idle.
     */
    private int magReadInputStatus = 0;
    /**
     * 0 means no error; any other value is the string resource id describing the last failure.
     */
    private int magReadError = 0;
    /**
     * True while connecting to the saved address, so that one start failure can fall back to
     * discovery.
     */
    private boolean isAutoConnect = false;
    /**
     * Stays BATTERY_UNKNOWN until a connect callback's device-info request answers. A
     * CRITICALLY_LOW value blocks both enable and input polling.
     */
    private int batteryStatus = Constants.BATTERY_UNKNOWN;
	
    private String amount = "";
    private String transactionTlv = "";
    private String cashbackAmount = "";
    
    private String cardNumber;
	private String batchNum;
	private String aid;
	private String appLabel;
	private String cardholderName;
	private String expiryDate;
	private String encryptedTrack1;
	private String encryptedTrack2;
	private String encryptedTrack3;
	private String tc;
	private String mid;
	private String tid;
	private WisePadController.TransactionResult result;
	private boolean signatureRequired;
	private String transactionDateTime;
	private ArrayList<byte[]> receipts;
	private boolean isPinCanceled = false;
	/**
	 * True from the enable runnable until a connect, disconnect, error or device-info callback
	 * ends the attempt. While set, polling reports no data.
	 */
	private boolean isConnecting = false;
	/**
	 * Set when a card check is cancelled while a swipe was running; polling reports no data until
	 * disable clears it.
	 */
	private boolean isSwipCardCancel = false;
	/**
	 * True from the moment the swipe runnable runs until card data is captured or the reader is
	 * disabled. It stops polling from starting a second check.
	 */
	private boolean isSwipingCard = false;
	private boolean isSwipeOnly = false;

    private Button startButton;
    private EditText amountEditText;
    private EditText statusEditText;
    private ListView appListView;

    protected ListView listView;
    private Dialog dialog;

    /**
     * The listener is created before the controller because the WisePadController constructor
     * takes it.
     */
    public MagReaderController_BBPos(Context iContext) {
    	appContext = iContext;
    	listener = new MyWisePadControllerListener();
    	wisePadController = new WisePadController(appContext, listener);
    }
    
    /**
     * Shows a short toast with the given text.
     */
    public void updateStatus(String status) {
        Toast.makeText(appContext, status, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Posted to the UI thread by magReaderEnableReader when no reader is present yet.
     */
    public Runnable myMagReadRunnable;
    /**
     * Besides starting a swipe, this object is the monitor that disable and the cancel callback
     * notify. Those paths synchronize on it, so it must already have been created by
     * magReaderGetInput; synchronizing on null throws NullPointerException.
     */
    public Runnable myMagReadInputRunnable;

    /**
     * With no reader present, it posts the connect runnable and returns ST_OK at once, leaving the
     * outcome to later polls. With a reader present, it blocks the calling thread for two seconds
     * and then checks error before battery. For example, error device_no_response with battery
     * critically low returns ST_MAGREAD_READER_NOT_PRESENT.
     */
    @Override
    public int magReaderEnableReader(String connectionAddress) {
		int nStatus = Constants.ST_OK;
		
        
        if (wisePadController.isDevicePresent() == false) {
        	
            myMagReadRunnable = new Runnable() {
                public void run() {

                	// Must be set before prompting, because both the auto-connect path and
                	// discovery proceed only while isConnecting is true.
                	isConnecting = true;
                	magReaderSetStatus("");
                	magReaderSetInputStatus(0);
                	magReaderSetError(0);
                	// With battery unknown, the next connect callback asks for device info, and
                	// that answer is what ends connecting.
                	magReaderSetBatteryStatus(Constants.BATTERY_UNKNOWN);
                    
                    magReaderPromptForConnection(1); // Prompt for connection
                }
            };

            ((Activity) appContext).runOnUiThread(myMagReadRunnable);
            

        } else {	
        	try {
        		// Listener callbacks may update magReadError and batteryStatus during this pause,
        		// before they are read below.
        		Thread.sleep(2000);
        	} catch (InterruptedException e) {
        		e.printStackTrace();
			}
        	if (magReadError != 0) {
        		nStatus = Constants.ST_MAGREAD_READER_NOT_PRESENT;
        	} else if (batteryStatus == Constants.BATTERY_CRITICALLY_LOW) {
        		nStatus = Constants.ST_MAGREAD_BATTERY_LOW;
        	} else {
                // Clears a previous card_data_captured. Otherwise the next poll would report ST_OK
                // again for the old swipe instead of starting a new check.
                magReadInputStatus = 0;
        	}
        }

		return nStatus;
    }

    /**
     * Returns the last captured card, or null before any MCR/TRACK2_ONLY result and after close or
     * clear display.
     */
    @Override
    public Card magReaderGetCardData() {
    	return cardData;
    }

    /**
     * Only does something when a reader is present. The teardown call is chosen by the live
     * connection mode, then all per-session state is reset. It returns ST_OK in every case.
     */
    @Override
    public int magReaderCloseBluetoothConnection() {
    	if (wisePadController.isDevicePresent()) {
    		WisePadController.ConnectionMode connectionMode = wisePadController.getConnectionMode();
    		if (connectionMode == WisePadController.ConnectionMode.BLUETOOTH_2) {
    			wisePadController.stopBTv2();
    		} else if (connectionMode == WisePadController.ConnectionMode.BLUETOOTH_4) {
    			wisePadController.disconnectBTv4();
    		} else if (connectionMode == WisePadController.ConnectionMode.AUDIO) {
    			wisePadController.stopAudio();
    		}
        	// Reset so the next enable and poll cycle starts with no status, error, card or amount
        	// left from this session.
        	magReaderSetStatus("");
            magReaderSetInputStatus(0);
            magReaderSetError(0);
            magReaderSetBatteryStatus(Constants.BATTERY_UNKNOWN);
            cardData = null;
        	isSwipeOnly = false;
        	isAutoConnect = false;
        	isConnecting = false;
        	transactionTlv = "";
            amount = "";
    	}
    	return Constants.ST_OK;
    }

    /**
     * If a connect attempt is running, it only drops isConnecting, which stops discovery from
     * showing its dialog. If a swipe is awaited, it cancels the check and wakes anything waiting
     * on the input runnable. The polling flags are cleared whether or not a reader is present.
     */
    @Override
    public void magReaderDisableReader() {
        if (wisePadController.isDevicePresent()) {
           	if (isConnecting) {
           		isConnecting = false;
        	} else if (magReadInputStatus == R.string.please_swipe_card  || isSwipCardCancel) {
        		isSwipCardCancel = false;
        		wisePadController.cancelCheckCard();
        		// Object.notify requires holding the object's monitor, or it throws
        		// IllegalMonitorStateException.
        		synchronized(myMagReadInputRunnable) {
        			myMagReadInputRunnable.notify();
        		}
        	}
        }
        magReadInputStatus = 0;
        magReadError = 0;
        isSwipingCard = false;
        isSwipCardCancel = false;
    }

    public String magReadGetExpiryData() {
    	return expiryDate;
    }

    /**
     * Checks run in a fixed order: connecting or cancelled, reader absent, battery critical,
     * captured, waiting for swipe, error, idle. Only the captured state returns ST_OK. Trace:
     * after connecting, the first poll sees input 0, error 0 and not swiping, so it posts a swipe
     * check and returns ST_NO_DATA_AVAILABLE. onWaitingForCard then sets please_swipe_card, a good
     * swipe sets card_data_captured, and the next poll returns ST_OK.
     */
    @Override
    public int magReaderGetInput() {

    	int nStatus = Constants.ST_NO_DATA_AVAILABLE; // Still busy or waiting for a swipe
        if (isConnecting == true || isSwipCardCancel == true) {
        	nStatus = Constants.ST_NO_DATA_AVAILABLE;
        } else if (wisePadController.isDevicePresent() == false) {
        	nStatus = Constants.ST_DEVICE_NOT_READY;
        } else if (isSwipCardCancel == false) {
            // Battery is checked before card state, so a captured card is not reported while the
            // battery is critically low.
            if (batteryStatus == Constants.BATTERY_CRITICALLY_LOW) {
            	nStatus = Constants.ST_MAGREAD_BATTERY_LOW;
            } else {
                if (magReadInputStatus == R.string.card_data_captured) {
                	// Allows a new swipe check once the input status is cleared again.
                	isSwipingCard = false;
                	nStatus = Constants.ST_OK;
                } else if (magReadInputStatus == R.string.please_swipe_card) {
                	// Reader is waiting for the card to be swiped
                } else if (magReadError != 0) {
                	nStatus = Constants.ST_MAGREAD_SWIPE_ERROR;
                } else if (isSwipingCard == false)
                {
                	// Posted to the UI thread. Until it runs and sets isSwipingCard, polls return
                	// ST_NO_DATA_AVAILABLE.
                	myMagReadInputRunnable = new Runnable() {
                        public void run() {
                    		isSwipingCard = true;
                    		isSwipCardCancel = false;
                            magReaderSetError(0);
                            magReaderSetInputStatus(0);
                            updateStatus(appContext.getString(R.string.starting));
                			isSwipeOnly = false;

                    		Hashtable<String, Object> checkCardParams = new Hashtable<String, Object>();
                    		// SWIPE mode asks the reader for magnetic stripe input only.
                    		WisePadController.CheckCardMode mode = WisePadController.CheckCardMode.SWIPE;
                    		checkCardParams.put("checkCardMode", mode); // mode
                			wisePadController.checkCard(checkCardParams);
                			
                        }
                    };
                    ((Activity) appContext).runOnUiThread(myMagReadInputRunnable);
                }


            }
        }

        return nStatus;
    }
    
    /**
     * Runs only when a Bluetooth adapter exists and a connect attempt is in progress. A disabled
     * adapter ends the attempt. Found devices arrive through MyBroadCastReceiver, which is given
     * the reader names from Constants.MAGREADER_DEVICE_NAMES and a callable: success opens the
     * device dialog, failure records no_device_detected.
     */
    public void discoverBluetoothDevices(int nMode) {
    	if (BluetoothAdapter.getDefaultAdapter() != null) {
	    	if (isConnecting == true) {
	    		if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
	            	// A fresh receiver is made for each discovery. The field keeps the latest one,
	            	// so the callable reads that receiver's device list.
	            	foundReceiver = new MyBroadCastReceiver();
	            	MyCallable preRun = new MyCallable() {
	            	    @Override
	            	    public Object call() throws Exception {  
	            	    	// Checked again at callback time, because magReaderDisableReader may
	            	    	// have cleared isConnecting while discovery ran; then no dialog
	            	    	// appears.
	            	    	if (isConnecting == true) {
		            			foundDevices = foundReceiver.getFoundDevices();
		            			showBluetoothdevicesDialog();
	            	    	}
	            	        return null;
	            	    }
	            	    
	            	    @Override
	            	    public Object fail() throws Exception {  
	            	    	// The failure is recorded only if the attempt is still live, so a
	            	    	// disable in between leaves magReadError untouched.
	            	    	if (isConnecting == true) {
	            	    		isConnecting = false;
	            	    		magReaderSetError(R.string.no_device_detected);
	            	    	}
	            	        return null;
	            	    }
	            	};
	                // All setup comes before registerReceiver below, so every broadcast reaches a
	                // receiver that already has its callable, name list and context.
	                foundReceiver.resetDevices();
	            	foundReceiver.setCallable(preRun);
	            	foundReceiver.setDevices(Constants.MAGREADER_DEVICE_NAMES); 
	            	foundReceiver.setContext(appContext);
	    		    // Found-device, UUID and discovery start/finish broadcasts are delivered to
	    		    // the receiver.
	    		    IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	    		    filter1.addAction(BluetoothDevice.ACTION_UUID);
	    		    filter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
	    		    filter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	            	appContext.registerReceiver(foundReceiver, filter1);
	                updateStatus(appContext.getString(R.string.scanning_bluetooth));
	            	// A discovery that does not start never ends, so connecting ends here.
	            	isConnecting = BluetoothAdapter.getDefaultAdapter().startDiscovery();
	        	} else {
	        		isConnecting = false;
	        	}
	    	}
    	}
    }

    /**
     * Does nothing once connecting has ended. Tapping a row saves that device's address, connects
     * over BTv4 when BLE is supported or over BTv2 otherwise, and closes the dialog. Cancel only
     * closes the dialog.
     */
    public void showBluetoothdevicesDialog() {
    	if (isConnecting == true) {
	    	ArrayAdapter<String> adp = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_1);
	        // Rows follow foundDevices order, so a row's position indexes its device.
	        for (int i = 0; i < foundDevices.size(); i++) {
	            adp.add(foundDevices.get(i).getName());
	        }
	        
	        dialog = new Dialog(appContext);
	        dialog.setContentView(R.layout.bluetooth_4_device_list_dialog);
	        dialog.setTitle(R.string.btv4_devices);
	
	        listView = dialog.findViewById(R.id.deviceList);
	        listView.setAdapter(adp);
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                magReaderSetStatus(appContext.getString(R.string.connecting_bluetooth_4));
	                // The address is saved at selection, before any connect result, so the next
	                // enable auto-connects to it.
	                Utils.savePariedMagReader(appContext.getFilesDir().getAbsolutePath(), foundDevices.get(position).getAddress());
	                if (Utils.isBLESupported(appContext)) {
	                	wisePadController.connectBTv4(foundDevices.get(position));
	                } else {
	                	wisePadController.startBTv2(foundDevices.get(position));
	                }
	                dismissDialog();
	            }
	        });
	        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dismissDialog();
	            }
	        });
	        dialog.show();
    	}
    }

    MyBroadCastReceiver foundReceiver;
    
    /**
     * A saved, non-empty address leads to a direct connect flagged as auto-connect; if that
     * connect fails to start, onError falls back to discovery. With no saved address, it goes to
     * discovery.
     */
    public void magReaderPromptForConnection(int nMode) {
    	// Same BLE test as the dialog, so both paths pick BTv4 or BTv2 the same way.
    	boolean isBTLE = Utils.isBLESupported(appContext);
    	String address = Utils.getPairedMagReader(appContext.getFilesDir().getAbsolutePath());
    	if (address != null && address.isEmpty() == false) {
	    	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        final BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
	        isAutoConnect = true;
	        updateStatus(appContext.getString(R.string.auto_connection));
	    	// The flag and toast above are set regardless, but the connection starts only while an
	    	// attempt is live.
	    	if (isConnecting == true) {
		        if (isBTLE) {
		        	wisePadController.connectBTv4(bluetoothDevice);
		        } else {
		        	wisePadController.startBTv2(bluetoothDevice);
		        }
	    	}
    	} else {
        	if (isConnecting == true) {
	        	discoverBluetoothDevices(nMode);
        	}
    	}
        
    }

    /**
     * Only the Bluetooth 2 and 4 connected strings are stored. Any other value is logged and
     * leaves magReadStatus unchanged.
     */
    public void magReaderSetStatus(String magReadStatus_) {
    	if (appContext.getString(R.string.bluetooth_2_connected).equals(magReadStatus_) ||
        		appContext.getString(R.string.bluetooth_4_connected).equals(magReadStatus_)) {
    		magReadStatus = magReadStatus_;
    	}
    	Log.w("magReaderSetStatus", magReadStatus_);
    }
    
    /**
     * Only the four listed ids are stored; any other value, 0 included, is ignored. Clearing to 0
     * therefore happens only through direct assignments to magReadInputStatus, as in disable and
     * the card-result callback.
     */
    public void magReaderSetInputStatus(int nInputStatus) {
    	if (nInputStatus == R.string.card_data_captured ||
    		nInputStatus == R.string.transaction_approved ||
    		nInputStatus == R.string.transaction_failed ||
    		nInputStatus == R.string.please_swipe_card
    			) {
    		magReadInputStatus = nInputStatus;
    	}
    }

    public void magReaderSetBatteryStatus(int nBatteryStatus) {
    	batteryStatus = nBatteryStatus;
    }
    
    public String magReaderGetStatus() {
    	return magReadStatus;
    }
    
    public int magReaderGetInputStatus() {
    	return magReadInputStatus;
    }
    
    /**
     * Takes any value; 0 clears the error and any other value is a string resource id.
     */
    public void magReaderSetError(int nError) {
    	magReadError = nError;
    }
    
    public int magReaderGetError() {
    	return magReadError;
    }

    /**
     * Sends the amount field for a GOODS sale with zero cashback and the dollar sign.
     */
    public void promptForAmount() {
        WisePadController.TransactionType transactionType = WisePadController.TransactionType.GOODS;
        String cashbackAmount = "0"; // for cash back amount. If you do not need cash back function, simply input "0" or "".
        String currencyCode = "840"; // ISO 4217 code for US dollars
        WisePadController.CurrencyCharacter[] currencyCharacters = { WisePadController.CurrencyCharacter.DOLLAR };
        // setAmount's boolean says whether the reader accepted the values.
        boolean ret = wisePadController.setAmount(amount, cashbackAmount, currencyCode, transactionType, currencyCharacters);
        if (ret == true) { // value is set, need to show the amount
            amount = amount;
            this.cashbackAmount = cashbackAmount;
        } else { // value is not set, need to prompt again
            // Calls itself again with the same values; it returns only after a call is accepted.
            promptForAmount();
        }
    }
    
    /**
     * Dismisses and nulls the dialog, so repeated calls from many callbacks do nothing once it is
     * gone.
     */
    public void dismissDialog() {
    	if (dialog != null) {
	    	dialog.dismiss();
	    	dialog = null;
    	}
    }

    public void printReceipt() {
    }
    

    /**
     * Receives reader SDK events and maps them onto the outer fields. Most callbacks close any
     * open dialog, and several end a connect attempt by clearing isConnecting.
     */
    class MyWisePadControllerListener implements WisePadController.WisePadControllerListener {

        /**
         * After a fresh enable the battery is unknown, so it requests device info and isConnecting
         * stays set until onReturnDeviceInfo. With a known battery it ends the attempt here. The
         * device address is saved either way.
         */
        @Override
        public void onBTv2Connected(BluetoothDevice connectedDevice) {
        	if (batteryStatus == Constants.BATTERY_UNKNOWN) {
        		wisePadController.getDeviceInfo();
        	} else {
        		isConnecting = false;
        	}
        	product = 0; // WISEPAD
            Utils.savePariedMagReader(appContext.getFilesDir().getAbsolutePath(), connectedDevice.getAddress());
            magReaderSetStatus(appContext.getString(R.string.bluetooth_2_connected));
            }

        @Override
        public void onBTv2Detected() {
            magReaderSetStatus(appContext.getString(R.string.bluetooth_2_detected));
        }

        @Override
        public void onBTv2Disconnected() {
        	isConnecting = false;
            magReaderSetStatus(appContext.getString(R.string.bluetooth_2_disconnected));
        }

        /**
         * Same battery handling as BTv2. The address is not saved here; for BTv4 it is saved when
         * a row is picked in the dialog.
         */
        @Override
        public void onBTv4Connected() {
        	if (batteryStatus == Constants.BATTERY_UNKNOWN) {
        		wisePadController.getDeviceInfo();
        	} else {
        		isConnecting = false;
        	}
        	product = 0; // WISEPAD
            magReaderSetStatus(appContext.getString(R.string.bluetooth_4_connected));
        }

        /**
         * Replaces foundDevices with the SDK list and, if an adapter is attached, rebuilds its
         * rows in the same order.
         */
        @Override
        public void onBTv4DeviceListRefresh(List<BluetoothDevice> foundDevices_) {
            /**
             * This is an array list of all the available bluetooth devices. This
             * callback will be invoked everytime the device list is changed.
             */
            foundDevices = foundDevices_;
            if (arrayAdapter != null) {
                arrayAdapter.clear();
                for (int i = 0; i < foundDevices.size(); i++) {
                    arrayAdapter.add(foundDevices.get(i).getName());
                }
                arrayAdapter.notifyDataSetChanged();
            }

        }

        /**
         * Ends any connect attempt; the disconnected string is only logged by magReaderSetStatus.
         */
        @Override
        public void onBTv4Disconnected() {
        	isConnecting = false;
            magReaderSetStatus(appContext.getString(R.string.bluetooth_4_disconnected));
        }

        /**
         * Only logged; isConnecting is left as it is.
         */
        @Override
        public void onBTv4ScanStopped() {
            magReaderSetStatus(appContext.getString(R.string.bluetooth_4_scan_stopped));
        }

        /**
         * A scan timeout ends the attempt, so polling stops reporting no data and moves on to the
         * presence check.
         */
        @Override
        public void onBTv4ScanTimeout() {
        	isConnecting = false;
            magReaderSetStatus(appContext.getString(R.string.bluetooth_4_scan_timeout));
        }

        /**
         * Ends the attempt and closes any device dialog still open.
         */
        @Override
        public void onBTv2DeviceNotFound() {
        	isConnecting = false;
        	dismissDialog();
            magReaderSetStatus(appContext.getString(R.string.no_device_detected));
        }

        /**
         * Only logs the status; it changes no flags.
         */
        @Override
        public void onAudioDeviceNotFound() {
            magReaderSetStatus(appContext.getString(R.string.no_device_detected));
        }

        @Override
        public void onDevicePlugged() {
        	product = 0; // WISEPAD
            magReaderSetStatus(appContext.getString(R.string.device_plugged));
        }

        @Override
        public void onDeviceUnplugged() {
            magReaderSetStatus(appContext.getString(R.string.device_unplugged));
        }
        
        /**
         * Each error maps to a string resource id in magReadError, except CMD_NOT_AVAILABLE and
         * DEVICE_BUSY, which are only logged. Every path except the auto-connect fallback clears
         * isConnecting at the end. For example, TIMEOUT sets device_no_response; a later poll then
         * returns ST_MAGREAD_SWIPE_ERROR, unless the input status is still please_swipe_card,
         * which is checked first.
         */
        @Override
        public void onError(WisePadController.Error errorState) {
        	if (errorState == WisePadController.Error.CMD_NOT_AVAILABLE) {
        		Log.i("DataTrax", "OSW_MagReaderGetInput CMD_NOT_AVAILABLE");
        	} else if (errorState == WisePadController.Error.TIMEOUT) {
        		magReaderSetError(R.string.device_no_response);
        		Log.i("DataTrax", "OSW_MagReaderGetInput TIMEOUT");
        	} else if (errorState == WisePadController.Error.DEVICE_RESET) {
        		magReaderSetError(R.string.device_reset);
        		Log.i("DataTrax", "OSW_MagReaderGetInput DEVICE_RESET");
        	} else if (errorState == WisePadController.Error.UNKNOWN) {
        		magReaderSetError(R.string.unknown_error);
        		Log.i("DataTrax", "OSW_MagReaderGetInput UNKNOWN");
        	} else if (errorState == WisePadController.Error.DEVICE_BUSY) {
        		Log.i("DataTrax", "OSW_MagReaderGetInput DEVICE_BUSY");
        	} else if (errorState == WisePadController.Error.INPUT_OUT_OF_RANGE) {
        		magReaderSetError(R.string.out_of_range);
        		Log.i("DataTrax", "OSW_MagReaderGetInput INPUT_OUT_OF_RANGE");
        	} else if (errorState == WisePadController.Error.INPUT_INVALID_FORMAT) {
        		magReaderSetError(R.string.invalid_format);
        		Log.i("DataTrax", "OSW_MagReaderGetInput INPUT_INVALID_FORMAT");
        	} else if (errorState == WisePadController.Error.INPUT_ZERO_VALUES) {
        		magReaderSetError(R.string.zero_values);
        		Log.i("DataTrax", "OSW_MagReaderGetInput INPUT_ZERO_VALUES");
        	} else if (errorState == WisePadController.Error.INPUT_INVALID) {
        		magReaderSetError(R.string.input_invalid);
        		Log.i("DataTrax", "OSW_MagReaderGetInput INPUT_INVALID");
        	} else if (errorState == WisePadController.Error.CASHBACK_NOT_SUPPORTED) {
        		magReaderSetError(R.string.cashback_not_supported);
        		Log.i("DataTrax", "OSW_MagReaderGetInput CASHBACK_NOT_SUPPORTED");
        	} else if (errorState == WisePadController.Error.CRC_ERROR) {
        		magReaderSetError(R.string.crc_error);
        		Log.i("DataTrax", "OSW_MagReaderGetInput CRC_ERROR");
        	} else if (errorState == WisePadController.Error.COMM_ERROR) {
        		magReaderSetError(R.string.comm_error);
        	} else if (errorState == WisePadController.Error.FAIL_TO_START_BTV2) {
        		Log.i("DataTrax", "OSW_MagReaderGetInput FAIL_TO_START_BTV2");
        		// isAutoConnect is cleared first, so only the first start failure after
        		// auto-connect falls back to discovery. A failure after picking from the dialog
        		// records fail_to_start_bluetooth_v2.
        		if (isAutoConnect == true) {
        			isAutoConnect = false;
                	discoverBluetoothDevices(1);
                	// Discovery and its device list go on connecting, so isConnecting stays set.
                	return;
        		} else {
        			magReaderSetError(R.string.fail_to_start_bluetooth_v2);
        		}
        		Log.i("DataTrax", "OSW_MagReaderGetInput INPUT_INVALID");
        	} else if (errorState == WisePadController.Error.FAIL_TO_START_BTV4) {
        		// Same single fallback for BTv4; a second failure records
        		// fail_to_start_bluetooth_v4.
        		if (isAutoConnect == true) {
        			isAutoConnect = false;
                	discoverBluetoothDevices(1);
                	// Discovery and its device list go on connecting, so isConnecting stays set.
                	return;
        		} else {
        			magReaderSetError(R.string.fail_to_start_bluetooth_v4);
        		}
        		Log.i("DataTrax", "OSW_MagReaderGetInput FAIL_TO_START_BTV4");
        	} else if (errorState == WisePadController.Error.FAIL_TO_START_AUDIO) {
        		magReaderSetError(R.string.fail_to_start_audio);
        		Log.i("DataTrax", "OSW_MagReaderGetInput FAIL_TO_START_AUDIO");
        	} else if (errorState == WisePadController.Error.INVALID_FUNCTION_IN_CURRENT_MODE) {
        		magReaderSetError(R.string.invalid_function);
        		Log.i("DataTrax", "OSW_MagReaderGetInput INVALID_FUNCTION_IN_CURRENT_MODE");
            } else if (errorState == WisePadController.Error.COMM_LINK_UNINITIALIZED) {
        		magReaderSetError(R.string.comm_link_uninitialized);
        		Log.i("DataTrax", "OSW_MagReaderGetInput COMM_LINK_UNINITIALIZED");
            } else if (errorState == WisePadController.Error.BTV2_ALREADY_STARTED) {
        		magReaderSetError(R.string.bluetooth_2_already_started);
        		Log.i("DataTrax", "OSW_MagReaderGetInput BTV2_ALREADY_STARTED");
            } else if (errorState == WisePadController.Error.BTV4_ALREADY_STARTED) {
        		magReaderSetError(R.string.bluetooth_4_already_started);
        		Log.i("DataTrax", "OSW_MagReaderGetInput BTV4_ALREADY_STARTED");
            } else if (errorState == WisePadController.Error.BTV4_NOT_SUPPORTED) {
        		magReaderSetError(R.string.bluetooth_4_not_supported);
        		Log.i("DataTrax", "OSW_MagReaderGetInput BTV4_NOT_SUPPORTED");
            }

        	// Ends the connect attempt even for errors that set no error id.
        	isConnecting = false;

        }
        /**
         * The parameter hides the batteryStatus field, so the field is updated through the setter.
         * CRITICALLY_LOW makes both enable and polling return ST_MAGREAD_BATTERY_LOW.
         */
        @Override
        public void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {

        	isConnecting = false;

            if (batteryStatus == WisePadController.BatteryStatus.LOW) {
                magReaderSetBatteryStatus(Constants.BATTERY_LOW);
            } else if (batteryStatus == WisePadController.BatteryStatus.CRITICALLY_LOW) {
                magReaderSetBatteryStatus(Constants.BATTERY_CRITICALLY_LOW);
            }

        }

        /**
         * please_swipe_card makes polling wait and lets disable cancel the check.
         */
        @Override
        public void onWaitingForCard() {
        	magReaderSetInputStatus(R.string.please_swipe_card);
        }

        /**
         * Answers with the current amount field.
         */
        @Override
        public void onRequestSetAmount() {
            promptForAmount();
        }

        @Override
        public void onRequestPinEntry() {
        	dismissDialog();
        }

        /**
         * After a confirmed amount, a new swipe-only card check starts; nothing happens when it is
         * declined.
         */
        @Override
        public void onReturnAmountConfirmResult(boolean isConfirmed) {
                if (isConfirmed) {
            		Hashtable<String, Object> checkCardParams = new Hashtable<String, Object>();
            		WisePadController.CheckCardMode mode = WisePadController.CheckCardMode.SWIPE;
            		checkCardParams.put("checkCardMode", mode); // mode
                    wisePadController.checkCard(checkCardParams);
                	}
            }

        /**
         * Failure results set an error and show a toast. ICC and NOT_ICC change neither error nor
         * card data. MCR and TRACK2_ONLY build a new Card from decodeData.
         */
        @Override
        public void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
        	dismissDialog();
        	// Assigned directly because magReaderSetInputStatus ignores 0; this also clears
        	// please_swipe_card before the result is handled.
        	magReadInputStatus = 0; // Card swiped or error condition therefore reset Input status variable
            if (checkCardResult == WisePadController.CheckCardResult.NONE) {
            	magReaderSetError(R.string.no_card_detected);
                updateStatus(appContext.getString(R.string.no_card_detected));
            } else if (checkCardResult == WisePadController.CheckCardResult.BAD_SWIPE) {
            	magReaderSetError(R.string.bad_swipe);
                updateStatus(appContext.getString(R.string.bad_swipe));
            } else if (checkCardResult == WisePadController.CheckCardResult.NO_RESPONSE) {
            	magReaderSetError(R.string.card_no_response);
                updateStatus(appContext.getString(R.string.card_no_response));
            } else if (checkCardResult == WisePadController.CheckCardResult.MAG_HEAD_FAIL) {
            	magReaderSetError(R.string.mag_head_fail);
                updateStatus(appContext.getString(R.string.mag_head_fail));
            } else if (checkCardResult == WisePadController.CheckCardResult.ICC) {
            	// Chip cards are not handled
            } else if (checkCardResult == WisePadController.CheckCardResult.NOT_ICC) {
            	// Not handled
            } else if (checkCardResult == WisePadController.CheckCardResult.MCR || checkCardResult == WisePadController.CheckCardResult.TRACK2_ONLY) {
            	// Values come from the SDK decodeData table by these keys; a missing key gives
            	// null.
            	String		formatID = decodeData.get("formatID");
            	String		expiryDate = decodeData.get("expiryDate");
                String track1 = decodeData.get("encTrack1");
            	String		track1Length = decodeData.get("track1Length");
                String track2 = decodeData.get("encTrack2");
            	String		track2Length = decodeData.get("track2Length");
            	String		ksn = decodeData.get("ksn");
                String trackEncoding = decodeData.get("trackEncoding");

                // Replaces any earlier card, so magReaderGetCardData returns only the latest
                // swipe.
                cardData = new Card();
                cardData.mExpiryDate = expiryDate;
                cardData.mTrackOne = track1;
                // Integer.valueOf throws NumberFormatException on a null or non-numeric length,
                // and that happens before card_data_captured is set.
                cardData.mTrackOneLength = Integer.valueOf(track1Length);
                cardData.mTrackTwo = track2;
                cardData.mTrackTwoLength = Integer.valueOf(track2Length);
                cardData.mDUKPT_KSN = ksn;
                cardData.trackEncoding = trackEncoding;

            	// Set last, so a poll sees ST_OK only after every cardData field is filled in.
            	magReaderSetInputStatus(R.string.card_data_captured);
            }
            
        }
        
        /**
         * A cancel during a swipe marks isSwipCardCancel, which keeps polling at no data until
         * disable clears it. Any thread waiting on the input runnable is then woken.
         */
        @Override
        public void onReturnCancelCheckCardResult(boolean isSuccess) {
        	if (isSwipingCard == true) {
        		isSwipCardCancel = true;
        	}
        	synchronized(myMagReadInputRunnable) {
    			myMagReadInputRunnable.notify();
    		}
        }

        @Override
        public void onReturnAmount(String amount, String cashbackAmount) {
        }
        
        @Override
        public void onRequestSelectApplication(ArrayList<String> applicationList) {
        	dismissDialog();
        }
        
        @Override
        public void onReturnPhoneNumber(WisePadController.PhoneEntryResult phoneEntryResult, String phoneNumber) {

        }

        @Override
        public void onReturnPinEntryResult(WisePadController.PinEntryResult pinEntryResult, String currencyCharacters, String panBlock) {

        }

        @Override
        public void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {

        }

        @Override
        public void onReturnEnableInputAmountResult(boolean isSuccess) {

        }

        @Override
        public void onReturnDisableInputAmountResult(boolean isSuccess) {

        }

        @Override
        public void onReturnStartEmvResult(WisePadController.StartEmvResult startEmvResult, String startEmvData) {

        }
        
        @Override
        public void onReturnEncryptDataResult(String encryptedData, String ksn ) {
        }

        /**
         * Answers the request made by the connect callbacks. It is what ends a fresh connect
         * attempt, and it marks the battery normal.
         */
        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {

        	isConnecting = false;
        	dismissDialog();
            magReaderSetBatteryStatus(Constants.BATTERY_NORMAL);
            
            String batteryLevel = deviceInfoData.get("batteryLevel");
        }

        @Override
        public void onReturnReversalData(String reversalData) {
        	dismissDialog();

        }

        
        /**
         * Confirms the transaction unless isPinCanceled is set.
         */
        @Override
        public void onRequestFinalConfirm() {
        	dismissDialog();
            if (isPinCanceled == false) {
                wisePadController.sendFinalConfirmResult(true);
            } else {
                wisePadController.sendFinalConfirmResult(false);
            }
        }

        /**
         * Replies at once with a fixed result; the tlv is not used.
         */
        @Override
        public void onRequestOnlineProcess(String tlv) {

        	// Authorization response code "00" (approved)
        	wisePadController.sendOnlineProcessResult("8A023030"); 

        }

        /**
         * Any result other than APPROVED, including declined or terminated, is reported as
         * transaction_failed.
         */
        @Override
        public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult, Hashtable<String, String> decodeData) {

        	dismissDialog();

            if (transactionResult != WisePadController.TransactionResult.APPROVED ) {
            	magReaderSetInputStatus(R.string.transaction_failed);
            } else {
            	magReaderSetInputStatus(R.string.transaction_approved);            	
            }
        }

        /**
         * Same mapping as the overload with decode data.
         */
        @Override
        public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult) {

        	dismissDialog();
            if (transactionResult != WisePadController.TransactionResult.APPROVED ) {
            	magReaderSetInputStatus(R.string.transaction_failed);
            } else {
            	magReaderSetInputStatus(R.string.transaction_approved);
            }

        }

        @Override
        public void onReturnTransactionLog(String tlv) {
        	dismissDialog();
        }

        @Override
        public void onReturnBatchData(String tlv) {
        }
        
        @Override
        public void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus status) {
        	dismissDialog();
        }

        @Override
        public void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus status, String settings) {
        	dismissDialog();
        }

        /**
         * Clears the amounts once printing finishes.
         */
        @Override
        public void onPrinterOperationEnd() {
            amount = "";
            cashbackAmount = "";
        }

        /**
         * Sends the stored receipt at the index the reader asks for.
         */
        @Override
        public void onRequestPrinterData(int index, boolean isReprint) {
            wisePadController.sendPrinterData(receipts.get(index));
        }

        @Override
        public void onReturnPrinterResult(WisePadController.PrinterResult result) {
        }
        
		@Override
		public void onRequestDisplayText(WisePadController.DisplayText displayText) {
			dismissDialog();
		}
		
		  /**
		   * Reports connectivity as available without checking it.
		   */
		  @Override
		    public void onRequestCheckServerConnectivity() {
				dismissDialog();
		        wisePadController.sendServerConnectivity(true);
		    }
		  
		    /**
		     * Clears the error and the captured card; the input status call with 0 is ignored by
		     * its setter.
		     */
		    @Override
		    public void onRequestClearDisplay() {
				dismissDialog();
				magReaderSetStatus("");
                magReaderSetInputStatus(0);
                magReaderSetError(0);
                cardData = null;
		    }

            /**
             * Sends local time as twelve digits, two each for year, month, day, hour, minute and
             * second.
             */
            @Override
            public void onRequestTerminalTime() {
            	dismissDialog();
                SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
                String terminalTime = formatter.format(Calendar.getInstance().getTime());
                wisePadController.sendTerminalTime(terminalTime);
            }

			@Override
			public void onRequestReferProcess(String data) {
				dismissDialog();
			}

			@Override
			public void onRequestAdviceProcess(String data) {
				dismissDialog();
			}

			@Override
			public void onRequestVerifyID(String tlv) {
				dismissDialog();
			}

            @Override
            public void onRequestInsertCard() {

            }
    }

}
