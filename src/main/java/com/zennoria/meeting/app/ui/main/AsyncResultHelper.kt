/*
 * Runs a computation on a dedicated HandlerThread and hands each result to the callback on the
 * main thread. runOnWorker subscribes on the worker's looper, observes on the main looper, and
 * keeps each Disposable under a random id until its result arrives. release disposes whatever is
 * left and stops the thread, after which runOnWorker does nothing because the thread is no longer
 * alive.
 */
package com.zennoria.meeting.app.ui.main

import android.os.HandlerThread
import com.galvonex.logsdk.LogSdk
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.LinkedHashMap
import java.util.UUID

/**
 * @Desc 主要是在子线程计算out，然后回调到主线程。涉及列表的对比算法都可以使用这个
 */

open class AsyncResultHelper<T> {
    var callback: Consumer<T>? = null
        private set

    private val TAG = "DiffResultHelper"
    private val workerThread = HandlerThread(TAG).apply {
        start()
    }
    private val pendingTasks = LinkedHashMap<String, Disposable>()

    protected fun runOnWorker(observableOnSubscribe: ObservableOnSubscribe<T>) {
        if (workerThread.isAlive) {
            //每个任务用随机id标识，回调完成后从待处理表中移除
            val seq = UUID.randomUUID().toString()
            LogSdk.d(TAG, "$seq 开始把数据放到子线程计算。线程名=${Thread.currentThread().name}")
            val task = Observable.create(observableOnSubscribe)
                .subscribeOn(AndroidSchedulers.from(workerThread.looper))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    LogSdk.d(TAG, "$seq 回调。线程名=${Thread.currentThread().name}")
                    // The callback is read when the result arrives, so a setBridge call made while
                    // a task is running decides who receives it. A null callback drops the result,
                    // though the task is still removed.
                    callback?.accept(it)
                    pendingTasks.remove(seq)
                }
            pendingTasks[seq] = task
        }
    }


    /**
     * 设置在主线程接收计算结果的回调
     */
    fun setBridge(callback: Consumer<T>?) {
        this.callback = callback
    }

    fun release() {
        LogSdk.d(TAG, "release size=${pendingTasks.size}")
        pendingTasks.values.forEach { if (!it.isDisposed) it.dispose() }
        pendingTasks.clear()
        workerThread.quitSafely()
    }
}
