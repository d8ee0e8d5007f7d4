package com.gartania.qscam.data

import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ONVIF PTZ over SOAP 1.2: the device service names the media and PTZ services (GetCapabilities),
 * the media service gives the profile token (GetProfiles), the PTZ service moves and stops.
 * Requests carry a WS-Security UsernameToken (password digest) when a user is given.
 */
object Onvif {
    /** Port of the camera's ONVIF services; the host comes from its stream URL. */
    var port = 80

    /** ContinuousMove at the given velocities (-1…1); true when the camera accepted it. */
    suspend fun ptzMove(host: String, user: String, pass: String, pan: Float, tilt: Float, zoom: Float): Boolean =
        withContext(Dispatchers.IO) {
            val (ptz, profile) = ptzTarget(host, user, pass) ?: return@withContext false
            call(ptz, user, pass, """<ContinuousMove xmlns="http://www.onvif.org/ver20/ptz/wsdl"><ProfileToken>$profile</ProfileToken>""" +
                """<Velocity><PanTilt xmlns="http://www.onvif.org/ver10/schema" x="$pan" y="$tilt"/><Zoom xmlns="http://www.onvif.org/ver10/schema" x="$zoom"/></Velocity></ContinuousMove>""") != null
        }

    /** Stops pan, tilt and zoom; true when the camera accepted it. */
    suspend fun ptzStop(host: String, user: String, pass: String): Boolean = withContext(Dispatchers.IO) {
        val (ptz, profile) = ptzTarget(host, user, pass) ?: return@withContext false
        call(ptz, user, pass, """<Stop xmlns="http://www.onvif.org/ver20/ptz/wsdl"><ProfileToken>$profile</ProfileToken><PanTilt>true</PanTilt><Zoom>true</Zoom></Stop>""") != null
    }

    /** The PTZ service URL and the first media profile's token, or null when the camera refuses. */
    private fun ptzTarget(host: String, user: String, pass: String): Pair<String, String>? {
        val device = "http://$host:$port/onvif/device_service"
        val caps = call(device, user, pass, """<GetCapabilities xmlns="http://www.onvif.org/ver10/device/wsdl"><Category>All</Category></GetCapabilities>""") ?: return null
        fun xaddr(service: String) = Regex("<(?:\\w+:)?$service\\b[^>]*>\\s*<(?:\\w+:)?XAddr>([^<]+)<").find(caps)?.groupValues?.get(1)?.trim() ?: device
        val profiles = call(xaddr("Media"), user, pass, """<GetProfiles xmlns="http://www.onvif.org/ver10/media/wsdl"/>""") ?: return null
        val token = Regex("<(?:\\w+:)?Profiles\\b[^>]*\\btoken=\"([^\"]+)\"").find(profiles)?.groupValues?.get(1) ?: return null
        return xaddr("PTZ") to token
    }

    /** Posts one SOAP request; the response body on HTTP 200 without a Fault, else null. */
    private fun call(url: String, user: String, pass: String, body: String): String? = try {
        val c = URL(url).openConnection() as HttpURLConnection
        try {
            c.connectTimeout = 3000; c.readTimeout = 5000
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8")
            val envelope = """<?xml version="1.0" encoding="UTF-8"?><s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope">""" +
                "<s:Header>${if (user.isEmpty()) "" else security(user, pass)}</s:Header><s:Body>$body</s:Body></s:Envelope>"
            c.outputStream.use { it.write(envelope.toByteArray()) }
            if (c.responseCode != 200) null
            else c.inputStream.bufferedReader().use { it.readText() }.takeUnless { Regex("<(?:\\w+:)?Fault\\b").containsMatchIn(it) }
        } finally { c.disconnect() }
    } catch (_: Exception) { null }

    /** UsernameToken with PasswordDigest = Base64(SHA1(nonce + created + password)). */
    private fun security(user: String, pass: String): String {
        val nonce = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val created = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        val digest = MessageDigest.getInstance("SHA-1").digest(nonce + created.toByteArray() + pass.toByteArray())
        val b64 = Base64.getEncoder()
        val name = user.replace("&", "&amp;").replace("<", "&lt;")
        return """<Security s:mustUnderstand="1" xmlns="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"><UsernameToken>""" +
            "<Username>$name</Username>" +
            """<Password Type="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest">${b64.encodeToString(digest)}</Password>""" +
            """<Nonce EncodingType="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary">${b64.encodeToString(nonce)}</Nonce>""" +
            """<Created xmlns="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd">$created</Created></UsernameToken></Security>"""
    }
}
