/*
 * Holds three nullable integer settings (privacy, forward, displayConnect) that setters can change
 * after construction. Equality, hashing and text form all cover the same three fields.
 */
package com.zennoria.meeting.app.request

class MeetingPrivacy(private var privacy: Int?, private var forward: Int?, private var displayConnect: Int?) {

    /**
     * True only when privacy is exactly 0. A null or any other value reads as not public.
     */
    val isPublic: Boolean get() = privacy == 0

    fun getForward(): Int? {
        return forward
    }

    fun getDisplayConnect(): Int? {
        return displayConnect
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeetingPrivacy) return false
        return privacy == other.privacy && forward == other.forward && displayConnect == other.displayConnect
    }

    override fun hashCode(): Int {
        // Each null field adds 0. The 31 multiplier mixes the fields in order, matching what
        // equals compares.
        var result = privacy?.hashCode() ?: 0
        result = 31 * result + (forward?.hashCode() ?: 0)
        result = 31 * result + (displayConnect?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MeetingPrivacy(privacy=$privacy, forward=$forward, displayConnect=$displayConnect)"
    }

    fun setDisplayConnect(displayConnect: Int?) {
        this.displayConnect = displayConnect
    }

    fun setForward(forward: Int?) {
        this.forward = forward
    }

    fun setPrivacy(privacy: Int?) {
        this.privacy = privacy
    }

}
