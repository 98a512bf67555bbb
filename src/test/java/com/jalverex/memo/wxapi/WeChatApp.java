/*
 * Stands in for WeChat under Robolectric. install() registers the package with the certificate the
 * OpenSDK expects. nextRequest() takes the activity intents the SDK starts toward that package.
 * answerLogin() sends a SendAuth response back through MMessageActV2 and runs the WXEntryActivity
 * it starts. Tests install first, then read a request and answer it with that request's state.
 */
package com.jalverex.memo.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the WeChat app for the example and the tests: its package, signed with the certificate the
 * OpenSDK checks; the requests the SDK sends it; its answers, sent back through the SDK's own
 * MMessageActV2 channel to the app's WXEntryActivity.
 */
public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    /** Installs WeChat, signed with the certificate WXApiImplComm compares the package's with. */
    public static void install() throws Exception {
        // The certificate is private to WXApiImplComm, so it is read by reflection; the installed
        // package then matches whatever the SDK compares.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        // get(null) reads the field as static.
        info.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Takes the next request the SDK started WeChat with (its extras are the request), or null. */
    public static Bundle nextRequest() {
        Application app = RuntimeEnvironment.getApplication();
        // Peeking first leaves an activity started for another package in the queue; only WeChat's
        // intent is taken.
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !PACKAGE.equals(next.getComponent().getPackageName())) {
            return null;
        }
        return shadowOf(app).getNextStartedActivity().getExtras();
    }

    /**
     * WeChat answers a login request, with that request's state: the SDK's channel starts the app's
     * WXEntryActivity, which is run here.
     */
    public static WXEntryActivity answerLogin(int errCode, String code, String errStr, String state) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.errStr = errStr;
        resp.state = state;
        Bundle bundle = new Bundle();
        // toBundle writes the response under the SDK's own keys, which WXEntryActivity reads back.
        resp.toBundle(bundle);
        // The token by which handleIntent knows an intent comes from WeChat.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // Sent from a context that reports WeChat's package name, so the answer reaches the app as
        // coming from WeChat, not from itself.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        };
        // A failed send throws at once, so a test never waits on an activity that was never
        // started.
        if (!MMessageActV2.send(wechat, args)) {
            throw new IllegalStateException("MMessageActV2.send failed");
        }
        // The intent the channel started toward the app's WXEntryActivity.
        Intent callback = shadowOf(app).getNextStartedActivity();
        // setup() creates, starts and resumes the activity, so it has handled the response before
        // this returns.
        return Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
    }
}
