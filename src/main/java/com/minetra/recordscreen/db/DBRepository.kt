/*
 * Holds the single greenDAO session for the process. init opens record_screen.db and keeps one
 * session on it, and every later DAO access goes through getDaoSession.
 */
package com.minetra.recordscreen.db

import com.minetra.recordscreen.app.MyApplication

/**
 * The app's greenDAO database, opened on MyApplication.mContext.
 */
object DBRepository {

    private lateinit var daoSession: DaoSession

    /**
     * Opens the database and a session on it. MyApplication.onCreate calls it once.
     */
    fun init() {
        val db = DaoMaster.DevOpenHelper(MyApplication.mContext, "record_screen.db").writableDb
        daoSession = DaoMaster(db).newSession()
    }

    /**
     * Throws UninitializedPropertyAccessException if called before init.
     */
    fun getDaoSession(): DaoSession = daoSession
}
