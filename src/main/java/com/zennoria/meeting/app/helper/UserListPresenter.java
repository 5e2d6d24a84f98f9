/*
 * Loads and publishes the meeting's participant lists and carries out host and participant room
 * actions through MeetingApi. Paged loads fetch users from the server, fill each model's
 * PersonDetail from cache or a batched load, build a MeetingPageData cursor for the next page, and
 * post an UpdateUser to an event LiveData on the main thread. Rx subscriptions and network request
 * ids are filed under a caller's tag, so cancelRequests(tag) can stop a group of loads and release
 * can dispose all tagged subscriptions. Most room actions send one request and change
 * MeetingManager, the user manager or the events from their callbacks once the server has
 * answered. The cached MeetingPrivacy, the two status flags and totalCount are the presenter's own
 * state, kept in step with those answers.
 */
package com.zennoria.meeting.app.helper;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.core.util.Pair;

import com.kingdee.eas.eclite.model.PersonDetail;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.meeting.common.person.callback.DetailLoadCallback;
import com.galvonex.meeting.common.provider.ContactPicker;
import com.galvonex.meeting.common.contact.picker.PickListener;
import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.meeting.common.request.ApiRequestParams;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.utils.ThreadHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingApi;
import com.zennoria.meeting.app.request.MeetingPrivacy;
import com.zennoria.meeting.app.request.MeetingStateRequest;
import com.zennoria.meeting.app.request.MeetingUserStatusListModel;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.request.RelateGroupCtoModel;
import com.zennoria.meeting.app.request.RoomStatusModel;
import com.zennoria.meeting.app.request.ShareGroupCtoModel;
import com.zennoria.meeting.app.request.TargetCtoModel;
import com.zennoria.meeting.app.ui.MeetingContext;
import com.zennoria.meeting.app.ui.info.UpdateUser;
import com.kdweibo.android.util.ResourceUtils;
import com.galvonex.logsdk.LogSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

public class UserListPresenter extends BaseMeetingHelper {
    private static final String TAG = "UserListPresenter";
    /**
     * Participant total returned by getTotalCount. It starts at 1. List loads overwrite it only
     * when the server reports a positive total, while loadRoomStatus writes whatever total it
     * receives.
     */
    private int totalCount = 1;

    /**
     * Subscriptions keyed by caller tag. Each tag holds a set, so several loads started under one
     * tag can be disposed together by cancelRequests.
     */
    private Map<String, Set<Disposable>> disposables = new HashMap<>();

    /**
     * Ids of callback-style requests keyed by tag; cancelRequests cancels them through NetManager
     * and then drops the tag.
     */
    private Map<String, Set<Long>> requestIds = new HashMap<>();

    /**
     * Together with secondaryFlag, this decides the comment mute state computed in
     * pushStatusValue; micAllowed takes precedence.
     */
    private boolean micAllowed = false;
    private boolean secondaryFlag = false;


    /**
     * Cached room settings. loadSettings replaces the object, getSettings creates a default one
     * when nothing has been loaded, and the toggles read and patch this copy.
     */
    MeetingPrivacy settings;

    public UserListPresenter(MeetingContext context) {
        super(context);
    }

    @SuppressLint("CheckResult")
    private void loadNormalUsers(final String tag) {
        loadPage(tag, null, null, 30, true);
    }

    private void loadOnlineUsers(final String tag) {
        // Fetches up to 500 online users in one request. Their details are filled from cache or a
        // batch load before the list goes to the user manager.
        addDisposable(tag, MeetingApi.getOnlineUsers(getRoomId(), 500).subscribe(new Consumer<MeetingUserStatusListModel>() {
            @Override
            public void accept(MeetingUserStatusListModel listModel) throws Exception {
                insertPersonDetail(listModel.getList());
                getUserManager().refreshAllOnline(listModel.getList(), false);
            }
        }));
    }

    /**
     * Records whether another page exists and, if so, returns the cursor for it, taken from the
     * last model of the list passed in. A list of 30 or more counts as full. With 30 users, the
     * last one's id and last join time become the next cursor and hasMore is true. With 29,
     * hasMore is false, no page data is set and null is returned. Callers pass the unfiltered
     * list, because a filtered list would shorten the count and move the cursor.
     */
    private MeetingPageData buildPage(UpdateUser user, List<MeetingUserStatusModel> list) {
        boolean hasMore = list.size() >= 30;
        if (hasMore) {
            user.setHasMore(true);
            MeetingUserStatusModel tail = list.get(list.size() - 1);
            MeetingPageData page = new MeetingPageData(tail.getId(), tail.getLastJoinTime());
            user.setPageData(page);
            return page;
        } else user.setHasMore(false);
        return null;
    }

