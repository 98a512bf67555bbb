/*
 * Singleton that sends the user to settings pages that let the app keep running in the background.
 * openVendorSettings maps the lowercased manufacturer to a known auto-start page and falls back to
 * the app's details page. requestBatteryUnrestricted asks for battery optimization exemption
 * unless RecordingPresenceService already reports it. Every launch goes through start, which turns
 * a missing or forbidden activity into false instead of a crash.
 */
package com.jalverex.memo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.jalverex.memo.rtvt.RecordingPresenceService;

import java.util.Locale;

/**
 * 后台运行设置：厂商的自启动/后台管理页与系统电池优化白名单。
 */
public enum BackgroundRunSettings {

    INSTANCE;

    /** 小写的厂商名，例如 "xiaomi"；未知时为空串。 */
    public String vendor() {
        // Locale.ROOT keeps the lowercasing independent of the user's language, so the result
        // matches the switch's keys on every device.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    /**
     * Opens the maker's own auto-start page when this phone has it, else the app's details page.
     * Answers whether a page was started.
     */
    public boolean openVendorSettings(Activity activity) {
        ComponentName component = vendorComponent(vendor());
        if (component != null) {
            Intent intent = new Intent().setComponent(component);
            // resolveActivity filters out phones that lack this page. If the page resolves but
            // fails to start, the details page is still tried.
            if (intent.resolveActivity(activity.getPackageManager()) != null && start(activity, intent)) {
                return true;
            }
        }
        // For a maker not in the switch, such as Acme in the tests, this is the only attempt, and
        // its result is the answer.
        return start(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /** 已在白名单时直接返回 true；否则弹出系统请求，返回请求页是否拉起。 */
    public boolean requestBatteryUnrestricted(Activity activity) {
        if (RecordingPresenceService.isBatteryUnrestricted(activity)) {
            return true;
        }
        return start(activity, new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    private static ComponentName vendorComponent(String vendor) {
        switch (vendor) {
            case "xiaomi":
                return new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
            case "huawei":
            // Two vendor strings share one component.
            case "honor":
                return new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            case "oppo":
                return new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity");
            case "vivo":
                return new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
            default:
                return null;
        }
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
