package com.gartania.qscam.data
import android.content.Context
// PLACEHOLDER
object Notifier {
    fun alert(ctx: Context, title: String, body: String, snapshotUrl: String? = null) {}
}
