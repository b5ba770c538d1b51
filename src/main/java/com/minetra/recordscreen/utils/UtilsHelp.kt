/*
 * Holds stateless helpers for the video screens: formatting a byte count, handing a video to other
 * apps or to the gallery through intents, and logging. Each method depends only on its arguments.
 */
package com.minetra.recordscreen.utils

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.util.Log

import java.io.File
import java.util.Locale

object UtilsHelp {

    /**
     * A readable size of bytes with two decimals and its unit, e.g. 1310720 gives "1.25MB" and
     * 512 gives "512B".
     */
    fun getSize(bytes: Long): String {
        val units = arrayOf("GB", "MB", "KB")
        for (i in units.indices) {
            // Shifts give 2^30, 2^20 and 2^10 for GB, MB and KB, and the first one not larger than
            // bytes wins: 1310720 stops at MB as 1310720 / 1048576 = 1.25.
            val unit = 1L shl (10 * (3 - i))
            // Locale.US keeps the dot as the decimal separator on devices set to comma locales.
            if (bytes >= unit) return String.format(Locale.US, "%.2f%s", bytes.toDouble() / unit, units[i])
        }
        // Below 1024, including zero and negative counts, the number is shown whole, e.g. 0 gives
        // "0B".
        return bytes.toString() + "B"
    }

    /**
     * Offers the video at path to other apps through the system's chooser, as a content URI of
     * the app's FileProvider.
     */
    fun share(context: Context?, path: String) {
        if (context == null) return
        val uri = FileProvider.getUriForFile(context, "com.minetra.recordscreen.provider", File(path))
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "video/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // The flag lets the app that receives the intent read the content URI without needing
        // storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享视频"))
    }

    /**
     * Opens the system gallery on the device's videos.
     */
    fun openAlbum(context: Context?) {
        context?.startActivity(Intent(Intent.ACTION_VIEW, MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
    }

    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
