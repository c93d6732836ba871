/*
 * Provides file and media helpers. It can total the segment durations of a remote HLS playlist in
 * milliseconds and format a millisecond count as a clock string. It can also collect recently
 * modified files from the device's MediaStore. getDuration and getTime are meant to be used
 * together, and getRecents hands its results to a callback.
 */
package com.brisarex.vod.util

import android.provider.MediaStore
import com.blankj.utilcode.util.Utils
import com.simplemobiletools.commons.extensions.doesFilePathExist
import com.simplemobiletools.commons.extensions.getFilenameFromPath
import com.simplemobiletools.commons.extensions.getLongValue
import com.simplemobiletools.commons.extensions.getStringValue
import com.simplemobiletools.commons.extensions.queryCursor
import com.brisarex.vod.data.response.ListItem
import com.brisarex.vod.ext.config
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.text.SimpleDateFormat
import java.util.TimeZone

object FileUtil {

    /**
     * The result is the sum of every #EXTINF segment length. Any network or parse failure returns
     * 0.
     */
    fun getDuration(url: String): Long {
        try {
            val urlConn = URL(url).openConnection()
            val inputStream: InputStream = urlConn.getInputStream()
            val inputStreamReader = InputStreamReader(inputStream)
            val reader = BufferedReader(inputStreamReader)
            var line: String?
            var time: Long = 0
            // Closing the reader closes the connection's stream too, after a total or a failure.
            reader.use {
                while (reader.readLine().also { line = it } != null) {
                    if (line!!.contains("#EXTINF:")) {
                        val seconds: String = line!!.substring(8, line!!.length - 1)
                        time += (seconds.toDouble() * 1000).toLong()
                    }
                }
            }
            return time
        } catch (exception: Exception) {
            exception.printStackTrace()
            return 0
        }
    }

    /**
     * Using GMT keeps the local zone from shifting a duration. For example, 3723000 ms becomes
     * "01:02:03". Hours wrap after 24.
     */
    fun getTime(millis: Long): String {
        val sdf = SimpleDateFormat("HH:mm:ss")
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"))
        return sdf.format(millis)
    }

    fun getRecents(callback: (ArrayList<ListItem>) -> Unit) {
        // If there is no app or config, this returns without calling the callback.
        val config = Utils.getApp()?.config ?: return
        val shouldShowHidden = config.shouldShowHidden
        val items = ArrayList<ListItem>()
        val uri = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE)
        // The query takes the 150 newest entries by modification time.
        val sortOrder = "${MediaStore.Images.Media.DATE_MODIFIED} DESC LIMIT 150"
        Utils.getApp()?.queryCursor(uri, projection, selection = null, selectionArgs = null, sortOrder = sortOrder, showErrors = true) { cursor ->
            val path = cursor.getStringValue(MediaStore.Images.Media.DATA)
            var name = cursor.getStringValue(MediaStore.Images.Media.DISPLAY_NAME) ?: path.getFilenameFromPath()
            val size = cursor.getLongValue(MediaStore.Images.Media.SIZE)
            // MediaStore stores this time in seconds, so it is converted to milliseconds.
            val modified = cursor.getLongValue(MediaStore.Images.Media.DATE_MODIFIED) * 1000
            val file = ListItem(path, name, false, 0, size, modified, false)

            // Files whose names start with a dot are skipped unless hidden files are enabled.
            // Entries whose path no longer exists are also dropped.
            if (shouldShowHidden || !name.startsWith(".")) {
                if (Utils.getApp()?.doesFilePathExist(path) == true) {
                    items.add(file)
                }
            }
        }

        // The callback runs on the calling thread, once the cursor loop has finished.
        callback(items)
    }

}
