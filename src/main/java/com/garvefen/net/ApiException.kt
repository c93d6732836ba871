package com.garvefen.net

import java.io.IOException

/**
 * An IOException, so when thrown from an interceptor OkHttp hands it to the caller as the call's
 * failure.
 */
class ApiException(message: String) : IOException(message)
