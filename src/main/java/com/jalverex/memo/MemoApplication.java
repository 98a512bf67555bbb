/*
 * Publishes the application as a static instance, records the display metrics at launch, tracks
 * open activities and starts third-party SDKs only once privacy consent is stored. onCreate gates
 * on consent, attaches the runtime and restores the session, in that order. It then starts the
 * post-consent SDKs at once if consent is already stored; otherwise startPostPrivacySdks must be
 * called later. Lifecycle callbacks keep a weak reference to the most recently started
 * BaseActivity and call FusionBackGuard.install on each created or resumed activity.
 */
package com.jalverex.memo;

import runtime.AppRuntime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalverex.memo.base.BaseActivity;
import com.jalverex.memo.login.FusionBackGuard;
import com.jalverex.memo.login.PrivacyConsentStore;
import com.jalverex.memo.login.UmengPrivacy;
import com.jalverex.memo.net.SessionManager;
import com.jalverex.memo.record.OpusUploadQueue;
import com.jalverex.memo.utils.LocaleHelper;
import com.jalverex.memo.utils.ProcessExitTrace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MemoApplication extends Application {
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static MemoApplication instance;
    /**
     * Null until the wx-init thread started by startPostPrivacySdks has run.
     */
    public static IWXAPI wxApi;
    /**
     * Weak, so a stopped activity can still be collected and getCurrentActivity may then return
     * null.
     */
    private WeakReference<BaseActivity> currentActivity;
    public static MemoApplication getInstance() {
        return instance;
    }

    private final DisplayMetrics systemMetrics = new DisplayMetrics();
    /**
     * Filled by addActivity; removeActivity also prunes entries whose activity has been collected.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private final AtomicBoolean postPrivacyStarted = new AtomicBoolean();
    private final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            FusionBackGuard.install(activity);
        }
        @Override
        public void onActivityResumed(Activity activity) {
            FusionBackGuard.install(activity);
        }
        @Override
        public void onActivityStarted(Activity activity) {
            if (activity instanceof BaseActivity) {
                // Only BaseActivity subclasses replace currentActivity; other activities leave the
                // previous reference in place.
                currentActivity = new WeakReference<>((BaseActivity) activity);
            }
        }
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    };

    public void addActivity(Activity activity) { activities.add(new WeakReference<>(activity)); }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    public void finishAll() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // Activities already finishing are skipped, and the list is emptied afterwards either
            // way.
            if (activity != null && !activity.isFinishing()) activity.finish();
        }
        activities.clear();
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }


    public DisplayMetrics getSystemMetrics() { return systemMetrics; }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // setTo copies the values, so later in-place changes to the live resource metrics do not
        // reach the object getSystemMetrics returns.
        systemMetrics.setTo(getResources().getDisplayMetrics());
        UmengPrivacy.blockUntilConsent();
        AppRuntime.current().registry.attach(this);
        SessionManager.restore();
        // Without stored consent the SDKs wait for an explicit startPostPrivacySdks call.
        if (PrivacyConsentStore.hasAgreed()) startPostPrivacySdks();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ProcessExitTrace.noteTrim(this, level);
    }

    public void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity other = it.next().get();
            // Matching is by identity, and entries whose referent was collected are dropped in the
            // same pass.
            if (other == null || other == activity) it.remove();
        }
    }

    public void startPostPrivacySdks() {
              // compareAndSet lets only the first caller through, even across threads; every later
              // call returns at once.
              if (!this.postPrivacyStarted.compareAndSet(false, true)) {
                  return;
              }
              UmengPrivacy.onAgreed(this);
              // The upload queue and the WeChat API each start on their own named thread, so the
              // caller does not wait for them.
              new Thread(() -> startUploadQueue(this), "opus-queue-start").start();
              new Thread(() -> initWeChatApi(this), "wx-init").start();
    }

    static void startUploadQueue(MemoApplication application) {
        OpusUploadQueue.INSTANCE.start(application);
    }

    static void initWeChatApi(MemoApplication application) {
        // The API object is published to wxApi before registerApp is called on it.
        IWXAPI api = WXAPIFactory.createWXAPI(application, "YOUR_WECHAT_APP_ID", true);
        MemoApplication.wxApi = api;
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
