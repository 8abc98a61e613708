/*
 * Picks which Activity MobLink restores after the app was killed, based on the scene path, and
 * logs each restore stage.
 */
package com.zh.thinnas.interf

import android.app.Activity
import com.mob.moblink.RestoreSceneListener
import com.mob.moblink.Scene
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.SplashActivity
import com.zh.thinnas.utils.LoggerUtils

/**
 * 场景复原监听 ：目的，在app被杀之后，可以从复原之后打开指定 页面，如深度链接目标页面
 */
class SceneListener : RestoreSceneListener {
    override fun willRestoreScene(scene: Scene): Class<out Activity>? {
        //场景复原时回调，这里会传递一个Scene参数，根据Scene的path、params（path、getParam(String key)）等信息，来判断自己想要复原哪一个Activity (
        // MobLink方法)
        LoggerUtils.d("moblink 场景复原监听--" + scene.path + "  参数" + scene.params)
        // The path is compared with fully qualified Activity class names; any other path falls
        // back to SplashActivity, so this method never returns null.
        return when (scene.path) {
            SplashActivity::class.java.name -> SplashActivity::class.java
            HomeActivity::class.java.name -> HomeActivity::class.java
            else -> SplashActivity::class.java
        }
    }

    override fun notFoundScene(scene: Scene) {
        //未找到处理scene的activity时回调，一般在willRestoreScene方法返回null时，会回调
        LoggerUtils.d("moblink 场景复原监听 未找到处理scene的activity时回调" + scene)
    }

    /**
     * Only logs the scene; no other work runs after the target Activity is launched.
     */
    override fun completeRestore(scene: Scene) {
        LoggerUtils.d("moblink 场景复原监听在拉起处理场景的Activity之后调用" + "$" + scene)

    }
}
