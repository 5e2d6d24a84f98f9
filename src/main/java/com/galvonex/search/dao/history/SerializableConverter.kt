/*
 * Lets Room store any Serializable column as a byte array using standard Java object
 * serialization, one method for each direction. Both methods pass null straight through. Any
 * exception while reading or writing is printed and turned into null, so an unreadable or
 * unserializable value becomes a null column instead of an exception.
 */
package com.galvonex.search.dao.history

import androidx.room.TypeConverter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class SerializableConverter {
    @TypeConverter
    fun toSerializable(bytes: ByteArray?): Serializable? {
        if (bytes == null) {
            return null
        }
        var byteStream: ByteArrayInputStream? = null
        var objectInputStream: ObjectInputStream? = null
        try {
            byteStream = ByteArrayInputStream(bytes)
            objectInputStream = ObjectInputStream(byteStream)
            // A stored object whose class cannot be found, or which is not Serializable, ends up
            // in the catch and yields null.
            return objectInputStream.readObject() as Serializable

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            byteStream?.close()
            objectInputStream?.close()
        }
    }

    @TypeConverter
    fun fromSerializable(serializable: Serializable?): ByteArray? {
        if (serializable == null) {
            return null
        }
        var byteStream: ByteArrayOutputStream? = null
        var objectOutputStream: ObjectOutputStream? = null
        try {
            byteStream = ByteArrayOutputStream()
            objectOutputStream = ObjectOutputStream(byteStream)
            objectOutputStream.writeObject(serializable)
            // Flushing before toByteArray pushes the object stream's buffered bytes into the byte
            // stream.
            objectOutputStream.flush()
            return byteStream.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            byteStream?.close()
            objectOutputStream?.close()
        }
    }
}
