/*
 * Shares one lazily built Gson; fromJson parses a string into reified T.
 */
package com.brisarex.vod.data.response

import com.google.gson.Gson

val gson: Gson by lazy { Gson() }

/**
 * GSON 扩展方法
 */
inline fun <reified T> String.fromJson(): T = gson.fromJson(this, T::class.java)
