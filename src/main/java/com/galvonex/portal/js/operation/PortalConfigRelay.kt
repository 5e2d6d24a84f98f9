/*
 * Takes the show-app-setting flag from ConfigPortalOperation, stores it and posts it as a
 * ShowAppSettingEvent.
 */
package com.galvonex.portal.js.operation

import com.galvonex.portal.CommonAppManager
import com.kdweibo.android.util.BusProvider

/**
 * The listener web pages' ConfigPortalOperation calls: saves the flag and hands it on the bus to
 * the workbench view models, which redraw their pages.
 */
object PortalConfigRelay : ConfigPortalOperation.ConfigPortalListener {

    class ShowAppSettingEvent(val show: Boolean)

    override fun setShowAppSetting(show: Boolean) {
        /**
         * Stored before the post, so a subscriber reading CommonAppManager on the event sees the
         * new value.
         */
        CommonAppManager.isShowAppSetting = show
        BusProvider.getInstance().post(ShowAppSettingEvent(show))
    }
}
