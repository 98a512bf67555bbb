// Stand-in for the Facebook SDK's internals; only unreachable code uses it.
package com.facebook.appevents.suggestedevents;

import org.json.JSONObject;

public class ViewOnClickListener {
    public static void a(JSONObject json, String text, ViewOnClickListener listener, String name) {}
}
