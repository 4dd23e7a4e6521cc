/*
 * Builds a receipt for the POSLink printer as styled text in an offscreen TextView, then prints it
 * as a single bitmap. Text, line feeds and 1-bit bitmaps are appended to that view as spans, and
 * the current scale width sets the font size. printerFlushPrinterBuffer renders the view to an
 * image, hands it to POSLinkPrinter and starts a fresh view. Each flushed job gets a new callback,
 * and printerGetStatus polls its result code until it leaves the busy state. printerInitialize
 * must run before any printing call, because it creates both the printer handle and the text view.
 */
package com.calmeria.ticket_trax.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.calmeria.ticket_trax.common.Constants;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;

import java.util.Arrays;

public class PaxPrinterController implements PrinterControllerInterface {

    private Context mAppContext;
    private POSLinkPrinter mPrinter;
    private PrinterCallback mPrinterCallback;
    private TextView mTextView;
    private SpannableString mSpannableStrings;
    private Boolean mPrinting = false;
    /**
     * Scale width from 1 to 4, set by printerSetFont or printerLineFeed, which printerPrintText
     * reads when sizing each appended run.
     */
    private int mScaleWidth = 3; // medium

    /**
     * Stores only the context; the printer and the text view are created later, in
     * printerInitialize.
     */
    public PaxPrinterController(Context appContext){

        mAppContext = appContext;

    }

    /**
     * The close, Bluetooth and enable calls take no action and report ST_OK.
     */
    @Override
    public int printerClose() {

        return Constants.ST_OK;

    }

    @Override
    public int printerCloseBluetoothConnection() {


        return Constants.ST_OK;
    }

    @Override
    public int printerEnable(String bluetoothDeviceAddress) {

        return Constants.ST_OK;
    }

    @Override
    public int printerFlushPrinterBuffer() {

        // An empty buffer sends no job and leaves the previous callback in place, so
        // printerGetStatus still reports the last flushed job.
        if(mTextView.getText().length() > 0)
        {

            // render the accumulated text view to a bitmap and send it to the printer
            mTextView.measure(0, 0);
            // measure(0, 0) passes unspecified specs, so the view sizes itself to its content,
            // capped by the 384-pixel max width; layout must run before draw.
            mTextView.layout(0, 0, mTextView.getMeasuredWidth(), mTextView.getMeasuredHeight());
            Bitmap image = Bitmap.createBitmap(mTextView.getMeasuredWidth(), mTextView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            mTextView.draw(canvas);
            // A fresh callback starts in the busy state, so status polling waits for this job
            // rather than an earlier one.
            mPrinterCallback = new PrinterCallback();
            mPrinter.print(image, mPrinterCallback);
            // Replacing the view empties the buffer, so the next receipt does not repeat content
            // that was already printed.
            initializeTextView();
        }

        return Constants.ST_OK;

    }

    @Override
    public int printerFormFeed() {
        // A space followed by six newlines already ends in a newline, so printerPrintText appends
        // nothing more; the lines use the current font size.
        char[] linefeedArray = new char[6];
        Arrays.fill(linefeedArray,'\n');
        String linefeedString = new String(linefeedArray);
        return printerPrintText(" " + linefeedString);
    }

    @Override
    public int printerLineFeed(int scaleWidth, int lineHeight, int numberOfLines) {

        // Zero lines gives an empty string, which appends nothing; a negative count throws
        // NegativeArraySizeException.
        char[] linefeedArray = new char[numberOfLines];
        // The scale is stored without the range check that printerSetFont applies, so any value
        // other than 1 to 3 gets size 24.
        mScaleWidth = scaleWidth;
        Arrays.fill(linefeedArray,'\n');
        String linefeedString = new String(linefeedArray);
        return printerPrintText(linefeedString);
    }

    @Override
    public int printerPrintBitmap(byte[] bitmap, int width, int height, int alignment) {

        // unpack the 1-bit-per-pixel data, most significant bit first
        Bitmap printBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // Each row is width / 8 bytes, with the most significant bit leftmost, and a set bit
        // becomes black. For width 16, row 1, byte 1, bit 0: the index is 1*2+1 = 3, the mask is
        // 128 and the pixel x is 8. Columns past the last whole byte are not written.
        int auxX = 0;
        int auxY = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width / 8; j++) {
                for (int k = 0; k < 8; k++) {
                    int value = bitmap[i * (width / 8) + j];
                    int bit = (int) Math.pow(2, (7 - k));
                    int maskedValue = value & bit;
                    maskedValue = maskedValue > 0 ? 0xFF000000 : 0xFFFFFFFF;
                    printBitmap.setPixel(auxX++, auxY, maskedValue);
                }
            }
            auxX = 0;
            auxY = auxY + 1;
        }

