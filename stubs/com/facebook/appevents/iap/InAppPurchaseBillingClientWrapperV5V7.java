// Stand-in for the Facebook SDK's internals; only unreachable code uses it.
package com.facebook.appevents.iap;

import java.util.List;

public class InAppPurchaseBillingClientWrapperV5V7 {
    public static void b(InAppPurchaseBillingClientWrapperV5V7 wrapper, Runnable runnable,
            InAppPurchaseUtils.IAPProductType type, List list) {}
}
