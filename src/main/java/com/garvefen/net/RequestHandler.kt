package com.garvefen.net

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Wraps every call: onBeforeRequest may replace the request (null keeps it), and onAfterRequest
 * returns the response the caller gets.
 */
interface RequestHandler {
    fun onBeforeRequest(request: Request, chain: Interceptor.Chain): Request?

    fun onAfterRequest(response: Response, chain: Interceptor.Chain): Response
}
