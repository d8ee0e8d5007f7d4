/*
 * Downloads an image from a URL and decodes it into a Bitmap, with a 5 s connect and 6 s read
 * timeout, returning null on failure.
 */
package com.gartania.qscam.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL

internal suspend fun fetchThumbnail(url: String): Bitmap? = try {
    (URL(url).openConnection() as HttpURLConnection).run {
        connectTimeout = 5000
        readTimeout = 6000
        // Reading responseCode sends the request; a 404, for example, skips the body and yields
        // null.
        val bmp = if (responseCode in 200..299) inputStream.use { BitmapFactory.decodeStream(it) } else null
        disconnect(); bmp
    }
} catch (e: Throwable) { null }
