/*
 * Keeps the portal's quick-app settings in AppPreferences: whether the app-settings tile shows,
 * the per-user single-line layout flag, and the common app list stored as JSON. Reading the list
 * parses the stored JSON. When nothing usable is stored, it falls back to a fixed set of preset
 * apps built by createPresetApp, so a read that returns gives a non-empty list. Writes go straight
 * to preferences with no in-memory copy, so each read reflects the last write.
 */
package com.galvonex.portal

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.hszy.yzj.R
import com.kdweibo.android.data.prefs.AppPreferences
import com.kdweibo.android.util.ResourceUtils
import com.kingdee.eas.eclite.model.Me
import com.kingdee.xuntong.lightapp.runtime.sa.utils.GsonHelper
import com.galvonex.domain.CommonAppBean

object CommonAppManager {

    /**
     * Global flag, not keyed per user, and it defaults to true when never set.
     */
    var isShowAppSetting: Boolean
        get() = AppPreferences.getInstance().getBooleanValue("show_app_setting", true)
        set(show) {
            AppPreferences.getInstance().putBooleanValue("show_app_setting", show)
        }

    /**
     * There is no backing field: the setter serialises the whole list to JSON, and the getter
     * re-parses it on every access, building a new list each time.
     */
    var commonApps: List<CommonAppBean>
        set(apps) {
            AppPreferences.getInstance().putStringValue("work_bench_common_app_2", GsonHelper.getNoNullInstance().toJson(apps))
        }
        get() {
            val appString =
                AppPreferences.getInstance().getStringValue("work_bench_common_app_2", "[]")
            var result: MutableList<CommonAppBean>? = null
            try {
                // The TypeToken keeps the generic element type, so Gson turns each JSON object
                // into a CommonAppBean rather than a map.
                result = GsonHelper.getNoNullInstance().fromJson(
                    appString,
                    object : TypeToken<List<CommonAppBean>>() {}.type
                ) as MutableList<CommonAppBean>
            } catch (e: JsonSyntaxException) {
                // Malformed JSON is only logged and leaves result null, so the preset list below
                // is returned instead.
                e.printStackTrace()
            }

            // An empty stored array (the default "[]") and a failed parse both land here; on first
            // run, for example, the result is the three presets in this order.
            if (result == null || result.isEmpty()) {
                result = ArrayList()
                //语音会议
                result.add(createPresetApp("101091433")!!)
                //签到
                result.add(createPresetApp("900001")!!)
                //工作汇报
                result.add(createPresetApp("101091429")!!)
            }

            return result
        }

    /**
     * Built anew on each read; PortalViewModel appends it as the last tile when the settings flag
     * is on.
     */
    val appSettingApp: CommonAppBean
        get() = createPresetApp("10661")!! //应用设置

    /**
     * The key is prefixed with the current user's id, so each account keeps its own layout; the
     * default is single line.
     */
    var isSingleLine: Boolean
        get() = AppPreferences.getInstance().getBooleanValue(Me.get().id+"key_team_user_app_single_line", true)
        set(singleLine) {
            AppPreferences.getInstance().putBooleanValue(Me.get().id+"key_team_user_app_single_line", singleLine)
        }

    /**
     * Maps a known preset id to a freshly built bean and returns null for any other id. The
     * callers in this object pass only ids handled below, which is what lets their non-null
     * assertions hold.
     */
    private fun createPresetApp(appId: String): CommonAppBean? {
        when (appId) {
            "10661"//设置
            -> {
                // The settings tile takes its logo from a local drawable, while the other presets
                // carry a remote logoUrl.
                return CommonAppBean().apply {
                    this.appId = "10661"
                    appName = ResourceUtils.getString(R.string.app_list_setting)
                    appUrl = "https://www.workhub.example"
                    logo = R.drawable.common_app_setting
                    appType = 4
                    pid = ""
                }
            }
            "101091433"//语音会议
            -> {
                return CommonAppBean().apply {
                    this.appId = "101091433"
                    appName = "语音会议"
                    appUrl = "http://apps.teamsocial.example/clout/views/voiceconference/conference-guide.jsp"
                    logoUrl = "http://apps.workhub.example/mcloud/download.action?filename=101091433.png&type=1&t=1524560926000_4760"
                    appType = 4
                    pid = ""
                }
            }
            "101091498"//企业云盘
            -> {
                return CommonAppBean().apply {
                    this.appId = "101091498"
                    appName = "企业云盘"
                    appUrl = "https://disk.enterprise.example/yun/recent/index"
                    logoUrl = "http://apps.workhub.example/mcloud/download.action?filename=101091498.png&type=1&t=1524560819000_1990"
                    appType = 4
                    pid = ""
                }
            }
            "900001"//签到
            -> {
                // The only preset with appType 1, and its appUrl uses a custom scheme rather than
                // a web address.
                return CommonAppBean().apply {
                    this.appId = "900001"
                    appName = "签到"
                    appUrl =
                            "cloudhub://localFunction?name=signin&type=home&detailURL=https%3A%2F%2Fapps.workhub.example%2Fattendance-mobile%2Fstatic%2Fguidance%2Findex.html"
                    logoUrl = "http://apps.workhub.example/mcloud/download.action?filename=900001.png&type=1&t=1524560836000_4638"
                    appType = 1
                    pid = ""
                }
            }
            "101091429"//工作汇报
            -> {
                return CommonAppBean().apply {
                    this.appId = "101091429"
                    appName = "工作汇报"
                    appUrl = "https://www.workhub.example/workreport-web/home/index.html"
                    logoUrl = "http://apps.workhub.example/mcloud/download.action?filename=101091429.png&type=1&t=1524560759000_4027"
                    appType = 4
                    pid = ""
                }
            }
        }
        // Reached only for ids without a branch above.
        return null
    }
}
