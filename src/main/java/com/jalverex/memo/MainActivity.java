/*
 * Hosts the Flutter UI and keeps the platform splash screen up until Flutter reports its first
 * drawn frame. It also pins font scaling to the display density. configureFlutterEngine registers
 * the activity as the renderer's display listener and registers MemoNativePlugin. The listener
 * callbacks flip flutterUiDisplayed, which the splash adapter's keep condition reads. An optional
 * handler set through setFusionResultHandler gets first claim on activity results.
 */
package com.jalverex.memo;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

import embedding.BaseFlutterActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.jalverex.memo.adapter.DensityAdapter;

import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

import splash.ScreenAdapter;
import splashapi.ScreenAdapter31;

import engine.FlutterEngine;

public final class MainActivity extends BaseFlutterActivity implements FlutterUiDisplayListener {
    /**
     * Set true when the renderer reports Flutter UI displayed and false when it stops.
     */
    private boolean flutterUiDisplayed;

    /**
     * Receives requestCode, resultCode and intent; returning true consumes the result, so the base
     * class never sees it.
     */
    private Function3<Integer, Integer, Intent, Boolean> fusionResultHandler;

    private static final boolean isWaitingForFirstFrame(MainActivity mainActivity) {
        return !mainActivity.flutterUiDisplayed;
    }

    static boolean keepSplashScreen(MainActivity mainActivity) {
        return isWaitingForFirstFrame(mainActivity);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        // The base context is wrapped by DensityAdapter.applyFixedFont before it is attached.
        super.attachBaseContext(
                DensityAdapter.applyFixedFont(newBase));
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        // Undoes the listener registration made in configureFlutterEngine.
        flutterEngine.renderer.removeIsDisplayingFlutterUiListener(this);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
              Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
              super.configureFlutterEngine(flutterEngine);
              flutterEngine.renderer.addIsDisplayingFlutterUiListener(this);
              MemoNativePlugin.Companion.register(this, flutterEngine);

    }

    @Override
    public Resources getResources() {
              Resources resources = super.getResources();
              DisplayMetrics metrics = resources.getDisplayMetrics();
              // Multiplying by 1.0 makes sp equal dp, cancelling the user's font scale. For
              // example, density 3.0 with scaledDensity 3.6 is reset to 3.0. The shared metrics
              // object is changed in place on each call.
              float scaledDensity = metrics.density * 1.0f;
              if (metrics.scaledDensity != scaledDensity) {
                  metrics.scaledDensity = scaledDensity;
              }
              return resources;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Function3<Integer, Integer, Intent, Boolean> activityResultHandler = this.fusionResultHandler;
        if (activityResultHandler != null && activityResultHandler.invoke(requestCode, resultCode, intent).booleanValue()) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ScreenAdapter adapter;
        // S is API level 31; from it on ScreenAdapter31 is used, and older versions get
        // ScreenAdapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            adapter = new ScreenAdapter31(this);
        } else {
            adapter = new ScreenAdapter(this);
        }
        adapter.install();
        // Keep the splash visible until Flutter has drawn its first frame.
        adapter.setListener(() -> isWaitingForFirstFrame(this));
        // null is passed instead of savedInstanceState, so the base class receives no saved state.
        super.onCreate(null);
    }

    @Override
    public void onFlutterUiDisplayed() {
        this.flutterUiDisplayed = true;
    }

    @Override
    public void onFlutterUiNoLongerDisplayed() {
        this.flutterUiDisplayed = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the
        // launching one.
        setIntent(intent);
    }

    public final void setFusionResultHandler(Function3<Integer, Integer, Intent, Boolean> handler) {
        Intrinsics.checkNotNullParameter(handler, "handler");
        this.fusionResultHandler = handler;
    }
}
