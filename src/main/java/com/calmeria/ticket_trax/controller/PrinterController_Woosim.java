/*
 * Translates the generic printer calls into Woosim command bytes and sends them through a
 * DeviceConnectionController, which owns the connection and the status query. printerEnable must
 * succeed before any other output, since it opens the device and sends the printer initialisation
 * command. Text, line feeds and form feeds all go through printerPrintText, while bitmaps are
 * turned into an Android Bitmap, encoded by WoosimImage and framed in page mode. The only state
 * kept here is the size code last sent by printerSetFont, and device discovery reports no devices.
 */
package com.calmeria.ticket_trax.controller;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calmeria.ticket_trax.common.Constants;
import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimImage;

import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;

/* PrinterController_Woosim class
 *	This class defines printer APIs and implements them per the Woosim-specific printer library APIs
 */

public class PrinterController_Woosim implements PrinterControllerInterface
{
	/**
	 * Every printer call goes through this controller, so a null passed to the constructor makes
	 * the first call throw.
	 */
	private DeviceConnectionController mDeviceConnectionController = null;
	/**
	 * Holds the size code last sent with the code table command; it starts at 1, the same value
	 * the default font branch uses.
	 */
	private int mFontSize = 1;
	
	public PrinterController_Woosim(DeviceConnectionController deviceController)
	{
		mDeviceConnectionController = deviceController;
	}
	
	@Override
	public int printerClose() 
	{
		return mDeviceConnectionController.closeDevice();
	}

	@Override
	public int printerCloseBluetoothConnection() 
	{
		return mDeviceConnectionController.closeBluetoothConnection();
	}

	@Override
	public int printerEnable(String printerAddress) 
	{
		// Open Connection To Printer
		if (mDeviceConnectionController.openDevice(printerAddress) == Constants.ST_NOT_FOUND)
		{
			// Only ST_NOT_FOUND from openDevice counts as a missing printer; any other result goes
			// on to initialisation and ST_OK.
			return Constants.ST_PRINTER_NOT_FOUND;
		}
		
		// Initialize Printer For Use
		mDeviceConnectionController.writeCommand(WoosimCmd.initPrinter());
		
		return Constants.ST_OK;
	}

	@Override
	public int printerFormFeed() 
	{
		// Feed A Space Followed By Blank Lines
		char aChars[] = new char[4];
		// The leading space puts the first newline at index 1, where printerPrintText keeps
		// newlines instead of stripping them.
		Arrays.fill(aChars, '\n');
		return (printerPrintText(" " + new String(aChars)));
		
	}

	@Override
	public int printerGetStatus() 
	{
		// Get Printer Status
		DeviceConnectionController.WoosimDeviceStatus deviceStatus = mDeviceConnectionController.getStatus();
		
		// A failed status query returns its own code unchanged, so the status bits are read only
		// after a successful query.
		if (deviceStatus.mStatusQueryResult != Constants.ST_OK)
		{
			return deviceStatus.mStatusQueryResult;
		}
		
		// Bit 2 is tested before bit 1, so ST_PRINTER_DOOR_OPEN wins when both bits are set.
		if ((deviceStatus.mDeviceStatus & 2) != 0)
		{
			return Constants.ST_PRINTER_DOOR_OPEN;
		}
		
		if ((deviceStatus.mDeviceStatus & 1) != 0)
		{
			return Constants.ST_PRINTER_OUT_OF_PAPER;
		}
		
		return Constants.ST_OK;
	}

	@Override
	public int printerLineFeed(int lineFeedType, int lineThickness, int numLines) 
	{
		// Only numLines changes the output, and type and thickness are not used. For numLines 3,
		// two newlines are sent starting at index 0, so printerPrintText keeps them; 1 or fewer
		// sends a single space.
		if (numLines > 1)
		{
			char[] aChars = new char[numLines - 1];
			Arrays.fill(aChars, '\n');
			return printerPrintText(new String(aChars));
		}
		
		// Print A Single Space Character
		return printerPrintText(" ");
	}

