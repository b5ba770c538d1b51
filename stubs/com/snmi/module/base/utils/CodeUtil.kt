// Stand-in for the base module's CodeUtil, which no registry here serves: only the member that the
// app calls.
package com.snmi.module.base.utils

import android.util.Log

object CodeUtil {

    /**
     * Logs the file, line and method that called it.
     */
    fun line() {
        val caller = Throwable().stackTrace[1]
        Log.d("CodeUtil", "${caller.fileName}:${caller.lineNumber} ${caller.methodName}")
    }
}
