// Stand-in for the number-auth SDK's custom view delegate (outside code that can't be had here).
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/** Told when the login page has inflated the registered layout; finds views inside it. */
public abstract class AbstractPnsViewDelegate {
    private View rootView;

    /** Set by the login page before onViewCreated. */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public abstract void onViewCreated(View view);
}
