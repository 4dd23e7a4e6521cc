package com.calmeria.ticket_trax.controller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;

import com.bbpos.simplyprint.SimplyPrintController;
import com.bbpos.simplyprint.SimplyPrintController.BatteryStatus;
import com.bbpos.simplyprint.SimplyPrintController.Error;
import com.bbpos.simplyprint.SimplyPrintController.PrinterResult;
import com.bbpos.simplyprint.SimplyPrintController.SimplyPrintControllerListener;
import com.calmeria.ticket_trax.BluetoothPrintService;
import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.common.MyBroadCastReceiver;
import com.calmeria.ticket_trax.common.MyCallable;
import com.calmeria.ticket_trax.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Printer controller for the BBPos printer.
 */
public class PrinterController_BBPos implements PrinterControllerInterface
{
	/**
	 * All three limits are in milliseconds and are measured with SystemClock.uptimeMillis.
	 */
	private static int MAX_PRINTER_BUSY_WAIT_TIME = 12000;
	private static int MAX_PRINTER_CONNECT_TIME = 15000;
	private static int MAX_PRINTER_STATUS_QUERY_WAIT_TIME = 5000;
	
	private static byte[] INIT = { 0x1B, 0x40 };
	private static byte[] POWER_ON = { 0x1B, 0x3D, 0x01 };
	private static byte[] POWER_OFF = { 0x1B, 0x3D, 0x02 };
	private static byte[] NEW_LINE = { 0x0A };
	private static byte[] ALIGN_LEFT = { 0x1B, 0x61, 0x00 };
	private static byte[] ALIGN_CENTER = { 0x1B, 0x61, 0x01 };
	private static byte[] ALIGN_RIGHT = { 0x1B, 0x61, 0x02 };
	private static byte[] EMPHASIZE_ON = { 0x1B, 0x45, 0x01 };
	private static byte[] EMPHASIZE_OFF = { 0x1B, 0x45, 0x00 };
	private static byte[] FONT_5X8 = { 0x1B, 0x4D, 0x00 };
	private static byte[] FONT_5X12 = { 0x1B, 0x4D, 0x01 };
	private static byte[] FONT_8X12 = { 0x1B, 0x4D, 0x02 };
	private static byte[] FONT_10X18 = { 0x1B, 0x4D, 0x03 };
	private static byte[] FONT_SIZE_0 = { 0x1D, 0x21, 0x00 };
	private static byte[] FONT_SIZE_1 = { 0x1D, 0x21, 0x11 };
	private static byte[] CHAR_SPACING_0 = { 0x1B, 0x20, 0x00 }; // 0 dots (narrow)
	private static byte[] CHAR_SPACING_1 = { 0x1B, 0x20, 0x01 }; // 1 dot  (wide)
	private static byte[] BITMAP_8BIT = { 0x1B, 0x2A, 0x00 };
	
	/**
	 * Static, so the discovered devices are shared by every controller instance.
	 */
	protected static List<BluetoothDevice> mFoundDevices = new ArrayList<BluetoothDevice>();
	
	protected Context mAppContext;
	
	public Runnable mPrinterRunnable;
	
	private BluetoothAdapter mBluetoothAdapter = null;
	
	private SimplyPrintController mController;
	
	private volatile Boolean mConnectingToPrinter = false;
	
	private volatile Boolean mDiscoveringPrinters = false;
	
	private MyBroadCastReceiver mfoundReceiver = null;
	
	private int mLastPrinterStatus = Constants.ST_OK;
	
	private List<byte[]> mPrintBuffer = null;
	
	private volatile Boolean mPrinterBusy = false;
	
	private BluetoothPrintService mPrintService = null;
	
	private volatile int mPrinterStatus = Constants.ST_OK;
	
	private volatile Boolean mPrinterStatusReceived = false;
	
	private volatile Boolean mPrinterStatusRequested = false;
	
	/**
	 * Constructor that initializes the printer controller.
	 * 
	 * @param context The application context.
	 * @param handler The handler of the printer (BT) service.
	 */
	public PrinterController_BBPos(Context context, Handler handler)
	{
		mAppContext = context;
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		mPrintService = new BluetoothPrintService(context, handler);
		
		mController = new SimplyPrintController(mAppContext, new MySimplyPrintControllerListener());
	}
	
