/*
 * Stores strings, ints and booleans in the private "app_data" preferences file. Every write goes
 * through one shared editor and is committed straight away. Reads return an empty string, 0 or
 * false when the key is absent.
 */
package com.minetra.recordscreen.utils

import android.content.Context

import com.minetra.recordscreen.app.MyApplication

object SPUtils {

    private val sp = MyApplication.mContext.getSharedPreferences("app_data", Context.MODE_PRIVATE)
    /**
     * This one editor is reused by every put and remove; each commit() writes synchronously on the
     * caller's thread.
     */
    private val ed = sp.edit()

    @JvmStatic
    fun putString(key: String, value: String) {
        ed.putString(key, value).commit()
    }

    @JvmStatic
    fun getString(key: String): String = sp.getString(key, "")

    @JvmStatic
    fun putInt(key: String, value: Int) {
        ed.putInt(key, value).commit()
    }

    @JvmStatic
    fun getInt(key: String) = sp.getInt(key, 0)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        ed.putBoolean(key, value).commit()
    }

    @JvmStatic
    fun getBoolean(key: String) = sp.getBoolean(key, false)


    fun remove(key: String) {
        ed.remove(key).commit()
    }

}
