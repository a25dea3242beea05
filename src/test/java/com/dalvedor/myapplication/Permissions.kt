package com.dalvedor.myapplication

import android.app.Activity
import android.content.pm.PackageManager
import org.robolectric.Shadows.shadowOf

/** Answers the activity's last permission request as the system would: all granted but [denied]. */
fun answerPermissions(activity: Activity, denied: String? = null) {
    val asked = shadowOf(activity).lastRequestedPermission
    shadowOf(activity).nextStartedActivityForResult // the permission dialog, if it still shows
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, asked.requestedPermissions
        .map { if (it == denied) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED }.toIntArray())
}
