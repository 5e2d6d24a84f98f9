/*
 * Builds the JSON body and the headers of the verify-code request for the network SDK, and turns
 * the reply into a BaseResult. getPureJSON sends the four constructor values as one JSON object.
 * getHeaders adds the app key and a time-based signature to the base headers each time it is
 * called.
 */
package com.galvonex.account.login.request

import com.galvonex.config.EnvConfig
import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import com.kdweibo.android.base.BaseResult
import com.kdweibo.android.util.UrlUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Asks the server to send an SMS verify code for the account (to [phone], or to the account's bound
 * phone when that is empty). [needVerify]: the server first checks that the account exists.
 */
class SendVerifyCodeRequest(
    private val account: String,
    private val phone: String,
    private val type: String,
    private val needVerify: Boolean,
    listener: Response.Listener<BaseResult?>?
) : PureJSONRequest<BaseResult?>(UrlUtils.getFullUrl("/openaccess/newrest/sendVerifyCode"), listener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = super.getHeaders()
        headers["appkey"] = "eHVudG9uZw"
        // Computed on each call, so every request is signed with the current time.
        headers["signature"] = EnvConfig.headerSignature()
        return headers
    }

    @Throws(JSONException::class)
    override fun getPureJSON(): String {
        return JSONObject().apply {
            put("account", account)
            // An empty phone is sent as an empty string, not left out.
            put("mobile", phone)
            put("type", type)
            put("needVerify", needVerify)
        }.toString()
    }

    /** The server answers "success" only when the code went out: the reply has no data. */
    @Throws(ParseException::class)
    override fun parse(result: String): BaseResult {
        // The reply text is not read: every reply that reaches parse gives a successful result.
        return BaseResult().apply { success = true }
    }
}
