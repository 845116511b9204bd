/*
 * Picks the BaseConfig subclass that matches the running app's package name, which gives each
 * packaged build its own game URL. A single shared instance is created lazily with the context
 * passed on the first getInstance call.
 */
package com.valneza.sanguo.config;

import android.content.Context;

public class ConfigManager {

    private static ConfigManager mConfigManager;
    private final Context context;

    public ConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and return the instance built with the first
     * context.
     */
    public static ConfigManager getInstance(Context context) {
        if (mConfigManager == null) {
            mConfigManager = new ConfigManager(context);
        }
        return mConfigManager;

    }

    public BaseConfig getUrl() {
        BaseConfig baseConfig = null;
        // Returns null when the package name matches none of the cases.
        switch (context.getPackageName()) {
            case "com.valneza.sanguo":
                baseConfig = new SanguoConfig();
                break;
            case "com.ydc.zzcq":
                baseConfig = new ZzcqConfig();
                break;
            case "com.chuanqi.baizhan":
                baseConfig = new BzscConfig();
                break;
            case "com.haishi.yutianchuanqi":
                baseConfig = new YtcqConfig();
                break;
            case "com.wanzhuan.valneza":
                baseConfig = new XxyConfig();
                break;
        }
        return baseConfig;
    }
}
