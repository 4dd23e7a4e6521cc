/* Host side: stands in for a Clover device's printing: its printer service (one receipt printer), receipt file
 * provider and print-job provider, which the real clover-android-sdk binds to and calls. A view print job's
 * images are written to OUT/clover-N.png (more chunks: clover-N-2.png ...). "cloverprinter paper out" makes
 * later jobs end in the error state, "cloverprinter paper in" in the done state. */
package com.calmeria.ticket_trax.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;
import com.clover.sdk.v1.ResultStatus;
import com.clover.sdk.v1.printer.Category;
import com.clover.sdk.v1.printer.IPrinterService;
import com.clover.sdk.v1.printer.Printer;
import com.clover.sdk.v1.printer.Type;
import com.clover.sdk.v1.printer.TypeDetails;
import com.clover.sdk.v1.printer.job.PrintJobsContract;
import com.clover.sdk.v1.printer.job.ViewPrintJob;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CloverprinterDevice implements HostDevice {
    private volatile int endState = PrintJobsContract.STATE_DONE;
    private final List<Integer> jobs = new ArrayList<>();
    private int chunks;

    /** A content provider that only answers what its users override. */
    public static class Provider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static void provide(Application app, ContentProvider provider, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.exported = true;
        provider.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(authority, provider);
    }

    @Override
    public void attach(Application app) {
        Printer printer = new Printer.Builder().uuid("receipt-1").name("Receipt printer").type(new Type("LOCAL"))
                .category(Category.RECEIPT).build();
        IPrinterService.Stub service = new IPrinterService.Stub() {
            <T> T ok(ResultStatus s, T answer) { s.setStatus(ResultStatus.OK, "OK"); return answer; }
            public List<Printer> getPrinters(ResultStatus s) { return ok(s, List.of(printer)); }
            public List<Printer> getPrintersByCategory(Category c, ResultStatus s) { return ok(s, c == Category.RECEIPT ? List.of(printer) : List.of()); }
            public boolean isPrinterSet(Category c, ResultStatus s) { return ok(s, c == Category.RECEIPT); }
            public Printer getPrinterById(String id, ResultStatus s) { return ok(s, printer.uuid.equals(id) ? printer : null); }
            public void removePrinter(Printer p, ResultStatus s) { s.setStatus(ResultStatus.FORBIDDEN, "fixed printer"); }
            public Printer setPrinter(Printer p, ResultStatus s) { s.setStatus(ResultStatus.FORBIDDEN, "fixed printer"); return null; }
            // In this stub the type details are always null, with status OK, while a Clover
            // device's printer service answers with the details of the printer's type.
            public TypeDetails getPrinterTypeDetails(Printer p, ResultStatus s) { return ok(s, null); }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.clover.sdk.printer.intent.action.PRINTER_SERVICE").setPackage("com.clover.engine"),
                new ComponentName("com.clover.engine", "PrinterService"), service);
        provide(app, new Provider() {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                Uri file = uri.buildUpon().appendPath(String.valueOf(++chunks)).build();
                shadowOf(app.getContentResolver()).registerOutputStreamSupplier(file, () -> {
                    try {
                        return new FileOutputStream(new File(Host.outDir(), "clover-chunk-" + file.getLastPathSegment() + ".png"));
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                });
                return file;
            }
        }, "com.clover.receiptfilefactory");
        provide(app, new Provider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle result = new Bundle();
                if (method.equals(PrintJobsContract.METHOD_PRINT)) {
                    ViewPrintJob job = extras.getParcelable(PrintJobsContract.EXTRA_PRINTJOB);
                    int id = jobs.size() + 1;
                    for (int i = 0; i < job.imageFiles.size(); i++) {
                        File chunk = new File(Host.outDir(), "clover-chunk-" + Uri.parse(job.imageFiles.get(i)).getLastPathSegment() + ".png");
                        File png = new File(Host.outDir(), "clover-" + id + (i == 0 ? "" : "-" + (i + 1)) + ".png");
                        chunk.renameTo(png);
                        Host.println("cloverprinter printed " + png);
                    }
                    jobs.add(endState);
                    result.putString(PrintJobsContract.RESULT_PRINT, String.valueOf(id));
                } else if (method.equals(PrintJobsContract.METHOD_GET_STATE)) {
                    String id = extras.getString(PrintJobsContract.EXTRA_PRINTJOB_ID);
                    int n = id == null ? 0 : Integer.parseInt(id);
                    result.putInt(PrintJobsContract.RESULT_GET_STATE, n > 0 && n <= jobs.size() ? jobs.get(n - 1) : -1);
                }
                return result;
            }
        }, "com.clover.printjobs");
    }

    @Override
    public void handle(String[] a) {
        endState = a[1].equals("out") ? PrintJobsContract.STATE_ERROR : PrintJobsContract.STATE_DONE;
    }
}
