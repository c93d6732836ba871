package com.brisarex.vod.util

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

object ZipUtil {

    /**
     * Extracts every entry of the zip at zipPath under destDir, keeping the entry paths, so a
     * package holding one folder becomes that folder inside destDir. Existing files are
     * overwritten. Throws on an unreadable zip; callers catch it.
     */
    fun unzipFile(zipPath: String, destDir: String) {
        ZipInputStream(File(zipPath).inputStream().buffered()).use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                val file = File(destDir, entry.name)
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    file.parentFile?.mkdirs()
                    FileOutputStream(file).use { zis.copyTo(it) }
                }
                zis.closeEntry()
                entry = zis.nextEntry
            }
        }
    }
}
