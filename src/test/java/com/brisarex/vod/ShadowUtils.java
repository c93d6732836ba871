package com.brisarex.vod;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for AndroidUtilCode: on a device its UtilsFileProvider hands it the process's
 * one Application at start-up; Robolectric installs no providers at start-up and makes a new
 * Application for each test, so Utils answers with the current one.
 */
@Implements(className = "com.blankj.utilcode.util.Utils", isInAndroidSdk = false)
public class ShadowUtils {

    @Implementation
    public static Application getApp() {
        return RuntimeEnvironment.getApplication();
    }
}
