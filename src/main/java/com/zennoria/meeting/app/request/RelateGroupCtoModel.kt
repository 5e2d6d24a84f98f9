/*
 * Holds a count and a nullable list of strings, both private and read only through getters.
 * Equality and hashing cover both fields.
 */
package com.zennoria.meeting.app.request

class RelateGroupCtoModel {

    private var count: Int = 0

    private var list: List<String>? = null

    fun getCount(): Int {
        return count
    }

    fun getList(): List<String>? {
        return list
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RelateGroupCtoModel) return false
        return count == other.count && list == other.list
    }

    override fun hashCode(): Int {
        // The count seeds the hash, and a null list adds 0.
        var result = count
        result = 31 * result + (list?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RelateGroupCtoModel(count=$count, list=$list)"
    }

}
