/*
 * Builds the portal's paged quick-app grid and publishes it through appViewDataLiveData. loadData
 * fetches the list from the server and persists it through CommonAppManager when the answer is
 * non-empty; otherwise it falls back to the stored or preset list. Either way, updatePages splits
 * the apps into pages. Broadcasts, bus events and bridge calls can trigger a reload or change the
 * layout or settings-tile flag, and each of these re-pages the in-memory list. The receiver and
 * bus registration made in init are undone in onCleared.
 */
package com.galvonex.portal.vm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProviders
import com.event.bus.Subscribe
import com.kdweibo.android.util.BusProvider
import com.kdweibo.android.util.UrlUtils
import com.kingdee.xuntong.lightapp.runtime.sa.operation.data.CloudWorkUpdateEvent
import com.kingdee.xuntong.lightapp.runtime.sa.operation.data.WorkBenchTwoLineEvent
import com.galvonex.domain.CommonAppBean
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.ObjectJsonRequest
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.Response
import com.galvonex.portal.CommonAppManager
import com.galvonex.portal.js.operation.ConfigPortalOperation
import com.galvonex.portal.js.operation.PortalConfigRelay
import com.galvonex.portal.request.HomeAppListModel
import kotlin.math.ceil
import kotlin.math.min

class PortalViewModel(application: Application) :
    AndroidViewModel(application) {
    private val eventHandler = PortalEventHandler()
    /**
     * Starts false but is overwritten from preferences in init.
     */
    private var showAppSetting: Boolean = false
    var singleLine: Boolean = true
        private set
    /**
     * In-memory copy of the current list without the settings tile, which updatePages adds only to
     * a temporary copy.
     */
    private val commonApps: MutableList<CommonAppBean> = ArrayList()
    val appViewDataLiveData = ThreadMutableLiveData<AppViewData>()
    val cloudUpdateLiveData = ThreadMutableLiveData<CloudWorkUpdateEvent>()
    private val appListReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadData()
        }
    }
    /**
     * Each read creates a new listener; that is harmless because the listener writes state held by
     * this view model.
     */
    val configPortalListener: ConfigPortalOperation.ConfigPortalListener
        get() = ConfigPortalListenerImpl()
    private val mApplication: Application

    companion object Factory {

        fun getViewModel(fragment: Fragment): PortalViewModel {
            return ViewModelProviders.of(fragment)[PortalViewModel::class.java]
        }
    }

    /**
     * The flags come from preferences before any load, so the first updatePages uses the saved
     * layout and tile setting.
     */
    init {
        mApplication = application
        showAppSetting = CommonAppManager.isShowAppSetting
        singleLine = CommonAppManager.isSingleLine
        BusProvider.getInstance().register(eventHandler)
        val intentFilter = IntentFilter()
        intentFilter.addAction("force_refresh_app_list")
        intentFilter.addAction("action_query_app_list")
        // Either broadcast action triggers a full loadData.
        application.registerReceiver(appListReceiver, intentFilter)
    }

    private fun reloadCommonApps() {
        commonApps.clear()
        commonApps.addAll(CommonAppManager.commonApps)
        updatePages()
    }

    private fun updatePages() {
        // Copied so that adding the settings tile never alters commonApps.
        val tempCommonApps: List<CommonAppBean> =
            ArrayList(commonApps)
        if (showAppSetting) {
            (tempCommonApps as ArrayList).add(CommonAppManager.appSettingApp)
        }
        val showApps = ArrayList<List<CommonAppBean>>()
        // Page size is 4 apps in the single-line layout and 8 otherwise.
        val maxCnt = if (singleLine) 4 else 8
        // The page count is rounded up and capped at 5, so apps past the 20th (single line) or
        // 40th are not shown. For example, 10 apps in single line give ceil(10/4)=3 pages: [0,4),
        // [4,8) and [8,10).
        val page: Int = Math.min(
            ceil(tempCommonApps.size.toDouble() / maxCnt.toDouble()).toInt(),
            5
        )
        for (i in 0 until page) {
            // Only the last page may be short, so only it clamps its end to the list size; the
            // pages are subList views of tempCommonApps.
            showApps.add(if (i == page - 1) tempCommonApps.subList(
                i * maxCnt,
                min((i + 1) * maxCnt, tempCommonApps.size)
            ) else tempCommonApps.subList(
                i * maxCnt,
                (i + 1) * maxCnt
            ))
        }
        appViewDataLiveData.setValue(AppViewData(singleLine, showApps))
    }

    fun loadData() {
        ObjectJsonRequest.newRequest(
            UrlUtils.getFullUrl("/appservice/threeTerminal/comApp/user/clientHomeAppList"),
            object : Response.Listener<HomeAppListModel?>() {
                override fun onFail(e: NetworkException) {
                    reloadCommonApps()
                }

                override fun onSuccess(result: HomeAppListModel?) {
                    // A null result or an empty app list is treated like a failure, so it never
                    // overwrites the saved list.
                    if (result != null && result.apps?.isNotEmpty() == true) {
                        CommonAppManager.isSingleLine = result.singleLine
                        singleLine = result.singleLine
                        commonApps.clear()
                        commonApps.addAll( result?.apps?: java.util.ArrayList())
                        // Persisting here means later failed or empty responses fall back to this
                        // list.
                        CommonAppManager.commonApps = commonApps
                        updatePages()
                    } else {
                        reloadCommonApps()
                    }
                }
            }, HomeAppListModel::class.java, null
        ).send()
    }

    /**
     * Releases the bus subscription and the application-level receiver registered in init, so
     * events stop reaching a cleared view model.
     */
    override fun onCleared() {
        BusProvider.getInstance().unregister(eventHandler)
        mApplication.unregisterReceiver(appListReceiver)
        super.onCleared()
    }

    inner class PortalEventHandler {
        @Subscribe
        fun onEvent(event: CloudWorkUpdateEvent) {
            cloudUpdateLiveData.setValue(event)
            val json = event.jsonObject
            if (TextUtils.equals("myapp", json.optString("name", ""))) {
                loadData()
            }
        }
        @Subscribe
        fun onEvent(event: PortalConfigRelay.ShowAppSettingEvent) {
            configPortalListener.setShowAppSetting(event.show)
        }
        @Subscribe
        fun onEvent(event: WorkBenchTwoLineEvent) {
            // A line value of 1 means single line, and any other value selects the wider layout.
            // Unlike the server response path, this change is not persisted.
            val single = event.line == 1
            if (singleLine != single) {
                singleLine = single
                // 应用列表为空时不刷新页面
                if (commonApps.isNotEmpty()) {
                    updatePages()
                }
            }
        }
    }

    inner class ConfigPortalListenerImpl : ConfigPortalOperation.ConfigPortalListener {
        /**
         * A change is persisted and, when apps are already loaded, re-paged at once; an unchanged
         * value does nothing.
         */
        override fun setShowAppSetting(show: Boolean) {
            if (showAppSetting != show) {
                showAppSetting = show
                CommonAppManager.isShowAppSetting = show
                if (commonApps.isNotEmpty()) {
                    updatePages()
                }
            }
        }
    }

    /**
     * A snapshot for the view: the layout flag used when paging, plus the pages themselves, each
     * holding at most 4 or 8 apps.
     */
    data class AppViewData(
            val singleLine: Boolean,
            val pageApps: ArrayList<List<CommonAppBean>>
    )
}
