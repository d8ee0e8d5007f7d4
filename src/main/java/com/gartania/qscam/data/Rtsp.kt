/*
 * Probes an RTSP server over a plain TCP socket by sending one DESCRIBE request, with Basic
 * credentials when a user is given, and parsing only the reply's status line. Connection, timeout
 * and parse failures all give -1, and pathValid counts 200, 401 and 403 as an existing path.
 */
package com.gartania.qscam.data

import android.util.Base64
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Минимальная RTSP-проба: DESCRIBE с Basic-auth → код статуса.
object Rtsp {
    /** Возвращает код ответа (200/401/404/...) или -1 при недоступности. */
    suspend fun describeStatus(
        host: String, port: Int, path: String, user: String, pass: String,
        timeoutMs: Int = 1500
    ): Int = withContext(Dispatchers.IO) {
        val p = if (path.startsWith("/")) path else "/$path"
        val u = "rtsp://$host:$port$p"
        try {
            Socket().use { s ->
                s.connect(InetSocketAddress(host, port), timeoutMs)
                // The timeout also bounds reading the reply, so a silent server gives -1 instead
                // of blocking.
                s.soTimeout = timeoutMs
                val auth = if (user.isNotBlank()) {
                    val b64 = Base64.encodeToString("$user:$pass".toByteArray(), Base64.NO_WRAP)
                    "Authorization: Basic $b64\r\n"
                } else ""
                val req = "DESCRIBE $u RTSP/1.0\r\nCSeq: 1\r\n$auth" +
                    "Accept: application/sdp\r\nUser-Agent: QSCam\r\n\r\n"
                s.getOutputStream().apply { write(req.toByteArray()); flush() }
                val line = BufferedReader(InputStreamReader(s.getInputStream())).readLine()
                    ?: return@withContext -1
                // A line like "RTSP/1.0 401 Unauthorized" yields 401, and any other line yields
                // -1.
                Regex("""RTSP/1\.\d+ (\d{3})""").find(line)?.groupValues?.get(1)?.toIntOrNull() ?: -1
            }
        } catch (_: Exception) {
            -1
        }
    }

    /** Путь валиден, если DESCRIBE вернул 200 (или 401/403 = требует авторизацию). */
    suspend fun pathValid(host: String, port: Int, path: String, user: String, pass: String): Boolean {
        val c = describeStatus(host, port, path, user, pass)
        return c == 200 || c == 401 || c == 403
    }
}
