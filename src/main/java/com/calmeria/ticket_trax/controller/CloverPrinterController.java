/*
 * Prints through the Clover printing service by rendering styled text and images into an
 * off-screen TextView and submitting it as a view print job. printerPrintText, printerLineFeed and
 * printerPrintBitmap append spans to the current TextView, and printerFlushPrinterBuffer lays it
 * out, prints it, and starts a fresh view. printerGetStatus then polls the state of the last
 * submitted job. The printer is chosen from the UUID found by a background lookup started in the
 * constructor, or from the first printer listed when printerInitialize runs before that lookup
 * sets mPrinterID. Discovery and Bluetooth methods return fixed results.
 */
package com.calmeria.ticket_trax.controller;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.calmeria.ticket_trax.common.Constants;
import com.clover.sdk.util.CloverAccount;
import com.clover.sdk.v1.printer.Category;
import com.clover.sdk.v1.printer.Printer;
import com.clover.sdk.v1.printer.PrinterConnector;
import com.clover.sdk.v1.printer.job.PrintJobsConnector;
import com.clover.sdk.v1.printer.job.PrintJobsContract;
import com.clover.sdk.v1.printer.job.ViewPrintJob;

import java.util.Arrays;
import java.util.List;

public class CloverPrinterController implements PrinterControllerInterface {
    private Context mContext;
    private Account mAccount;
    private PrinterConnector mPrinterConnector = null;
    /**
     * Filled asynchronously by fillPrinterId; getPrinter looks up the printer by this id when it
     * is set and otherwise takes the first listed printer.
     */
    String mPrinterID = null;
    /**
     * Font scale 1–4 used by printerPrintText to choose a text size; the default 3 gives size 20.
     */
    private int mScaleWidth = 3;
    Printer mPrinter = null;
    /**
     * Accumulates all content for the next print job; replaced by a new view after every flush.
     */
    private TextView mTextView;
    private SpannableString mSpannableStrings;
    /**
     * Id of the most recently submitted job, polled by printerGetStatus; it stays null until the
     * first non-empty flush.
     */
    private String mCurrentJobID;

    /**
     * The account and connector must exist before fillPrinterId starts its background lookup,
     * which uses the connector.
     */
    public CloverPrinterController(Context context) {
        mContext = context;
        mAccount = CloverAccount.getAccount(mContext);
        mPrinterConnector = new PrinterConnector(mContext, mAccount, null);

        fillPrinterId();
        initializeTextView();
    }

    @Override
    public void printerDiscoverDevices() {
        return;
    }

    @Override
    public int printerGetDiscoveredDeviceCount() {
        return 0;
    }

    @Override
    public String printerGetDiscoveredDeviceName(int nIndex) {
        return null;
    }

    @Override
    public String printerGetDiscoveredDeviceAddress(int nIndex) {
        return null;
    }

    /**
     * An empty buffer submits nothing and keeps the previous job id; otherwise the view is
     * measured, laid out, printed, and replaced.
     */
    @Override
    public int printerFlushPrinterBuffer() {
        if (mTextView.getText().length() > 0) {
            // A 0 spec is unspecified, so the view takes its natural size, with width capped by
            // the 384 px maximum set in initializeTextView. Layout gives it real bounds before the
            // print job renders it.
            mTextView.measure(0, 0);
            mTextView.layout(0, 0, mTextView.getMeasuredWidth(), mTextView.getMeasuredHeight());
            ViewPrintJob job = (new ViewPrintJob.Builder())
                    .view(mTextView)
                    .build();

            PrintJobsConnector printerJob = new PrintJobsConnector(mContext);
            mCurrentJobID = printerJob.print(mPrinter, job);

            // Starts a fresh view so text already sent is not printed again on the next flush.
            initializeTextView();
        }
        return Constants.ST_OK;
    }

