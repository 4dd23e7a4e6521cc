/*
 * Starts purchase and void requests in an external payment app through startActivityForResult on
 * the given activity. The constructor checks once whether the app is installed by asking for its
 * launch intent. onPurchase and onVoid then build a new intent carrying the action, order ID,
 * amount, online flag and option extras. The result comes back to that activity's onActivityResult
 * under the matching request code.
 */
package com.example.vpiservice;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.List;

public class VPIService {

    private Activity activity;
    private Intent intent;

    public VPIService(Activity activity){
        this.activity = activity;
        // A null launch intent means the app is not installed; this is the only installed check,
        // and it is not repeated if the app is installed later.
        this.intent = activity.getPackageManager().getLaunchIntentForPackage(Constants.VPI_PACKAGE_NAME);
    }

    public void onPurchase(Double amount, String orderID, Boolean isOnline) {
        if (intent != null) {
            // The launch intent is replaced by the payment intent; the field stays non-null, so
            // later calls still pass the check above.
            intent = new Intent();
            intent.setAction(Constants.VPI_INTENT_ACTION);
            intent.putExtra("ONLINE_STATUS", isOnline);
            intent.putExtra("ORDER_ID", orderID);
            intent.putExtra("AMOUNT", amount);
            intent.putExtra("OPTION", Constants.VPI_PURCHASE_OPTION);
            intent.setType("text/plain");
            // Limiting the intent to this package means only the payment app's matching activity
            // can receive the request.
            intent.setPackage(Constants.VPI_PACKAGE_NAME);
            activity.startActivityForResult(intent, Constants.PURCHASE_TRANSACTION);
        } else {
            Toast.makeText(activity, Constants.APP_NOT_INSTALLED, Toast.LENGTH_SHORT).show();
        }
    }

    public void onVoid(Double amount, String orderID, Boolean isOnline) {

        if (intent != null) {
            intent = new Intent();
            intent.setAction(Constants.VPI_INTENT_ACTION);
            intent.putExtra("ONLINE_STATUS", isOnline);
            intent.putExtra("ORDER_ID", orderID);
            intent.putExtra("AMOUNT", amount);
            intent.putExtra("OPTION", Constants.VPI_VOID_OPTION);
            intent.setType("text/plain");
            intent.setPackage(Constants.VPI_PACKAGE_NAME);
            // Same flow as onPurchase; only the OPTION value and the request code differ.
            activity.startActivityForResult(intent, Constants.VOID_TRANSACTION);
        } else {
            Toast.makeText(activity, Constants.APP_NOT_INSTALLED, Toast.LENGTH_SHORT).show();
        }

    }
    private boolean isLinkOpen(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.processName.equals(Constants.VPI_PACKAGE_NAME)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void killCurrentLink(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        manager.killBackgroundProcesses(Constants.VPI_PACKAGE_NAME);
    }

}
