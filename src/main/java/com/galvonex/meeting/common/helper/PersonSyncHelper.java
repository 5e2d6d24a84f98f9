/*
 * Caches person details by user id and fills the cache from one server endpoint that takes a list
 * of ids. Every lookup checks the cache first. A miss loads either asynchronously through a quiet
 * callback or, off the main thread, through a blocking call. Every reply is merged through put, so
 * a person loaded by any path stays visible to all later lookups until clear.
 */
package com.galvonex.meeting.common.helper;

import android.os.Looper;

import com.galvonex.meeting.common.model.PersonInfo;
import com.galvonex.meeting.common.person.callback.DetailLoadCallback;
import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.kdweibo.android.util.UrlUtils;
import com.kingdee.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The meeting's person details by user id, cached once loaded from the server.
 */
public class PersonSyncHelper {

    public interface Callback {
        void onPersonLoaded(PersonInfo personInfo);
    }

    /** The server's reply: the details of the users asked for. */
    private static class Persons {
        List<PersonDetail> list;
    }

    /**
     * Written from whichever thread finishes a load and read from any caller's thread; it refuses
     * null keys, which is why lookups check for a null id first.
     */
    private final Map<String, PersonDetail> cache = new ConcurrentHashMap<>();

    private static ObjectJsonRequest<Persons> request(List<String> userIds, Response.Listener<Persons> listener) {
        Map<String, Object> params = new HashMap<>();
        // The ids go to the server as a JSON array in a POST body, since a non-null body makes the
        // request a POST.
        params.put("userIds", userIds);
        return ObjectJsonRequest.newRequest(UrlUtils.getFullUrl("meeting/persons"), listener, Persons.class, params);
    }

    private void put(Persons persons) {
        if (persons == null || persons.list == null) return;
        for (PersonDetail detail : persons.list) {
            // Keyed by the detail's wbUserId, so a reply row without one is dropped, and a later
            // row with the same id wins.
            if (detail != null && detail.wbUserId != null) cache.put(detail.wbUserId, detail);
        }
    }

    /**
     * Hands the person to the callback: at once when cached, else once loaded.
     */
    public void fetchPerson(final String userId, final Callback callback) {
        PersonDetail cached = findPersonDetail(userId);
        if (cached != null) {
            callback.onPersonLoaded(new PersonInfo(cached));
            return;
        }
        // A null id gets neither a load nor a callback.
        if (userId == null) return;
        request(Collections.singletonList(userId), new ApiCallback<Persons>(true) {
            @Override
            protected void onSuccess(Persons result) {
                put(result);
                PersonDetail detail = cache.get(userId);
                // If the reply lacks this user, or the quiet load fails, the callback is never
                // called.
                if (detail != null) callback.onPersonLoaded(new PersonInfo(detail));
            }
        }).send();
    }

    /**
     * The cached detail, or null.
     */
    public PersonDetail findPersonDetail(String userId) {
        return userId == null ? null : cache.get(userId);
    }

    /**
     * The detail, loaded from the server when not cached. On the main thread it does not wait:
     * it starts the load and answers from the cache.
     */
    public PersonDetail getPersonDetail(String userId) {
        PersonDetail cached = findPersonDetail(userId);
        if (cached != null || userId == null) return cached;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The default callback does nothing. The caller gets null now and finds the detail on
            // a later call, once the reply has been cached.
            loadPersonDetails(Collections.singletonList(userId), new DetailLoadCallback());
            return null;
        }
        // Blocks this thread until the reply arrives; a failed reply leaves the cache as it was,
        // so null comes back.
        Response<Persons> response = NetManager.getInstance().execute(request(Collections.singletonList(userId), null));
        if (response.isSuccess()) put(response.getResult());
        return cache.get(userId);
    }

    /**
     * Loads the details of the users into the cache, then tells the callback: before returning
     * when called off the main thread, later when called on it.
     */
    public void loadPersonDetails(List<String> userIds, final DetailLoadCallback callback) {
        // Copied so that later changes to the caller's list cannot change what is sent or what is
        // reported.
        final List<String> ids = new ArrayList<>(userIds);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request(ids, new ApiCallback<Persons>(true) {
                @Override
                protected void onSuccess(Persons result) {
                    loaded(ids, result, callback);
                }
            }).send();
            return;
        }
        Response<Persons> response = NetManager.getInstance().execute(request(ids, null));
        // On failure the callback is never called.
        if (response.isSuccess()) loaded(ids, response.getResult(), callback);
    }

    private void loaded(List<String> ids, Persons result, DetailLoadCallback callback) {
        put(result);
        List<PersonDetail> loaded = new ArrayList<>();
        for (String id : ids) {
            // Keeps the order of the ids asked for and skips ids not found; a repeated id appears
            // twice, so ids a, b, a with only a known yield a, a.
            if (cache.containsKey(id)) loaded.add(cache.get(id));
        }
        callback.onLoaded(loaded);
    }

    public void clear() {
        cache.clear();
    }
}
