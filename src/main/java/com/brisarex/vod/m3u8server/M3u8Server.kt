package com.brisarex.vod.m3u8server

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Serves local files over HTTP on 127.0.0.1:8081, the request path being the file's absolute
 * path: http://127.0.0.1:8081/storage/.../video.m3u8 returns that playlist, and its segments and
 * key resolve the same way relative to it. A missing file gives 404.
 */
object M3u8Server : NanoHTTPD("127.0.0.1", 8081) {

    /**
     * Starts the server unless it is already running, so each MainActivity creation may call it.
     * The server thread is a daemon and runs for the life of the process.
     */
    fun execute() {
        if (isAlive) return
        try {
            start(SOCKET_READ_TIMEOUT, true)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun serve(session: IHTTPSession): Response {
        // The session's uri is already percent-decoded.
        val file = File(session.uri)
        if (!file.isFile) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found")
        }
        val mimeType = when (file.extension.lowercase()) {
            "m3u8" -> "application/vnd.apple.mpegurl"
            "ts" -> "video/mp2t"
            "key" -> "application/octet-stream"
            else -> getMimeTypeForFile(file.name)
        }
        return newFixedLengthResponse(Response.Status.OK, mimeType, FileInputStream(file), file.length())
    }
}
