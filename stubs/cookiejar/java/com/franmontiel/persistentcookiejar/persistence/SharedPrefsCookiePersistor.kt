// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar): keeps cookies in
// SharedPreferences, each stored as its Set-Cookie header text under its key.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import com.franmontiel.persistentcookiejar.key
import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    /** The stored cookies; entries that no longer parse are skipped. */
    fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (key, value) ->
        // The key starts with the scheme, domain and path the cookie was set for.
        val url = HttpUrl.Builder()
            .scheme(key.substringBefore("://"))
            .host(key.substringAfter("://").substringBefore("/").substringBefore("|"))
            .build()
        (value as? String)?.let { Cookie.parse(url, it) }
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.putString(cookie.key, cookie.toString())
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.remove(cookie.key)
        editor.apply()
    }
}
