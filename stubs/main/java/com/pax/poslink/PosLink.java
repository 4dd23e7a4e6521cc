/* Stand-in for the PAX POSLink SDK's PosLink: the app's entry point. Setting a CommSetting hands it
 * to every registered setting listener (the POS proxy's launcher among them); transactions run
 * through ProcessTrans. */
package com.pax.poslink;

import android.content.Context;

import com.pax.poslink.proxy.POSListener;
import com.pax.poslink.proxy.POSListenerLauncher;
import com.pax.poslink.proxy.ProxyFactory;
import com.pax.poslink.setting.POSLinkCommSettingListenerManager;

public class PosLink {

    static {
        // The POS proxy listener is wired once, when PosLink is first used; loading the launcher
        // registers its CommSetting listener.
        POSListenerLauncher.getInstance().init(new POSListener(new ProxyFactory()));
    }

    /** True while a transaction is being processed; the proxy launcher waits while it is. */
    protected static volatile boolean processing;

    protected Context context;
    protected CommSetting commSetting;

    public PosLink(Context context) {
        this.context = context;
    }

    public void SetCommSetting(CommSetting setting) {
        commSetting = setting;
        POSLinkCommSettingListenerManager.notifySet(setting);
    }

    public static boolean isProcessing() {
        return processing;
    }

    // ---- transactions (PaymentRequest, PaymentResponse, ProcessTrans) ----
    public PaymentRequest PaymentRequest;
    public PaymentResponse PaymentResponse;

    /** Sends PaymentRequest over the AIDL link to the terminal's payment app and waits up to a
     *  minute for its answer (see PaymentResponse): TimeOut without one, ERROR on a link error. */
    public ProcessTransResult ProcessTrans() {
        ProcessTransResult result = new ProcessTransResult();
        if (commSetting == null || !"AIDL".equals(commSetting.getType()) || PaymentRequest == null) {
            result.Msg = "No AIDL link or no request";
            return result;
        }
        final android.content.Intent[] answer = new android.content.Intent[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, android.content.Intent intent) {
                answer[0] = intent;
                done.countDown();
            }
        };
        processing = true;
        try {
            context.registerReceiver(receiver, new android.content.IntentFilter(com.pax.poslink.PaymentResponse.ACTION_TERMINAL),
                    Context.RECEIVER_EXPORTED);
            context.sendBroadcast(PaymentRequest.toIntent());
            if (!done.await(60, java.util.concurrent.TimeUnit.SECONDS)) {
                result.Code = ProcessTransResult.ProcessTransResultCode.TimeOut;
                result.Msg = "No answer from the terminal";
            } else if ("error".equals(answer[0].getStringExtra("answer"))) {
                result.Msg = "Terminal link error";
            } else {
                PaymentResponse = new PaymentResponse(PaymentRequest, answer[0]);
                result.Code = ProcessTransResult.ProcessTransResultCode.OK;
                result.Msg = "OK";
            }
        } catch (InterruptedException e) {
            result.Msg = e.toString();
        } finally {
            context.unregisterReceiver(receiver);
            processing = false;
        }
        return result;
    }
}
