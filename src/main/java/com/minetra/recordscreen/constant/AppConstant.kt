/*
 * Builds the app's storage paths under the shared external storage directory. Both are getters, so
 * the directory is looked up again on every read rather than fixed when the object loads.
 */
package com.minetra.recordscreen.constant

import android.os.Environment

object AppConstant {

    /**
     * Where recordings and trimmed videos are written. It ends with "/", so a file name can be
     * appended directly.
     */
    val rootDir: String
        get() = Environment.getExternalStorageDirectory().path + "/RecordScreen/video/"

    /**
     * Thumbnails of the recordings. It lies outside rootDir, because stopRecord takes an entry of
     * rootDir as the new video.
     */
    val rootHeaderDir: String
        get() = Environment.getExternalStorageDirectory().path + "/RecordScreen/header/"
}
