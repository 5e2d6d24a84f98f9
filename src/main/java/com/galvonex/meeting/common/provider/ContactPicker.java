/*
 * A singleton holding four stateless helpers, which the meeting module reaches through the
 * getters. Each picker helper starts a PickActivity. People and group picks answer through
 * listeners held by that activity, and the file pick answers through the caller's onActivityResult
 * with the request code given. After a group is picked, the share helper posts the card to the
 * server itself.
 */
package com.galvonex.meeting.common.provider;

import android.app.Activity;
import android.content.Context;

import com.galvonex.meeting.common.contact.picker.PickListener;
import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.web.ui.WebLauncher;
import com.kdweibo.android.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the meeting module asks of the rest of the app: open a page, pick a file, pick people, and
 * share a card into a group chat. The pickers are {@link PickActivity} screens.
 */
public class ContactPicker {

    /**
     * Extra names for the file result; FileProvider's two getters return these same values.
     */
    public static final String KEY_BIZ_ID = "bizId";
    public static final String KEY_FILE_ID = "fileId";

    private static final ContactPicker INSTANCE = new ContactPicker();

    private final Router router = new Router();
    private final FileProvider fileProvider = new FileProvider();
    private final Picker picker = new Picker();
    private final ShareHandler shareHandler = new ShareHandler();

    public static ContactPicker getInstance() {
        return INSTANCE;
    }

    public Router getRouter() {
        return router;
    }

    public FileProvider getFileProvider() {
        return fileProvider;
    }

    public Picker getPicker() {
        return picker;
    }

    public ShareHandler getShareHandler() {
        return shareHandler;
    }

    public static class Router {
        /** Opens the page of a light app in the app's web screen. */
        public void openUrl(Context context, String url, String appId, String title) {
            // The argument order differs from this method's: appId and title come before url.
            WebLauncher.openAppFull(context, appId, title, url);
        }
    }

    public static class FileProvider {
        /** Opens the file picker; the result intent carries the picked file under the two keys. */
        public void selectFile(Activity activity, String title, int requestCode) {
            // Uses a limit of 1 and no preselection. When the user finishes without choosing a
            // file, no result is set and the caller sees a cancelled result.
            activity.startActivityForResult(PickActivity.intent(activity, PickActivity.MODE_FILE, title, 1, null),
                    requestCode);
        }

        public String getBizIdKey() {
            return KEY_BIZ_ID;
        }

        public String getFileIdKey() {
            return KEY_FILE_ID;
        }
    }

    public static class Picker {
        /** Picks up to max people. */
        public void pickByLimit(Activity activity, int max, PickListener listener) {
            // Nothing is preselected. The picker undoes any check past max, so a max below 1 lets
            // nothing be picked.
            PickActivity.pickPeople(activity, max, null, listener);
        }

        /** Picks people; the given users show as already picked and are handed back with the rest. */
        public void pickWithSelected(Activity activity, List<String> selectedUserIds, PickListener listener) {
            // No limit in practice. The ids are copied into an ArrayList because the intent extra
            // needs one, so the list must not be null.
            PickActivity.pickPeople(activity, Integer.MAX_VALUE, new ArrayList<>(selectedUserIds), listener);
        }
    }

    public static class ShareHandler {
        /** Picks a group chat and posts the card into it. */
        public void shareToGroup(Activity activity, final String title, final String appName, final String subTitle,
                                 final String content, final String url, final String icon, final int type) {
            // Nothing is sent unless the user picks a group before pressing done.
            PickActivity.pickGroup(activity, title, new PickActivity.GroupListener() {
                @Override
                public void onGroupPicked(String groupId) {
                    Map<String, Object> card = new HashMap<>();
                    card.put("groupId", groupId);
                    card.put("title", title);
                    card.put("appName", appName);
                    card.put("subTitle", subTitle);
                    card.put("content", content);
                    card.put("url", url);
                    card.put("icon", icon);
                    card.put("type", type);
                    // A non-null body makes this a POST of the card as JSON; the callback is not
                    // quiet, so a failure message is shown as a toast.
                    ObjectJsonRequest.newRequest(UrlUtils.getFullUrl("meeting/share/card"), new ApiCallback<String>(),
                            String.class, card).send();
                }
            });
        }
    }
}
