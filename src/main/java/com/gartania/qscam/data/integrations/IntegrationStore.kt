/*
 * Keeps integration sources as one JSON array string under a single key in an encrypted
 * preferences file. `list` decodes that array and `save` encodes it. `upsert` and `remove` each
 * read the whole list, change it and write it all back. The preferences instance is opened once
 * and then reused.
 */
package com.gartania.qscam.data.integrations

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import org.json.JSONArray
import org.json.JSONObject

/** Saved integration sources (tokens/passwords) — encrypted at rest. */
object IntegrationStore {
    private const val FILE = "qscam_integrations"
    private const val KEY = "sources"
    private var prefs: SharedPreferences? = null

    private fun prefs(ctx: Context): SharedPreferences {
        // Later calls return the cached instance; only the first builds the master key and opens
        // the file through the application context.
        prefs?.let { return it }
        val master = MasterKey.Builder(ctx.applicationContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        val p = EncryptedSharedPreferences.create(
            ctx.applicationContext, FILE, master,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        prefs = p
        return p
    }

    fun list(ctx: Context): List<IntegrationSource> = try {
        val raw = prefs(ctx).getString(KEY, "").orEmpty()
        // A missing key reads as an empty string, which gives an empty list.
        if (raw.isBlank()) emptyList() else JSONArray(raw).let { arr ->
            // An entry that doesn't parse is skipped, so the others still list and a save keeps them.
            (0 until arr.length()).mapNotNull { i -> runCatching {
                val o = arr.getJSONObject(i)
                IntegrationSource(
                    id = o.getString("id"),
                    type = SourceType.valueOf(o.getString("type")),
                    label = o.optString("label"),
                    host = o.optString("host"),
                    port = o.optInt("port"),
                    token = o.optString("token"),
                    user = o.optString("user"),
                    pass = o.optString("pass"),
                    enabled = o.optBoolean("enabled", true)
                )
            }.getOrNull() }
        }
    } catch (e: Exception) {
        // If opening, decrypting or parsing the array fails, the result is empty, so a later
        // upsert would write only the new source.
        emptyList()
    }

    private fun save(ctx: Context, items: List<IntegrationSource>) {
        val arr = JSONArray()
        items.forEach { s ->
            arr.put(JSONObject().apply {
                put("id", s.id); put("type", s.type.name); put("label", s.label)
                put("host", s.host); put("port", s.port); put("token", s.token)
                put("user", s.user); put("pass", s.pass); put("enabled", s.enabled)
            })
        }
        // `apply` writes to disk asynchronously, and the in-memory value is updated before it
        // returns.
        prefs(ctx).edit().putString(KEY, arr.toString()).apply()
    }

    fun upsert(ctx: Context, s: IntegrationSource) {
        val items = list(ctx).toMutableList()
        // Matching is by id alone: a found index (0 or more) replaces that entry in place, while
        // -1 appends the source at the end.
        val i = items.indexOfFirst { it.id == s.id }
        if (i >= 0) items[i] = s else items.add(s)
        save(ctx, items)
    }

    fun remove(ctx: Context, id: String) {
        // An unknown id leaves the list as it was, but it is still written back.
        save(ctx, list(ctx).filter { it.id != id })
    }
}
