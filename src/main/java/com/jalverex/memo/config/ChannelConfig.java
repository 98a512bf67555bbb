package com.jalverex.memo.config;

/**
 * 渠道配置：当前渠道标识及渠道判断。
 *
 * <pre>
 * if (ChannelConfig.isDomestic()) {
 *     // 国内渠道逻辑
 * } else {
 *     // GP 渠道逻辑
 * }
 * </pre>
 */
public final class ChannelConfig {

    /** 国内渠道（vivo）标识 */
    public static final String VIVO = "Vivo";
    /** Google 渠道标识 */
    public static final String GOOGLE = "Google";
    /** 默认渠道标识 */
    public static final String HOME = "Home";

    private ChannelConfig() {
    }

    /** 是否为 Google 渠道 */
    public static boolean isGoogle() {
        // Always false, so isDomestic() is always true.
        return false;
    }

    /** 是否为国内渠道（非 Google 渠道即为国内） */
    public static boolean isDomestic() {
        return !isGoogle();
    }

    /** 当前渠道标识。 */
    public static String getChannel() {
        // Returns the same text as HOME, whatever isGoogle() reports.
        return "Home";
    }


}