    /**
     * Loads the page after the given cursor and publishes it to the given LiveData. Users whose
     * ids the page carries as ignored, such as the mike users and host recorded by
     * reloadOnlineData or reloadMergedData, are dropped from the published list. The cursor still
     * comes from the full page, so the next request continues where the server stopped.
     */
    private void loadPage(String tag, final MeetingPageData page, final ThreadMutableLiveData<UpdateUser> liveData) {
        // page must not be null. Its own page size is sent to the server, while buildPage still
        // judges fullness against 30.
        addDisposable(tag, MeetingApi.getUserPage(getRoomId(), page.lastId, page.lastJoinTime, page.getPageSize())
                .flatMap(new Function<MeetingUserStatusListModel, ObservableSource<UpdateUser>>() {
                    @Override
                    public ObservableSource<UpdateUser> apply(MeetingUserStatusListModel userStatusListModel) throws Exception {
                        int total = userStatusListModel.getTotal();
                        // Only a positive total replaces totalCount, so an answer without a total
                        // keeps the last known one.
                        if (total > 0) {
                            setTotalCount(total);
                        }
                        // The page's cursor and hasMore come from the page as fetched, before the filter.
                        List<MeetingUserStatusModel> fetched = new ArrayList<>(userStatusListModel.getList());
                        Iterator<MeetingUserStatusModel> iterator = userStatusListModel.getList().iterator();
                        if (page.hasIgnoredUsers()) {
                            while (iterator.hasNext()) {
                                MeetingUserStatusModel statusModel = iterator.next();
                                if (page.getIgnoredUserIds().contains(statusModel.getUserId())) {
                                    iterator.remove();
                                }
                            }
                        }
                        insertPersonDetail(userStatusListModel.getList());
                        // The update carries the filtered list together with the server's
                        // unfiltered total.
                        UpdateUser update = new UpdateUser(UpdateUser.Type.ADD, userStatusListModel.getList(), userStatusListModel.getTotal());
                        buildPage(update, fetched);
                        return Observable.just(update);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateUser>() {
                    @Override
                    public void accept(UpdateUser update) throws Exception {
                        LogSdk.d(TAG, "askOnlineData accept: " + update.getUserCount());
                        // Delivery was moved to the main thread by the observeOn above, so the
                        // value is set from there.
                        liveData.setValue(update);
                    }
                }));
    }

    /**
     * Files a subscription under tag. With a null tag the subscription still runs but is not
     * stored, so neither cancelRequests nor release can dispose it. Repeated loads under one tag
     * accumulate in the same set.
     */
    private void addDisposable(String tag, Disposable disposable) {
        if (tag == null) return;
        LogSdk.d(TAG, "putDisposable: " + tag);
        Set<Disposable> disposableSet = disposables.get(tag);
        if (disposableSet == null) {
            disposableSet = new HashSet<>();
            disposables.put(tag, disposableSet);
        }
        disposableSet.add(disposable);
    }

    /**
     * Used by loadNormalUsers. With recursive true, it refreshes the user manager with the first
     * page. If that page was full, it asks once more, starting from the last user's id and join
     * time, with size 500 and recursive false; that second call never chains further. Example: 30
     * users from the first call trigger one request for up to 500 more, while 12 users end the
     * load there.
     */
    private void loadPage(final String tag, String last, Long joinTime, final int pageSize, final boolean recursive) {
        addDisposable(tag, MeetingApi.getUserPage(getRoomId(), last, joinTime, pageSize)
                .subscribe(new Consumer<MeetingUserStatusListModel>() {
                    @Override
                    public void accept(MeetingUserStatusListModel userStatusListModel) throws Exception {
                        int total = userStatusListModel.getTotal();
                        if (total > 0) {
                            setTotalCount(total);
                        }
                        List<MeetingUserStatusModel> users = userStatusListModel.getList();
                        insertPersonDetail(users);
                        if (recursive) {
                            getUserManager().refreshAllOnline(users, true);
                            if (users.size() >= pageSize) {
                                MeetingUserStatusModel user = users.get(users.size() - 1);
                                loadPage(tag, user.getId(), user.getLastJoinTime(), 500, false);
                            }
                        } else {
                            getUserManager().refreshAllOnline(userStatusListModel.getList(), false);
                        }
                    }
                }));
    }

    /**
     * Attaches a PersonDetail to a model that has no user info yet and reports whether the model
     * is usable. With load true it asks getPersonDetail and returns true. With load false it only
     * looks in findPersonDetail, and returns false, leaving the model unchanged, when nothing is
     * found. Models that already contain user info are left untouched and return true.
     */
    private boolean fillPersonDetail(MeetingUserStatusModel model, boolean load) {
        if (!model.containUserInfo()) {
            LogSdk.d(TAG, "checkAndInsertPersonDetail: " + model.getUserId());
            //个人详情中获取不到用户信息的，去请求用户信息
            PersonDetail personDetail;
            if (load) {
                personDetail = getCommonHelper().getPersonDetail(model.getUserId());
            } else {
                personDetail = getCommonHelper().findPersonDetail(model.getUserId());
                if (personDetail == null) {
                    return false;
                }
            }
            model.setPersonDetail(personDetail);
        }
        return true;
    }

    @SuppressLint("CheckResult")
    private void loadAllUsers() {
        MeetingApi.getMikeUsers(getRoomId())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<MeetingUserStatusListModel>() {
                    @Override
                    public void accept(MeetingUserStatusListModel listModel) throws Exception {
                        MeetingManager.getInstance().refreshLinkedUser(listModel);
                        for (MeetingUserStatusModel userStatusModel : listModel.getList()) {
                            fillPersonDetail(userStatusModel, true);
                        }
                        // The user manager receives the models only after every one has been
                        // through fillPersonDetail.
                        getUserManager().refreshConMike(listModel.getList());
                    }
                });
    }

    /**
     * Rebuilds the mike list from MeetingManager's cached users without a network call and fills
     * details in the background. The cached list is copied first, so the loop iterates its own
     * list.
     */
    private void loadLocalUsers() {
        ThreadHelper.runInBackground(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                List<MeetingUserStatusModel> online = new ArrayList<MeetingUserStatusModel>(MeetingManager.getInstance().getMikeUserList());
                for (MeetingUserStatusModel item : online) {
                    fillPersonDetail(item, true);
                }
                getUserManager().refreshConMike(online);
            }
        });
    }

    /**
     * Lazily creates default settings, so the toggles can read a value before loadSettings has
     * answered. The default is replaced wholesale once loadSettings succeeds.
     */
    private MeetingPrivacy getSettings() {
        if (settings == null) {
            settings = new MeetingPrivacy(0, 1, 1);
        }
        return settings;
    }

    /**
     * Derives the comment mute state from the two flags. The host always gets 0. For anyone else,
     * micAllowed gives 1, otherwise secondaryFlag gives 2, otherwise the state is 0. Example: a
     * guest with micAllowed false and secondaryFlag true publishes 2; if micAllowed then turns
     * true, the same guest publishes 1.
     */
    private void pushStatusValue() {
        int state = 0;
        if (!getMeeting().isHost()) {
            if (micAllowed) {
                state = 1;
            } else if (secondaryFlag) {
                state = 2;
            }
        }
        getEvents().getCommentMuteState().setValue(state);
    }


    /**
     * Fills details in place on the given models; the list itself is neither reordered nor
     * shortened.
     */
    private void insertPersonDetail(final List<MeetingUserStatusModel> users) {
        long start = System.currentTimeMillis();
        LogSdk.d(TAG, "insertPersonDetail: start " + users.size() + " | thread = " + Thread.currentThread().getName());
        // Cache misses are collected and requested in one loadPersonDetails call rather than one
        // load per user; the models missing details are filled once the batch has loaded. An empty
        // list does nothing, not even logging.
        if (!users.isEmpty()) {
            List<String> noDetails = new ArrayList<>();
            //根据当前用户列表捞取个人详情
            for (MeetingUserStatusModel statusModel : users) {
                // A cache miss leaves the model unchanged and queues its id for the single batch
                // request.
                if (!fillPersonDetail(statusModel, false)) {
                    noDetails.add(statusModel.getUserId());
                }
            }
            if (!noDetails.isEmpty()) {
                getCommonHelper().loadPersonDetails(noDetails, new DetailLoadCallback() {
                    @Override
                    public void onLoaded(List<PersonDetail> details) {
                        // The loaded details are not read directly. Every model goes through a
                        // cache-only lookup again, so a user the batch could not supply stays
                        // without details.
                        for (MeetingUserStatusModel statusModel : users) {
                            fillPersonDetail(statusModel, false);
                        }
                    }
                });
            }

            LogSdk.d(TAG, "insertPersonDetail: end " + users.size() + " | noDetails size = " + noDetails.size() + " | thread = " + Thread.currentThread().getName() + " | time = " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Lets the user pick up to maxCount contacts, links them to the meeting and reports the
     * result. Picks are keyed by id, so a contact returned twice is sent only once.
     */
    private void showInvitePicker(Activity activity, int maxCount) {
        ContactPicker.getInstance().getPicker().pickByLimit(activity, maxCount, new PickListener() {
            @Override
            public void onSuccess(final List<PersonDetail> personDetails) {
                LogSdk.d(TAG, "onSuccess: " + personDetails.size());
                if (personDetails.isEmpty()) return;
                final Map<String, PersonDetail> selected = new HashMap<>();
                for (PersonDetail personDetail : personDetails) {
                    selected.put(personDetail.id, personDetail);
                }
                Set<String> ids = selected.keySet();
                MeetingApi.relatePersons(getRoomId(), ids, new ApiCallback<RelateGroupCtoModel>() {
                    @Override
                    protected void onSuccess(RelateGroupCtoModel relateGroup) {
                        super.onSuccess(relateGroup);
                        // A count of zero or less switches the dialog index. Otherwise, whether
                        // the server returned a list of ids decides between a plain success text
                        // showing the count and the member page.
                        if (relateGroup.getCount() <= 0) {
                            getEvents().getDialogIndex().setValue(9);
                        } else {
                            List<String> ids = relateGroup.getList();
                            if (ids == null || ids.isEmpty()) {
                                getEvents().getPendingText().setValue(
                                        ResourceUtils.getFormattedString(R.string.meeting_link_success, relateGroup.getCount()));
                            }else{
                                // The server's ids are mapped back to the picked details, and ids
                                // that were not among the picks are skipped, so the pair may carry
                                // fewer details than the count. Example: picks A and B, with the
                                // server returning [B, C] and count 2, give the member page count
                                // 2 and only B's detail.
                                List<PersonDetail> personDetails = new ArrayList<>();
                                for (String id : ids) {
                                    PersonDetail detail = selected.get(id);
                                    if (detail != null) personDetails.add(detail);
                                }
                                getEvents().getMemberPage().setValue(Pair.create(relateGroup.getCount(), personDetails));
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Follows the same filing rule as addDisposable: with a null tag, the request still runs but
     * cannot be cancelled by tag.
     */
    private void addRequestId(String tag, long requestId) {
        if (tag == null) return;
        LogSdk.d(TAG, "putRequestId: " + tag);
        Set<Long> requestIdSet = requestIds.get(tag);
        if (requestIdSet == null) {
            requestIdSet = new HashSet<>();
            requestIds.put(tag, requestIdSet);
        }
        requestIdSet.add(requestId);
    }

    /**
     * Builds the first guest-view page by zipping three requests: mike users, online users and the
     * first 30 offline users. zip waits for all three, so one failing source fails the whole
     * reload. The result lists the host first, then online users, then the remaining mike users,
     * and finally offline users not already present.
     */
    public void reloadOnlineData(String tag) {
        Observable<MeetingUserStatusListModel> online;
        if (getMeeting().isMyHostMode()) {
            online = MeetingApi.getOnlineUsers(getRoomId(), 500);
        } else {
            // Outside my-host mode, a newly constructed model fills the online slot, so zip still
            // receives three values.
            online = Observable.just(new MeetingUserStatusListModel());
        }
        addDisposable(tag, Observable.zip(MeetingApi.getMikeUsers(getRoomId()), online, MeetingApi.getOfflineUsers(getRoomId(), 30),
                new Function3<MeetingUserStatusListModel, MeetingUserStatusListModel,
                        MeetingUserStatusListModel, UpdateUser>() {
                    @Override
                    public UpdateUser apply(MeetingUserStatusListModel all, MeetingUserStatusListModel online, MeetingUserStatusListModel offline) throws Exception {
                        // The offline answer supplies the total, and only a positive one replaces
                        // totalCount.
                        int total = offline.getTotal();
                        if (total > 0) {
                            setTotalCount(total);
                        }
                        MeetingManager.getInstance().refreshLinkedUser(all);
                        Set<String> onlineIds = new HashSet<>();
                        insertPersonDetail(online.getList());
                        List<MeetingUserStatusModel> users = new ArrayList<>(online.getList());
                        boolean hostInOnline = false;
                        // Every mike user is added to the list. A mike user who is the host goes
                        // to index 0, and each mike user's id is recorded for later pages to skip.
                        for (MeetingUserStatusModel statusModel : all.getList()) {
                            fillPersonDetail(statusModel, true);
                            if (getMeeting().isHost(statusModel.getUserId())) {
                                users.add(0, statusModel);
                                hostInOnline = true;
                            } else {
                                users.add(statusModel);
                            }
                            onlineIds.add(statusModel.getUserId());
                        }
                        // When the host is not among the mike users, a host model is generated
                        // from its PersonDetail and put first, so the host heads the list in
                        // either case.
                        if (!hostInOnline) {
                            PersonDetail detail = getCommonHelper().getPersonDetail(MeetingManager.getInstance().getHostUserId());
                            MeetingUserStatusModel host = MeetingUserStatusModel.generate(MeetingManager.getInstance().getHostUserId(), detail);
                            users.add(0, host);
                            onlineIds.add(host.getUserId());
                        }
                        insertPersonDetail(offline.getList());
                        // contains relies on the model's equals, so an offline user equal to one
                        // already listed is not added twice.
                        for (MeetingUserStatusModel model : offline.getList()) {
                            if (!users.contains(model)) users.add(model);
                        }
                        UpdateUser updateUser = new UpdateUser(UpdateUser.Type.ADD, users, offline.getTotal());
                        // The cursor comes from the offline page alone. The ignored ids, meaning
                        // the mike users plus the host, let later pages fetched with this cursor
                        // drop users already shown here.
                        MeetingPageData page = buildPage(updateUser, offline.getList());
                        if (page != null) {
                            page.setIgnoredUserIds(onlineIds);
                        }
                        return updateUser;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateUser>() {
                    @Override
                    public void accept(UpdateUser update) throws Exception {
                        LogSdk.d(TAG, "askOnlineData accept: ");
                        getEvents().getGuestUpdate().setValue(update);
                    }
                }));
    }


    /**
     * Builds the first host-view page from the mike users and the first 30 offline users, leaving
     * the host out. The host id is seeded into the set before the loop, so the host's model and
     * any repeated mike user fail add and are skipped. Offline users whose id is already in the
     * set are skipped as well. Example: mike [H, A, A] and offline [A, B], with H as host, give
     * [A, B].
     */
    public void reloadMergedData(String tag) {
        addDisposable(tag, Observable.zip(MeetingApi.getMikeUsers(getRoomId()),
                MeetingApi.getOfflineUsers(getRoomId(), 30),
                new BiFunction<MeetingUserStatusListModel, MeetingUserStatusListModel, UpdateUser>() {
                    @Override
                    public UpdateUser apply(MeetingUserStatusListModel all, MeetingUserStatusListModel current) throws Exception {
                        int total = current.getTotal();
                        if (total > 0) {
                            setTotalCount(total);
                        }
                        MeetingManager.getInstance().refreshLinkedUser(all);
                        Set<String> onlineIds = new HashSet<>();
                        onlineIds.add(MeetingManager.getInstance().getHostUserId());
                        List<MeetingUserStatusModel> list = new ArrayList<>();
                        insertPersonDetail(all.getList());
                        for (MeetingUserStatusModel statusModel : all.getList()) {
                            if (onlineIds.add(statusModel.getUserId())) {
                                list.add(statusModel);
                            }
                        }
                        insertPersonDetail(current.getList());
                        for (MeetingUserStatusModel item : current.getList()) {
                            if (!onlineIds.contains(item.getUserId())) {
                                list.add(item);
                            }
                        }
                        UpdateUser update = new UpdateUser(UpdateUser.Type.ADD, list, current.getTotal());
                        // The ignored set also holds the host id, so pages loaded later with this
                        // cursor drop the host too.
                        MeetingPageData page = buildPage(update, current.getList());
                        if (page != null) {
                            page.setIgnoredUserIds(onlineIds);
                        }
                        return update;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateUser>() {
                    @Override
                    public void accept(UpdateUser update) throws Exception {
                        LogSdk.d(TAG, "askOnlineData accept: ");
                        // Host-view results go to the host update LiveData, the same one
                        // loadNormalPage feeds.
                        getEvents().getHostUpdate().setValue(update);
                    }
                }));
    }


    public void loadOfflineFirstPage(String tag) {
        // A fresh MeetingPageData serves as the starting cursor for the offline list.
        loadOfflineData(tag, new MeetingPageData());
    }


    public void loadTargetUsers(String hand) {
        // The public entry always replaces the hand-up list with the targets.
        loadTargetUsers(hand, true);
    }

    /** With replace the target users replace the raised hands; else they join them and hands raised since stay. */
    private void loadTargetUsers(String hand, final boolean replace) {
        MeetingApi.getTargetUsers(getRoomId(), hand, new ApiCallback<TargetCtoModel>() {
            @Override
            protected void onSuccess(TargetCtoModel targetCtoModel) {
                super.onSuccess(targetCtoModel);
                // The own user id is filtered out of the targets; the other users are kept.
                if (targetCtoModel.getUserIds().contains(MeetingManager.getInstance().getMyUserId())) {
                    //过滤自己
                    targetCtoModel.getUserIds().remove(MeetingManager.getInstance().getMyUserId());
                }
                List<MeetingUserStatusModel> list = new ArrayList<>();
                for (String id : targetCtoModel.getUserIds()) {
                    list.add(MeetingUserStatusModel.generate(id));
                }
                // the members' details are filled on the list helper's thread, then the hand-ups updated
                getUserManager().post(list, new Consumer<List<MeetingUserStatusModel>>() {
                    @Override
                    public void accept(List<MeetingUserStatusModel> list) {
                        insertPersonDetail(list);
                        if (replace) {
                            getUserManager().refreshHandUps(list);
                        } else {
                            // When joining rather than replacing, each target is added on its own,
                            // walking the list from its last element to its first.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                getUserManager().addHandUp(list.get(i));
                            }
                        }
                    }
                });
            }
        });
    }

    public void closeUserCamera(String userId) {
        MeetingApi.closeUserCamera(MeetingManager.getInstance().getRoomId(), userId, new ApiRequestParams());
    }

    public void closeUserMic(String userId) {
        MeetingApi.closeUserMic(MeetingManager.getInstance().getRoomId(), userId, new ApiRequestParams());
    }

    public void inviteToMike(String userId) {
        MeetingApi.inviteToMike(getRoomId(), userId, new ApiRequestParams());
    }

    public void takeOffMike(String userId) {
        MeetingApi.takeOffMike(getRoomId(), userId, new MeetingStateRequest());
    }

    /**
     * The new name is applied locally through setTitle only after the server accepts it, and the
     * permission-granted event is then raised.
     */
    public void renameMeeting(final String name) {
        MeetingApi.renameMeeting(getRoomId(), name, new ApiCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                setTitle(name);
                getEvents().getPermissionGranted().setValue(true);
            }
        });
    }

    /**
     * Updates the meeting model and publishes the name without contacting the server;
     * renameMeeting calls it after a successful rename.
     */
    public void setTitle(String name) {
        getMeeting().setTitle(name);
        getEvents().getMeetingName().setValue(name);
    }

    public void loadLiveMembers(String tag) {
        // The request id is stored under the tag so that cancelRequests(tag) can cancel it.
        addRequestId(tag, MeetingApi.getLockedMembers(getRoomId(), new ApiCallback<MeetingUserStatusListModel>() {
            @Override
            protected void onSuccess(MeetingUserStatusListModel listModel) {
                super.onSuccess(listModel);
                // the members' details are fetched on the helper's thread, then the list is published
                post(listModel.getList(), new Consumer<List<MeetingUserStatusModel>>() {
                    @Override
                    public void accept(List<MeetingUserStatusModel> list) {
                        insertPersonDetail(list);
                        getEvents().getBannedUsers().setValue(list);
                    }
                });
            }
        }));
    }

    /**
     * Stops every load filed under tag. It disposes the tag's subscriptions, cancels its request
     * ids through NetManager and removes both entries, so a later load under the same tag starts
     * with an empty set. A null or unknown tag does nothing.
     */
    public void cancelRequests(String tag) {
        if (tag == null) return;
        LogSdk.d(TAG, "cancelRequest: " + tag);
        Set<Disposable> disposableSet = disposables.get(tag);
        if (disposableSet != null) {
            for (Disposable disposable : disposableSet) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
            disposableSet.clear();
            disposables.remove(tag);
        }
        Set<Long> requestIdSet = requestIds.get(tag);
        if (requestIdSet != null) {
            for (Long requestId : requestIdSet) {
                NetManager.getInstance().cancelRequest(requestId);
            }
            requestIdSet.clear();
            requestIds.remove(tag);
        }
    }


    /**
     * Both flags are set before a single recompute, so the mute event sees the new pair together
     * rather than an in-between state.
     */
    public void setFlags(boolean micAllowed, boolean secondaryFlag) {
        this.micAllowed = micAllowed;
        this.secondaryFlag = secondaryFlag;
        pushStatusValue();
    }

    /**
     * Sends the leave-mike request with the caller's request object, which receives the server's
     * answer.
     */
    public void applyState(MeetingStateRequest request) {
        MeetingApi.leaveMike(getRoomId(), request);
    }

    public void loadOnlinePage(String tag, MeetingPageData page) {
        // Next page for the guest view, delivered to the same LiveData as reloadOnlineData.
        loadPage(tag, page, getEvents().getGuestUpdate());
    }


    /**
     * Only unlocking publishes the user id; a successful lock raises no event here.
     */
    public void setMeetingLock(final String userId, final boolean lock) {
        MeetingApi.setLock(getRoomId(), lock, userId, new ApiCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                if (!lock) getEvents().getUnbannedUser().setValue(userId);
            }
        });
    }

    public void loadNormalPage(String tag, MeetingPageData page) {
        // Next page for the host view, delivered where reloadMergedData delivers.
        loadPage(tag, page, getEvents().getHostUpdate());
    }


    /**
     * Opens the contact picker with every current user preselected and passes only newly chosen
     * people to the invited-user helper. The preselection list holds user ids, and the picked
     * details are compared to it by wbUserId. An empty remainder adds nothing.
     */
    public void pickContacts(final Activity activity) {
        final List<String> selectedIds = new ArrayList<>();
        for (MeetingUserStatusModel statusModel : getUserManager().getAll()) {
            selectedIds.add(statusModel.getUserId());
        }
        ContactPicker.getInstance().getPicker().pickWithSelected(activity, selectedIds, new PickListener() {
            @Override
            public void onSuccess(List<PersonDetail> personDetails) {
                Iterator<PersonDetail> iterator = personDetails.iterator();
                while (iterator.hasNext()) {
                    PersonDetail detail = iterator.next();
                    if (selectedIds.contains(detail.wbUserId)) iterator.remove();
                }
                if (!personDetails.isEmpty()) {
                    getInvitedUserHelper().addInvitedUsers(personDetails);
                }
            }
        });
    }


    /**
     * Asks how many more people may be linked. None shows a toast; otherwise the picker is capped
     * at the smaller of the count and 10. Example: a count of 25 allows 10 picks, while a count of
     * 4 allows 4. If the request fails, the picker still opens with a limit of 10.
     */
    public void checkRelatedMeetings(final Activity activity) {
        MeetingApi.getRelateCount(getRoomId(), new ApiCallback<RelateGroupCtoModel>() {
            @Override
            protected void onSuccess(RelateGroupCtoModel relateGroupCtoModel) {
                super.onSuccess(relateGroupCtoModel);
                if (relateGroupCtoModel.getCount() <= 0) {
                    getEvents().getPendingText().setValue(ResourceUtils.getString(R.string.meeting_toast_relate_over));
                } else {
                    showInvitePicker(activity, Math.min(relateGroupCtoModel.getCount(), 10));
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                super.onFail(e);
                showInvitePicker(activity, 10);
            }

            @Override
            public boolean onError(NetworkException e) {
                return true;
            }
        });
    }

    public int getTotalCount() {
        return totalCount;
    }

    @SuppressLint("CheckResult")
    public void refreshAll() {
        loadAllUsers();
        cancelRequests("Refresh");
        if (getMeeting().isMyHostMode()) {
            loadOnlineUsers("Refresh");
        }
        if (!getMeeting().isLiveMeeting()) {
            loadNormalUsers("Refresh");
        }
        // hands already raised
        loadTargetUsers(null, false);
    }

    /**
     * Unlike the list loads, the room status sets totalCount even when the reported total is zero
     * or less, before MeetingManager parses the meeting state.
     */
    public void loadRoomStatus() {
        MeetingApi.getRoomStatus(MeetingManager.getInstance().getRoomId(), new ApiCallback<RoomStatusModel>() {
            @Override
            protected void onSuccess(RoomStatusModel roomStatusModel) {
                super.onSuccess(roomStatusModel);
                setTotalCount(roomStatusModel.getMeetingState().getTotal());
                MeetingManager.getInstance().parseMeetingState(roomStatusModel.getMeetingState(), false);
            }
        });
    }


    /**
     * On success only a toast text is published; no user's state is changed here.
     */
    public void muteAllUsers() {
        MeetingApi.muteAll(MeetingManager.getInstance().getRoomId(), new ApiCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                getEvents().getPendingText().setValue(ResourceUtils.getString(R.string.meeting_toast_mute_all));
            }
        });
    }

    /**
     * The toast text is published only after the server accepts the phone tip.
     */
    public void sendPhoneTip() {
        MeetingApi.sendPhoneTip(getRoomId(), new ApiRequestParams() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                getEvents().getPendingText().setValue(ResourceUtils.getString(R.string.meeting_toast_phone_tip));
            }
        });
    }

    /**
     * As with sendPhoneTip, the message toast appears only after the server accepts the tip.
     */
    public void sendMessageTip() {
        MeetingApi.sendMessageTip(getRoomId(), new ApiRequestParams() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                getEvents().getPendingText().setValue(ResourceUtils.getString(R.string.meeting_toast_msg_tip));
            }
        });
    }

    /**
     * Publishes the share group exactly as received.
     */
    public void loadShareGroup() {
        MeetingApi.getShareGroup(getRoomId(), new ApiCallback<ShareGroupCtoModel>() {
            @Override
            protected void onSuccess(ShareGroupCtoModel shareGroupCtoModel) {
                super.onSuccess(shareGroupCtoModel);
                getEvents().getShareGroup().setValue(shareGroupCtoModel);
            }
        });
    }

    /**
     * The new value is the flip of the cached one and is written to the cache only on success, so
     * a failed request leaves both settings and UI unchanged. Example: a cached forward of 0 sends
     * 1; after success the cache holds 1, and the next call sends 0.
     */
    public void toggleForward() {
        final int forward = getSettings().getForward() == 0 ? 1 : 0;
        MeetingApi.setForward(getRoomId(), forward, new ApiCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                getSettings().setForward(forward);
                getEvents().getPrivacy().setValue(getSettings());
            }
        });
    }

    /**
     * Uses the same flip-then-store pattern as toggleForward, this time for displayConnect.
     */
    public void toggleDisplayConnect() {
        final int display = getSettings().getDisplayConnect() == 0 ? 1 : 0;
        MeetingApi.setDisplayConnect(getRoomId(), display, new ApiCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                getSettings().setDisplayConnect(display);
                getEvents().getPrivacy().setValue(getSettings());
            }
        });
    }

    /**
     * Sends the negated local flag. Only on success does setMicAllowed store it, publish it and
     * recompute the mute state.
     */
    public void toggleMicAllowed() {
        final boolean allowed = !micAllowed;
        MeetingApi.setMicAllowed(getRoomId(), allowed, new ApiCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                setMicAllowed(allowed);
            }
        });
    }

    /**
     * Replaces the cached settings object, so later toggles flip the server's values rather than
     * the defaults.
     */
    public void loadSettings() {
        MeetingApi.getSettings(getRoomId(), new ApiCallback<MeetingPrivacy>() {
            @Override
            protected void onSuccess(MeetingPrivacy privacy) {
                super.onSuccess(privacy);
                UserListPresenter.this.settings = privacy;
                getEvents().getPrivacy().setValue(privacy);
            }
        });
    }

    /**
     * Offline paging in fixed steps of 30, with no ignored-id filter. The cursor comes from the
     * list as received, and the update goes to the speaker LiveData.
     */
    public void loadOfflineData(String tag, MeetingPageData page) {
        addDisposable(tag, MeetingApi.getOfflineUserPage(getRoomId(), page.lastId, page.lastJoinTime, 30)
                .flatMap(new Function<MeetingUserStatusListModel, ObservableSource<UpdateUser>>() {
                    @Override
                    public ObservableSource<UpdateUser> apply(MeetingUserStatusListModel userStatusListModel) throws Exception {
                        insertPersonDetail(userStatusListModel.getList());
                        UpdateUser update = new UpdateUser(UpdateUser.Type.ADD, userStatusListModel.getList(), userStatusListModel.getTotal());
                        buildPage(update, userStatusListModel.getList());
                        return Observable.just(update);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateUser>() {
                    @Override
                    public void accept(UpdateUser update) throws Exception {
                        LogSdk.d(TAG, "askOfflineData accept: ");
                        getEvents().getSpeakerUpdate().setValue(update);
                    }
                }));
    }

    /**
     * After the server applies the kick, the meeting helper removes the user locally and a toast
     * names them by nickName.
     */
    public void kickUser(final String userId, final String nickName) {
        MeetingApi.kickUser(MeetingManager.getInstance().getRoomId(), userId, new MeetingStateRequest() {
            @Override
            public void onStateApplied() {
                super.onStateApplied();
                getMeetingHelper().kickUser(userId);
                getEvents().getPendingText().setValue(ResourceUtils.getFormattedString(R.string.meeting_toast_user_be_kicked,
                        nickName));
            }
        });
    }

    /**
     * Hands the host role to userId. Once the change is applied, a presenter in host mode first
     * resets devices and stops its own file share. The UI then switches to non-host: the title
     * shows nickName, the locked flag is set, pending applications are ignored, hand-ups return to
     * the guest list, and MeetingManager is told about the new host.
     */
    public void transferHost(final String userId, final String nickName) {
        MeetingApi.transferHost(MeetingManager.getInstance().getRoomId(), userId, new MeetingStateRequest() {
            @Override
            public void onStateApplied() {
                super.onStateApplied();
                if (getMeeting().isHostMode()) {
                    MeetingManager.getInstance().resetDevices();
                    getShareManager().releaseOwnFileShare();
                }
                getEvents().getSelfHost().setValue(false);
                getEvents().getPendingText().setValue(ResourceUtils.getFormattedString(R.string.meeting_toast_user_be_host,
                        nickName));
                getEvents().getMeetingTitle().setValue(nickName);
                getEvents().getLockedFlag().setValue(true);
                getApplyHelper().ignore();
                getUserManager().moveHandUpsToGuests();
                MeetingManager.getInstance().onHostChanged(userId, false, 0);
            }
        });
    }

    /**
     * The host quitting: the host role goes to the user, then this user leaves the meeting and
     * the meeting screen closes.
     */
    public void forceTransferHost(final String userId) {
        MeetingApi.transferHost(MeetingManager.getInstance().getRoomId(), userId, new MeetingStateRequest() {
            @Override
            public void onStateApplied() {
                super.onStateApplied();
                // setLeaving returns the manager, so destroy runs on it with the leaving flag
                // already set, and only then is the screen asked to finish.
                MeetingManager.getInstance().setLeaving(true).destroy();
                getEvents().getFinishScreen().setValue(true);
            }
        });
    }

    /**
     * Switches hand raising on (1) or off (0). Turning it off moves raised hands back to the
     * guests and ignores open applications before MeetingManager and the media controller learn
     * the new mode.
     */
    public void setHandsUp(final boolean handsUp) {
        MeetingApi.setHandsUp(getRoomId(), handsUp ? 1 : 0, new ApiRequestParams() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                if (!handsUp) {
                    getUserManager().moveHandUpsToGuests();
                    getApplyHelper().ignore();
                }
                MeetingManager.getInstance().onModeChanged(handsUp ? 1 : 0);
                getMediaController().setMeetingJoined(handsUp);
            }
        });
    }


    /**
     * The applicant entry is removed only after the server confirms the promotion.
     */
    public void promoteUser(final MeetingUserStatusModel statusModel) {
        MeetingApi.promoteUser(getRoomId(), statusModel.getUserId(), new ApiRequestParams() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                getApplyHelper().removeApplicant(statusModel);
            }
        });
    }

    /**
     * A confirmed demotion removes the user from the applicants and from the user manager, then
     * rejects their application through the meeting helper, in that order.
     */
    public void demoteUser(final MeetingUserStatusModel statusModel) {
        MeetingApi.demoteUser(getRoomId(), statusModel.getUserId(), new ApiRequestParams() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                getApplyHelper().removeApplicant(statusModel);
                getUserManager().removeUser(statusModel);
                getMeetingHelper().disagreeApply(statusModel);
            }
        });
    }

    /**
     * Shows the cached mike list at once and then reloads from the server. The network loads are
     * filed under TAG, so cancelRequests(TAG) can stop them, and online users are fetched only
     * when isMyHost is true.
     */
    public void reloadNormalData(boolean isMyHost) {
        LogSdk.d(TAG, "reloadNormalData: " + isMyHost);
        loadLocalUsers();
        if (isMyHost) {
            loadOnlineUsers(TAG);
        }
        loadNormalUsers(TAG);
    }

    /**
     * The cached privacy becomes 0 when opened and 3 otherwise, and the whole settings object is
     * then republished.
     */
    public void setPrivacy(final boolean opened) {
        MeetingApi.setPrivacy(getRoomId(), opened, new ApiCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                getSettings().setPrivacy(opened ? 0 : 3);
                getEvents().getPrivacy().setValue(getSettings());
            }
        });
    }


    /**
     * Publishes the flag itself and then the mute state it feeds.
     */
    public void setMicAllowed(boolean micAllowed) {
        this.micAllowed = micAllowed;
        getEvents().getMicAllowed().setValue(this.micAllowed);
        pushStatusValue();
    }

    public void setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
        pushStatusValue();
    }

    /**
     * Once the server sets the main screen, MeetingManager and the share manager are updated with
     * the user's uid and camera status.
     */
    public void grantCamera(final MeetingUserStatusModel statusModel) {
        MeetingApi.setMainScreen(getRoomId(), statusModel.getUserId(), new MeetingStateRequest() {
            @Override
            public void onStateApplied() {
                super.onStateApplied();
                MeetingManager.getInstance().updateMainScreenUid(statusModel.getUid());
                getShareManager().updateMainScreen(statusModel.getUserId(), statusModel.getUid(), statusModel.getCameraStatus());
            }
        });
    }

    /**
     * Disposes every tagged subscription and empties the map; request ids stay in requestIds and
     * are cancelled only by cancelRequests.
     */
    public void release() {
        for (Set<Disposable> disposableSet : disposables.values()) {
            for (Disposable disposable : disposableSet) {
                disposable.dispose();
            }
        }
        disposables.clear();
    }


    /**
     * Accepts any value, including zero; the list loads check for a positive total before calling
     * it.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }


    /**
     * The finishing flag is set on the manager before destroy, and the screen is finished only
     * after the server has ended the meeting.
     */
    public void endMeeting(String liveId) {
        MeetingApi.endMeeting(MeetingManager.getInstance().getRoomId(), liveId, new ApiRequestParams() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                MeetingManager.getInstance().setFinishing(true).destroy();
                getEvents().getFinishScreen().setValue(true);
            }
        });
    }

}
