/* Stand-in for the PAX POSLink SDK's PaymentRequest: a transaction for the terminal (TransType 2 sale,
 * 3 return, 4 void; TenderType 1 credit, 2 debit; Amount in cents). PosLink sends it to the terminal's
 * payment app as the broadcast ACTION_REQUEST. */
package com.pax.poslink;

import android.content.Intent;

public class PaymentRequest {
    public static final String ACTION_REQUEST = "com.pax.poslink.REQUEST";

    public int TransType;
    public int TenderType;
    public String Amount = "";
    public String ECRRefNum = "";
    public String OrigRefNum = "";
    public String OrigECRRefNum = "";

    Intent toIntent() {
        return new Intent(ACTION_REQUEST).putExtra("TransType", TransType).putExtra("TenderType", TenderType)
                .putExtra("Amount", Amount).putExtra("ECRRefNum", ECRRefNum).putExtra("OrigRefNum", OrigRefNum);
    }
}