	/**
	 * Resets the state of the printer connection.
	 *
	 * @return <b>ST_OK</b> always.
	 */
	@Override
	public int printerClose()
	{
		mConnectingToPrinter = false;
		mDiscoveringPrinters = false;
		mPrintBuffer = null;
		mPrinterBusy = false;
		mPrinterStatus = Constants.ST_OK;
		
		return Constants.ST_OK;
	}

	/**
	 * Closes the connection with the printer.
	 *
	 * @return <b>ST_OK</b> always.
	 */
	@Override
	public int printerCloseBluetoothConnection()
	{
		mController.stopBTv2();
		
		if(mPrintService.getState() != BluetoothPrintService.STATE_NONE)
		{
			mPrintService.stop();
		}
		
		return Constants.ST_OK;
	}

	/**
	 * Populates the list of discovered printers (bluetooth devices), leaving out "-LE" devices.
	 */
	@Override
	public void printerDiscoverDevices()
	{
		mDiscoveringPrinters = true;
		
		mPrinterRunnable = new Runnable()
		{
		    public void run()
		    {
		    	discoverBluetoothDevices(2);
		    }
		};
		
		((Activity) mAppContext).runOnUiThread(mPrinterRunnable);
		
		// Blocks with no time limit until the receiver's callable reports success or failure, or
		// until discoverBluetoothDevices finds that no scan started.
		while(mDiscoveringPrinters)
		{
			Utils.setPause(5);
		}
		
		List<BluetoothDevice> filteredDevices = new ArrayList<BluetoothDevice>();
		
		// Devices whose name contains "-LE" are dropped, and the filtered list replaces the shared
		// one.
		for(int i = 0; i < mFoundDevices.size(); i++)
		{
			if(!mFoundDevices.get(i).getName().contains("-LE"))
			{
				filteredDevices.add(mFoundDevices.get(i));
			}
		}
		
		mFoundDevices = filteredDevices;
	}
	
	/**
	 * Turns the printer on and attempts to establish a bluetooth connection to it.
	 * 
	 * @param pairedDeviceMacAddress The mac address of the printer that was previously paired.
	 * @return <b>printerGetStatus</b> if the printer was already connected, <b>ST_OK</b> if the connection
	 *         was established, <b>ST_PRINTER_NOT_FOUND</b> otherwise.
	 */
	@Override
	public int printerEnable(String pairedDeviceMacAddress)
	{
		// Starts from the same clean state as printerClose, so a print job or status left over
		// from an earlier session cannot block this one.
		mConnectingToPrinter = false;
		mDiscoveringPrinters = false;
		mPrintBuffer = null;
		mPrinterBusy = false;
		mPrinterStatus = Constants.ST_OK;
		
		if(mPrintService.getState() == BluetoothPrintService.STATE_NONE)
		{
			mPrintService.start();
		}
		
		if(mController.isDevicePresent())
		{
			sendCommand_Initialize();
			
			return printerGetStatus();
		}
		else
		{
			mController.resetSimplyPrintController();
			
			// A device that is not present and has no paired address cannot be reached, so this
			// fails before any connection attempt.
			if(pairedDeviceMacAddress == null || pairedDeviceMacAddress.isEmpty())
			{
				return Constants.ST_PRINTER_NOT_FOUND;
			}
			
			mConnectingToPrinter = true;
			
			// mAppContext must be an Activity because the connection is started on its UI thread
			// while this thread blocks.
			mPrinterRunnable = new Runnable()
			{
			    public void run()
			    {
			    	BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(pairedDeviceMacAddress);
			    	
			    	mController.startBTv2(device);
			    }
			};
			
			((Activity) mAppContext).runOnUiThread(mPrinterRunnable);
			
	    	long currentTime = SystemClock.uptimeMillis();
	    	
	    	// Polls once a second for up to MAX_PRINTER_CONNECT_TIME. The flag is cleared by the
	    	// listener on connect, disconnect, timeout, error or low battery, which is why
	    	// presence is checked again afterwards.
	    	while(mConnectingToPrinter)
	    	{
	    		if(SystemClock.uptimeMillis() - currentTime >= MAX_PRINTER_CONNECT_TIME)
	    		{
	    			mController.stopBTv2();
	    			
	    			return Constants.ST_PRINTER_NOT_FOUND;
	    		}
	    		
	    		try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
	    	}
	    	
	    	if(mController.isDevicePresent())
	    	{
	    		try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
	    		
	    		sendCommand_Initialize();
	    		
	    		return Constants.ST_OK;
	    	}
	    	else
	    	{
	    		return Constants.ST_PRINTER_NOT_FOUND;
	    	}
		}
	}

