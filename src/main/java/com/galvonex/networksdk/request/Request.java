/*
 * Describes one call that NetManager sends. NetManager asks it for its url, headers, body and
 * content type, then passes the reply's data to parseData. Subclasses override getParams,
 * getHeaders or getBody and implement parse. encodeParams serves both the query string of a GET
 * and the form body of a POST.
 */
package com.galvonex.networksdk.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A server call: method ({@link #GET} or {@link #POST}), url, params, headers and body, and how its
 * reply's data is read ({@link #parse}). Sent by {@code NetManager}, which hands the result to the listener.
 * GET puts the params in the query string, POST sends them form-encoded as the body.
 */
public abstract class Request<T> {

    public static final int GET = 0;
    public static final int POST = 1;

    /**
     * Shared by all requests, so each request in the process gets a distinct id, starting at 1.
     * NetManager keys running and connections by it.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long id = NEXT_ID.getAndIncrement();
    private final int method;
    private final String url;
    private final Response.Listener<T> listener;
    /**
     * Volatile because cancel runs on whatever thread calls cancelRequest, while the flag is read
     * on the main thread before delivery.
     */
    private volatile boolean canceled;

    public Request(int method, String url, Response.Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public long getId() {
        return id;
    }

    public int getMethod() {
        return method;
    }

    public Response.Listener<T> getListener() {
        return listener;
    }

    /** A new map on each call: subclasses add their own headers to it. */
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    /** The url to open: GET adds the params as the query string. */
    public String getRequestUrl() {
        String query = method == GET ? encodeParams() : "";
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The body to send, null for none. */
    public byte[] getBody() throws Exception {
        // A POST with no params sends an empty body, not none.
        return method == GET ? null : encodeParams().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads the reply's data ("" when it has none) into the result. */
    protected abstract T parse(String data) throws ParseException;

    /**
     * A public, final entry to the protected parse, so NetManager in another package can call it.
     */
    public final T parseData(String data) throws ParseException {
        return parse(data);
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    private String encodeParams() {
        Map<String, String> params = getParams();
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // an unset param is left out
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this line is not reached.
            throw new IllegalStateException(e);
        }
    }
}
