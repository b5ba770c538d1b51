/*
 * Sends each event name to the Android log at info level, under the tag TagUtils.
 */
package com.minetra.recordscreen.utils

import android.util.Log

/**
 * The app's analytics hook. No analytics SDK is served here, so each event is only written to the
 * log.
 */
object TagUtils {

    fun tryUp(event: String) {
        Log.i("TagUtils", event)
    }
}
