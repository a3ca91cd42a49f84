/*
 * Stores a single integer H.264 support value in a private SharedPreferences file and reads it
 * back, giving -1 when nothing is stored.
 */
package com.galrinex.sdk.helpers

import android.content.Context
import android.content.SharedPreferences

class MySharedPrefs(val context: Context) {

    private val SHARED_PREFS_KEY = "shared_prefs_key"
    private val H264_SUPPORT = "h264_support"

    private val prefs = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE)

    /**
     * Returns -1 until setH264Support has been called at least once.
     */
    fun getH264Support() = prefs.getInt(H264_SUPPORT, -1)!!

    fun setH264Support(support: Int) {
        val editor = prefs.edit()
        with (editor) {
            putInt(H264_SUPPORT, support)
            apply()
        }
    }

}
