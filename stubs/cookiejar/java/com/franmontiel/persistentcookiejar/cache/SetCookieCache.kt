// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar): the in-memory cookie set,
// where a newer cookie replaces the one with the same name, domain and path.
package com.franmontiel.persistentcookiejar.cache

import com.franmontiel.persistentcookiejar.key
import okhttp3.Cookie

class SetCookieCache : Iterable<Cookie> {
    private val cookies = LinkedHashMap<String, Cookie>()

    fun addAll(newCookies: Collection<Cookie>) {
        for (cookie in newCookies) cookies[cookie.key] = cookie
    }

    fun removeAll(oldCookies: Collection<Cookie>) {
        for (cookie in oldCookies) cookies.remove(cookie.key)
    }

    override fun iterator(): Iterator<Cookie> = cookies.values.toList().iterator()
}
