/*
 * Holds the fully qualified activity class names used as scene paths for home and splash.
 */
package com.zh.thinnas.utils

object MobLinkSceneUtils {

    const val PATH_HOME = "com.zh.thinnas.ui.activity.HomeActivity" //首页场景名

    const val PATH_SPLASH = "com.zh.thinnas.ui.activity.SplashActivity" //开屏场景名
}
