/*
 * Applies WatermarkDrawable watermarks to views and keeps the two watermark lines in TeamPrefs.
 * The setters build a drawable from two texts and two colors and attach it as a view's background,
 * or as its foreground on API 23 and later. Below API 23, a tagged FrameLayout is placed as the
 * last child of the activity content area instead. fetchWatermarkInfo requests the texts when
 * TeamPrefs allows a fetch. The callback stores either the server's lines or a fallback built from
 * a string resource and the user's masked name, and the default arguments later read these stored
 * values.
 */
package com.galvonex.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.hszy.yzj.R
import com.kdweibo.android.config.KdweiboApplication
import com.kdweibo.android.data.prefs.TeamPrefs
import com.kdweibo.android.util.StringUtils
import com.kingdee.eas.eclite.model.Me
import com.galvonex.domain.WaterMarkInfo
import com.galvonex.networksdk.network.NetManager
import com.galvonex.networksdk.network.Response
import com.galvonex.request.GetWaterMarkInfoRequest
import com.galvonex.ui.view.WatermarkDrawable

import io.reactivex.functions.Consumer

object WaterMarkUtil {

    /**
     * 指定用户名
     * 如果用户名为空，取手机号，如果手机号为空，取邮箱的前缀
     * 用户名不为空时，取姓名前四个字加手机号后四位，没有手机号则加邮箱的前缀
     */
    @JvmStatic
    fun getMaskedName(name: String): String {
        // Example: name "ABCDEFG" with phone "13800001234" gives "ABCD1234". The phone is
        // preferred over the email. A non-empty name with neither a phone nor an email gives the
        // first four characters alone.
        val phone = Me.get().defaultPhone
        val email = Me.get().email
        // 取姓名前四个字
        var maskedName = name
        // With an empty name the contact is returned whole, so a phone "13800001234" comes back in
        // full rather than as its last four digits.
        if (StringUtils.isEmpty(name)) {
            if (!StringUtils.isEmpty(phone)) {
                return phone
            } else if (!StringUtils.isEmpty(email)) {
                return getEmailPrefix(email)
            }
            return ""
        } else {
            if (name.length > 4) {
                maskedName = name.substring(0, 4)
            }
            if (!StringUtils.isEmpty(phone)) {
                // 取手机号后四个数字
                val maskedContact = phone.substring(phone.length - 4, phone.length)
                return maskedName + maskedContact
            } else if (!StringUtils.isEmpty(email)) {
                val prefix = getEmailPrefix(email)
                return maskedName + prefix
            }
            return maskedName
        }
    }


    // 获取邮箱前缀
    @JvmStatic
    private fun getEmailPrefix(email: String): String {
        if (StringUtils.isEmpty(email)) return ""
        val atIndex = email.indexOf('@')
        return if (atIndex > 0) {
            email.substring(0, atIndex)
        } else {
            email
        }
    }


    /**
     * 低于6.0的 activity添加水印
     */
    @JvmStatic
    fun setActivityWatermark(
        activity: Activity,
        firstText: String,
        secondText: String,
        textColor: Int,
        bgColor: Int
    ) {
        val window = activity.window
        val decorView = window.decorView
        val contentView: ViewGroup = decorView.findViewById<ViewGroup>(android.R.id.content)!!
        // Only the last child is checked, so repeated calls reuse the overlay while it stays on
        // top. If another view is added after it, a new overlay layer is added.
        val last = contentView.getChildAt(contentView.childCount - 1)
        if (WATERVIEW_TAG == last.tag) {
            last.background =
                WatermarkDrawable(activity, arrayOf(firstText, secondText), textColor, bgColor)
        } else {
            val waterMarkView = FrameLayout(activity)
            waterMarkView.tag = WATERVIEW_TAG
            waterMarkView.background =
                WatermarkDrawable(activity, arrayOf(firstText, secondText), textColor, bgColor)
            // Adding the overlay last makes it draw above the activity's existing content.
            contentView.addView(waterMarkView)

        }
    }


