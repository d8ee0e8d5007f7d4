package com.gartania.qscam.ui.screens

// Lightweight cross-screen holder for camera details used as prefill values.
internal object PrefillBus {
    /**
     * One shared instance: values stay until the next set() or clear().
     */
    var name = ""; var ip = ""; var url = ""; var onvif = false
    fun set(n: String, i: String, u: String, o: Boolean) { name = n; ip = i; url = u; onvif = o }
    fun clear() { name = ""; ip = ""; url = ""; onvif = false }
}
