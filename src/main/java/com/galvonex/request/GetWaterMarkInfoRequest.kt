/*
 * Fetches watermark settings and decodes the reply into WaterMarkInfo. The headers get the same
 * app key and signature pair as the password request. The body carries only open_eid from
 * Me.get(), and parse maps the JSON through the Gson instance from GsonHelper.getNoNullInstance().
 */
package com.galvonex.request

import com.kdweibo.android.util.UrlUtils
import com.kingdee.eas.eclite.model.Me
import com.kingdee.xuntong.lightapp.runtime.sa.utils.GsonHelper
import com.galvonex.config.EnvConfig
import com.galvonex.domain.WaterMarkInfo
import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import org.json.JSONException
import org.json.JSONObject

class GetWaterMarkInfoRequest(listener: Response.Listener<WaterMarkInfo?>?) :
    PureJSONRequest<WaterMarkInfo?>(UrlUtils.getFullUrl("/openaccess/openadmin/json/getWatermark"), listener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = super.getHeaders()
        headers["appkey"] = "eHVudG9uZw"
        headers["signature"] = EnvConfig.headerSignature()
        return headers
    }

    @Throws(JSONException::class)
    override fun getPureJSON(): String {
        // open_eid is read each time the body is built, not when the request is constructed.
        return JSONObject().put("eid", Me.get().open_eid).toString()
    }

    @Throws(ParseException::class)
    override fun parse(s: String?): WaterMarkInfo {
        return GsonHelper.getNoNullInstance().fromJson(
            s,
            WaterMarkInfo::class.java
        )
    }
}
