/*
 * Posts a form request to the light-app access gateway and turns the JSON reply into a
 * LightAppAccessParam that holds a url and two title bar colours. Callers set appid and urlParam
 * on the request after constructing it, because getParams reads them only when it is called.
 * deviceType is always sent as "1".
 */
package com.galvonex.request

import com.kdweibo.android.util.UrlUtils
import com.kingdee.xuntong.lightapp.runtime.sa.utils.GsonHelper
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.Request

class LightAppAccessReq(listener: Response.Listener<LightAppAccessParam>?) : Request<LightAppAccessReq.LightAppAccessParam>(
    Request.POST,
    UrlUtils.getFullUrl("/gateway/ticket/terminal/lappAccess"), listener
) {

    /**
     * Left null until set, and a null value goes into the params map unchanged.
     */
    var appid: String? = null
    var urlParam: String? = null

    override fun getParams(): HashMap<String, String?> {
        return hashMapOf(
            Pair("deviceType", "1"),
            Pair("appId", appid),
            Pair("urlParam", urlParam)
        )
    }

    override fun parse(s: String?): LightAppAccessParam {
        return GsonHelper.getNoNullInstance()
            .fromJson(s, LightAppAccessParam::class.java)
    }

    /**
     * Gson fills this from the reply, and the private setters stop callers from changing it.
     * Equality and hash both use all three fields, and two nulls count as equal.
     */
    class LightAppAccessParam {
        var url: String? = null
            private set

        //标题栏底色
        var titleBgColor: String? = null
            private set

        //主题栏字体颜色
        var titlePbColor: String? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LightAppAccessParam) return false

            if (url != other.url) return false
            if (titleBgColor != other.titleBgColor) return false
            if (titlePbColor != other.titlePbColor) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url?.hashCode() ?: 0
            result = 31 * result + (titleBgColor?.hashCode() ?: 0)
            result = 31 * result + (titlePbColor?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "LightAppAccessParam(url=$url, titleBgColor=$titleBgColor, titlePbColor=$titlePbColor)"
        }


    }
}
