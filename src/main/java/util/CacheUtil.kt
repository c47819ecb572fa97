/*
 * Reports how much the app's internal and external cache directories hold, summing file lengths
 * recursively, as a one-decimal unit string.
 */
package util

import android.content.Context
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

object CacheUtil {
    /** Size of the app's caches: "0kb", "12.3kb", "1.2MB", "1.5GB". */
    fun getCacheSize(context: Context): String {
        var size = (size(context.cacheDir) + size(context.externalCacheDir)) / 1024.0
        var unit = "kb"
        // 3072 bytes gives 3.0, stripped to "3kb"; each step divides by 1024 only once the size
        // has reached it.
        for (next in listOf("MB", "GB")) {
            if (size >= 1024) {
                size /= 1024
                unit = next
            }
        }
        return BigDecimal(size).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + unit
    }

    private fun size(dir: File?): Long = dir?.walk()?.filter { it.isFile }?.sumOf { it.length() } ?: 0
}
