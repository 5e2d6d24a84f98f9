/*
 * Keeps the company watermark texts, a flag for whether they came from the server, and the time of
 * the last fetch, all in one private preferences file. shouldFetchWatermark compares the current
 * time with the value that setWatermarkFetchTime wrote.
 */
package com.kdweibo.android.data.prefs

import android.content.Context
import android.content.SharedPreferences
import com.kdweibo.android.config.KdweiboApplication

/** The company's settings kept on the device (SharedPreferences "team_prefs"): the watermark texts. */
object TeamPrefs {

    /** The watermark is fetched from the server again once this long has passed. */
    private const val WATERMARK_FETCH_INTERVAL = 24 * 60 * 60 * 1000L

    private val prefs: SharedPreferences
        get() = KdweiboApplication.getContext().getSharedPreferences("team_prefs", Context.MODE_PRIVATE)

    @JvmStatic
    val firstWatermark: String
        get() = prefs.getString("first_watermark", "") ?: ""

    @JvmStatic
    val secondWatermark: String
        get() = prefs.getString("second_watermark", "") ?: ""

    /**
     * Passing null removes the key, so firstWatermark then reads as "".
     */
    @JvmStatic
    fun setFirstWatermark(text: String?) = prefs.edit().putString("first_watermark", text).apply()

    @JvmStatic
    fun setSecondWatermark(text: String?) = prefs.edit().putString("second_watermark", text).apply()

    @JvmStatic
    fun setWatermarkFromServer(fromServer: Boolean) = prefs.edit().putBoolean("watermark_from_server", fromServer).apply()

    /**
     * shouldFetchWatermark compares the current time with this value. With none stored, the
     * default 0 makes the gap far above 86,400,000 ms, so it returns true.
     */
    @JvmStatic
    fun setWatermarkFetchTime(time: Long) = prefs.edit().putLong("watermark_fetch_time", time).apply()

    /** True when the watermark was never fetched or was fetched more than a day ago. */
    @JvmStatic
    fun shouldFetchWatermark(): Boolean =
        System.currentTimeMillis() - prefs.getLong("watermark_fetch_time", 0L) > WATERMARK_FETCH_INTERVAL
}