	/**
	 * Returns the number of printers that were previously discovered.
	 * 
	 * @return The number of discovered printers.
	 */
	@Override
	public int printerGetDiscoveredDeviceCount()
	{
		return mFoundDevices.size();
	}

	/**
	 * Returns the address of the specified printer in the list of previously discovered printers.
	 * @param deviceNumber The printer to get the address of (1-based).
	 * @return The address of the specified printer, or null if there is none.
	 */
	@Override
	public String printerGetDiscoveredDeviceAddress(int deviceNumber)
	{
		String deviceAddress = null;
		
		// The index is 1-based. Zero, negative or too large values give null.
		if(deviceNumber > 0 && deviceNumber <= mFoundDevices.size())
		{
			deviceAddress = mFoundDevices.get(deviceNumber - 1).getAddress();
		}
		
		return deviceAddress;
	}
	
	@Override
	public String printerGetDiscoveredDeviceName(int deviceNumber)
	{
		String deviceName = null;
		
		if(deviceNumber > 0 && deviceNumber <= mFoundDevices.size())
		{
			deviceName = mFoundDevices.get(deviceNumber - 1).getName();
		}
		
		return deviceName;
	}
	
	/**
	 * Queries the printer for its status.
	 *
	 * @return The status code reported by the printer, or <b>ST_PRINTER_NOT_FOUND</b> if the printer
	 *         is not present or does not answer in time.
	 */
	@Override
	public int printerGetStatus()
	{
		if(!mController.isDevicePresent())
		{
			mLastPrinterStatus = Constants.ST_PRINTER_NOT_FOUND;
			
			return mLastPrinterStatus;
		}
		
		// After a no-paper result, a line feed is sent so that the printer answers with a fresh
		// print result instead of the stale one.
		if(mLastPrinterStatus == Constants.ST_PRINTER_OUT_OF_PAPER)
		{
			sendPrinterLineFeed();
		}
		
		while(true)
		{
			// The busy wait is limited to MAX_PRINTER_BUSY_WAIT_TIME, counted in milliseconds of
			// uptime.
			long currentTime = SystemClock.uptimeMillis();
			
			while(mPrinterBusy)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				if(SystemClock.uptimeMillis() - currentTime >= MAX_PRINTER_BUSY_WAIT_TIME)
				{
					mLastPrinterStatus = Constants.ST_PRINTER_NOT_FOUND;

					return mLastPrinterStatus;
				}
			}
			
			// A print result that arrived while printing counts as the status, so the device info
			// query is skipped.
			if(!mPrinterStatusReceived)
			{
				mPrinterStatusRequested = true;
				
				mController.getDeviceInfo();

				currentTime = SystemClock.uptimeMillis();
				
				while(!mPrinterStatusReceived)
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(SystemClock.uptimeMillis() - currentTime >= MAX_PRINTER_STATUS_QUERY_WAIT_TIME)
					{
						mLastPrinterStatus = Constants.ST_PRINTER_NOT_FOUND;
						mPrinterStatusRequested = false;

						return mLastPrinterStatus;
					}
				}
				
				mPrinterStatusRequested = false;
			}
			
			mLastPrinterStatus = mPrinterStatus;
			
			// Clears the report so the next call must wait for a new one. A later print result
			// that this listener does not map then reads as ST_UNKNOWN.
			mPrinterStatus = Constants.ST_UNKNOWN;
			mPrinterStatusReceived = false;
			