        // The image covers both characters of " \n", so it sits on its own centered line after any
        // earlier text.
        ImageSpan span = new ImageSpan(mAppContext, printBitmap, ImageSpan.ALIGN_BASELINE);
        SpannableString string = new SpannableString(" \n");
        string.setSpan(span, 0, 2, 0);
        string.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),0,2,0);
        mTextView.append(string);

        return Constants.ST_OK;
    }

    @Override
    public int printerPrintText(String text) {

        int typteFaceSize = 20;

        // AbsoluteSizeSpan takes pixels: scales 1, 2 and 3 give 15, 16 and 20, while 4 or any
        // other value gives 24.
        switch(mScaleWidth)
        {

            // smallest
            case 1:
            {

                typteFaceSize = 15;
            }
            break;

            // small
            case 2:
            {

                typteFaceSize = 16;
            }
            break;

            // medium
            case 3:
            {

                typteFaceSize = 20;
            }
            break;

            default:
            {

                typteFaceSize = 24;

            }
            break;

        }

        // just add a line feed if one not present
        if(text.lastIndexOf("\n") != (text.length() - 1))
        {

            // Example: "A\nB" has its last newline at 1, not 2, so it becomes "A\nB\n". Empty text
            // has lastIndexOf -1, which equals length - 1, so it stays empty.
            text += "\n";

        }
        SpannableString string = new SpannableString(text);
        // Every run is bold monospace at one size, which keeps character widths uniform for the
        // counts given by printerGetCharactersPerLine.
        string.setSpan(new TypefaceSpan("monospace"), 0, text.length(), 0);
        string.setSpan(new StyleSpan(Typeface.BOLD),0,text.length(),0);
        string.setSpan(new AbsoluteSizeSpan(typteFaceSize),0,text.length(),0);
        mTextView.append(string);

        return Constants.ST_OK;
    }

    @Override
    public int printerSetFont(int scaleWidth) {

        // Values 1 to 4 are kept, and anything else falls back to 3, the 20-pixel size.
        switch(scaleWidth) {

            case 1:
            case 2:
            case 3:
            case 4:
                mScaleWidth = scaleWidth;
                break;

            default:
                mScaleWidth = 3;

        }

        return Constants.ST_OK;
    }

    private void initializeTextView()
    {
        mTextView = new TextView(mAppContext);
        // Text wider than 384 pixels wraps inside the view. The white background and black text
        // give dark print on blank paper.
        mTextView.setMaxWidth(384);
        mTextView.setBackgroundColor(Color.WHITE);
        mTextView.setTextColor(Color.BLACK);
        mTextView.setGravity(Gravity.LEFT);
    }

    public int printerInitialize() {

        // The stored application context goes to getInstance, and the gray level is set once here,
        // before any job.
        mPrinter = POSLinkPrinter.getInstance(mAppContext);
        mPrinter.setGray(4);
        initializeTextView();

        return Constants.ST_OK;

    }

    @Override
    public int printerGetStatus() {

        if (mPrinterCallback != null) {

            int printerCallbackCode = 0;

            // wait while the printer is still busy
            while (true) {
                // This blocks the calling thread with no timeout, checking every 100 ms until
                // onSuccess or onError replaces ST_PRINTER_BUSY.
                if ((printerCallbackCode = mPrinterCallback.getPrinterResultCode()) == Constants.ST_PRINTER_BUSY) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and polling continues.
                        e.printStackTrace();
                    }
                } else {
                    return printerCallbackCode;
                }
            }
        } else {
            // With no job flushed yet there is no callback, so status reports ST_OK.
            return Constants.ST_OK;
        }
    }

    @Override
    public int printerGetCharactersPerLine(int scaleWidth) {

        int returnValue;

        // The count falls as font size rises: 42, 38 and 32 for scales 1 to 3, and 27 for 4 or any
        // other value.
        switch(scaleWidth) {

            case 1:
                returnValue = 42;
                break;

            case 2:
                returnValue = 38;
                break;

            case 3:
                returnValue = 32;
                break;

            default:
                returnValue = 27;
        }

        return returnValue;
    }

    /**
     * Discovery finds nothing: the count is 0, and name and address lookups return null for any
     * index.
     */
    @Override
    public void printerDiscoverDevices() {

    }

    @Override
    public int printerGetDiscoveredDeviceCount() {
        return 0;
    }

    @Override
    public String printerGetDiscoveredDeviceName(int i) {
        return null;
    }

    @Override
    public String printerGetDiscoveredDeviceAddress(int i) {
        return null;
    }

    /**
     * Each instance holds one job's outcome, starting busy and replaced by whichever listener
     * method runs.
     */
    private class PrinterCallback implements POSLinkPrinter.PrintListener{

        // busy until the print job reports back
        private volatile int mPrinterResultCode = Constants.ST_PRINTER_BUSY;

        public int getPrinterResultCode(){

            return mPrinterResultCode;

        }

        @Override
        public void onSuccess() {

            mPrinterResultCode = Constants.ST_OK;

        }

        @Override
        public void onError(ProcessResult processResult) {

            // map the POSLink error code to a printer status code
            switch(processResult.getCode())
            {

                // Codes are matched as strings. 209903 and 209909 report ST_OK just as a success
                // does, and any unlisted code becomes ST_PRINTER_ERROR.
                case "209904":
                {

                    mPrinterResultCode = Constants.ST_PRINTER_OUT_OF_PAPER;

                }
                break;

                case "209903":
                case "209909":
                {

                    mPrinterResultCode = Constants.ST_OK;

                }
                break;

                case "209907":
                {

                    mPrinterResultCode = Constants.ST_PRINTER_TOO_HOT;

                }
                break;

                case "209908":
                {

                    mPrinterResultCode = Constants.ST_PRINTER_LOW_BATTERY;

                }
                break;

                default:
                {

                    mPrinterResultCode = Constants.ST_PRINTER_ERROR;

                }
                break;


            }

        }

    }
}
