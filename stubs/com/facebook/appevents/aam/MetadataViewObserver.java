// Stand-in for the Facebook SDK's internals; only unreachable code uses it.
package com.facebook.appevents.aam;

import android.view.View;

public class MetadataViewObserver {
    public static void a(View view, MetadataViewObserver observer) {}
}
