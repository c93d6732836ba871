/*
 * A test ContentProvider that stands in for MediaStore: every query returns one row per file in
 * the shared list, whatever uri, projection, selection or sort it is given. The list is filled
 * only by register, which also installs the provider under MediaStore's authority. backendZip and
 * zipOf create zips in the public Downloads directory, but they are not added to the list, so pass
 * them to register.
 */
package com.brisarex.vod.video

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.brisarex.vod.Backend
import org.robolectric.Robolectric
import java.io.File
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Plays MediaStore's part under Robolectric: the device's recent files are [files]. */
class RecentFiles : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf("_data", "_display_name", "date_modified", "_size")).apply {
            // lastModified is in milliseconds and is floored to seconds here, so 1500 ms becomes
            // 1.
            files.forEach { addRow(arrayOf(it.path, it.name, it.lastModified() / 1000, it.length())) }
        }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        val files = mutableListOf<File>()

        /** Registers the provider for MediaStore's authority with these recent files. */
        fun register(vararg recent: File) {
            // Clearing first keeps files from an earlier register out of later queries.
            files.clear()
            files.addAll(recent)
            Robolectric.setupContentProvider(RecentFiles::class.java, MediaStore.AUTHORITY)
        }

        /**
         * mkdirs creates the directory if it does not exist yet, so the writes below have
         * somewhere to go.
         */
        private fun downloads() =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }

        /** The backend stand-in's zip of film [id], saved among the device's downloads. */
        fun backendZip(id: String): File = File(downloads(), "$id.zip").apply {
            // Backend.server must already be listening, because the whole response is read into
            // memory before it is written.
            writeBytes(URL("http://127.0.0.1:${Backend.server.port()}/files/$id.zip").readBytes())
        }

        /** A zip of our own holding [entries] (path to content). */
        fun zipOf(name: String, entries: Map<String, ByteArray>): File = File(downloads(), name).apply {
            ZipOutputStream(outputStream()).use { zip ->
                entries.forEach { (path, data) -> zip.putNextEntry(ZipEntry(path)); zip.write(data); zip.closeEntry() }
            }
        }
    }
}
