package com.gartania.qscam.telemetry

import android.content.Context
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * Local diagnostic telemetry: an in-memory ring of recent events (newest first),
 * a JSONL log file in the app's files dir, lifetime counters per category/type,
 * and per-screen dwell time.
 *
 * Wiring: [feature] (user actions), [perf]/[time] (latencies), [health] (memory),
 * [security] (login and similar, labels redacted), [error] (caught failures + the
 * last auto-captured crash).
 */
object Telemetry {
    data class Ev(
        val ts: Long,
        val type: String,
        val label: String,
        val cat: Cat = Cat.FEATURE,
        val level: Level = Level.INFO,
        val ms: Long = 0L
    )

    enum class Cat { FEATURE, FUNCTION, HEALTH, PERF, SECURITY, ERROR, LIFECYCLE }
    enum class Level { DEBUG, INFO, WARN, ERROR, FATAL }

    private const val MAX = 600
    private const val FILE_CAP = 512 * 1024

    val events: SnapshotStateList<Ev> = mutableStateListOf()       // newest first (UI)
    private val io: ExecutorService = Executors.newSingleThreadExecutor()
    private var logFile: File? = null

    // --- Lifetime counters ---
    private val counters = LinkedHashMap<String, AtomicLong>() // cat/type → n
    var sessionStart: Long = 0    // session start time (ms)
        private set
    private var appVersion: String = "?"
    var coldStartMs: Long = 0    // one-time startup latency
        private set
    var lastCrash: String? = null
        private set
    private var curScreen: String? = null; private var curEnter = 0L
    private val dwell = LinkedHashMap<String, Long>()  // screen → total ms
    private fun now() = System.currentTimeMillis()

    val userState: MutableState<String?> = mutableStateOf(null)  // redacted user id
    // When false, emit() drops the event.
    var enabled = true

    fun init(ctx: Context, coldMs: Long) {
        // A non-zero sessionStart marks init as done. Repeat calls return here, so the crash
        // handler is installed only once.
        if (sessionStart != 0L) return
        sessionStart = now(); coldStartMs = coldMs
        logFile = runCatching { File(ctx.filesDir, "telemetry.jsonl") }.getOrNull()
        appVersion = runCatching {
            val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            "${pi.versionName}(${pi.longVersionCodeCompat()})"
        }.getOrDefault("?")
        installCrashHandler()
        emit("session_start", "cold=${coldMs}ms v=$appVersion sdk=${Build.VERSION.SDK_INT} ${Build.MANUFACTURER} ${Build.MODEL}", Cat.LIFECYCLE, Level.INFO)
        healthSnapshot("startup")
    }

    // --- Convenience emitters ---
    fun feature(name: String, label: String = "") = emit(name, label, Cat.FEATURE, Level.INFO)
    fun function(name: String, label: String = "") = emit(name, redact(label), Cat.FUNCTION, Level.DEBUG)
    fun health(name: String, label: String = "") = emit(name, label, Cat.HEALTH, Level.INFO)
    fun perf(name: String, ms: Long, label: String = "") = emit(name, label, Cat.PERF, Level.INFO, ms)
    fun security(name: String, label: String = "", severe: Boolean = false) =
        emit(name, redact(label), Cat.SECURITY, if (severe) Level.WARN else Level.INFO)
    fun error(name: String, t: Throwable) = emit(name, redact("${t.javaClass.simpleName}: ${t.message}"), Cat.ERROR, Level.ERROR)
    fun error(name: String, label: String) = emit(name, redact(label), Cat.ERROR, Level.ERROR)

    /** Wrap a block; record its wall-clock latency. */
    inline fun <T> time(name: String, block: () -> T): T {
        // Recorded in finally, so a throwing block still logs its latency. Integer division means
        // anything under 1 ms records 0, which jsonl omits and perfAverages skips.
        val t0 = System.nanoTime(); try { return block() } finally { perf(name, (System.nanoTime() - t0) / 1_000_000) }
    }

    fun log(type: String, label: String = "") = emit(type, label, Cat.FEATURE, Level.INFO)

    fun emit(type: String, label: String, cat: Cat, level: Level, ms: Long = 0L) {
        if (!enabled) return
        val ev = Ev(now(), type, label, cat, level, ms)
        synchronized(counters) { counters.getOrPut("${cat.name}/$type") { AtomicLong(0) } }.incrementAndGet()
        // Inserts newest at index 0 and trims the oldest from the tail down to MAX.
        synchronized(events) { events.add(0, ev); while (events.size > MAX) events.removeAt(events.lastIndex) }
        val f = logFile ?: return
        // The single-thread executor keeps file writes off the caller's thread and in emit order.
        io.execute {
            runCatching {
                // The size is checked before appending, so the file can pass the cap by one line
                // until the next write rotates it.
                if (f.length() > FILE_CAP) rotate(f)
                f.appendText(ev.jsonl() + "\n")
            }
        }
    }