	@Override
	public int printerPrintBitmap(byte[] aData, int width, int height, int justification) 
	{
		Bitmap bmpPrintImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		// The input holds one bit per pixel, most significant bit first, with width / 8 bytes per
		// row. For width 32, pixel x 10 on row 2 is byte 2 * 4 + 1 = 9 under mask 2^(7 - 2) = 32.
		// Pixels past the last whole byte of a row are not set.
		int rowWidthMultiple = width / 8;
		
		// Convert Bitmap Data To Android Bitmap
		for (int iHeightCount = 0; iHeightCount < height; iHeightCount++)
		{
			int iWidthCount = 0;
			for (int iWidthDataCount = 0; iWidthDataCount < width / 8; iWidthDataCount++)
			{
				for (int ibitCount = 0; ibitCount < 8; ibitCount++)
				{
					if ((aData[(iHeightCount * rowWidthMultiple) + iWidthDataCount] & (int)Math.pow(2, 7 - ibitCount)) > 0)
					{
						bmpPrintImage.setPixel(iWidthCount++, iHeightCount, Color.BLACK);
					}
					else
					{
						bmpPrintImage.setPixel(iWidthCount++, iHeightCount, Color.WHITE);
					}
				}
			}
		}

		// The image is placed within a 384-dot line; any justification other than left or right
		// centres it. For example, width 200 centred gives (384 - 200) / 2 = 92.
		int setX = 0;
		if (justification == Constants.E_RES_TXT_ALIGN__LEFT_JUSTIFIED)
		{
			setX = 0;
		}
		else if (justification == Constants.E_RES_TXT_ALIGN__RIGHT_JUSTIFIED)
		{
			setX = 384 - width;
		}
		else
		{
			setX = (384 - width) / 2;
		}
		
		// An image too wide for the line is placed at the left edge; for example, width 400 right
		// justified gives 384 - 400 = -16, which is reset to 0.
		if (setX < 0 || setX + width > 384)
		{
			setX = 0;
		}
		
		byte[] data = WoosimImage.printBitmap(setX, 0, width, height, bmpPrintImage);
		
		bmpPrintImage.recycle();
		
		// The image bytes go between entering page mode and returning to standard mode, so output
		// after this call is back in standard mode.
		mDeviceConnectionController.writeCommand(WoosimCmd.setPageMode());
		mDeviceConnectionController.writeCommand(data);
		mDeviceConnectionController.writeCommand(WoosimCmd.PM_setStdMode());
        
		return Constants.ST_OK;
	}

	@Override
	public int printerPrintText(String text) 
	{
		// If the first newline is at index 2 or later, every newline is removed. Text whose first
		// newline is at index 0 or 1 keeps all of them, and the line and form feed helpers rely on
		// this.
		if (text.indexOf("\n") > 1)
		{
			text = text.replace("\n", "");
		}
		
		byte[] cSetAlign = WoosimCmd.setTextAlign(0);
		byte[] cPrint = WoosimCmd.printData();
		char[] lChars = text.toCharArray();
		
		// The align command, print command and text share one buffer, so they reach the device in
		// a single writeCommand.
		ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(1024);
		
		byteArrayBuffer.append(cSetAlign, 0, cSetAlign.length);
		byteArrayBuffer.append(cPrint, 0, cPrint.length);
		byteArrayBuffer.append(lChars, 0, lChars.length);
		
		mDeviceConnectionController.writeCommand(byteArrayBuffer.toByteArray());
		
		return Constants.ST_OK;
	}

	@Override
	public int printerSetFont(int fontID) 
	{
		// Font IDs 1 and 2 share size code 2, ID 3 uses 0 and any other ID uses 1.
		// printerGetCharactersPerLine groups the IDs the same way: 48, 48, 32, otherwise 42.
		switch (fontID)
		{
			case 1:
				mFontSize = 2;
				break;
			case 2:
				mFontSize = 2;
				break;
			case 3:
				mFontSize = 0;
				break;
			default:
				mFontSize = 1;
				break;
		}
		
		mDeviceConnectionController.writeCommand(WoosimCmd.setCodeTable(3, 0, mFontSize));
		return Constants.ST_OK;
	}

	@Override
	public void printerDiscoverDevices() 
	{

	}

	@Override
	public int printerFlushPrinterBuffer() 
	{
		// Returns ST_OK without sending anything to the device.
		return Constants.ST_OK;
	}

	@Override
	public int printerGetCharactersPerLine(int font) 
	{
		int numChars;
		
		switch (font)
		{
			case 1:
				numChars = 48;
				break;
			case 2:
				numChars = 48;
				break;
			case 3:
				numChars = 32;
				break;
			default:
				numChars = 42;
				break;
		}

		return numChars;
	}

	@Override
	public String printerGetDiscoveredDeviceAddress(int index) {
		return null;
	}

	@Override
	public int printerGetDiscoveredDeviceCount() {
		// No discovery is done, so the count is 0, and the name and address lookups return null
		// for any index.
		return 0;
	}

	@Override
	public String printerGetDiscoveredDeviceName(int index) {
		return null;
	}

}
