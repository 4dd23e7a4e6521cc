/* Stand-in for the myPOS smart sdk's MyPOSAPI: opens the myPOS payment app (package PACKAGE) by intent
 * for a payment, refund or void; the app's result comes back to the activity's onActivityResult. */
package com.mypos.smartsdk;

import android.app.Activity;
import android.content.Intent;

public class MyPOSAPI {
    public static final String PACKAGE = "com.mypos";
    public static final String ACTION_PAYMENT = "com.mypos.action.PAYMENT";
    public static final String ACTION_REFUND = "com.mypos.action.REFUND";
    public static final String ACTION_VOID = "com.mypos.action.VOID";

    public static void openPaymentActivity(Activity activity, MyPOSPayment payment, int requestCode, boolean skipConfirmationScreen) {
        open(activity, intent(ACTION_PAYMENT, skipConfirmationScreen, payment.printMerchantReceipt, payment.printCustomerReceipt)
                .putExtra("amount", payment.productAmount).putExtra("currency", payment.currency.name())
                .putExtra("foreign_transaction_id", payment.foreignTransactionId), requestCode);
    }

    public static void openRefundActivity(Activity activity, MyPOSRefund refund, int requestCode, boolean skipConfirmationScreen) {
        open(activity, intent(ACTION_REFUND, skipConfirmationScreen, refund.printMerchantReceipt, refund.printCustomerReceipt)
                .putExtra("amount", refund.refundAmount).putExtra("currency", refund.currency.name())
                .putExtra("foreign_transaction_id", refund.foreignTransactionId), requestCode);
    }

    public static void openVoidActivity(Activity activity, MyPOSVoid voidRequest, int requestCode, boolean skipConfirmationScreen) {
        Intent intent = intent(ACTION_VOID, skipConfirmationScreen, voidRequest.printMerchantReceipt, voidRequest.printCustomerReceipt)
                .putExtra("authorization_code", voidRequest.authCode).putExtra("date_time", voidRequest.dateTime);
        if (voidRequest.STAN != null)
            intent.putExtra("STAN", voidRequest.STAN.intValue());
        open(activity, intent, requestCode);
    }

    private static Intent intent(String action, boolean skipConfirmation, int merchantReceipt, int customerReceipt) {
        return new Intent(action).setPackage(PACKAGE).putExtra("skip_confirmation_screen", skipConfirmation)
                .putExtra("print_merchant_receipt", merchantReceipt).putExtra("print_customer_receipt", customerReceipt);
    }

    private static void open(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
