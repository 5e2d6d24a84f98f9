/*
 * Extends the network layer's Request: the constructor picks the method by whether a body was
 * given, getBody serializes that body with the Gson helper, and parse turns the reply text into
 * the target type. Requests are created through newRequest and sent through send, which hands them
 * to the shared NetManager.
 */
package com.galvonex.meeting.common.request;

import android.text.TextUtils;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.kingdee.xuntong.lightapp.runtime.sa.utils.GsonHelper;

import java.nio.charset.StandardCharsets;

/**
 * A request whose reply data is read into an object of the given class (String: the data's text).
 * With a body object it is a POST of that object as JSON, without one a GET.
 */
public class ObjectJsonRequest<T> extends Request<T> {

    private final Class<? extends T> type;
    private final Object body;

    private ObjectJsonRequest(String url, Response.Listener<T> listener, Class<? extends T> type, Object body) {
        super(body == null ? GET : POST, url, listener);
        this.type = type;
        this.body = body;
    }

    public static <T> ObjectJsonRequest<T> newRequest(String url, Response.Listener<T> listener, Class<? extends T> type, Object body) {
        return new ObjectJsonRequest<>(url, listener, type, body);
    }

    /** Sends it; returns the request id for {@code NetManager.cancelRequest}. */
    public long send() {
        return NetManager.getInstance().sendRequest(this);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 to match the declared content type; a GET sends no body.
        return body == null ? null : GsonHelper.getNoNullInstance().toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T parse(String data) throws ParseException {
        // Compared by identity, so only exactly String.class returns the raw text, including empty
        // text.
        if (type == String.class) {
            return (T) data;
        }
        if (TextUtils.isEmpty(data)) {
            // Empty reply data parses to null, so onSuccess can receive null.
            return null;
        }
        try {
            return GsonHelper.getNoNullInstance().fromJson(data, type);
        } catch (RuntimeException e) {
            // Gson's runtime failures are rethrown as the checked ParseException that parse
            // declares.
            throw new ParseException(e);
        }
    }
}
