/* Stand-in for Clover's PaymentConnector (connector sdk): plays the device's payment service.
 * Each sale, manual refund or void is announced with the broadcast ACTION_REQUEST and waits for the
 * customer, played by the broadcast ACTION_CUSTOMER (extras: approve, card, entry = a CardEntryType
 * name, name; or disconnect, which drops the request and tells the listener). The answer is built from the request and that card with the real sdk's Payment,
 * Credit and CardTransaction, and handed to the listener. A void succeeds only for a payment this
 * service approved, in the same order, and not voided before. */
package com.clover.connector.sdk.v3;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.clover.sdk.v3.base.Reference;
import com.clover.sdk.v3.connector.IPaymentConnectorListener;
import com.clover.sdk.v3.payments.CardEntryType;
import com.clover.sdk.v3.payments.CardTransaction;
import com.clover.sdk.v3.payments.CardType;
import com.clover.sdk.v3.payments.Credit;
import com.clover.sdk.v3.payments.Payment;
import com.clover.sdk.v3.remotepay.BaseResponse;
import com.clover.sdk.v3.remotepay.ManualRefundRequest;
import com.clover.sdk.v3.remotepay.ManualRefundResponse;
import com.clover.sdk.v3.remotepay.SaleRequest;
import com.clover.sdk.v3.remotepay.SaleResponse;
import com.clover.sdk.v3.remotepay.TransactionRequest;
import com.clover.sdk.v3.remotepay.VoidPaymentRequest;
import com.clover.sdk.v3.remotepay.VoidPaymentResponse;

import java.util.HashMap;
import java.util.Map;

public class PaymentConnector {
    public static final String ACTION_REQUEST = "com.clover.remotepay.REQUEST";
    public static final String ACTION_CUSTOMER = "com.clover.remotepay.CUSTOMER";

    // payment id -> order id of every approved, not yet voided payment
    private static final Map<String, String> sPayments = new HashMap<>();

    private final Context mContext;
    private final Account mAccount;
    private final IPaymentConnectorListener mListener;
    private Object mPending;

    public PaymentConnector(Context context, Account account, IPaymentConnectorListener listener) {
        mContext = context;
        mAccount = account;
        mListener = listener;
    }

