// Stand-in for the Facebook SDK's internals; only unreachable code uses it.
package com.facebook.appevents.iap;

import android.content.Context;

import lang.ValueHolder;

public class InAppPurchaseAutoLogger {
    public static void a(ValueHolder holder, InAppPurchaseUtils.BillingClientVersion version, Context context) {}
}
