// Stand-in for the Facebook SDK's internals; only unreachable code uses it.
package com.facebook.appevents.iap;

public class InAppPurchaseUtils {
    public static class BillingClientVersion {}

    public static class IAPProductType {}
}
