package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the UMeng analytics SDK (an analytics service, not served here): the calls that
 * the splash screen makes, which collect and send nothing.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    /**
     * Both setters have empty bodies here, unlike the real SDK.
     */
    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }
}