			// if the printer reports it is busy, wait a second and query it again.
			if(mLastPrinterStatus != Constants.ST_PRINTER_BUSY)
			{
				return mLastPrinterStatus;
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Prints a bitmap image.
	 * 
	 * @param bitmap The bitmap image to print.
	 * @param width The width of the bitmap image.
	 * @param height The height of the bitmap image.
	 * @param alignment The alignment of the bitmap image. Either 1 (left), 2 (center), or 3 (right).
	 * @return <b>ST_OK</b> if the operation was a success<br>
	 *         <b>ST_ERROR</b> otherwise.<br>
	 */
	@Override
	public int printerPrintBitmap(byte[] bitmap, int width, int height, int alignment)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try
		{
			switch(alignment)
			{
			case Constants.E_RES_TXT_ALIGN__LEFT_JUSTIFIED: baos.write(ALIGN_LEFT);
					break;
			
			case Constants.E_RES_TXT_ALIGN__RIGHT_JUSTIFIED: baos.write(ALIGN_RIGHT);
					break;
					
			default: baos.write(ALIGN_CENTER);
					 break;
			}
			
			baos.write(CHAR_SPACING_0);
			
			byte[] bits = new byte[width * height];
			int counter = 0;
			
			for(int i = 0; i < height; i++)
			{
				for(int j = 0; j < (width / 8); j++)
				{
					for(int k = 0; k < 8; k++)
					{
						// Unpacks the 1-bit-per-pixel source, where each row is width/8 bytes and
						// the leftmost pixel is bit 7, into one byte (0 or 1) per pixel in
						// row-major order.
						bits[counter] = (byte) ( (( (int) (bitmap[i * (width / 8) + j]) & ( (int) Math.pow(2, (7 - k)) ) ) > 0) ? 1 : 0 );

						counter++;
					}
				}
			}
			
			// Each ESC * line prints a band 8 dots high, so the rows are grouped in eights. For
			// example, height 20 gives 3 slices, and the last slice carries only 4 real rows.
			int numSlices = (int) Math.ceil(((double) height) / 8);
			byte[] slices = new byte[numSlices * width];
			
			for(int i = 0; i < width; i++)
			{
				for(int j = 0; j < numSlices; j++)
				{
					for(int k = 0; k < 8; k++)
					{
						if(((j * 8) + k) < height)
						{
							// Builds one column byte per slice, with the top row of the band in
							// bit 7. Rows past the height are skipped, so their bits stay zero.
							slices[(j * width) + i] = (byte) (slices[(j * width) + i] | (bits[((j * 8) + k) * width + i] << (7 - k)));
						}
					}
				}
			}
			
			for(int i = 0; i < slices.length / width; i++)
			{
				//Low density printing (single-density)
				baos.write(BITMAP_8BIT);
				//Horizontal bytes: (256 * nH) + nL
				baos.write((byte) (width));
				baos.write((byte) (width >> 8));
				
				byte[] dataToPrint = new byte[width];
				
				System.arraycopy(slices, i * width, dataToPrint, 0, dataToPrint.length);
				
				baos.write(dataToPrint);
				
				baos.write(NEW_LINE);
			}

			// Restores left alignment and 1-dot character spacing so that text printed afterwards
			// is not affected by the bitmap settings.
			baos.write(ALIGN_LEFT);
			baos.write(CHAR_SPACING_1);
			
			writeToPrinter(baos.toByteArray());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			return Constants.ST_ERROR;
		}
		
		return Constants.ST_OK;
	}
	
	/**
	 * Prints a string of text.
	 * 
	 * @param text The text to print.
	 * @return <b>ST_OK</b> if the operation was a success<br>
	 *         <b>ST_ERROR</b> otherwise.<br>
	 */
	@Override
	public int printerPrintText(String text)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // Each '\n' ends a line. Empty lines send only a line feed, and one more line feed always
        // follows the text. For example, "A\n\nB" is sent as A, LF, LF, B, LF, and empty text is
        // sent as a single LF.
        char[] newText = text.toCharArray();
        String printText = "";
        
        try
		{
        	for(int i = 0; i < newText.length; i++)
			{
				if(newText[i] == '\n')
				{
					// make sure not to print a line with no content
					if(!printText.isEmpty())
					{
						// getBytes uses the platform default charset.
						baos.write(printText.getBytes());
					}
					
					baos.write(NEW_LINE);
					printText = "";
				}
				else
				{
					printText += newText[i];
				}
			}
			
			// text after the last new line
			if(!printText.isEmpty())
			{
				baos.write(printText.getBytes());
			}
			
			baos.write(NEW_LINE);
			
			writeToPrinter(baos.toByteArray());
		}
		catch (IOException e)
		{
			e.printStackTrace();

			return Constants.ST_ERROR;
		}
        
