package com.brisarex.vod;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Bugly crash-report and upgrade service under Robolectric: its servers can't be
 * had here, so init only records the app id it was given instead of reaching out to them.
 */
@Implements(className = "com.tencent.bugly.Bugly", isInAndroidSdk = false)
public class ShadowBugly {
    static String appId;

    @Implementation
    public static void init(Context context, String appId, boolean isDebug) {
        ShadowBugly.appId = appId;
    }
}
