/*
 * Runs the whole download and save inside one task on a fresh single-thread executor, so the
 * caller returns at once. Network read, decode, file write and the media-scan broadcast run in
 * that order, and any exception along the way ends in the failure toast instead of the success
 * toast.
 */
package com.brisarex.vod.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import com.garvefen.base.ext.toast
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Downloads the image at [url] and saves it as a JPEG into DCIM/Camera, then asks the media scanner to index it.
 */
fun saveImage(context: Context, url: String) {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    executor.submit(object : Runnable {
        override fun run() {
            try {
                // use closes the network stream once decoding ends; if decoding yields null, the
                // later compress call throws and the catch shows the failure toast.
                val bitmap = URL(url).openStream().use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                }
                val sd = Environment.getExternalStorageDirectory().path
                val dir = File(sd)
                dir.mkdirs()
                // A random UUID name keeps repeated saves of the same URL from overwriting one
                // another.
                val fileName: String = UUID.randomUUID().toString() + ".jpg"
                // DCIM/Camera is created too when the storage has none.
                val picturePath = dir.path + "/DCIM/Camera/" + fileName
                val picturePathFile = File(picturePath)
                picturePathFile.parentFile?.mkdirs()
                // JPEG quality 80 on the 0–100 scale; use closes the file stream even if compress
                // throws.
                BufferedOutputStream(FileOutputStream(picturePathFile)).use { bufferedOutputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream)
                    bufferedOutputStream.flush()
                }
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                    data = Uri.fromFile(picturePathFile)
                }
                context.sendBroadcast(intent)
                "保存成功".toast()
            } catch (e: Exception) {
                "保存失败，请重试".toast()
            }
        }
    })
    // shutdown refuses new tasks but still runs the one already submitted, so the thread ends
    // after the save.
    executor.shutdown()
}
