/*
 * Writes a bitmap to disk as a JPEG file and reports the path, or null when there was nothing to
 * write or writing failed.
 */
package com.minetra.recordscreen.utils

import android.graphics.Bitmap

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object VideoUtil {

    /**
     * Saves the bitmap as a JPEG named name in dir, making dir if needed, and returns the saved
     * path. Returns null when there is no bitmap or the file cannot be written.
     */
    fun saveImageToSDForEdit(bitmap: Bitmap?, dir: String, name: String): String? {
        if (bitmap == null) return null
        val file = File(dir, name)
        // File(dir, name).parentFile is dir itself unless name contains separators; mkdirs simply
        // returns false when the folder already exists.
        file.parentFile.mkdirs()
        return try {
            // use closes the stream even when compress or the write throws; 90 is the JPEG quality
            // out of 100.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.path
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