    /**
     * Backslashes are escaped first so the ones added before quotes aren't doubled: a"b\c becomes
     * a\"b\\c. Newlines become spaces to keep one record per line.
     */
    private fun jsonlEsc(s: String) = s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ")
    private fun Ev.jsonl() = "{\"ts\":$ts,\"cat\":\"$cat\",\"lvl\":\"$level\",\"type\":\"${jsonlEsc(type)}\",\"label\":\"${jsonlEsc(label)}\"${if (ms > 0) ",\"ms\":$ms" else ""}}"

    private fun rotate(f: File) = runCatching {
        // Keeps the newest half of the cap (takeLast of 262144 characters), then drops everything
        // up to the first newline so the file starts on a whole record.
        val keep = f.readText().takeLast(FILE_CAP / 2).substringAfter('\n'); f.writeText(keep)
    }

    /** Point-in-time device-health line (heap usage, error count). */
    fun healthSnapshot(reason: String = "manual") {
        val rt = Runtime.getRuntime()
        val used = (rt.totalMemory() - rt.freeMemory()) / 1048576
        val max = rt.maxMemory() / 1048576
        health("mem", "$reason used=${used}MB/${max}MB errors=${errorCount()}")
    }

    /** Redact secrets that may arrive in a name/label (credentials in URLs, e-mail addresses). */
    fun redact(s: String): String =
        Regex("(rtsp|rtsps|http|https)://[^/@\\s]+:[^/@\\s]+@").replace(s, "$1://***:***@")
            .replace(Regex("[\\w.+-]+@[\\w.-]+\\.[A-Za-z]{2,}"), "***@***")

    /** Auto-capture crashes (uncaught JVM exceptions) then hand off to the default handler. */
    private fun installCrashHandler() {
        val prev = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            runCatching {
                lastCrash = redact("${e.javaClass.name}: ${e.message}")
                val trace = e.stackTrace.take(6).joinToString(" | ") { "${it.className}.${it.methodName}:${it.lineNumber}" }
                val ev = Ev(now(), "crash", redact("${e.javaClass.simpleName}: ${e.message} @ $trace"), Cat.ERROR, Level.FATAL)
                synchronized(events) { events.add(0, ev) }
                // Written directly rather than queued on io, so the line reaches disk before the
                // previous handler runs.
                logFile?.appendText(ev.jsonl() + "\n")
            }
            // Runs outside runCatching, so a failure while recording the crash never stops the
            // hand-off. There may be no previous handler.
            prev?.uncaughtException(t, e)
        }
    }

    /** Call on navigation: records the visit AND accumulates per-screen dwell time. */
    fun screen(name: String) {
        val t = now()
        // Navigation credits the elapsed time to the previous screen. The first call has no
        // previous screen.
        curScreen?.let { dwell[it] = (dwell[it] ?: 0L) + (t - curEnter) }
        curScreen = name; curEnter = t
        emit(name, "", Cat.FEATURE, Level.INFO)
    }

    /** Screen dwell totals (ms), longest first. Includes the in-progress screen. */
    fun dwellSnapshot(): List<Pair<String, Long>> {
        val snap = LinkedHashMap(dwell)
        // Adds the in-progress time to a copy only, so repeated snapshots don't count it twice.
        curScreen?.let { snap[it] = (snap[it] ?: 0L) + (now() - curEnter) }
        return snap.entries.sortedByDescending { it.value }.map { it.key to it.value }
    }

    /** Remember the logged-in user (redacted). */
    fun setUser(u: String?) {
        userState.value = u?.let { if (it.contains("@")) it.substringBefore("@").take(3) + "…@…" else it }
        // Logs only the low 16 bits of the hash (0..65535), never the raw id.
        emit("login", if (u == null) "-" else "id#${u.hashCode() and 0xFFFF}", Cat.SECURITY, Level.INFO)
    }

    fun sessionMs(): Long = if (sessionStart != 0L) now() - sessionStart else 0
    fun eventCount(): Int = events.size
    fun errorCount(): Int = synchronized(events) { events.count { it.cat == Cat.ERROR } }

    fun countByCat(): List<Pair<Cat, Int>> = synchronized(events) {
        Cat.values().map { c -> c to events.count { it.cat == c } }
    }.filter { it.second > 0 }
    /** Lifetime counts per category/type (not just the ring window). */
    fun topCounters(n: Int = 12): List<Pair<String, Long>> =
        synchronized(counters) { counters.entries.sortedByDescending { it.value.get() }.take(n).map { it.key to it.value.get() } }
    /** Average latency per perf operation (ms), over the events still in the ring. */
    fun perfAverages(): List<Pair<String, Long>> = synchronized(events) {
        events.filter { it.cat == Cat.PERF && it.ms > 0 }
            .groupBy { it.type }.map { (k, v) -> k to (v.sumOf { it.ms } / v.size) }
            .sortedByDescending { it.second }
    }
    /**
     * Reversed so the export reads oldest first, like the file.
     */
    fun export(): String = synchronized(events) { events.asReversed().joinToString("\n") { it.jsonl() } }

    /** Reset: drop the live ring, the file, and all aggregates, then start fresh. */
    fun clear() {
        synchronized(events) { events.clear() }
        synchronized(counters) { counters.clear() }; dwell.clear()
        // Restarts the current screen's timer so its dwell counts only from the reset.
        if (curScreen != null) curEnter = now()
        // Queued on io, so it runs after any appends already pending. The log_cleared event below
        // lands in the emptied file.
        logFile?.let { f -> io.execute { runCatching { f.writeText("") } } }
        emit("log_cleared", "", Cat.LIFECYCLE, Level.INFO)
    }
}

/** The full version code: longVersionCode from API 28, the int versionCode before. */
@Suppress("DEPRECATION")
private fun android.content.pm.PackageInfo.longVersionCodeCompat(): Long =
    if (Build.VERSION.SDK_INT >= 28) longVersionCode else versionCode.toLong()
