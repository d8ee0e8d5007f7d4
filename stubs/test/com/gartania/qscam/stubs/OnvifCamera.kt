// STAND-IN (stubs/): an ONVIF network camera (Profile S with PTZ), which these machines lack.
// Answers a WS-Discovery Probe on a UDP port of 127.0.0.1 with a ProbeMatch (scopes name,
// hardware, mfr; XAddrs its device service), and serves SOAP 1.2 over HTTP on 127.0.0.1:
// GetCapabilities and GetDeviceInformation (device service), GetProfiles (media), ContinuousMove
// and Stop (PTZ). Every request must carry a WS-Security UsernameToken whose PasswordDigest
// matches its user/password, else a SOAP Fault (HTTP 400). Records each move and stop.
package com.gartania.qscam.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class OnvifCamera(val name: String, val user: String = "admin", val password: String = "secret") : AutoCloseable {
    data class Move(val pan: Float, val tilt: Float, val zoom: Float)

    val moves = CopyOnWriteArrayList<Move>()
    @Volatile var stops = 0

    private val udp = DatagramSocket(InetSocketAddress("127.0.0.1", 0))
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val udpPort: Int get() = udp.localPort
    val httpPort: Int get() = http.address.port
    private val base get() = "http://127.0.0.1:$httpPort/onvif"
    private val uuid = UUID.randomUUID()

    init {
        http.createContext("/onvif/") { ex -> ex.use { handle(it) } }
        http.start()
        Thread({
            val buf = ByteArray(65_535)
            while (!udp.isClosed) {
                val p = DatagramPacket(buf, buf.size)
                runCatching { udp.receive(p) }.onFailure { return@Thread }
                val probe = String(p.data, 0, p.length)
                if (!probe.contains("Probe>")) continue
                val relates = Regex("MessageID>([^<]+)<").find(probe)?.groupValues?.get(1).orEmpty()
                val reply = probeMatch(relates).toByteArray()
                udp.send(DatagramPacket(reply, reply.size, p.socketAddress))
            }
        }, "onvif-discovery-$name").apply { isDaemon = true }.start()
    }

    private fun probeMatch(relates: String) = """<?xml version="1.0" encoding="UTF-8"?>
<s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope" xmlns:a="http://schemas.xmlsoap.org/ws/2004/08/addressing" xmlns:d="http://schemas.xmlsoap.org/ws/2005/04/discovery" xmlns:dn="http://www.onvif.org/ver10/network/wsdl">
<s:Header><a:MessageID>uuid:${UUID.randomUUID()}</a:MessageID><a:RelatesTo>$relates</a:RelatesTo><a:To>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:To><a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</a:Action></s:Header>
<s:Body><d:ProbeMatches><d:ProbeMatch><a:EndpointReference><a:Address>urn:uuid:$uuid</a:Address></a:EndpointReference><d:Types>dn:NetworkVideoTransmitter</d:Types>
<d:Scopes>onvif://www.onvif.org/type/video_encoder onvif://www.onvif.org/type/ptz onvif://www.onvif.org/name/${name.replace(" ", "%20")} onvif://www.onvif.org/hardware/QS-PTZ2 onvif://www.onvif.org/mfr/Standin</d:Scopes>
<d:XAddrs>$base/device_service</d:XAddrs><d:MetadataVersion>1</d:MetadataVersion></d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>"""

    private fun handle(ex: HttpExchange) {
        val req = ex.requestBody.readBytes().decodeToString()
        val action = Regex("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)").find(req)?.groupValues?.get(1)
        fun tag(n: String) = Regex("<(?:\\w+:)?$n\\b[^>]*>([^<]*)<").find(req)?.groupValues?.get(1)
        fun attr(el: String, a: String) = Regex("<(?:\\w+:)?$el\\b[^>]*\\b$a=\"([^\"]*)\"").find(req)?.groupValues?.get(1)?.toFloat() ?: 0f
        val (nonce, created, digest) = listOf(tag("Nonce"), tag("Created"), tag("Password"))
        val authed = tag("Username") == user && nonce != null && created != null && digest == runCatching { Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest(Base64.getDecoder().decode(nonce) + created.toByteArray() + password.toByteArray())) }.getOrNull()
        val body = when {
            !authed -> null
            action == "GetCapabilities" -> "<tds:GetCapabilitiesResponse><tds:Capabilities><tt:Device><tt:XAddr>$base/device_service</tt:XAddr></tt:Device>" +
                "<tt:Media><tt:XAddr>$base/media_service</tt:XAddr></tt:Media><tt:PTZ><tt:XAddr>$base/ptz_service</tt:XAddr></tt:PTZ></tds:Capabilities></tds:GetCapabilitiesResponse>"
            action == "GetDeviceInformation" -> "<tds:GetDeviceInformationResponse><tds:Manufacturer>Standin</tds:Manufacturer><tds:Model>QS-PTZ2</tds:Model>" +
                "<tds:FirmwareVersion>1.0</tds:FirmwareVersion><tds:SerialNumber>$uuid</tds:SerialNumber><tds:HardwareId>1</tds:HardwareId></tds:GetDeviceInformationResponse>"
            // Returns one profile holding only a name, whereas a real Profile S camera lists its
            // video source, encoder and PTZ configurations in each profile.
            action == "GetProfiles" -> """<trt:GetProfilesResponse><trt:Profiles token="profile_1" fixed="true"><tt:Name>main</tt:Name></trt:Profiles></trt:GetProfilesResponse>"""
            tag("ProfileToken") != "profile_1" -> null
            // Only records the velocities and ignores any Timeout in the request, so only Stop
            // ends the move; in ONVIF, a camera stops by itself once the given timeout elapses.
            action == "ContinuousMove" -> "<tptz:ContinuousMoveResponse/>".also { moves += Move(attr("PanTilt", "x"), attr("PanTilt", "y"), attr("Zoom", "x")) }
            action == "Stop" -> "<tptz:StopResponse/>".also { stops++ }
            else -> null
        }
        val out = """<?xml version="1.0" encoding="UTF-8"?><s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope" xmlns:tt="http://www.onvif.org/ver10/schema" """ +
            """xmlns:tds="http://www.onvif.org/ver10/device/wsdl" xmlns:trt="http://www.onvif.org/ver10/media/wsdl" xmlns:tptz="http://www.onvif.org/ver20/ptz/wsdl" xmlns:ter="http://www.onvif.org/ver10/error"><s:Body>""" +
            (body ?: """<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>${if (authed) "ter:InvalidArgVal" else "ter:NotAuthorized"}</s:Value></s:Subcode></s:Code>""" +
                """<s:Reason><s:Text xml:lang="en">${if (authed) "Not supported" else "Sender not authorized"}</s:Text></s:Reason></s:Fault>""") + "</s:Body></s:Envelope>"
        val bytes = out.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/soap+xml; charset=utf-8")
        ex.sendResponseHeaders(if (body == null) 400 else 200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    override fun close() { http.stop(0); udp.close() }
}
