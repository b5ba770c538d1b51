/*
 * Sets up process-wide state when the app starts. It stores the application context first, then
 * opens the database through DBRepository.
 */
package com.minetra.recordscreen.app

import android.app.Application
import android.content.Context

import com.minetra.recordscreen.db.DBRepository

class MyApplication : Application() {

    companion object {
        /**
         * The application context, set in onCreate before any screen runs. SPUtils and
         * DBRepository read it.
         */
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        // This is set before DBRepository.init because init opens the database on this context.
        mContext = this
        DBRepository.init()
    }
}
