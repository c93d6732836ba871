/*
 * Defines compile-time string constants in one shared object, so code passing values between
 * screens can name keys from a single place rather than retyping literals.
 */
package com.brisarex.vod.router

/**
 * The text of each constant is the real key, so changing a value breaks any pairing that stores
 * under it and reads it back; two constants with the same text would also collide when used
 * together in one bundle or map.
 */
object RouterParams {
    const val ROUTE_TYPE: String = "type"
    const val ROUTE_ID: String = "id"
    const val CONTENT = "content"

    const val SHARE_INFO_DATA: String = "share_info_data"
    const val SHARE_TYPE: String = "share_type"
    const val SHARE_DATA: String = "share_data"

    const val EXTRA_TITLE: String = "extra_title"
    /**
     * The key text is the bare "url", not the constant's name, so lookups should go through the
     * constant rather than a spelled-out string.
     */
    const val EXTRA_URL: String = "url"
    const val RESULT: String = "result"

    /**
     * Despite the constant's name, the stored key text is "adventureId".
     */
    const val ROUTE_GAME_DETAILS_ID: String = "adventureId"
    const val SPORT_NAVIGATION_ID: String = "sport_navigation_id"
    const val ROUTE_IS_CREATOR: String = "is_creator"
    const val ADVENTURE_MAP_INFO: String = "adventureMapInfo"
    const val ADVENTURE_TYPE_INFO: String = "adventureTypeInfo"

    const val EXTRA_SPORT_MODE = "extra_sport_mode"
    const val SPORT_DAYS_LIST_PATH = "sport_days_list_path"
    const val IS_ROWING_SKILL_MODE = "is_rowing_skill_mode"
    const val RADAR_CHART_PATH = "radar_chart_path"
    const val SUM_SPORT_DATA = "sum_sport_data"

    const val ROUTE_GAME_TYPE: String = "game_type"
    const val ROUTE_GAME_ITEM = "game_item"
    const val ROUTE_GAME_LEVEL = "game_level"
    const val WORKOUT_INFO = "workout_info"
    const val WORKOUT_INFO_STR = "workout_info_str"

    const val COMPETITION_ROOM = "competition_room"
    const val EXTRA_NEED_DECODE = "extra_need_decode"
    const val BIKE_COURSE = "bike_course"
    const val OPEN_FRAGMENT = "open_fragment"
    const val AUTO = "auto"
    const val EXTRA_FROM_LOGIN = "from_login"
    const val EXTRA_PHONE = "phone"
    const val EXTRA_VER_CODE = "ver_code"
    const val FORGET_PWD = "forget_pwd"
    const val PROFILE_CONFIRM = "profile_confirm"


    const val EXTRA_FROM_MAIN: String = "from_main"

    const val AUTO_SPORT: String = "auto_sport"

    const val ROUTE_URI_SOURCE: String = "route_uri_source"

    const val MODE_IMAGE_LIST = "mode_image_list"
    const val VIDEO_CHAPTER_DETAIL = "video_chapter_detail"

    /**
     * VIDEO_BEAN sits in the companion object, so it is reached as RouterParams.Video.VIDEO_BEAN
     * without creating a Video instance.
     */
    class Video {

        companion object {
            const val VIDEO_BEAN = "video_bean"
        }


    }

}
