/*
 * Runs requests over HttpURLConnection and turns every outcome, good or bad, into a Response
 * instead of a thrown exception. sendRequest and rxRequest both move the work to the io scheduler
 * and call execute. execute opens the connection, writes the body, checks the status, unwraps the
 * envelope with readData and lets the request parse the data. The running and connections maps,
 * keyed by request id, are shared with cancelRequest, which may run on another thread: it marks
 * the request cancelled and closes its connection.
 */
package com.galvonex.networksdk.network;

import android.os.Handler;
import android.os.Looper;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends requests to the server over HTTP (HttpURLConnection) on a background thread.
 * <p>
 * Every reply is one JSON envelope: {@code {"success": true, "errorCode": 0, "error": null, "data": ...}}.
 * On success the request's {@code parse} reads {@code data} (as its JSON text, a string's own value, or ""
 * when absent); {@code "success": false} becomes a {@link ServerException} with {@code errorCode} and
 * {@code error}; an HTTP error status a {@link NetworkException} with that status; no answer
 * {@link NetworkException#NO_RESPONSE}; an unreadable reply a {@link ParseException}.
 */
public class NetManager {

    private static final NetManager INSTANCE = new NetManager();

    /**
     * Holds requests sent by sendRequest and not yet delivered. It is concurrent because the
     * caller's thread, the main thread and cancelRequest all change it.
     */
    private final Map<Long, Request<?>> running = new ConcurrentHashMap<>();
    /**
     * Holds the connections open inside execute, so cancelRequest can close one from another
     * thread; execute drops its entry in finally.
     */
    private final Map<Long, HttpURLConnection> connections = new ConcurrentHashMap<>();

    public static NetManager getInstance() {
        return INSTANCE;
    }

    /** Sends in the background and hands the outcome to the request's listener on the main thread; returns the request id. */
    public <T> long sendRequest(final Request<T> request) {
        final long id = request.getId();
        // Registered before scheduling, so a cancel issued right after sendRequest returns still
        // finds the request.
        running.put(id, request);
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = execute(request);
                // The cancel check runs here on the main thread, after execute has returned. A
                // request cancelled mid-flight, whose closed connection comes back as NO_RESPONSE,
                // is therefore not handed to its listener.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        running.remove(id);
                        Response.Listener<T> listener = request.getListener();
                        if (!request.isCanceled() && listener != null) {
                            listener.deliver(response);
                        }
                    }
                });
            }
        });
        return id;
    }

    /** The Rx form: emits the outcome (success or failure, never an error) on the main thread. */
    public <T> Observable<Response<T>> rxRequest(final Request<T> request) {
        // Skips running and the listener: the subscriber gets the Response itself. Because execute
        // returns failures as a Response, the stream emits one item.
        return Observable.fromCallable(() -> execute(request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The request's listener hears nothing more; a connection still open is closed. */
    public void cancelRequest(long requestId) {
        Request<?> request = running.remove(requestId);
        if (request != null) {
            request.cancel();
        }
        // Closing the connection ends the transfer that execute is waiting on. The cancel flag set
        // above keeps the resulting failure from the listener.
        HttpURLConnection connection = connections.remove(requestId);
        if (connection != null) {
            connection.disconnect();
        }
    }

    /** Sends on the calling thread and returns the outcome. */
    public <T> Response<T> execute(Request<T> request) {
        HttpURLConnection connection = null;
        try {
            byte[] body = request.getBody();
            connection = (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
            connections.put(request.getId(), connection);
            // A server not reached within 15 s, or silent for 30 s while reading, raises an
            // IOException, which is reported as NO_RESPONSE.
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(30_000);
            connection.setRequestMethod(request.getMethod() == Request.GET ? "GET" : "POST");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the request's own headers, so it replaces any Content-Type they gave.
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                // The body has to be written before getResponseCode, which sends the request and
                // waits for the reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // Example: a 404 with message Not Found becomes code 404 and text "HTTP 404 Not
            // Found". Only 2xx replies are read further.
            if (status < 200 || status >= 300) {
                String message = connection.getResponseMessage();
                throw new NetworkException(status, "HTTP " + status + (message == null ? "" : " " + message));
            }
            // A ParseException thrown by parse is itself a NetworkException, so the first catch
            // returns it with its own code and message.
            return Response.success(request.parseData(readData(read(connection.getInputStream()))));
        } catch (NetworkException e) {
            return Response.error(e);
        } catch (IOException e) {
            return Response.error(new NetworkException(NetworkException.NO_RESPONSE, e));
        } catch (Exception e) {
            // the body could not be built, or parse failed without saying so
            return Response.error(new ParseException(e));
        } finally {
            connections.remove(request.getId());
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Example: {"success":true,"data":{"a":1}} gives {"a":1}, "data":"abc" gives abc, and a
     * missing or null data gives "". A reply without "success" counts as a refusal, with 0 and ""
     * for a missing errorCode and error.
     */
    private static String readData(String text) throws NetworkException {
        JSONObject envelope;
        try {
            envelope = new JSONObject(text);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
        if (!envelope.optBoolean("success")) {
            throw new ServerException(envelope.optInt("errorCode"), envelope.isNull("error") ? "" : envelope.optString("error"));
        }
        Object data = envelope.opt("data");
        return data == null || data == JSONObject.NULL ? "" : data.toString();
    }

    /**
     * Reads to the end and decodes the bytes as UTF-8; the try closes the stream even when a read
     * fails.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