		return Constants.ST_OK;
	}
	
	public void processRcvData(byte[] data, int length)
	{
		
	}
	
	/**
	 * Sets the printer's font.
	 *
	 * @param fontInformation 1, 2 or 4 select the 8x12 font, any other value the 10x18 font.
	 * @return <b>ST_OK</b> if the operation was a success<br>
	 *         <b>ST_ERROR</b> otherwise.<br>
	 */
	@Override
	public int printerSetFont(int fontInformation)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try
		{
			// Fonts 1, 2 and 4 select 8x12 and all others select 10x18.
			// printerGetCharactersPerLine must follow the same grouping.
			switch(fontInformation)
			{
			case 1:
			case 2:	baos.write(FONT_8X12);
					break;
					
			case 4: baos.write(FONT_8X12);
					break;
					
			default:  baos.write(FONT_10X18);
					  break;
			}
			
			writeToPrinter(baos.toByteArray());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			return Constants.ST_ERROR;
		}
		
		return Constants.ST_OK;
	}
	
	/**
	 * Scans for bluetooth printers.
	 * 
	 * @param timeout Not used.
	 */
	private void discoverBluetoothDevices(int timeout)
	{
		// Discovery starts only when an adapter exists and is enabled.
		if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled())
		{
			mfoundReceiver = new MyBroadCastReceiver();
			
			MyCallable myCallable = new MyCallable()
			{
				@Override
				public Object call() throws Exception
				{
					// Replaces the static list, so all instances see the new scan result.
					mFoundDevices = mfoundReceiver.getFoundDevices();
					
					mDiscoveringPrinters = false;

					return null;
				}
				
				@Override
				public Object fail() throws Exception
				{
					mDiscoveringPrinters = false;

					return null;
				}
			};
			
			mfoundReceiver.resetDevices();
			mfoundReceiver.setCallable(myCallable);
			mfoundReceiver.setDevices(Constants.PRINTER_DEVICE_NAMES);
			mfoundReceiver.setContext(mAppContext);
	
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_UUID);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	
			mAppContext.registerReceiver(mfoundReceiver, filter);
	
			mDiscoveringPrinters = BluetoothAdapter.getDefaultAdapter().startDiscovery();
		}
		else
		{
			mDiscoveringPrinters = false;
		}
	}
	
	/**
	 * Sends the pre-determined initialization series of bytes concatenated with POWER_ON and NEW_LINE.
	 */
	private void sendCommand_Initialize()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try
		{
			baos.write(INIT);
			baos.write(POWER_ON);
			baos.write(NEW_LINE);
			
			writeToPrinter(baos.toByteArray());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a new line character to the printer.
	 */
	private void sendPrinterLineFeed()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try
		{
			baos.write(NEW_LINE);
			
			writeToPrinter(baos.toByteArray());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes bytes to the printer, after waiting for the previous print job to end.
	 * 
	 * @param data The data to write.
	 */
	private void writeToPrinter(byte[] data)
	{
		// Waits with no time limit. Only onPrinterOperationEnd, a disconnect or onError clears the
		// flag.
		while(mPrinterBusy)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		// The buffer always holds a single packet, so startPrinting is told 1 and
		// onRequestPrinterData asks for index 0.
		mPrintBuffer = new ArrayList<byte[]>();
		mPrintBuffer.add(data);
		
		mPrinterBusy = true;
		
		mController.startPrinting(mPrintBuffer.size(), 120, 120);
	}

	/**
	 * These callbacks clear the flags that the blocking loops in this class poll.
	 */
	class MySimplyPrintControllerListener implements SimplyPrintControllerListener
    {

		@Override
		public void onBTv2Connected(BluetoothDevice device) {
			mConnectingToPrinter = false;

		}

		@Override
		public void onBTv2Detected() {
			
		}

		@Override
		public void onBTv2DeviceNotFound() {
			
		}

		@Override
		public void onBTv2Disconnected() {
			mConnectingToPrinter = false;
			mPrinterBusy = false;
		}

		@Override
		public void onBTv2ScanStopped() {
			
		}

		@Override
		public void onBTv2ScanTimeout() {
			mConnectingToPrinter = false;
			
		}

		@Override
		public void onBTv4Connected() {
			mConnectingToPrinter = false;
			
		}

		@Override
		public void onBTv4Disconnected() {
			mConnectingToPrinter = false;
			
			mPrinterBusy = false;
		}

		@Override
		public void onBTv4ScanStopped() {
			mConnectingToPrinter = false;
			
		}

		@Override
		public void onBTv4ScanTimeout() {
			mConnectingToPrinter = false;
			
		}

		@Override
		public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
			// A result already recorded, such as no paper, is not overwritten by the plain device
			// info answer.
			if(!mPrinterStatusReceived)
			{
				mPrinterStatus = Constants.ST_OK;
				
				mPrinterStatusReceived = true;
			}
		}

		@Override
		public void onReturnPrinterResult(PrinterResult printerResult) {
			if(printerResult == PrinterResult.SUCCESS)
			{
				mPrinterStatus = Constants.ST_OK;
			}
			else if(printerResult == PrinterResult.NO_PAPER)
			{
				mPrinterStatus = Constants.ST_PRINTER_OUT_OF_PAPER;
			}
			else if(printerResult == PrinterResult.WRONG_CMD)
			{
				mPrinterStatus = Constants.ST_ERROR;
			}
			else if(printerResult == PrinterResult.OVERHEAT)
			{
				mPrinterStatus = Constants.ST_PRINTER_TOO_HOT;
			}
			
			// Results not handled above keep the previous status value but are still reported as
			// received.
			mPrinterStatusReceived = true;
		}

		@Override
		public void onRequestPrinterData(int index, boolean isLastPacket) 
		{
			// The index comes from the controller and must fall within mPrintBuffer, which
			// writeToPrinter fills.
			mController.sendPrinterData(mPrintBuffer.get(index));
		}

		@Override
		public void onPrinterOperationEnd()
		{
			mPrintBuffer = new ArrayList<byte[]>();
			mPrinterBusy = false;
		}

		@Override
		public void onBatteryLow(BatteryStatus batteryStatus)
		{
			// Low battery also ends a connect wait and is reported as the next status.
			mPrinterStatus = Constants.ST_PRINTER_LOW_BATTERY;
			mConnectingToPrinter = false;
			mPrinterStatusReceived = true;
		}
		
		@Override
		public void onError(Error error) 
		{
			// Every error ends a connect wait and releases writeToPrinter. Only DEVICE_BUSY
			// records a status.
			mConnectingToPrinter = false;
			
			mPrinterBusy = false;
			
			if(error == Error.UNKNOWN || error == Error.CMD_NOT_AVAILABLE)
			{
				
			}
			else if(error == Error.TIMEOUT)
			{
			    
			}
			else if(error == Error.DEVICE_BUSY)
			{
				mPrinterStatus = Constants.ST_PRINTER_BUSY;
				mPrinterStatusReceived = true;
			}
			else if(error == Error.INPUT_OUT_OF_RANGE)
			{

			}
			else if(error == Error.INPUT_INVALID)
			{
				
			}
			else if(error == Error.CRC_ERROR)
			{
				
			}
			else if(error == Error.FAIL_TO_START_BTV2)
			{
				
			}
			else if(error == Error.FAIL_TO_START_BTV4)
			{
				
			}
			else if(error == Error.COMM_LINK_UNINITIALIZED)
			{
				
			}
			else if(error == Error.BTV2_ALREADY_STARTED)
			{
				
			}
		}

		@Override
		public void onBTv4DeviceListRefresh(List<BluetoothDevice> deviceList)
		{
			
		}

		@Override
		public void onBTv2DeviceListRefresh(List<BluetoothDevice> deviceList)
		{
			
		}
    }

	@Override
	public int printerFlushPrinterBuffer()
	{
		return Constants.ST_OK;
	}

	@Override
	public int printerFormFeed()
	{
		return Constants.ST_NOT_IMPLEMENTED;
	}

	@Override
	public int printerGetCharactersPerLine(int fontInformation)
	{
		// Gives 42 columns for the 8x12 font and 35 for the 10x18 font, matching printerSetFont.
		switch(fontInformation)
		{
		case 1:
		case 2:	return 42;
				
		case 4: return 42;
				
		default:  return 35;
		}
	}

	@Override
	public int printerLineFeed(int linesToFeed, int lineHeight, int outputIncrement)
	{
		return Constants.ST_NOT_IMPLEMENTED;
	}
	
}
