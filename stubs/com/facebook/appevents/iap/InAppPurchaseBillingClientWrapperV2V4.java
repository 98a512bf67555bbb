// Stand-in for the Facebook SDK's internals; only unreachable code uses it.
package com.facebook.appevents.iap;

import java.util.List;

public class InAppPurchaseBillingClientWrapperV2V4 {
    public static void c(InAppPurchaseBillingClientWrapperV2V4 wrapper, Runnable runnable,
            InAppPurchaseUtils.IAPProductType type, List list) {}
}
