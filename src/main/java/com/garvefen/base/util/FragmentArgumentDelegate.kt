/*
 * Backs Fragment properties with the fragment's arguments Bundle, keyed by the property name:
 * writes pick a typed put call by the value's runtime type, and reads fetch the entry back with an
 * unchecked cast.
 */
package com.garvefen.base.util

import android.os.Binder
import android.os.Bundle
import android.os.Parcelable
import androidx.core.app.BundleCompat
import androidx.fragment.app.Fragment
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FragmentArgumentDelegate<T : Any> : ReadWriteProperty<Fragment, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // Reading before any write or arguments assignment throws, since there is no Bundle to
        // read from.
        val args = thisRef.arguments ?: throw IllegalStateException("Cannot read property ${property.name} if no arguments have been set")
        // The cast is unchecked, so a stored value of another type surfaces as a
        // ClassCastException where the caller uses it, not here.
        return args.get(property.name) as T
    }

    /**
     * Each write replaces any earlier entry under the same property name, whatever its type.
     */
    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        // Creates and attaches a Bundle on the first write so that later writes and reads share
        // it.
        val arguments = thisRef.arguments ?: Bundle().also { thisRef.arguments = it }
        val key = property.name
        // Branch order matters: String comes before CharSequence, and Bundle before Parcelable,
        // because the later type would also match. Unlisted types that are not Serializable throw.
        when (value) {
            is Boolean -> arguments.putBoolean(key, value)
            is String -> arguments.putString(key, value)
            is Int -> arguments.putInt(key, value)
            is Short -> arguments.putShort(key, value)
            is Long -> arguments.putLong(key, value)
            is Byte -> arguments.putByte(key, value)
            is ByteArray -> arguments.putByteArray(key, value)
            is Char -> arguments.putChar(key, value)
            is CharArray -> arguments.putCharArray(key, value)
            is CharSequence -> arguments.putCharSequence(key, value)
            is Float -> arguments.putFloat(key, value)
            is Bundle -> arguments.putBundle(key, value)
            is Binder -> BundleCompat.putBinder(arguments, key, value)
            is Parcelable -> arguments.putParcelable(key, value)
            is Serializable -> arguments.putSerializable(key, value)
            else -> throw IllegalStateException("Type ${value::class.java.canonicalName} of property ${property.name} is not supported")
        }
    }
}
