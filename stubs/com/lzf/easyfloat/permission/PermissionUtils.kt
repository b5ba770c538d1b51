// Stand-in for the float-window library's PermissionUtils, which no registry here serves: only the
// member that the app calls, answered from the system's overlay permission.
package com.lzf.easyfloat.permission

import android.content.Context
import android.os.Build
import android.provider.Settings

object PermissionUtils {

    /**
     * Whether the app may draw over other apps.
     */
    fun checkPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}
