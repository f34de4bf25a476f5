/*
 * Chooses the gesture-trail setup for a theme and keeps the built Trails for getCurrentTrails.
 * init must run first, because building reads the touch slop from the stored Context.
 */
package com.prilanor.fancykey.controller;

import android.content.Context;
import android.view.ViewConfiguration;

import com.prilanor.fancykey.Constant;

import java.io.File;
import java.io.FileInputStream;

import org.geticliu.gesturetrails.trail.SetupWizard;
import org.geticliu.gesturetrails.trail.Trails;

/**
 * 负责初始化trails资源
 */
public enum SwipeManager {

    INSTANCE;

    private Context mContext;

    private Trails mTrails;

    public void init(Context context) {
        mContext = context;
        changeTrailsByTheme(Constant.currentTheme);
    }

    /**
     * 根据当前theme选择trails
     */
    public void changeTrailsByTheme(String themeName) {
        String trailName = SharedPreferenceManager.INSTANCE.getSwipeByTheme(themeName);
        // An empty preference selects the default trails. Otherwise the named file under the swipe
        // directory is built, and any exception falls back to the default.
        if (trailName.equals("")) {
            mTrails = buildDefaultTrails();
        } else {
            try {
                File trailsConfigFile = new File(ThemePaths.getSwipeDir()
                        + File.separator + trailName);

                SetupWizard sw = new SetupWizard(new FileInputStream(trailsConfigFile), Constant.trailSetting, ViewConfiguration.get(mContext).getScaledTouchSlop());

                mTrails = sw.withResourceDir(ThemePaths.getSwipeDir() + File.separator, false)
                        .build(mContext);
            }catch (Exception e) {
                mTrails = buildDefaultTrails();
            }
        }
    }

    public Trails getCurrentTrails() {
        return mTrails;
    }

    /**
     * 加载默认trails资源
     * @return 默认trails，失败时为null
     */
    private Trails buildDefaultTrails() {
        // Exceptions are swallowed, so this returns null on failure and getCurrentTrails may then
        // return null.
        Trails result = null;
        try {
            SetupWizard sw = new SetupWizard(null, Constant.trailSetting, ViewConfiguration.get(mContext).getScaledTouchSlop());
            result = sw.build(mContext);
        } catch (Exception e){

        }

        return result;
    }
}
