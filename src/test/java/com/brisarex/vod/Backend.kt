package com.brisarex.vod

import stubserver.BackendServer
import java.io.File

/**
 * The backend stand-in (stubs/server), started once for the test run on a free port of this
 * machine; the app is pointed at it through its vod.baseUrl setting.
 */
object Backend {
    val server: BackendServer by lazy {
        BackendServer.start(0, File("stubs/server/data")).also {
            System.setProperty("vod.baseUrl", "http://127.0.0.1:${it.port()}/")
        }
    }

    /** The last verification code the server wrote to its log for this phone. */
    fun codeFor(phone: String): String =
        server.log().last { it.startsWith("code for $phone:") }.substringAfterLast(' ')
}
