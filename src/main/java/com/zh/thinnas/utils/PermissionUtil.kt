/*
 * Gates actions behind runtime permission groups through EasyPermissions: a check runs the given
 * Runnable at once when every permission in its group is granted, and otherwise never runs it. The
 * file, file-and-camera and camera checks first ask whether some permission was denied before and
 * then show the permission dialog instead of requesting. The contacts, Wi-Fi and Bluetooth checks
 * request on every miss. All requests use code 0, so the grant result arrives in the caller's
 * permission callbacks and this code does not rerun the action.
 */
package com.zh.thinnas.utils

import android.Manifest
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zh.thinnas.MyApplication
import pub.devrel.easypermissions.EasyPermissions

object PermissionUtil {

    /**权限值*/
    val perms = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    /**相机权限*/
    private val cameraPerms = arrayOf(Manifest.permission.CAMERA)

    /**读写权限*/
    val filePerms = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**获取联系人权限*/
    private val contactsPerms = arrayOf(Manifest.permission.READ_CONTACTS)

    /**获取Wifi连接相关权限*/
    private val wifiPerms = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE
    )

    /**获取蓝牙连接相关权限*/
    private val bluetoothPerms = arrayOf(
        Manifest.permission.BLUETOOTH_ADMIN,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * 读写&相机权限
     */
    fun checkFileAndCameraPermission(activity: Activity, runnable: Runnable) {
        // Granted state is checked on the application context, while the denial check and the
        // request need the activity.
        if (EasyPermissions.hasPermissions(MyApplication.getContext(), *perms)) {
            // Category folders are created only on the granted path, right before the action runs.
            FileUtils.createAllCategory()
            runnable.run()
        } else {
            // When the library reports a previous denial, the user sees the dialog and no system
            // request is made.
            if (EasyPermissions.somePermissionDenied(activity, *perms)) {
                //权限被拒绝
                DialogTipUtil.showPermissionDialog(activity)
            } else {
                EasyPermissions.requestPermissions(
                    activity, "应用需要以下权限，请允许", 0, *perms
                )
            }
        }
    }

    /**
     * 相机权限
     */
    fun checkCameraPermission(activity: Activity, runnable: Runnable) {
        if (EasyPermissions.hasPermissions(MyApplication.getContext(), *cameraPerms)) {
            runnable.run()
        } else {
            if (EasyPermissions.somePermissionDenied(activity, *cameraPerms)) {
                //权限被拒绝
                DialogTipUtil.showPermissionDialog(activity)
            } else {
                EasyPermissions.requestPermissions(
                    activity, "应用需要以下权限，请允许", 0, *cameraPerms
                )
            }
        }
    }

    /**
     * 获取读写权限
     */
    fun checkFilePermission(activity: Activity, runnable: Runnable) {
        if (EasyPermissions.hasPermissions(MyApplication.getContext(), *filePerms)) {
            FileUtils.createAllCategory()
            //权限操作
            runnable.run()
        } else {
            if (EasyPermissions.somePermissionDenied(activity, *filePerms)) {
                //权限被拒绝
                DialogTipUtil.showPermissionDialog(activity)
            } else {
                EasyPermissions.requestPermissions(
                    activity, "应用需要以下权限，请允许", 0, *filePerms
                )
            }
        }
    }

    /**
     * 相机权限（在Fragment中申请）
     */
    fun checkCameraPermission(fragment: Fragment, activity: Activity?, runnable: Runnable) {
        // A null activity returns silently with no action and no request, since the denial check
        // and dialog both need one.
        if (activity == null) return

        if (EasyPermissions.hasPermissions(MyApplication.getContext(), *cameraPerms)) {
            runnable.run()
        } else {
            if (EasyPermissions.somePermissionDenied(activity, *cameraPerms)) {
                //权限被拒绝
                DialogTipUtil.showPermissionDialog(activity)
            } else {
                // Requesting through the fragment routes the result to the fragment's callback
                // rather than the activity's.
                EasyPermissions.requestPermissions(
                    fragment, "应用需要以下权限，请允许", 0, *cameraPerms
                )
            }
        }
    }

    /**
     * 获取联系人权限
     */
    fun checkContactsPermission(activity: AppCompatActivity, runnable: Runnable) {
        if (EasyPermissions.hasPermissions(MyApplication.getContext(), *contactsPerms)) {
            runnable.run()
        } else {
            // Unlike the storage and camera checks, no denial dialog exists here, so a request is
            // issued each time permissions are missing.
            EasyPermissions.requestPermissions(
                activity as Activity, "应用需要以下权限，请允许", 0, *contactsPerms
            )
        }
    }

    /**
     * WIFI权限检查
     */
    fun checkWifiPermission(activity: AppCompatActivity, runnable: Runnable) {
        if (EasyPermissions.hasPermissions(MyApplication.getContext(), *wifiPerms)) {
            runnable.run()
        } else {
            EasyPermissions.requestPermissions(
                activity as Activity, "应用需要以下权限，请允许", 0, *wifiPerms
            )
        }
    }

    /**
     * 蓝牙权限检查
     */
    fun checkBluetoothPermission(activity: AppCompatActivity, runnable: Runnable) {
        // The Bluetooth group shares both location permissions with the Wi-Fi group, so granting
        // one group partly satisfies the other.
        if (EasyPermissions.hasPermissions(MyApplication.getContext(), *bluetoothPerms)) {
            runnable.run()
        } else {
            EasyPermissions.requestPermissions(
                activity as Activity, "应用需要以下权限，请允许", 0, *bluetoothPerms
            )
        }
    }
}
