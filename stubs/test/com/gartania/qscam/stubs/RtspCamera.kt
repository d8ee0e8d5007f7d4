// STAND-IN (stubs/): an RTSP IP camera, as the app's stream check (data/Rtsp.describeStatus)
// meets it. A plain RTSP/1.0 server on 127.0.0.1 (free port) with one stream [path]: DESCRIBE of
// that path answers 200 with an SDP when the Basic credentials (the only scheme the app sends)
// are [user]:[pass], else 401 with a Basic challenge; another path answers 404, as cameras that
// look up the path before the login do; any other method 405. Several requests per connection.
package com.gartania.qscam.stubs

import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.Base64
import kotlin.concurrent.thread

class RtspCamera(val path: String = "/stream1", val user: String = "admin", val pass: String = "secret") : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val port: Int get() = server.localPort

    init {
        thread(isDaemon = true, name = "rtsp-camera") {
            while (true) {
                val s = try { server.accept() } catch (_: IOException) { break }
                thread(isDaemon = true) { serve(s) }
            }
        }
    }

    private fun serve(s: Socket) = s.use {
        val reader = s.getInputStream().bufferedReader()
        val out = s.getOutputStream()
        while (true) {
            val request = reader.readLine() ?: break
            if (request.isBlank()) continue
            val headers = generateSequence { reader.readLine() }.takeWhile { it.isNotEmpty() }
                .associate { it.substringBefore(":").trim().lowercase() to it.substringAfter(":").trim() }
            val (method, uri) = request.split(" ").let { it[0] to it.getOrElse(1) { "" } }
            val basic = "Basic " + Base64.getEncoder().encodeToString("$user:$pass".toByteArray())
            val reply = when {
                method != "DESCRIBE" -> Triple(405, "Method Not Allowed", "Allow: DESCRIBE\r\n")
                runCatching { URI(uri).rawPath }.getOrNull() != path -> Triple(404, "Not Found", "")
                headers["authorization"] != basic -> Triple(401, "Unauthorized", "WWW-Authenticate: Basic realm=\"RTSP camera\"\r\n")
                else -> Triple(200, "OK", "")
            }
            val body = if (reply.first == 200) {
                "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=RTSP camera\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\n" +
                    "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:trackID=0\r\n"
            } else ""
            val head = "RTSP/1.0 ${reply.first} ${reply.second}\r\nCSeq: ${headers["cseq"] ?: "0"}\r\n${reply.third}" +
                (if (body.isEmpty()) "" else "Content-Base: $uri/\r\nContent-Type: application/sdp\r\n") +
                "Content-Length: ${body.toByteArray().size}\r\n\r\n"
            out.write((head + body).toByteArray()); out.flush()
        }
    }

    override fun close() = server.close()
}
