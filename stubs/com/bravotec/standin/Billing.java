package com.bravotec.standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing service, which can't be had here. It knows the
 * price of each product in its catalogue and answers on the main thread, as the store's service
 * does. Every purchase is answered unpaid; only a test's own call to setPaidForTest makes it
 * answer paid. Like the store, it keeps the products bought while paid (in its own preferences
 * file, in place of the store's account) and answers a query of owned products from that list.
 */
public class Billing {

    public interface PriceListener {
        void onPrice(String productId, String price);
    }

    public interface PurchaseListener {
        void onPurchase(String productId, boolean paid);
    }

    public interface OwnedListener {
        void onOwned(Set<String> productIds);
    }

    private static final HashMap<String, String> CATALOGUE = new HashMap<String, String>();
    static {
        CATALOGUE.put("pro", "$2.99");
    }

    private static boolean paidForTest = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    public Billing(Context context) {
        this.context = context;
    }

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

    public void queryOwned(final OwnedListener listener) {
        final Set<String> owned = ownedProducts();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOwned(owned);
            }
        });
    }

    public void purchase(final String productId, final PurchaseListener listener) {
        final boolean paid = paidForTest && CATALOGUE.containsKey(productId);
        if (paid) {
            Set<String> owned = ownedProducts();
            owned.add(productId);
            record().edit().putStringSet("owned", owned).apply();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchase(productId, paid);
            }
        });
    }

    private SharedPreferences record() {
        return context.getSharedPreferences("standin_billing", Context.MODE_PRIVATE);
    }

    private Set<String> ownedProducts() {
        return new HashSet<String>(record().getStringSet("owned", new HashSet<String>()));
    }
}
