/*
 * Sends the new name with the token fields as a form-encoded POST and ignores the reply's data.
 */
package com.galvonex.request

import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.Request
import com.kdweibo.android.util.UrlUtils

/**
 * Changes the signed-in user's display name in the enterprise [eid]. The user is the one the
 * token belongs to. The answer carries nothing the app reads.
 */
class ChangeUserNameRequest(listener: Response.Listener<Void?>?) :
    Request<Void?>(Request.POST, UrlUtils.getFullUrl("/openaccess/user/updateName"), listener) {

    private val params = HashMap<String, String>()

    /**
     * Must be called before sending, or the body is empty. Null values are sent as empty strings,
     * where encodeParams would drop a null.
     */
    fun setParams(token: String?, tokenSecret: String?, appKey: String?, name: String, eid: String?) {
        params["token"] = token.orEmpty()
        params["tokenSecret"] = tokenSecret.orEmpty()
        params["appKey"] = appKey.orEmpty()
        params["name"] = name
        params["eid"] = eid.orEmpty()
    }

    override fun getParams(): Map<String, String> = params

    @Throws(ParseException::class)
    override fun parse(result: String?): Void? = null
}
