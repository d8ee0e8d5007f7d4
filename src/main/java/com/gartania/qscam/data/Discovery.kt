package com.gartania.qscam.data

import android.content.Context
import android.net.wifi.WifiManager
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URLDecoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/** A device that answered a scan; xaddr is its ONVIF device service URL ("" when unknown). */
data class FoundDevice(val name: String, val host: String, val vendor: String, val xaddr: String)

/** Finds cameras on the local network: ONVIF WS-Discovery, and for the deep scan the usual camera ports. */
object Discovery {
    /** Where the Probe goes: the WS-Discovery multicast group and port (tests point these at 127.0.0.1). */
    var probeAddress = "239.255.255.250"
    var probePorts = listOf(3702)
    /** Hosts the deep scan checks; null means the local /24 subnet. */
    var scanHosts: List<String>? = null
    /** RTSP, then ONVIF/HTTP. */
    var scanPorts = listOf(554, 80, 8080)

    private const val WAIT_MS = 2000

    suspend fun onvif(ctx: Context): List<FoundDevice> = withContext(Dispatchers.IO) {
        // Phones drop multicast traffic unless a lock is held; matches come back by unicast.
        val wifi = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val lock = wifi?.createMulticastLock("qscam-discovery")?.apply { setReferenceCounted(false); acquire() }
        val out = mutableListOf<FoundDevice>()
        try {
            DatagramSocket().use { sock ->
                val probe = probeMessage().toByteArray()
                val to = InetAddress.getByName(probeAddress)
                probePorts.forEach { sock.send(DatagramPacket(probe, probe.size, to, it)) }
                val end = System.currentTimeMillis() + WAIT_MS
                val buf = ByteArray(65_535)
                while (true) {
                    val left = end - System.currentTimeMillis()
                    if (left <= 0) break
                    sock.soTimeout = left.toInt()
                    val p = DatagramPacket(buf, buf.size)
                    try { sock.receive(p) } catch (_: SocketTimeoutException) { break }
                    out += parseProbeMatches(String(p.data, 0, p.length, Charsets.UTF_8))
                }
            }
        } catch (_: Exception) { /* no network: nothing found */ } finally {
            lock?.release()
        }
        // A camera answers once per interface it hears the probe on.
        out.distinctBy { it.xaddr }
    }

    /** The probe again, then every host that answers on one of [scanPorts] (one entry per open port). */
    suspend fun deepScan(ctx: Context): List<FoundDevice> {
        val probed = onvif(ctx)
        val hosts = scanHosts ?: localSubnet()
        val open = coroutineScope {
            hosts.map { h -> async(Dispatchers.IO) { scanPorts.filter { portOpen(h, it) }.map { h to it } } }.awaitAll().flatten()
        }
        return probed + open.map { (h, port) ->
            if (port == 554) FoundDevice("$h:$port", h, "RTSP", "")
            else FoundDevice("$h:$port", h, "ONVIF", "http://$h:$port/onvif/device_service")
        }
    }

    /** The devices in one ProbeMatches answer. */
    internal fun parseProbeMatches(xml: String): List<FoundDevice> =
        Regex("<(?:\\w+:)?ProbeMatch\\b[^>]*>(.*?)</(?:\\w+:)?ProbeMatch>", RegexOption.DOT_MATCHES_ALL).findAll(xml).mapNotNull { m ->
            val body = m.groupValues[1]
            fun tag(name: String) = Regex("<(?:\\w+:)?$name\\b[^>]*>(.*?)</", RegexOption.DOT_MATCHES_ALL).find(body)?.groupValues?.get(1)?.trim().orEmpty()
            val xaddr = tag("XAddrs").split(Regex("\\s+")).firstOrNull { it.startsWith("http") } ?: return@mapNotNull null
            val host = runCatching { URI(xaddr).host }.getOrNull() ?: return@mapNotNull null
            val scopes = tag("Scopes").split(Regex("\\s+"))
            fun scope(key: String) = scopes.firstOrNull { it.startsWith("onvif://www.onvif.org/$key/") }
                ?.substringAfter("/$key/")?.let { URLDecoder.decode(it, "UTF-8") }
            val hardware = scope("hardware")
            FoundDevice(scope("name") ?: hardware ?: host, host, scope("mfr") ?: hardware ?: "ONVIF", xaddr)
        }.toList()

    private fun probeMessage() = """<?xml version="1.0" encoding="UTF-8"?>
<s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope" xmlns:a="http://schemas.xmlsoap.org/ws/2004/08/addressing" xmlns:d="http://schemas.xmlsoap.org/ws/2005/04/discovery" xmlns:dn="http://www.onvif.org/ver10/network/wsdl">
<s:Header><a:MessageID>uuid:${UUID.randomUUID()}</a:MessageID><a:To s:mustUnderstand="1">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To><a:Action s:mustUnderstand="1">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action></s:Header>
<s:Body><d:Probe><d:Types>dn:NetworkVideoTransmitter</d:Types></d:Probe></s:Body></s:Envelope>"""

    private fun portOpen(host: String, port: Int): Boolean =
        runCatching { Socket().use { it.connect(InetSocketAddress(host, port), 400); true } }.getOrDefault(false)

    /** x.y.z.1 … x.y.z.254 around this device's IPv4 LAN address. */
    private fun localSubnet(): List<String> {
        val ip = NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }.firstOrNull { it is Inet4Address && it.isSiteLocalAddress }
            ?: return emptyList()
        val prefix = ip.hostAddress!!.substringBeforeLast('.')
        return (1..254).map { "$prefix.$it" }
    }
}
