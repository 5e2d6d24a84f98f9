/*
 * Handles a bridge call that configures the portal. It rejects a request with no parameters. When
 * showAppSetting is among the parameters, it forwards that flag to the registered
 * ConfigPortalListener.
 */
package com.galvonex.portal.js.operation

import android.app.Activity
import com.hszy.yzj.R
import com.kdweibo.android.util.ResourceUtils
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse
import com.kingdee.xuntong.lightapp.runtime.sa.operation.ListenerOperation
import com.galvonex.logsdk.LogSdk

class ConfigPortalOperation(activity: Activity, vararg args: Any) :
    ListenerOperation<ConfigPortalOperation.ConfigPortalListener>(activity, *args) {

    interface ConfigPortalListener {
        fun setShowAppSetting(show: Boolean)
    }

    /**
     * Reports the listener type that handleRequest receives.
     */
    override fun getListenerType(): Class<ConfigPortalListener> {
        return ConfigPortalListener::class.java
    }

    override fun handleRequest(req: BridgeRequest, resp: BridgeResponse, onConfigPortal: ConfigPortalListener) {

        val param = req.params
        // Without parameters, the call fails with a localized parse error and the listener is
        // never touched.
        if (param == null) {
            resp.success = false
            resp.error = ResourceUtils.getString(R.string.analyse_params_error)
            return
        }

        if (param.has("showAppSetting")) {
            LogSdk.d("ConfigPortalOperation", ": ")
            // A value that optBoolean cannot read as a boolean falls back to true.
            onConfigPortal.setShowAppSetting(param.optBoolean("showAppSetting", true))
        }
    }
}