    public void initializeConnection() {
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer(intent);
            }
        }, new IntentFilter(ACTION_CUSTOMER), Context.RECEIVER_EXPORTED);
        // Here onDeviceConnected fires at once, inside this call. Clover's PaymentConnector
        // reports it only after its connection to the payment service comes up.
        mListener.onDeviceConnected();
    }

    public void sale(SaleRequest request) {
        request(request, "SALE", request.getAmount(), request.getExternalId());
    }

    public void manualRefund(ManualRefundRequest request) {
        request(request, "MANUAL_REFUND", request.getAmount(), request.getExternalId());
    }

    public void voidPayment(VoidPaymentRequest request) {
        request(request, "VOID", null, request.getPaymentId());
    }

    private void request(Object request, String method, Long amount, String id) {
        mPending = request;
        mContext.sendBroadcast(new Intent(ACTION_REQUEST).putExtra("method", method)
                .putExtra("merchant", mAccount.name).putExtra("amount", amount).putExtra("id", id));
    }

    private void answer(Intent customer) {
        Object request = mPending;
        if (request == null)
            return;
        mPending = null;
        if (customer.getBooleanExtra("disconnect", false)) {
            mListener.onDeviceDisconnected();
            return;
        }
        boolean approve = customer.getBooleanExtra("approve", false);

        if (request instanceof VoidPaymentRequest) {
            VoidPaymentRequest v = (VoidPaymentRequest) request;
            String order = sPayments.get(v.getPaymentId());
            VoidPaymentResponse response = new VoidPaymentResponse();
            response.setPaymentId(v.getPaymentId());
            if (order != null && order.equals(v.getOrderId()) && result(response, approve))
                sPayments.remove(v.getPaymentId());
            mListener.onVoidPaymentResponse(response);
            return;
        }

        TransactionRequest t = (TransactionRequest) request;
        String pan = customer.getStringExtra("card");
        CardEntryType entry = CardEntryType.valueOf(customer.getStringExtra("entry"));
        boolean allowed = (t.getCardEntryMethods() & entryMethod(entry)) != 0;
        BaseResponse response = request instanceof SaleRequest ? new SaleResponse() : new ManualRefundResponse();
        if (result(response, approve && allowed)) {
            CardType type = cardType(pan);
            Map<String, String> extra = new HashMap<>();
            extra.put("authorizingNetworkName", type.name());
            if (entry == CardEntryType.EMV_CONTACT || entry == CardEntryType.EMV_CONTACTLESS)
                extra.put("applicationIdentifier", aid(type));
            extra.put("cvmResult", entry == CardEntryType.EMV_CONTACT ? "PIN"
                    : entry == CardEntryType.SWIPED || entry == CardEntryType.KEYED ? "SIGNATURE" : "NO_CVM");
            // The auth code and reference id are hashed from the card number, amount and external
            // id, so the same inputs always give the same codes. With Clover they come back from
            // the payment processor.
            CardTransaction card = new CardTransaction().setCardType(type).setEntryType(entry)
                    .setFirst6(pan.substring(0, 6)).setLast4(pan.substring(pan.length() - 4))
                    .setCardholderName(customer.getStringExtra("name"))
                    .setAuthCode(digits(pan + t.getAmount() + t.getExternalId(), 6))
                    .setReferenceId(digits(t.getExternalId() + pan + t.getAmount(), 12))
                    .setExtra(extra);
            if (response instanceof SaleResponse) {
                Payment payment = new Payment().setId(id("P", t)).setAmount(t.getAmount())
                        .setExternalPaymentId(t.getExternalId()).setOrder(new Reference().setId(id("O", t)))
                        .setCardTransaction(card);
                sPayments.put(payment.getId(), payment.getOrder().getId());
                ((SaleResponse) response).setPayment(payment);
            } else {
                ((ManualRefundResponse) response).setCredit(new Credit().setId(id("C", t))
                        .setAmount(t.getAmount()).setCardTransaction(card));
            }
        }
        if (response instanceof SaleResponse)
            mListener.onSaleResponse((SaleResponse) response);
        else
            mListener.onManualRefundResponse((ManualRefundResponse) response);
    }

    private static boolean result(BaseResponse response, boolean success) {
        response.setSuccess(success);
        return success;
    }

    private static int entryMethod(CardEntryType entry) {
        switch (entry) {
            case SWIPED: return CardEntryMethods.CARD_ENTRY_METHOD_MAG_STRIPE;
            case EMV_CONTACT: return CardEntryMethods.CARD_ENTRY_METHOD_ICC_CONTACT;
            case EMV_CONTACTLESS:
            case MSD_CONTACTLESS: return CardEntryMethods.CARD_ENTRY_METHOD_NFC_CONTACTLESS;
            case KEYED: return CardEntryMethods.CARD_ENTRY_METHOD_MANUAL;
            default: return 0;
        }
    }

    // Card brand from the number's leading digits
    private static CardType cardType(String pan) {
        if (pan.startsWith("4")) return CardType.VISA;
        if (pan.matches("5[1-5].*|2[2-7].*")) return CardType.MC;
        if (pan.matches("3[47].*")) return CardType.AMEX;
        if (pan.matches("6011.*|65.*|64[4-9].*")) return CardType.DISCOVER;
        if (pan.matches("3[068].*")) return CardType.DINERS_CLUB;
        if (pan.matches("35.*")) return CardType.JCB;
        if (pan.matches("62.*")) return CardType.CHINA_UNION_PAY;
        if (pan.matches("5[06-8].*|6.*")) return CardType.MAESTRO;
        return CardType.UNKNOWN;
    }

    private static String aid(CardType type) {
        switch (type) {
            case VISA: return "A0000000031010";
            case MC: return "A0000000041010";
            case AMEX: return "A00000002501";
            case DISCOVER: return "A0000001523010";
            case MAESTRO: return "A0000000043060";
            default: return "A0000000000000";
        }
    }

    private static String digits(String seed, int n) {
        String s = Long.toString(Math.floorMod((long) seed.hashCode() * 2654435761L, 1000000000000L));
        return String.format("%12s", s).replace(' ', '0').substring(12 - n);
    }

    /**
     * Ids are derived only from the kind, external id and amount, so two sales with the same
     * external id and amount get the same payment and order ids. Clover's servers assign these ids
     * instead.
     */
    private static String id(String kind, TransactionRequest t) {
        String s = Long.toString(Math.floorMod((kind + t.getExternalId() + t.getAmount()).hashCode(), 1L << 40), 36);
        return (kind + s.toUpperCase() + "000000000000").substring(0, 13);
    }
}
