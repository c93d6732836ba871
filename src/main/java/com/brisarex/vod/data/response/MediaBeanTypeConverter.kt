/*
 * Room type converter that stores a list of strings as one JSON string and parses that JSON back
 * into a list.
 */
package com.brisarex.vod.data.response

import androidx.room.TypeConverter
import com.garvefen.base.ext.toJson

class MediaBeanTypeConverter {

    @TypeConverter
    fun objectListToString(objects: List<String>) = objects.toJson()

    @Suppress("UNCHECKED_CAST")
    @TypeConverter
    fun stringToObjectList(data: String) = gson.fromJson(data, List::class.java) as List<String>
}
