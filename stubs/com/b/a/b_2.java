// Stand-in for the unlock/offers SDK entry point: no offer or code is ever granted, so nothing is owned.
package com.b.a;

import android.app.Activity;
import android.content.Intent;

public final class b_2 {
    // onNewIntent
    public static void a(Activity activity, Intent intent) {
    }

    // onStart
    public static void a(Activity activity) {
    }

    // onStop
    public static void b(Activity activity) {
    }

    // onDestroy
    public static void c(Activity activity) {
    }

    // unlock: no offer or code is ever redeemed, so the offer and link listeners are never called
    public static final class a_2 {
        public static void a(f listener) {
        }

        public static void a(e listener) {
        }

        // redeem a typed code: the licence service refuses every code
        public static void a(String code, c listener) {
            listener.onRedeemCodeFailed(code, j.INVALID_CODE);
        }
    }
}
