/*
 * Sends a password change to the verify-code endpoint as a pure JSON body. The constructor fixes
 * the URL and the listener. getHeaders adds an app key and a signature on top of the base headers.
 * getPureJSON builds the body from the five constructor values. parse ignores the reply.
 */
package com.galvonex.request

import com.kdweibo.android.util.UrlUtils
import com.galvonex.config.EnvConfig
import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import org.json.JSONException
import org.json.JSONObject

class ChangePwdByVerifyCodeRequest(
    private val account: String,
    private val mobile: String,
    private val verifyCode: String,
    private val oldPassword: String,
    private val newPassword: String,
    listener: Response.Listener<Void?>?
) : PureJSONRequest<Void?>(
    UrlUtils.getFullUrl("/openaccess/newrest/changePasswordWithVerifyCode"),
    listener
) {

    /**
     * The base request's headers are kept, and two entries are added to that same map or overwrite
     * existing ones.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val headers = super.getHeaders()
        headers["appkey"] = "eHVudG9uZw"
        headers["signature"] = EnvConfig.headerSignature()
        return headers
    }

    @Throws(JSONException::class)
    override fun getPureJSON(): String {
        return JSONObject().apply {
            put("account", account)
            put("mobile", mobile)
            put("verifyCode", verifyCode)
            put("oldPassword", oldPassword)
            put("newPassword", newPassword)
        }.toString()
    }

    @Throws(ParseException::class)
    override fun parse(result: String): Void? {
        // The reply body is discarded, and null is returned whatever it contains.
        return null
    }

}
