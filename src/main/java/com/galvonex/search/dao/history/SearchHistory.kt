/*
 * Room row in recent_searches for one saved search. id is passed as null so Room generates it, and
 * searchInfo is stored as bytes through SerializableConverter.
 */
package com.galvonex.search.dao.history

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.io.Serializable

@Entity(tableName = "recent_searches")
@TypeConverters(SerializableConverter::class)
data class SearchHistory(
    @PrimaryKey(autoGenerate = true) val id: Int? = null,
    var personId: String?,
    var keyWord: String?,
    var updateTime: Long?,
    var searchType: Int?,
    var searchInfoId: String?,
    var searchInfo: Serializable?
) : Serializable
