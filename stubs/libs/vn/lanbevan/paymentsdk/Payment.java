/* Stand-in for the payment SDK's entry class (vn.lanbevan.paymentsdk.Payment, a separate module not in the tree).
 * Billing is a billing service: a purchase answers unpaid, unless a test's own call set it paid. */
package vn.lanbevan.paymentsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.ResultListener;

public class Payment {
    private static Payment instance;
    private static boolean paidForTest;
    private final Logger logger = new Logger("PaymentSDK");

    public static synchronized Payment getInstance() {
        if (instance == null) {
            instance = new Payment();
        }
        return instance;
    }

    /** For tests only: whether purchases answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Answers on the main thread: onFail("unpaid"), or onSuccess(a transaction id) when a test set paid. */
    public void purchase(Activity activity, final String info, final ResultListener<String> listener) {
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                logger.d("Payment", "purchase " + info + (paid ? " paid" : " unpaid"));
                if (listener == null) return;
                if (paid) {
                    listener.onSuccess("standin-" + UUID.randomUUID());
                } else {
                    listener.onFail("unpaid");
                }
            }
        });
    }
}