    /**
     * 对任何view设置水印
     *
     * 6.0及以上设置为view的前景，低于6.0时在activity的内容区添加水印层
     */
    @JvmStatic
    fun setWatermark(
        activity: Activity,
        view: View,
        firstText: String = TeamPrefs.firstWatermark,
        secondText: String = TeamPrefs.secondWatermark,
        textColor: Int = ContextCompat.getColor(
            activity, R.color.watermark_textcolor
        ), bgColor: Int = ContextCompat.getColor(activity, R.color.transparent)
    ) {
        // View.setForeground is available on every view only from API 23. Below that, the activity
        // overlay is used and the view argument is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.foreground =
                WatermarkDrawable(activity, arrayOf(firstText, secondText), textColor, bgColor)
        } else {
            setActivityWatermark(activity, firstText, secondText, textColor, bgColor)
        }
    }

    /**
     * 对任何view设置水印背景
     */
    @JvmStatic
    fun setViewWatermark(
        context: Context,
        view: View,
        firstText: String = TeamPrefs.firstWatermark,
        secondText: String = TeamPrefs.secondWatermark,
        textColor: Int = ContextCompat.getColor(
            context, R.color.watermark_textcolor_chat
        ), bgColor: Int = ContextCompat.getColor(context, R.color.chat_bg)
    ) {
        // Replaces the whole background, so bgColor (the chat background by default) fills the
        // view beneath the text.
        view.background =
            WatermarkDrawable(context, arrayOf(firstText, secondText), textColor, bgColor)
    }


    /**
     * Marker tag that setActivityWatermark uses to recognise its own overlay.
     */
    private const val WATERVIEW_TAG = "com.galvonex.utils.WaterMarkUtil"
    /**
     * 使用默认文案和颜色对view设置水印
     */
    @JvmStatic
    fun setDefaultWatermark(
        activity: Activity,
        view: View
    ) {
        val firstText = TeamPrefs.firstWatermark
        val secondText = TeamPrefs.secondWatermark
        val textColor = ContextCompat.getColor(
            activity, R.color.watermark_textcolor
        )
        val bgColor = ContextCompat.getColor(activity, R.color.transparent)
        // Passes setWatermark's defaults explicitly, since Java callers of a @JvmStatic function
        // without @JvmOverloads cannot use Kotlin default arguments.
        setWatermark(activity,view,firstText,secondText,textColor,bgColor)
    }

    /**
     * 使用默认文案和聊天页颜色对view设置水印背景
     */
    @JvmStatic
    fun setDefaultContextWatermark(
        context: Context,
        view: View
    ) {
        val firstText = TeamPrefs.firstWatermark
        val secondText = TeamPrefs.secondWatermark
        val textColor = ContextCompat.getColor(
            context, R.color.watermark_textcolor_chat
        )
        val bgColor = ContextCompat.getColor(context, R.color.chat_bg)
        // Same explicit-default pattern as above, using the chat colors of setViewWatermark.
        setViewWatermark(context,view,firstText,secondText,textColor,bgColor)

    }


    /**
     * 对任何view设置水印背景
     */
    @JvmStatic
    fun setViewBackgroundWatermark(
        context: Context,
        view: View,
        firstText: String,
        secondText: String,
        textColor: Int,
        bgColor: Int
    ) {
        // Same as setViewWatermark but with no defaults, so every argument must be supplied.
        view.background =
            WatermarkDrawable(context, arrayOf(firstText, secondText), textColor, bgColor)
    }

    /**
     * 获取水印信息
     */
    @JvmStatic
    @SuppressLint("CheckResult")
    fun fetchWatermarkInfo() {
        // Returns early when TeamPrefs reports that no fetch is due.
        if (!TeamPrefs.shouldFetchWatermark()) {
            return
        }
        val request = GetWaterMarkInfoRequest(null)
        // Only emitted items are handled, so the fetch time and the texts are written only when a
        // response item arrives.
        NetManager.getInstance().rxRequest(request)
            .subscribe(WatermarkFetchCallback)
    }

    object WatermarkFetchCallback : Consumer<Any> {
        override fun accept(t: Any) {
            // Items arrive typed as Any and are cast to Response<WaterMarkInfo> before handling.
            handleResponse(t as Response<WaterMarkInfo>)
        }

        /**
         * 记录请求时间；服务端返回的两行水印都不为空时保存之，
         * 否则第一行用默认文案，第二行用处理后的用户名
         */
        fun handleResponse(response: Response<WaterMarkInfo>) {
            // The time is recorded before checking the result, so a failed response still counts
            // as a fetch.
            TeamPrefs.setWatermarkFetchTime(System.currentTimeMillis())
            // Both lines must be non-blank; if either one is blank, both server values are
            // discarded and the fallback is used.
            if (response.isSuccess && response.result != null && !response.result.firstWatermark.isNullOrBlank() && !response.result.secondWatermark.isNullOrBlank()) {
                TeamPrefs.setFirstWatermark(response.result.firstWatermark)
                TeamPrefs.setSecondWatermark(response.result.secondWatermark)
                TeamPrefs.setWatermarkFromServer(true)
            } else {
                val firstWatermark =KdweiboApplication.getContext().getString(R.string.ext_486)
                TeamPrefs.setFirstWatermark(firstWatermark)
                val name = Me.get().name
                // A null name becomes "", so getMaskedName falls back to the phone, then the email
                // prefix, then "".
                val secondWatermark = getMaskedName(name ?: "")
                TeamPrefs.setSecondWatermark(secondWatermark)
                // The false flag marks the stored texts as built locally rather than received from
                // the server.
                TeamPrefs.setWatermarkFromServer(false)
            }
        }

    }


    @JvmStatic
    fun clearWatermark(activity: Activity,view: View){
      // Empty texts and transparent colors yield a drawable that paints nothing visible. On API 23
      // and later this replaces the view's foreground rather than clearing it, and below that the
      // activity overlay gets the same drawable.
      setWatermark(activity,view,"","",ContextCompat.getColor(activity, R.color.transparent),ContextCompat.getColor(activity, R.color.transparent))
    }


}