    /**
     * Blocks, polling roughly every millisecond, until the last job finishes. STATE_DONE gives
     * ST_OK, STATE_ERROR gives ST_PRINTER_OUT_OF_PAPER, and any state other than queued or
     * printing gives ST_PRINTER_FAILED_TO_GET_STATUS.
     */
    @Override
    public int printerGetStatus() {
        int resultCode = Constants.ST_OK;
        boolean bDone = false;
        PrintJobsConnector printJob = new PrintJobsConnector(mContext);
        // Poll the job state until it is finished or has failed
        while (!bDone) {
            int status = printJob.getState(mCurrentJobID);
            switch (status) {
                case PrintJobsContract.STATE_IN_QUEUE:
                case PrintJobsContract.STATE_PRINTING:
                    break;
                case PrintJobsContract.STATE_DONE:
                    bDone = true;
                    break;
                case PrintJobsContract.STATE_ERROR:
                    resultCode = Constants.ST_PRINTER_OUT_OF_PAPER;
                    bDone = true;
                    break;
                default:
                    resultCode = Constants.ST_PRINTER_FAILED_TO_GET_STATUS;
                    bDone = true;
                    break;
            }

            // The sleep also runs after the final state is read; an interrupt is only logged and
            // polling continues.
            try {
                Thread.sleep( 1 );
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return (resultCode);
    }

    @Override
    public int printerClose() {
        return Constants.ST_OK;
    }

    public int printerInitialize() {
        mPrinter = getPrinter();
        return Constants.ST_OK;
    }

    @Override
    public int printerCloseBluetoothConnection() {
        return Constants.ST_OK;
    }

    @Override
    public int printerEnable(String sDeviceAddress) {
        return Constants.ST_OK;
    }

    /**
     * Accepts scales 1–4; any other value resets the scale to 3 rather than leaving the old one.
     */
    @Override
    public int printerSetFont(int nScaleWidth) {
        switch (nScaleWidth) {
            case 1:
            case 2:
            case 3:
            case 4:
                mScaleWidth = nScaleWidth;
                break;
            default:
                mScaleWidth = 3;
                break;
        }
        return Constants.ST_OK;
    }

    /**
     * Uses the scale argument, not the stored scale: 1→42, 2→38, 3→32, 4→27, and anything else
     * →27.
     */
    @Override
    public int printerGetCharactersPerLine(int nScaleWidth) {
        int charactersPerLine;

        switch (nScaleWidth) {
            case 1:
                charactersPerLine = 42;
                break;
            case 2:
                charactersPerLine = 38;
                break;
            case 3:
                charactersPerLine = 32;
                break;
            case 4:
                charactersPerLine = 27;
                break;
            default:
                charactersPerLine = 27;
                break;
        }

        return charactersPerLine;
    }

    /**
     * Appends nLineCount newlines at scale nWidth; nHeight is not read. Unlike printerSetFont,
     * nWidth is stored as given, so a value outside 1–4 prints at size 24. A count of 0 gives an
     * empty string, which printerPrintText appends without adding a newline.
     */
    @Override
    public int printerLineFeed(int nWidth, int nHeight, int nLineCount) {
        char[] characters = new char[nLineCount];
        mScaleWidth = nWidth; //set the font size
        Arrays.fill(characters, '\n');
        return printerPrintText(new String(characters));
    }

    /**
     * Appends the text as bold monospace at the size for the current scale. The text ends up on
     * its own line, and nothing is printed until printerFlushPrinterBuffer.
     */
    @Override
    public int printerPrintText(String sText) {
        int scaleSize;

        switch (mScaleWidth) {
            case 1:
                scaleSize = 15;
                break;
            case 2:
                scaleSize = 16;
                break;
            case 3:
                scaleSize = 20;
                break;
            case 4:
                scaleSize = 24;
                break;
            default:
                scaleSize = 24;
        }

        // Adds a trailing newline only when one is missing: "ab" becomes "ab\n", while "ab\n" is
        // kept. An empty string matches too (-1 == -1), so nothing is added.
        if (sText.lastIndexOf("\n") != sText.length() - 1) {
            sText += "\n";
        }
        mSpannableStrings = new SpannableString(sText);
        mSpannableStrings.setSpan(new TypefaceSpan("monospace"), 0 , sText.length(),0);
        mSpannableStrings.setSpan(new StyleSpan(Typeface.BOLD), 0, sText.length(), 0);
        mSpannableStrings.setSpan(new AbsoluteSizeSpan(scaleSize), 0, sText.length(),0);
        mTextView.append(mSpannableStrings);

        return Constants.ST_OK;
    }

    @Override
    public int printerFormFeed() {
        return Constants.ST_OK;
    }

    /**
     * Decodes a 1-bit-per-pixel bitmap, most significant bit first, with rows width/8 bytes long;
     * a set bit becomes a black pixel and a clear bit a white one. The image is appended centered
     * on its own line. The alignment argument is not read.
     */
    @Override
    public int printerPrintBitmap(byte[] byteArray, int width, int height, int alignment) {
        final int BLACK = 0xFF000000;
        final int WHITE = 0xFFFFFFFF;
        final int PIXEL_PER_COLOR = 8;

        Bitmap.Config conf = Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, conf);
        int color = WHITE;
        for (int row = 0; row < height; row++) {
            int index = 0;
            // Only whole bytes are read, so for width 20 each row uses 2 bytes and writes pixels
            // 0–15; the remaining 4 columns are never set by the loop.
            for (int byteColumn = 0; byteColumn < width / PIXEL_PER_COLOR; byteColumn++) {
                for (int columnBite = 0; columnBite < PIXEL_PER_COLOR; columnBite++) {
                    // The mask for columnBite 0 is 128 and for 7 is 1. For example, pixel (row 3,
                    // byte 1) of a 20-wide image reads byteArray[3*2+1] = byteArray[7].
                    color = ((int) (Math.pow(2, (PIXEL_PER_COLOR - 1 - columnBite)))) & byteArray[(row * (width / PIXEL_PER_COLOR) + byteColumn)];
                    // Sign extension of a negative byte does not affect the masked bit, so any
                    // nonzero result means the bit was set; a clear bit leaves color 0, and WHITE
                    // - 0 is white.
                    if (color > 0) {
                        //black
                        color = BLACK;
                    } else {
                        //white
                        color = WHITE - color;
                    }

                    bitmap.setPixel(index++, row, color);
                }
            }
        }

        // The image replaces the space character, and the span covers " \n" so the center
        // alignment applies to that whole paragraph.
        ImageSpan imageSpan = new ImageSpan(mContext, bitmap, DynamicDrawableSpan.ALIGN_BASELINE);
        SpannableString spannableString = new SpannableString(" \n");
        spannableString.setSpan(imageSpan, 0, 2, 0);
        spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, 2, 0);
        mTextView.append(spannableString);

        return Constants.ST_OK;
    }

