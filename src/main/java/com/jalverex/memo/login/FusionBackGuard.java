/*
 * Keeps back working on the fusion authorization page on API 33+. install is called for every
 * activity but registers a back callback only on that page. onBackInvoked forwards a system back
 * to the page's own onBackPressed. The page is held weakly, so the guard never keeps a destroyed
 * page alive.
 */
package com.jalverex.memo.login;

import android.app.Activity;
import android.os.Build;
import android.window.OnBackInvokedDispatcher;

import java.lang.ref.WeakReference;

/**
 * API 33+ 预测性返回下系统不再回调 onBackPressed，融合认证页的返回键因此失效。
 * 在该页上注册返回回调，把系统返回交还给页面自己的返回处理。
 */
public final class FusionBackGuard {

    /** 融合认证 SDK 的授权页。 */
    static final String FUSION_PAGE = "com.mobile.auth.gatewayauth.LoginAuthActivity";

    /** 当前已注册回调的授权页。 */
    private static WeakReference<Activity> guarded = new WeakReference<>(null);

    private FusionBackGuard() {
    }

    /** Called on create and resume of every activity; registers once per fusion page. */
    public static void install(Activity activity) {
        // Skips older APIs, other activities, and a page that is already registered, so a resume
        // does not add a second callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || !FUSION_PAGE.equals(activity.getClass().getName())
                || guarded.get() == activity) {
            return;
        }
        guarded = new WeakReference<>(activity);
        activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, new LoginBackInvokedCallback());
    }

    /** 系统返回：交给授权页自己的返回处理。 */
    public static void onBackInvoked() {
        Activity page = guarded.get();
        if (page != null) {
            page.onBackPressed();
        }
    }
}
