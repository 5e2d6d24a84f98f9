/*
 * LiveData that buffers added items and gives observers of observeAll every item added since the
 * last delivery as one list, even when several setValue calls collapse into a single notification.
 * allItems keeps the full history no matter what has been delivered.
 */
package com.zennoria.meeting.app.ui.main.live.comment

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.galvonex.livedata.ThreadMutableLiveData

/**
 * Description：有序列表liveData
 */
class ListThreadMutableLiveData<T> : ThreadMutableLiveData<T>() {

    private val list: MutableList<T> = mutableListOf()

    private val allItems: MutableList<T> = mutableListOf()

    fun observeAll(owner: LifecycleOwner, observer: Observer<in List<T>>) {
        // Items still pending when observation starts are dropped from the buffer and remain only
        // in allItems.
        list.clear()
        super.observe(owner, object : Observer<T> {
            override fun onChanged(t: T?) {
                if (list.isNotEmpty()) {
                    // The buffer is copied before it is cleared, so the list handed to the
                    // observer is not emptied afterwards.
                    val out = mutableListOf<T>().apply {
                        addAll(list)
                    }
                    list.clear()
                    observer.onChanged(out)
                }
            }

        })
    }

    fun addItem(item: T) {
        list.add(item)
        allItems.add(item)
        // The value is used only to trigger a notification; observers of observeAll read the
        // buffered list rather than this value.
        super.setValue(item)
    }

    fun getAllItems(): MutableList<T> {
        return allItems
    }
}
