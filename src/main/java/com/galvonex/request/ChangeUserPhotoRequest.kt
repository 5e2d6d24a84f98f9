/*
 * Sends the avatar image, Base64-encoded, with the token fields as a form-encoded POST and returns
 * the reply's data as the photo key.
 */
package com.galvonex.request

import android.util.Base64
import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.Request
import com.kdweibo.android.util.UrlUtils
import java.io.File

/**
 * Uploads the image file at the given path as the signed-in user's avatar (the user is the one the
 * token belongs to). The server stores it and answers its photo key.
 */
class ChangeUserPhotoRequest(listener: Response.Listener<String?>?) :
    Request<String?>(Request.POST, UrlUtils.getFullUrl("/openaccess/user/updatePhoto"), listener) {

    private val params = HashMap<String, String>()
    private var path: String = ""

    /**
     * Null token fields become empty strings, so they are still sent. Call this before sending.
     */
    fun setParams(token: String?, tokenSecret: String?, appKey: String?, eid: String?, path: String) {
        params["token"] = token.orEmpty()
        params["tokenSecret"] = tokenSecret.orEmpty()
        params["appKey"] = appKey.orEmpty()
        params["eid"] = eid.orEmpty()
        this.path = path
    }

    /** The image goes as Base64 text, read when the request is sent. */
    override fun getParams(): Map<String, String> {
        // NO_WRAP keeps the text on one line; encodeParams then percent-encodes its +, / and =.
        // Every 3 bytes of image become 4 characters before that encoding, so a 300 KB file sends
        // about 400 KB.
        params["photo"] = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
        return params
    }

    /** The reply's data is the photo key. */
    @Throws(ParseException::class)
    override fun parse(result: String?): String? = result
}
