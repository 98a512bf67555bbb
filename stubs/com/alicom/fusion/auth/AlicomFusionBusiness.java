// Stand-in for the fusion-auth SDK's entry point (outside code that can't be had here).
package com.alicom.fusion.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.numberauth.FusionNumberAuthModel;
import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;
import com.mobile.auth.gatewayauth.LoginAuthActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One SDK session: init authenticates the app's auth token on the SDK's worker thread (asking
 * onSDKTokenUpdate when it has none) and reports success or failure; a scene asks the UI callback
 * to build the number-auth page and shows it (LoginAuthActivity). Login on the page hands out a
 * verify token through onVerifySuccess (worker thread); back ends the template (main thread).
 */
public class AlicomFusionBusiness {
    private static final String NODE_NUMBER = "number_auth";
    private static final String NODE_SMS = "sms_verify";
    /** The SDK's network thread; daemon so it never keeps a process alive. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "fusion-auth");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger VERIFY_COUNT = new AtomicInteger();
    private static volatile String nextInitError;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AlicomFusionAuthCallBack callBack;
    private volatile AlicomFusionAuthToken token;
    /** The auth token that last passed authentication; verify tokens are issued under it. */
    private volatile String authedToken = "";
    private volatile boolean destroyed;
    private boolean initPending;
    private String initError;
    private volatile LoginAuthActivity.PageListener page;

    /**
     * Hook: the next initWithToken reports this SDK error code through onAuthEvent instead of
     * authenticating (e.g. "600008" one-click unavailable, "400005" user left).
     */
    public static void failNextInit(String errorCode) {
        nextInitError = errorCode;
    }

    /** Authentication starts once both the token and the callback are in. */
    public void initWithToken(Context context, String schemeCode, AlicomFusionAuthToken token) {
        this.token = token;
        synchronized (this) {
            initError = nextInitError;
            nextInitError = null;
            initPending = true;
        }
        startAuth();
    }

    public void setAlicomFusionAuthCallBack(AlicomFusionAuthCallBack callBack) {
        this.callBack = callBack;
        startAuth();
    }

    public void updateToken(AlicomFusionAuthToken token) {
        this.token = token;
        WORKER.execute(() -> authenticate(null));
    }

    public void startSceneWithTemplateId(Activity activity, String templateId, AlicomFusionAuthUICallBack uiCallBack) {
        FusionNumberAuthModel model = new FusionNumberAuthModel();
        uiCallBack.onPhoneNumberVerifyUICustomView(templateId, NODE_NUMBER, model);
        LoginAuthActivity.PageListener listener = new LoginAuthActivity.PageListener() {
            @Override
            public void onLogin() {
                String verifyToken = "vt-" + VERIFY_COUNT.incrementAndGet() + "-" + authedToken;
                WORKER.execute(() -> {
                    AlicomFusionAuthCallBack cb = callBack;
                    if (!destroyed && cb != null) {
                        cb.onVerifySuccess(verifyToken, NODE_NUMBER, new AlicomFusionEvent("000000", "verify success", ""));
                    }
                });
            }

            @Override
            public void onOtherNumber() {
                // The SDK's own switch goes on to its SMS-code node.
                uiCallBack.onSMSCodeVerifyUICustomView(templateId, NODE_SMS, false, new AlicomFusionVerifyCodeView());
            }

            @Override
            public void onBack() {
                LoginAuthActivity.close(this);
                AlicomFusionAuthCallBack cb = callBack;
                if (!destroyed && cb != null) {
                    cb.onTemplateFinish(new AlicomFusionEvent("700000", "user left the page", ""));
                }
            }
        };
        page = listener;
        LoginAuthActivity.open(activity, model, listener);
    }

    /** Closes the scene's page without a callback. */
    public void stopSceneWithTemplateId(String templateId) {
        closePage();
    }

    public void destory() {
        destroyed = true;
        callBack = null;
        closePage();
    }

    private synchronized void startAuth() {
        if (!initPending || callBack == null) return;
        initPending = false;
        String error = initError;
        initError = null;
        WORKER.execute(() -> authenticate(error));
    }

    private void authenticate(String error) {
        AlicomFusionAuthCallBack cb = callBack;
        if (destroyed || cb == null) return;
        if (isEmpty(token)) {
            AlicomFusionAuthToken fresh = cb.onSDKTokenUpdate();
            if (fresh != null) token = fresh;
        }
        if (destroyed) return;
        if (error != null) {
            cb.onAuthEvent(new AlicomFusionEvent(error, "init failed", ""));
        } else if (isEmpty(token)) {
            cb.onSDKTokenAuthFailure(token, new AlicomFusionEvent("600011", "auth token is empty", ""));
        } else {
            authedToken = token.getAuthToken();
            cb.onSDKTokenAuthSuccess();
        }
    }

    private static boolean isEmpty(AlicomFusionAuthToken t) {
        return t == null || t.getAuthToken() == null || t.getAuthToken().isEmpty();
    }

    private void closePage() {
        LoginAuthActivity.PageListener listener = page;
        if (listener == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LoginAuthActivity.close(listener);
        } else {
            mainHandler.post(() -> LoginAuthActivity.close(listener));
        }
    }
}
