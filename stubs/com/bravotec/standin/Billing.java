package com.bravotec.standin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the app store's in-app billing service, which can't be had here. It knows the
 * price of each product in its catalogue and answers on the main thread, as the store's service
 * does. Every purchase is answered unpaid; only a test's own call to setPaidForTest makes it
 * answer paid.
 */
public class Billing {

    public interface PriceListener {
        void onPrice(String productId, String price);
    }

    public interface PurchaseListener {
        void onPurchase(String productId, boolean paid);
    }

    private static final HashMap<String, String> CATALOGUE = new HashMap<String, String>();
    static {
        CATALOGUE.put("pro", "$2.99");
    }

    private static boolean paidForTest = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void queryPrice(final String productId, final PriceListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPrice(productId, CATALOGUE.get(productId));
            }
        });
    }

    public void purchase(final String productId, final PurchaseListener listener) {
        final boolean paid = paidForTest && CATALOGUE.containsKey(productId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchase(productId, paid);
            }
        });
    }
}
