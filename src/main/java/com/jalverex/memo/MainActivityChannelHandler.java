/*
 * Routes method calls for MainActivity to the calendar, record or device handler chosen by kind,
 * and also answers the splash-screen condition for the same activity.
 */
package com.jalverex.memo;

import app.channel.ReplyHandler;

import messaging.ChannelCall;
import messaging.ChannelCallHandler;
import messaging.ChannelResult;

import splash.SplashCondition;

/**
 * kind picks the handler: 0 goes to the calendar handler, 2 to record calls, and any other value
 * to device calls. shouldKeepOnScreen ignores kind.
 */
public final class MainActivityChannelHandler implements ChannelCallHandler, SplashCondition {
    public final int kind;
    public final MainActivity activity;

    public MainActivityChannelHandler(final MainActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean shouldKeepOnScreen() {
        // Delegates to MainActivity.keepSplashScreen for this activity, so the answer is the same
        // whatever kind holds.
        return MainActivity.keepSplashScreen(this.activity);
    }

    @Override
    public void onMethodCall(final ChannelCall call, final ChannelResult result) {
        // result is cast to ReplyHandler in every branch, so a ChannelResult of any other class
        // fails with ClassCastException before a handler runs.
        switch (this.kind) {
            default: {
                MemoNativePlugin.Companion.handleDeviceCall(this.activity, call, (ReplyHandler)result);
                return;
            }
            case 2: {
                MemoNativePlugin.Companion.handleRecordCall(this.activity, call, (ReplyHandler)result);
                return;
            }
            case 0: {
                CalendarEventsPlugin.handleMethodCall(this.activity, call, (ReplyHandler)result);
                return;
            }
        }
    }
}
