/*
 * Keeps two remote flags, one for showing the native ad and one for the slave choice. initConfig
 * restores the ad flag from preferences, then fetches the Parse config in the background. A
 * received config updates and persists both flags. The callback fires whether or not a config
 * arrived.
 */
package com.prilanor.fancykey.controller;

import android.content.Context;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

/**
 * 从Parse获取远程配置
 */
public enum ParseManager {

    INSTANCE;

    private Context mContext;
    private static final boolean DEFAULT_NATIVE_AD_IN_THEME_VIEW_SHOW = true;
    private boolean isDefaultNativeAdInThemeViewShow = DEFAULT_NATIVE_AD_IN_THEME_VIEW_SHOW;
    private static final boolean DEFAULT_USE_SLAVE = false;
    private boolean useSlave = DEFAULT_USE_SLAVE;

    public void init(Context context) {
        mContext = context;
    }

    public void initConfig(final InitCallback initCallback) {
        // Restoring the stored value first means the getter returns the last fetched value until
        // this fetch finishes.
        isDefaultNativeAdInThemeViewShow = SharedPreferenceManager.INSTANCE.getBooleanValue("nativeAdInSlave", DEFAULT_NATIVE_AD_IN_THEME_VIEW_SHOW);
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig parseConfig, ParseException e) {
                // A failed fetch gives a null config, which leaves both flags unchanged and still
                // runs the callback.
                if (parseConfig != null) {
                    isDefaultNativeAdInThemeViewShow = parseConfig.getBoolean("nativeAdInSlave", DEFAULT_NATIVE_AD_IN_THEME_VIEW_SHOW);
                    SharedPreferenceManager.INSTANCE.putBooleanValue("nativeAdInSlave", isDefaultNativeAdInThemeViewShow);
                    // Before any fetch completes, isUseSlave returns false, as it does for a
                    // fetched config lacking the key.
                    useSlave = parseConfig.getBoolean(
                            "useSlave", DEFAULT_USE_SLAVE);
                    SharedPreferenceManager.INSTANCE.putBooleanValue("useSlave", useSlave);
                }
                if (initCallback != null) {
                    initCallback.onFinished();
                }
            }
        });
    }

    public boolean isDefaultNativeAdInSlaveShow() {
        return isDefaultNativeAdInThemeViewShow;
    }

    public boolean isUseSlave() {
        return useSlave;
    }

    public interface InitCallback{
        void onFinished();
    }
}