    /**
     * Runs the printer listing off the calling thread and stores the first printer's UUID on the
     * main thread. An empty list or an exception leaves mPrinterID null.
     */
    private void fillPrinterId(){
        new AsyncTask<Void, Void, List<Printer>>() {
            @Override
            protected List<Printer> doInBackground(Void... params) {
                try {
                    return mPrinterConnector.getPrinters();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Printer> printers) {
                if (printers == null || printers.isEmpty()) {
                    return;
                }

                mPrinterID = printers.get(0).getUuid();
            }
        }.execute();
    }


    /**
     * Returns the printer with mPrinterID when it is set; otherwise returns the first listed
     * printer. No printers, or any exception, gives null.
     */
    private Printer getPrinter(){
        // mPrinterID can still be null here when the background lookup has not finished, so the
        // list is read directly.
        if (mPrinterID == null){
            try {
                List<Printer> printers = mPrinterConnector.getPrinters();
                if (printers == null || printers.isEmpty()) {
                    //we print nothing if there are no printers
                    return null;
                }

                return printers.get(0);

            } catch (Exception e) {
                // An error occurred here
                e.printStackTrace();
            }

            return null;
        }

        try{
            return mPrinterConnector.getPrinter(mPrinterID);
        } catch (Exception e) {
            // An error occurred here
            e.printStackTrace();
        }

        return null;
  }

    /**
     * Same as fillPrinterId but lists only receipt-category printers.
     */
    private void setPrinterID(){
        new AsyncTask<Void, Void, List<Printer>>() {
            @Override
            protected List<Printer> doInBackground(Void... params) {
                try {
                    return mPrinterConnector.getPrinters(Category.RECEIPT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Printer> printers) {
                if (printers == null || printers.isEmpty()) {
                    return;
                }

                mPrinterID = printers.get(0).getUuid();
            }
        }.execute();
    }

    /**
     * Builds a new empty view of at most 384 px width with black text on white, left-aligned; any
     * earlier content is dropped with the old view.
     */
    private void initializeTextView() {
        mTextView = new TextView(mContext);
        mTextView.setMaxWidth(384);
        mTextView.setBackgroundColor(Color.WHITE);
        mTextView.setTextColor(Color.BLACK);
        mTextView.setGravity(Gravity.LEFT);
    }

}
