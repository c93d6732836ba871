/*
 * Pairs a value with a load state: Success carries data, Loading may carry earlier data, and Error
 * carries only a message.
 */
package com.brisarex.vod.data

sealed class Resource<T>(val data: T? = null, val message: String? = null) {
    class Success<T>(data: T) : Resource<T>(data)
    class Loading<T>(data: T? = null) : Resource<T>(data)
    class Error<T>(message: String? = null) : Resource<T>(message = message)

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Loading -> "Loading"
            is Error -> "Error[exception=$message]"
        }
    }
}
