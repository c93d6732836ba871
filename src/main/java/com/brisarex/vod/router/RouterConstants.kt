/*
 * Holds the ARouter route paths as compile-time string constants. Nested classes with companion
 * objects group them, so callers write forms such as RouterConstants.Login.LOGIN_ACTIVITY. Each
 * value follows ARouter's "/group/name" form, where the first segment is the group.
 */
package com.brisarex.vod.router

object RouterConstants {

    /**
     * Of these private segments, only APP is composed into public paths below, through string
     * templates.
     */
    private const val ADVENTURE = "/adventure"
    private const val APP = "/app"
    private const val COURSE = "/course"
    private const val CREDIT = "/credit"
    private const val DEVICE = "/device"
    private const val GAME = "/game"
    private const val LIVE = "/live"
    private const val LOGIN = "/login"
    private const val ORDER = "/order"
    private const val PERFORMANCE = "/performance"
    private const val PROFILE = "/profile"
    private const val PROVIDER = "/provider"
    private const val QUEST = "/quest"
    private const val RACE = "/race"
    private const val RESULT = "/result"
    private const val SETTING = "/setting"
    private const val SHARE = "/share"
    private const val SHARINGCENTER = "/sharingcenter"
    private const val SHOP = "/shop"
    private const val SPORT = "/sport"
    private const val SUPPORT = "/support"
    private const val TASK = "/task"
    private const val TRAINING = "/training"
    private const val USAGE = "/usage"
    private const val USER = "/user"
    private const val VIDEO = "/video"

    private const val MEDIA = "/media"

    //首页
    private const val HOME = "/home"
    const val APP_MAIN = "$APP/main"
    //设置
    private const val OLDSETTING = "/oldsetting"


    const val MUSIC_ACTIVITY: String = "/music/music"


    //开屏
    const val APP_SPLASH: String = "$APP/splash"
    //崩溃安全模式提示
    const val DEBUG_SAFE_MODE_TIP_ACTIVITY: String = "/crash/main"
    //deeplink
    const val DEEP_LINK_ACTIVITY: String = "/provider/deep_link"
    //下载
    const val DOWNLOAD_FRAGMENT: String = "/download/management"
    //网页
    const val WEB_ACTIVITY: String = "$APP/web"

    //path
    const val PATH = "path"

    class Video {
        companion object {
            const val VIDEO_DETAIL_ACTIVITY = "/video/detail"
            const val LOCAL_VIDEO_LIST_ACTIVITY = "/video/list"
            const val PLAY_ACTIVITY = "/video/play"
            const val LE_LINK_SEARCH_ACTIVITY = "/video/lelink"
        }
    }

    class Order {
        companion object {
            const val DOWNLOAD_LIST_ACTIVITY = "/order/download"
            const val LOGIN_ORDER_ACTIVITY = "/order/login"
            const val VIDEO_ORDER_LIST_ACTIVITY = "/order/list"
        }
    }

    class Setting {
        companion object {
            const val ABOUT_ACTIVITY = "/setting/about"
            const val AMOUNT_ACTIVITY = "/setting/amount"
            const val APP_LIMIT_SETTING_ACTIVITY = "/setting/app_limit_setting"
            const val CONTACT_ACTIVITY = "/setting/contact"
            const val CUSTOM_SERVICE_ACTIVITY = "/setting/custom_service"
            const val FOCUS_SETTING_ACTIVITY = "/setting/focus_setting"
            const val IMPORTANT_PERMISSION_SETTING_ACTIVITY = "/setting/important_permission_setting"
            const val SETTING_ACTIVITY = "/setting/settings"
            /**
             * Without an access token, LoginInterceptorImpl interrupts navigation to this route
             * and to Login.PASSWORD_SET_ACTIVITY.
             */
            const val SUGGEST_ACTIVITY = "/setting/suggest"
            const val QUESTION_ACTIVITY = "/setting/question"
            const val TIRED_REMIND_ACTIVITY = "/setting/tired_remind"
        }
    }

    class Home {
        companion object {
            const val USAGE_STATISTICS_FRAGMENT = "/home/usage_statistics"
            /**
             * This path differs from Setting.FOCUS_SETTING_ACTIVITY, so the two constants name
             * separate routes.
             */
            const val FOCUS_SETTING_ACTIVITY = "/home/focus_setting"
        }
    }

    class Profile {
        companion object {
            const val PROFILE_EDIT_ACTIVITY = "/profile/profile_edit"
            /**
             * This path sits in the "/home" group, and DeepLinkUtil rewrites old "/user/profile"
             * links to it.
             */
            const val PROFILE_ACTIVITY = "/home/profile"
        }
    }

    class Login {
        companion object {
            /**
             * LoginNavigationCallbackImpl redirects interrupted navigation here.
             */
            const val LOGIN_ACTIVITY = "/login/main"
            const val PASSWORD_SET_ACTIVITY = "/login/password_set"
            const val PASSWORD_RESET_ACTIVITY = "/login/password_reset"
            const val REGISTER_ACTIVITY = "/login/register"
        }
    }
}
