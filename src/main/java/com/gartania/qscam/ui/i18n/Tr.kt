package com.gartania.qscam.ui.i18n

import com.gartania.qscam.data.Criticality
import com.gartania.qscam.data.EventCategory

/** A tiny translator: holds the active language, falls back to English. */
class Tr(val lang: Lang) {
    /**
     * Arabic is the only right-to-left language in Lang.
     */
    val rtl: Boolean get() = lang == Lang.AR

    /**
     * A missing key falls back to English, then to the key itself.
     */
    operator fun get(key: String): String =
        TABLE[lang]?.get(key) ?: TABLE[Lang.EN]?.get(key) ?: key

    /** Formats a key, substituting each %s in order. */
    fun p(key: String, vararg args: String): String {
        var s = get(key)
        // Each argument fills the next %s. Extra arguments are dropped and extra placeholders
        // stay.
        for (a in args) s = s.replaceFirst("%s", a)
        return s
    }

    // ── Data labels arrive in English — translate them for display ──
    // Cameras added by the user have no zone (""), which shows as nothing rather than "zone_".
    fun zone(z: String): String = if (z.isBlank()) "" else get("zone_" + z.lowercase().replace(" ", "_"))
    fun kind(k: String): String = get("kind_" + k.lowercase())
    /**
     * Other day labels, such as dates, are shown unchanged.
     */
    fun day(d: String): String = when (d) { "Today" -> get("day_today"); "Yesterday" -> get("day_yesterday"); else -> d }
    fun cat(c: EventCategory): String = get("cat_" + c.name.lowercase())
    fun crit(c: Criticality): String = get("crit_" + c.name.lowercase())
    // Translates only the first word of the detection text; the rest is kept as is.
    fun detection(raw: String): String {
        // The limit of 2 keeps everything after the first space as one piece.
        val parts = raw.split(" ", limit = 2)
        val kind = when (parts[0].uppercase()) {
            "PERSON" -> get("det_person")
            "VEHICLE" -> get("det_vehicle")
            "MOTION" -> get("det_motion")
            else -> parts[0]
        }
        return if (parts.size > 1) "$kind ${parts[1]}" else kind
    }
}
