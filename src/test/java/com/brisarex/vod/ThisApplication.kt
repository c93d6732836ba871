package com.brisarex.vod

import com.blankj.utilcode.util.Utils
import org.robolectric.RuntimeEnvironment

/**
 * On a device each start of the app is a new process: utilcode's manifest provider calls
 * Utils.init and ARouter.init takes that process's Application. Robolectric hosts every test's
 * Application in one process, where both still hold the first test's; this points them at the
 * current test's Application (call it before the test's first activity).
 */
fun adoptThisApplication() {
    val app = RuntimeEnvironment.getApplication()
    Utils.init(app)
    Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
        .apply { isAccessible = true }.set(null, app)
}
