package com.brisarex.vod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Bugly's upgrade check (com.tencent.bugly.beta.Beta) under Robolectric: its servers
 * can't be had here, so a check only counts that it was asked for instead of reaching out to them.
 */
@Implements(className = "com.tencent.bugly.beta.Beta", isInAndroidSdk = false)
public class ShadowBeta {
    public static int upgradeChecks;

    /**
     * Beta's own static setup is skipped: Robolectric fails to instrument a class it reaches, and
     * the upgrade service it prepares is not used here.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static void checkUpgrade() {
        upgradeChecks++;
    }
}
