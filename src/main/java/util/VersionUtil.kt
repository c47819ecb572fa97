/*
 * Reads this package's version code, cut from the long code to Int, and its version name, empty
 * when none is set.
 */
package util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object VersionUtil {
    fun getVersionCode(context: Context): Int =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()

    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
