package com.gartania.qscam.data

import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.i18n.Tr
import com.gartania.qscam.ui.screens.fetchThumbnail
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking

/** Posts each alert as its own notification on the alerts channel, with the snapshot as its picture. */
object Notifier {
    private const val CHANNEL = "qscam_alerts"
    private val nextId = AtomicInteger(1)

    fun alert(ctx: Context, title: String, body: String, snapshotUrl: String? = null) {
        val app = ctx.applicationContext
        // The snapshot is fetched off the main thread; if it doesn't load, the alert goes without it.
        if (snapshotUrl == null) post(app, title, body, null)
        else thread(isDaemon = true) { post(app, title, body, runBlocking { fetchThumbnail(snapshotUrl) }) }
    }

    private fun post(ctx: Context, title: String, body: String, picture: Bitmap?) {
        val nm = NotificationManagerCompat.from(ctx)
        val lang = Lang.of(ctx.getSharedPreferences("qscam", Context.MODE_PRIVATE).getString("lang", "en"))
        nm.createNotificationChannel(NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_HIGH)
            .setName(Tr(lang)["tab_alerts"]).build())
        val n = NotificationCompat.Builder(ctx, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentTitle(title).setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
            .apply { if (picture != null) setLargeIcon(picture).setStyle(NotificationCompat.BigPictureStyle().bigPicture(picture)) }
            .build()
        // Without the POST_NOTIFICATIONS grant (Android 13+) the alert is dropped.
        try { nm.notify(nextId.getAndIncrement(), n) } catch (_: SecurityException) {}
    }
}
