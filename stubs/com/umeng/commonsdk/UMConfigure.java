package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the UMeng common SDK (an analytics service, not served here): set-up that the
 * splash screen calls, which collects and sends nothing.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Both calls are empty, unlike the real SDK, which initialises itself.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
