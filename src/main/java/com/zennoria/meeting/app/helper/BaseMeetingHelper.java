/*
 * Each helper owns a single-thread daemon executor wrapped as an RxJava scheduler. post queues a
 * value and a consumer onto it, so posted work runs one task at a time in posting order. The
 * getters forward to the MeetingContext on every call, so helpers reach one another through the
 * shared context rather than holding references. release must be the last call: it disposes
 * pending posts and shuts the executor down.
 */
package com.zennoria.meeting.app.helper;

import com.galvonex.meeting.common.helper.PersonSyncHelper;
import com.zennoria.meeting.app.request.MeetingCtoModel;
import com.zennoria.meeting.app.ui.MeetingContext;
import com.zennoria.meeting.app.ui.MeetingEvents;
import com.zennoria.meeting.app.ui.apply.ApplyHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the meeting helpers: reaches the meeting and its other helpers through the context, and
 * runs posted work in order on the helper's own worker thread.
 */
public class BaseMeetingHelper {

    private final MeetingContext context;
    private final ExecutorService executor;
    private final Scheduler scheduler;
    private final CompositeDisposable posted = new CompositeDisposable();

    public BaseMeetingHelper(MeetingContext context) {
        this(context, "meetingHelperThread");
    }

    public BaseMeetingHelper(MeetingContext context, final String threadName) {
        this.context = context;
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, threadName);
                // Daemon, so this thread never keeps the process alive on its own.
                thread.setDaemon(true);
                return thread;
            }
        });
        scheduler = Schedulers.from(executor);
    }

    /**
     * Runs the consumer with the value on the worker thread, after the work posted before it;
     * nothing once the helper is released.
     */
    public <T> void post(T value, Consumer<T> consumer) {
        if (posted.isDisposed()) return;
        // Observable.just rejects null in RxJava 2, so a null value throws here on the caller's
        // thread. An exception thrown by the consumer has no onError to catch it and goes to
        // RxJavaPlugins' global error handler.
        posted.add(Observable.just(value).observeOn(scheduler).subscribe(consumer));
    }

    /**
     * Lets subclasses run their own Rx work on the same thread, in order with posted work.
     */
    protected Scheduler getScheduler() {
        return scheduler;
    }

    public void release() {
        // Disposing first drops posts still queued; shutdown then lets a running task finish
        // without waiting for it.
        posted.dispose();
        executor.shutdown();
    }

    public String getRoomId() {
        return context.getRoomId();
    }

    public MeetingCtoModel getMeeting() {
        return context.getMeeting();
    }

    public MeetingEvents getEvents() {
        return context.getEvents();
    }

    public PersonSyncHelper getCommonHelper() {
        return context.getCommonHelper();
    }

    public MeetingMediaController getMediaController() {
        return context.getMediaController();
    }

    public MeetingUserManager getUserManager() {
        return context.getUserManager();
    }

    public MeetingShareManager getShareManager() {
        return context.getShareManager();
    }

    public MeetingActionHelper getMeetingHelper() {
        return context.getMeetingHelper();
    }

    public InvitedUserHelper getInvitedUserHelper() {
        return context.getInvitedUserHelper();
    }

    public UserListPresenter getUserListPresenter() {
        return context.getUserListPresenter();
    }

    public ApplyHelper getApplyHelper() {
        return context.getApplyHelper();
    }

    public VideoHelper getSettingsHelper() {
        return context.getSettingsHelper();
    }
}
