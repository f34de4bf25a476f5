package com.prilanor.fancykey.controller;

import com.prilanor.fancykey.FkLog;

/**
 * Records the user's clicks on the activate button, a promotion banner and a share target.
 */
public enum LogEventManager {

    INSTANCE;

    public void clickActive() {
        FkLog.info("click: active theme");
    }

    public void clickOtherSlave() {
        FkLog.info("click: other slave");
    }

    public void clickShare() {
        FkLog.info("click: share");
    }
}
