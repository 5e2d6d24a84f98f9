/*
 * Keeps meeting participants in three ordered lists (on the mic, raised hands, guests) plus
 * invited users held in loading buckets keyed by invite time, which expire after 30 seconds. Most
 * public methods hand their work to post from the base helper. Each change ends in notifyChanged,
 * which sends fresh copies to up to three listeners. When a user is placed in one list they are
 * usually removed from the others, and the host is moved or inserted at index 0. release disposes
 * pending expiry timers before the base release runs.
 */
package com.zennoria.meeting.app.helper;

import com.galvonex.logsdk.LogSdk;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingContext;
import com.zennoria.meeting.app.ui.main.audio.data.AudioDataItem;
import com.zennoria.meeting.app.ui.main.audio.data.ConMikeAudioItem;
import com.zennoria.meeting.app.ui.main.audio.data.GuestAudioItem;
import com.zennoria.meeting.app.ui.main.audio.data.HandUpAudioItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MeetingUserManager extends BaseMeetingHelper {

    private static final String TAG = "MeetingUserManager";

    private ConMikeListener conMikeListener;

    private AllUsersListener allUsersListener;

    private DataListener dataListener;

    private InviteListener inviteListener;

    /**
     * Users on the mic. The host goes first when present, and isHostOnConMike relies on that by
     * checking only index 0.
     */
    private List<MeetingUserStatusModel> conMikeUsers = new ArrayList<>();

    private List<MeetingUserStatusModel> guestUsers = new ArrayList<>();

    /**
     * Raised hands, newest first, because addHandUp inserts at index 0.
     */
    private List<MeetingUserStatusModel> handUpUsers = new ArrayList<>();

    /**
     * Invited users grouped by invite time. LinkedHashMap keeps the buckets in creation order, so
     * getLoadingUsers lists earlier buckets first.
     */
    private Map<Long, List<MeetingUserStatusModel>> loadingUsersByTime = new LinkedHashMap<>();

    /**
     * Expiry timer per loading bucket, under the same key. removeFromLoading drops a timer when
     * its bucket empties, and a timer drops both entries when it fires.
     */
    private Map<Long, Disposable> loadingDisposables = new HashMap<>();

    public MeetingUserManager(MeetingContext meetingContext) {
        // getScheduler, which putLoading's timers use, comes from this base helper.
        super(meetingContext, "mainDataThread");
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setConMikeListener(ConMikeListener conMikeListener) {
        this.conMikeListener = conMikeListener;
    }

    public void setAllUsersListener(AllUsersListener allUsersListener) {
        this.allUsersListener = allUsersListener;
    }

    public void setInviteListener(InviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    /**
     * If the host is among mic users, they are moved to the front and only the mic side is
     * notified. Otherwise the host is looked for among guests and the guest side is notified, even
     * when no host was found there.
     */
    public void updateHost() {
        LogSdk.d(TAG, "updateHost: ");
        post("", new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (moveHostToFront(conMikeUsers)) {
                    LogSdk.d(TAG, "updateHost accept: conMike");
                    notifyChanged(true, false);
                } else {
                    moveHostToFront(guestUsers);
                    LogSdk.d(TAG, "updateHost accept: guest");
                    notifyChanged(false, true);
                }
            }
        });
    }

    /**
     * Appends every raised hand, newest first, to the end of the guest list and empties the
     * hand-up list.
     */
    public void moveHandUpsToGuests() {
        post("", new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                guestUsers.addAll(handUpUsers);
                handUpUsers.clear();
                notifyChanged(false, true);
            }
        });
    }

    /**
     * Routes by the model's own flag. A mic user goes through addConMike. Anyone else goes through
     * removeConMike, which either turns a former mic user into a guest or refreshes an existing
     * guest.
     */
    public void updateStatus(final MeetingUserStatusModel model) {
        LogSdk.d(TAG, "updateStatus: ");
        if (model.isConMike()) {
            addConMike(model);
        } else {
            removeConMike(model);
        }
    }

    /**
     * Users are first cleared from loading, then stamped with the invite time and grouped under
     * it. A later invite with the same time joins the existing bucket and does not start a new
     * timer. The invite listener is called after the guest side has been notified.
     */
    public void inviteUsers(List<MeetingUserStatusModel> targets, final long inviteTime) {
        post(targets, new Consumer<List<MeetingUserStatusModel>>() {
            @Override
            public void accept(List<MeetingUserStatusModel> users) throws Exception {
                removeFromLoading(users, null);
                for (MeetingUserStatusModel user : users) {
                    user.setLocalInvite(inviteTime);
                }

                putLoading(inviteTime, users);

                notifyChanged(false, true);

                if (inviteListener != null) {
                    inviteListener.onInvited(users);
                }
            }
        });
    }

    /**
     * Ignores users already on the mic or already with a hand raised. Otherwise the user goes to
     * the top of the hand-up list and leaves guests and loading. Unlike most methods here, it
     * changes the lists directly rather than through post.
     */
    public void addHandUp(MeetingUserStatusModel model) {
        LogSdk.d(TAG, "addHandUp: ");
        if (conMikeUsers.contains(model)) {
            return;
        }
        if (handUpUsers.contains(model)) {
            return;
        }

        handUpUsers.add(0, model);
        guestUsers.remove(model);
        // 本地手动设置其为举手状态。
        removeFromLoading(null, model);

        notifyChanged(false, true);
    }

    /**
     * Moves a raised hand to the top of the guest list. A user not in the hand-up list causes no
     * change and no notification. This also changes the lists directly, without post.
     */
    public void approveHandUp(MeetingUserStatusModel model) {
        // 若已上麦，不改变位置
        if (conMikeUsers.contains(model)) {
            return;
        }
        int i = handUpUsers.indexOf(model);
        if (i >= 0) {
            handUpUsers.remove(i);
            guestUsers.add(0, model);
            notifyChanged(false, true);
        }
    }

    public void addGuest(MeetingUserStatusModel model) {
        LogSdk.d(TAG, "addGuest: ");
        post(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                // 若已上麦，不改变位置
                if (conMikeUsers.contains(model)) {
                    return;
                }
                // 若已举手，不改变位置
                if (handUpUsers.contains(model)) {
                    return;
                }
                // addGuestUser returns false when the user was already a guest with equal guest
                // status, so an unchanged entry sends no notification.
                if (addGuestUser(model, false)) {
                    notifyChanged(false, true);
                }
            }
        });
    }

    /**
     * Builds a new combined list in the fixed order mic, hands, guests, loading. It reads the
     * lists directly rather than through post.
     */
    public List<MeetingUserStatusModel> getAll() {
        List<MeetingUserStatusModel> all = new ArrayList<>();
        all.addAll(conMikeUsers);
        all.addAll(handUpUsers);
        all.addAll(guestUsers);
        all.addAll(getLoadingUsers());
        return all;
    }

    /**
     * The incoming list is pruned in place of users on the mic or with raised hands. With
     * onlyGuest, the guest list is replaced by what remains. Otherwise only users who are not
     * already guests are appended. For example, with guests [A, B] and incoming [B, C], the result
     * is [A, B, C], or [B, C] with onlyGuest.
     */
    public void refreshAllOnline(List<MeetingUserStatusModel> models, final boolean onlyGuest) {
        LogSdk.d(TAG, "refreshAllOnline: ");
        post(models, new Consumer<List<MeetingUserStatusModel>>() {
            @Override
            public void accept(List<MeetingUserStatusModel> list) throws Exception {
                removeFromLoading(list, null);

                list.removeAll(conMikeUsers);
                list.removeAll(handUpUsers);
                if (onlyGuest) {
                    guestUsers.clear();
                } else {
                    list.removeAll(guestUsers);
                }
                guestUsers.addAll(list);

                // 若非主持人，主持人应该放在观众前面
                if (!getMeeting().isHostMode() && !isHostOnConMike()) {
                    moveHostToFront(guestUsers);
                }

                notifyChanged(false, true);
            }
        });
    }

    /**
     * Replaces the mic list with the given users, host first. Those users are then dropped from
     * guests, hands and loading, and the guest side is notified only if one of those removals
     * happened.
     */
    public void refreshConMike(List<MeetingUserStatusModel> models) {
        LogSdk.d(TAG, "refreshConMike: ");
        post(models, new Consumer<List<MeetingUserStatusModel>>() {
            @Override
            public void accept(List<MeetingUserStatusModel> models) throws Exception {
                moveHostToFront(models);
                conMikeUsers.clear();
                conMikeUsers.addAll(models);

                boolean del = guestUsers.removeAll(models);

                del = handUpUsers.removeAll(models) || del;

                del = removeFromLoading(models, null) || del;

                notifyChanged(true, del);
            }
        });
    }

    /**
     * Replaces the hand-up list with the given users after dropping any who are already on the
     * mic; the passed list is modified. The first notify flag is true when some passed user was
     * already on the mic.
     */
    public void refreshHandUps(List<MeetingUserStatusModel> models) {
        // 若已上麦，不改。
        boolean del = models.removeAll(conMikeUsers);

        guestUsers.removeAll(models);

        removeFromLoading(models, null);

        handUpUsers.clear();
        handUpUsers.addAll(models);

        notifyChanged(del, true);
    }

    /**
     * Takes the users out of every list, the mic list too; each flag reports whether its side changed.
     */
    public void removeUsers(List<MeetingUserStatusModel> models) {
        LogSdk.d(TAG, "removeAllGuest: ");
        post(models, new Consumer<List<MeetingUserStatusModel>>() {
            @Override
            public void accept(List<MeetingUserStatusModel> models) throws Exception {
                boolean conMikeDel = conMikeUsers.removeAll(models);

                boolean del = guestUsers.removeAll(models);

                del = handUpUsers.removeAll(models) || del;

                del = removeFromLoading(models, null) || del;

                notifyChanged(conMikeDel, del);
            }
        });
    }

    /**
     * The mic flag and the combined flag for hands, guests and loading are computed separately, so
     * each listener rebuilds only when its side changed.
     */
    public void removeUser(final MeetingUserStatusModel model) {
        LogSdk.d(TAG, "remove: ");
        post(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(final MeetingUserStatusModel model) throws Exception {
                boolean conMikeDel = conMikeUsers.remove(model);

                boolean del = handUpUsers.remove(model);

                del = guestUsers.remove(model) || del;

                del = removeFromLoading(null, model) || del;

                notifyChanged(conMikeDel, del);
            }
        });
    }

    /**
     * Stamps the single user with the current wall-clock time. Two calls within the same
     * millisecond therefore share one loading bucket.
     */
    public void inviteUser(MeetingUserStatusModel selectedUser) {
        List<MeetingUserStatusModel> list = new ArrayList<>();
        list.add(selectedUser);
        inviteUsers(list, System.currentTimeMillis());
    }

    /**
     * Overwrites the model's camera, mike and mic status with those of the equal entry on the mic,
     * or with 0 for all three when there is none. It returns the same object and reads
     * conMikeUsers outside post.
     */
    public MeetingUserStatusModel copyConMikeStatus(MeetingUserStatusModel newModel) {
        int cameraStatus = 0;
        int mikeStatus = 0;
        int conMikeStatus = 0;

        int i = conMikeUsers.indexOf(newModel);
        if (i >= 0) {
            MeetingUserStatusModel model = conMikeUsers.get(i);
            cameraStatus = model.getCameraStatus();
            mikeStatus = model.getMikeStatus();
            conMikeStatus = model.getConMikeStatus();
        }
        newModel.setCameraStatus(cameraStatus);
        newModel.setMikeStatus(mikeStatus);
        newModel.setConMikeStatus(conMikeStatus);
        return newModel;
    }

    /**
     * Disposing pending timers stops their subscribers from later removing buckets and calling
     * notifyChanged. The base release runs last.
     */
    @Override
    public void release() {
        for (Disposable disposable : loadingDisposables.values()) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        loadingDisposables.clear();
        super.release();
    }

    /**
     * Each listener gets new list objects, so later changes here do not alter what it received,
     * although the models inside are shared. The guest-side list orders hands, then guests, then
     * loading users. The data listener gets all three sections whenever either flag is set, with
     * loading users added as guest items after real guests.
     */
    private void notifyChanged(boolean conMikeChanged, boolean guestChanged) {
        LogSdk.d(TAG, "notifyChanged: " + Thread.currentThread().getName());
        if (conMikeChanged) {
            if (conMikeListener != null) {
                conMikeListener.onChanged(new ArrayList<>(conMikeUsers));
            }
        }

        if (guestChanged) {
            if (allUsersListener != null) {
                List<MeetingUserStatusModel> all = new ArrayList<>();

                all.addAll(handUpUsers);
                all.addAll(guestUsers);
                all.addAll(getLoadingUsers());
                allUsersListener.onUsersChanged(all);
            }
        }

        if (dataListener != null) {
            if (conMikeChanged || guestChanged) {
                List<AudioDataItem> conMikeList = new ArrayList<>();
                for (MeetingUserStatusModel item : conMikeUsers) {
                    conMikeList.add(new ConMikeAudioItem(item));
                }
                List<AudioDataItem> handUps = new ArrayList<>();
                for (MeetingUserStatusModel item : handUpUsers) {
                    handUps.add(new HandUpAudioItem(item));
                }

                List<AudioDataItem> guestList = new ArrayList<>();
                for (MeetingUserStatusModel item : guestUsers) {
                    guestList.add(new GuestAudioItem(item));
                }
                List<MeetingUserStatusModel> loadings = getLoadingUsers();
                for (MeetingUserStatusModel item : loadings) {
                    guestList.add(new GuestAudioItem(item));
                }

                dataListener.onDataChanged(new MeetingUserLists(conMikeList, handUps, guestList));
            }
        }
    }

    /**
     * An existing non-empty bucket for the same time just grows and keeps its timer. Otherwise the
     * given list object itself becomes the bucket, and a 30000 ms delay on the base scheduler
     * later drops the bucket and its timer and notifies the guest side. For example, users invited
     * at time T stay listed as loading until T + 30 s unless they are removed from loading sooner.
     */
    private void putLoading(long time, List<MeetingUserStatusModel> loadingUsers) {
        LogSdk.d(TAG, "putLoading: " + time);
        List<MeetingUserStatusModel> savedUsers = loadingUsersByTime.get(time);
        if (savedUsers != null && !savedUsers.isEmpty()) {
            LogSdk.d(TAG, "putLoading: is exist");
            savedUsers.addAll(loadingUsers);
        } else {
            loadingUsersByTime.put(time, loadingUsers);
            // 30 秒后移出加载中列表
            Disposable disposable = io.reactivex.Observable.just(time)
                    .observeOn(getScheduler())
                    .delay(30000L, TimeUnit.MILLISECONDS, getScheduler())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            LogSdk.d(TAG, "putLoading accept: " + aLong);
                            loadingDisposables.remove(aLong);
                            loadingUsersByTime.remove(aLong);
                            notifyChanged(false, true);
                        }
                    });
            loadingDisposables.put(time, disposable);
        }
    }

    /**
     * A new guest who is the host goes to index 0. Anyone else is normally appended. A user coming
     * off the mic goes to the front, or to index 1 when the host holds index 0; for example,
     * guests [H, A] plus B gives [H, B, A]. An existing entry is replaced only when its guest
     * status differs. The return says whether the list changed.
     */
    private boolean addGuestUser(MeetingUserStatusModel model, boolean fromSelectedConMike) {
        // 本地手动设置其为观看状态。
        removeFromLoading(null, model);
        int i = guestUsers.indexOf(model);
        if (i < 0) {
            if (isHostUser(model)) {
                guestUsers.add(0, model);
            } else {
                if (!fromSelectedConMike) {
                    guestUsers.add(model);
                } else if (guestUsers.size() > 0 && isHostUser(guestUsers.get(0))) {
                    // 从上麦嘉宾变为观看嘉宾后，若主持人在嘉宾，则应该排在主持人后面。
                    guestUsers.add(1, model);
                } else {
                    guestUsers.add(0, model);
                }
            }
            return true;
        } else {
            // 排除相同的情况
            if (guestUsers.get(i).equalGuestStatus(model)) {
                return false;
            }
            guestUsers.set(i, model);
            return true;
        }
    }

    /**
     * Scans buckets in order and stops at the first one that lost a user, returning true. A bucket
     * left empty is removed together with its disposed timer. The list argument is checked with
     * removeAll and the single user with remove; either may be null, and with both null the method
     * returns false.
     */
    private boolean removeFromLoading(List<MeetingUserStatusModel> models, MeetingUserStatusModel single) {
        Iterator<Map.Entry<Long, List<MeetingUserStatusModel>>> iterator = loadingUsersByTime.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, List<MeetingUserStatusModel>> entry = iterator.next();
            if ((models != null && entry.getValue().removeAll(models)) ||
                    (single != null && entry.getValue().remove(single))) {
                if (entry.getValue().isEmpty()) {
                    Disposable disposable = loadingDisposables.get(entry.getKey());
                    if (disposable != null) {
                        disposable.dispose();
                        loadingDisposables.remove(entry.getKey());
                    }
                    iterator.remove();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A new mic user is appended, or put first if they are the host. An existing entry is replaced
     * only when its mic status differs.
     */
    private void addConMike(final MeetingUserStatusModel model) {
        LogSdk.d(TAG, "addConMike: " + model.toString());
        post(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                boolean equal = false;

                int i = conMikeUsers.indexOf(model);
                if (i < 0) {
                    if (isHostUser(model)) {
                        conMikeUsers.add(0, model);
                    } else {
                        conMikeUsers.add(model);
                    }
                    LogSdk.d(TAG, "addConMike: index<0");
                } else {
                    MeetingUserStatusModel originUser = conMikeUsers.get(i);
                    LogSdk.d(TAG, "addConMike: oldModel " + originUser.toString());
                    if (!originUser.equalConMikeStatus(model)) {
                        conMikeUsers.set(i, model);
                        LogSdk.d(TAG, "addConMike: different device");
                    } else {
                        equal = true;
                        LogSdk.d(TAG, "addConMike: same device");
                    }
                }

                boolean del = guestUsers.remove(model);
                // The flag is inverted here so it becomes the mic-changed flag: true unless the
                // existing entry already had equal mic status. For example, the same user with an
                // unchanged device state gives false, so only the guest side may be notified.
                if (!equal) {
                    equal = true;
                } else {
                    equal = false;
                }

                del = handUpUsers.remove(model) || del;

                del = removeFromLoading(null, model) || del;

                notifyChanged(equal, del);
            }
        });
    }

    /**
     * Returns a new flat list of all buckets in creation order. It is empty when nothing is
     * loading.
     */
    private List<MeetingUserStatusModel> getLoadingUsers() {
        List<MeetingUserStatusModel> result = new ArrayList<>();
        if (!loadingUsersByTime.isEmpty()) {
            for (List<MeetingUserStatusModel> value : loadingUsersByTime.values()) {
                result.addAll(value);
            }
        }
        return result;
    }

    private boolean isHostOnConMike() {
        return conMikeUsers.size() > 0 && isHostUser(conMikeUsers.get(0));
    }

    /**
     * A user taken off the mic becomes a guest placed behind the host. A user who was not on the
     * mic only updates an existing guest entry and is never added as a new guest.
     */
    private void removeConMike(final MeetingUserStatusModel model) {
        LogSdk.d(TAG, "removeConMike: ");
        post(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                boolean conMikeDel = conMikeUsers.remove(model);
                boolean del = false;
                if (conMikeDel) {
                    del = addGuestUser(model, true);
                } else {
                    del = updateGuest(model);
                }
                notifyChanged(conMikeDel, del);
            }
        });
    }

    /**
     * Also clears the user from loading, but the return value only reflects whether an existing
     * guest entry was replaced.
     */
    private boolean updateGuest(MeetingUserStatusModel model) {
        // 本地手动设置其为观看状态。
        removeFromLoading(null, model);
        int i = guestUsers.indexOf(model);
        if (i >= 0) {
            // 排除相同的情况
            if (guestUsers.get(i).equalGuestStatus(model)) {
                return false;
            }
            guestUsers.set(i, model);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the first host found to index 0 and keeps everyone else's order. Returns true whenever
     * a host is present, even one already first, and false when there is none.
     */
    private boolean moveHostToFront(List<MeetingUserStatusModel> models) {
        for (int i = 0; i < models.size(); i++) {
            MeetingUserStatusModel item = models.get(i);
            if (isHostUser(item)) {
                if (i == 0) {
                    return true;
                }
                models.remove(i);
                models.add(0, item);
                return true;
            }
        }
        return false;
    }

    private boolean isHostUser(MeetingUserStatusModel model) {
        // Asks the meeting from the base helper whether the model's user id belongs to the host.
        return getMeeting().isHost(model.getUserId());
    }

    public interface ConMikeListener {
        void onChanged(List<MeetingUserStatusModel> models);
    }

    public interface AllUsersListener {
        void onUsersChanged(List<MeetingUserStatusModel> models);
    }

    public interface DataListener {
        void onDataChanged(MeetingUserLists lists);
    }

    public interface InviteListener {
        void onInvited(List<MeetingUserStatusModel> models);
    }

    /**
     * Holds the three sections built in notifyChanged. size counts all items, and loading users
     * are counted inside the guest section.
     */
    public static class MeetingUserLists {
        private List<AudioDataItem> conMikeUsers;
        private List<AudioDataItem> handUpUsers;
        private List<AudioDataItem>  guestUsers;

        public MeetingUserLists(List<AudioDataItem> conMikeUsers, List<AudioDataItem> handUpUsers, List<AudioDataItem> guestUsers) {
            this.conMikeUsers = conMikeUsers;
            this.handUpUsers = handUpUsers;
            this.guestUsers = guestUsers;
        }

        public List<AudioDataItem> getConMikeUsers() {
            return conMikeUsers;
        }

        public List<AudioDataItem> getHandUpUsers() {
            return handUpUsers;
        }

        public List<AudioDataItem> getGuestUsers() {
            return guestUsers;
        }

        public int size() {
            return conMikeUsers.size() + handUpUsers.size() + guestUsers.size();
        }
    }
}
