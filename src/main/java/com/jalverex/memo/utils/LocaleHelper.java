/*
 * Picks the app language from the default locale. For zh the context is returned as is; for any
 * other language it is wrapped in a configuration set to English.
 */
package com.jalverex.memo.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 应用语言：中文系统用系统语言，其余一律英文。
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    /** 非中文系统时返回语言为英文的 context。 */
    public static Context wrap(Context context) {
        if (isChinese()) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.ENGLISH);
        return context.createConfigurationContext(config);
    }

    /** 系统语言是否中文（含繁体）。 */
    public static boolean isChinese() {
        // Only the language code is compared, so zh-CN, zh-TW and zh-HK all count as Chinese.
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
