/*
 * Keeps the app's cameras, sites, event log and sensors in one process-wide object. User-imported
 * cameras live in a mutable list that is saved to SharedPreferences as a single delimited string,
 * and fixed demo seed lists sit beside it. init must run first with a Context: until then prefs()
 * yields null, so changes stay in memory and are never saved. Every mutator edits userCameras and
 * then calls persist, which rewrites the whole list, and parse reverses that encoding on init. The
 * public getters recompute on each read, merging the demo seed (only while demo mode is on) with
 * the user's cameras.
 */
package com.gartania.qscam.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.graphics.Color

object MockData {
    /**
     * Fallback name that siteName returns when no listed site matches the requested id.
     */
    const val SITE = "Villa Amani"

    /**
     * Read through demo, written and saved under the "demo" key by setDemo, and restored by init.
     */
    private var demoMode = false

    // Imported cameras persist on-device across restarts.
    private const val RS = "\u001e" // record separator between cameras
    private const val FS = "\u001f" // field separator within a camera
    /**
     * Holds the application context rather than the caller's, so no Activity is retained; it stays
     * null until init runs.
     */
    private var appCtx: Context? = null

    // The user's own imported cameras.
    private val userCameras: MutableList<Camera> = ArrayList()

    /**
     * Before init this returns null, and every caller uses safe calls, so saves are skipped
     * without any error.
     */
    private fun prefs(): SharedPreferences? = appCtx?.getSharedPreferences("qscam_devices", Context.MODE_PRIVATE)

    /** Load persisted state. Devices survive across runs; demo mode defaults OFF. */
    fun init(ctx: Context) {
        appCtx = ctx.applicationContext
        val p = prefs() ?: return
        demoMode = p.getBoolean("demo", false)
        // Clearing first means a repeated init replaces the list instead of appending duplicate
        // cameras.
        userCameras.clear()
        userCameras.addAll(parse(p.getString("cameras", "") ?: ""))
    }

    fun setDemo(on: Boolean) {
        demoMode = on
        // apply() queues the write in the background; the in-memory flag changes immediately.
        prefs()?.edit()?.putBoolean("demo", on)?.apply()
    }

    /** Add an imported camera, de-duplicated by id and stream URL. Persists. */
    fun addCamera(cam: Camera) {
        // A null or blank stream URL never counts as a duplicate, so several cameras without
        // streams can coexist as long as their ids differ. A camera matching an existing id or
        // non-blank URL is dropped silently and nothing is saved.
        val duplicateStream = !cam.streamUrl.isNullOrBlank() &&
            userCameras.any { it.streamUrl == cam.streamUrl }
        if (userCameras.none { it.id == cam.id } && !duplicateStream) {
            userCameras.add(cam); persist()
        }
    }

    fun updateCamera(cam: Camera) {
        // Only user cameras are searched, so an unknown id or a demo camera id is ignored and
        // nothing is saved.
        val index = userCameras.indexOfFirst { it.id == cam.id }
        if (index >= 0) { userCameras[index] = cam; persist() }
    }

    fun setStatus(id: String, s: CameraStatus) {
        val index = userCameras.indexOfFirst { it.id == id }
        if (index >= 0) {
            // online is derived from the status so the two fields never disagree: ONLINE or LIVE
            // give true, and any other status gives false.
            userCameras[index] = userCameras[index].copy(
                status = s,
                online = s == CameraStatus.ONLINE || s == CameraStatus.LIVE,
            )
            persist()
        }
    }

    /**
     * Includes demo seeds while demo mode is on, so it can hold ids that isUserCamera rejects and
     * that the mutators ignore.
     */
    val manageableCameras: List<Camera>
        get() = cameras

    fun isUserCamera(id: String): Boolean = userCameras.any { it.id == id }

    /** Reassign an imported camera to a different site. Persists. */
    fun setSite(id: String, siteId: String) {
        val i = userCameras.indexOfFirst { it.id == id }
        if (i >= 0) { userCameras[i] = userCameras[i].copy(siteId = siteId); persist() }
    }

    /**
     * distinct() keeps the order of first appearance in userCameras.
     */
    fun userSiteIds(): List<String> = userCameras.map { it.siteId }.distinct()

    fun removeCamera(id: String) {
        // Saves only when at least one camera was actually removed.
        if (userCameras.removeAll { it.id == id }) persist()
    }

    private fun persist() {
        // The field order is the contract with parse, which reads indices 0 to 10. A null
        // streamUrl is written as an empty string, and parse turns a blank string back into null.
        // Colors are not stored.
        val s = userCameras.joinToString(RS) { c ->
            listOf(c.id, c.name, c.zone, c.online, c.siteId, c.vendor, c.model, c.ptz,
                c.streamUrl ?: "", c.localOnly, c.status.name).joinToString(FS)
        }
        prefs()?.edit()?.putString("cameras", s)?.apply()
    }

    private fun parse(s: String): List<Camera> {
        // A blank or missing value, which is what a first run sees, yields no cameras.
        if (s.isBlank()) return emptyList()
        return s.split(RS).mapNotNull { rec ->
            val f = rec.split(FS)
            // Records with fewer than 8 fields are dropped. Records with 8 to 10 fields still
            // load, and the missing trailing fields get defaults: no stream, localOnly false, and
            // a status taken from the online flag. Every restored camera gets the same fixed color
            // pair.
            if (f.size < 8) null
            else Camera(
                f[0], f[1], f[2], f[3].toBoolean(),
                Color(0xFF13303A), Color(0xFF0C1720),
                siteId = f[4], vendor = f[5], model = f[6], ptz = f[7].toBoolean(),
                streamUrl = f.getOrNull(8)?.ifBlank { null },
                localOnly = f.getOrNull(9)?.toBoolean() ?: false,
                status = f.getOrNull(10)?.let { runCatching { CameraStatus.valueOf(it) }.getOrNull() }
                    ?: if (f[3].toBoolean()) CameraStatus.ONLINE else CameraStatus.OFFLINE,
            )
        }
    }

    // Site used for imported cameras assigned to "home".
    private val homeSite = Site("home", "Home", "Residence", "", Color(0xFF13303A), Color(0xFF0C1720))

    /**
     * Builds one site per distinct siteId of the user cameras. "home" maps to homeSite, and any
     * other id gets its first letter uppercased as the name, so "depot" becomes "Depot".
     */
    private fun userSites(): List<Site> {
        if (userCameras.isEmpty()) return emptyList()
        return userCameras.map { it.siteId }.distinct().map { sid ->
            if (sid == "home") homeSite else Site(sid, sid.replaceFirstChar { it.uppercase() }, "Site", "", Color(0xFF1B2A3A), Color(0xFF0C1621))
        }
    }

    // ---- live getters: demo seed (only in demo mode) + the user's own feeds ----
    val cameras: List<Camera> get() = (if (demo) demoCameras else emptyList()) + userCameras
    /**
     * These getters rebuild their lists on every access, so their results reflect the current demo
     * flag and cameras.
     */
    val onlineCount: Int get() = cameras.count { it.online }
    val liveCameras: List<Camera> get() = cameras.filter { it.status.active }
    /**
     * In demo mode only the demo sites are listed, so a user camera's siteId is absent from the
     * list and siteName falls back to SITE for it.
     */
    val sites: List<Site> get() = if (demo) demoSites else userSites()
    fun camerasForSite(siteId: String) = cameras.filter { it.siteId == siteId }
    fun onlineForSite(siteId: String) = camerasForSite(siteId).count { it.online }
    /**
     * For example, siteName("unknown") returns "Villa Amani".
     */
    fun siteName(siteId: String) = sites.firstOrNull { it.id == siteId }?.name ?: SITE
    val eventLog: List<EventLog> get() = if (demo) demoEventLog else emptyList()
    fun eventSites(): List<Site> = sites
    /**
     * A null siteId matches every site. Only cameras with at least one log entry are returned, so
     * the result is empty outside demo mode because eventLog is empty there.
     */
    fun camerasWithEvents(siteId: String?): List<Camera> {
        val ids = eventLog.map { it.cameraId }.toSet()
        return cameras.filter { (siteId == null || it.siteId == siteId) && it.id in ids }
    }
    val sensors: List<Sensor> get() = if (demo) demoSensors else emptyList()

    val demo get() = demoMode

    // --- Demo seed data --------------------------------
    private var seq = 1000
    /**
     * When no demo camera has this id, the id itself is used as the name.
     */
    private fun cname(id: String) = demoCameras.find { it.id == id }?.name ?: id
    /**
     * When no demo camera has this id, the site defaults to "villa-amani".
     */
    private fun siteOf(id: String) = demoCameras.find { it.id == id }?.siteId ?: "villa-amani"
    /**
     * Each call takes the current seq and then decrements it. The first call gets n = 1000 and id
     * "ev-1000", and the next gets 999. Entries listed earlier therefore carry a larger n, which
     * is passed both into the id and as a separate value.
     */
    private fun ev(cam: String, cat: EventCategory, crit: Criticality, detail: String, day: String, time: String, conf: Int?): EventLog {
        val n = seq--
        return EventLog("ev-$n", siteOf(cam), cam, cname(cam), cat, crit, detail, day, time, n, conf)
    }

    private val demoSites = listOf(
        Site("villa-amani", "Villa Amani", "Residence", "Marrakech", Color(0xFF13303A), Color(0xFF0C1720)),
        Site("gartania-hq", "Northwind HQ", "Office", "Casablanca", Color(0xFF1B2A3A), Color(0xFF0C1621)),
        Site("depot", "Logistics Depot", "Warehouse", "Tangier", Color(0xFF2A2130), Color(0xFF141018)),
    )
    /**
     * Object properties initialize top to bottom. This list must stay above demoEventLog, because
     * ev reads it through cname and siteOf while the log is being built; declared later, it would
     * still be null at that point.
     */
    private val demoCameras = listOf(
        // Villa Amani residence …
        Camera("front-gate", "Front Gate", "Perimeter", true, Color(0xFF13303A), Color(0xFF0C1720), "PERSON 94%", "villa-amani", "Hikvision", "DS-2CD2087", "5.7.3", "5.7.9", ptz = true),
        Camera("driveway", "Driveway", "Perimeter", true, Color(0xFF1B2A3A), Color(0xFF0C1621), null, "villa-amani", "Dahua", "IPC-HFW3849", "2.820.0", "2.820.0"),
        Camera("pool", "Pool", "Grounds", true, Color(0xFF123A44), Color(0xFF0B1B22), null, "villa-amani", "Reolink", "RLC-833A", "3.1.0", "3.1.0", ptz = true),
        Camera("garden", "Garden", "Grounds", true, Color(0xFF14352A), Color(0xFF0B1B16), null, "villa-amani", "TP-Link", "Tapo C520WS", "1.2.4", "1.3.1", ptz = true),
        Camera("entrance", "Entrance", "Interior", true, Color(0xFF262036), Color(0xFF12101C), null, "villa-amani", "UniFi", "G5 Bullet", "4.74.0", "4.74.0"),
        Camera("parking", "Parking", "Perimeter", false, Color(0xFF2A2130), Color(0xFF141018), null, "villa-amani", "Axis", "M2036-LE", "11.9.0", "11.11.0"),
        // … head office …
        Camera("hq-lobby", "Lobby", "Interior", true, Color(0xFF15303A), Color(0xFF0C1720), null, "gartania-hq", "Hanwha", "XNP-6400", "2.11.3", "2.11.3", ptz = true),
        Camera("hq-reception", "Reception", "Interior", true, Color(0xFF1B2A3A), Color(0xFF0C1621), null, "gartania-hq", "Axis", "P3265-LV", "11.8.0", "11.11.0"),
        Camera("hq-garage", "Garage B1", "Perimeter", true, Color(0xFF262036), Color(0xFF12101C), null, "gartania-hq", "Dahua", "ITC431", "1.000.0", "1.000.0"),
        Camera("hq-server", "Server Room", "Restricted", true, Color(0xFF123A44), Color(0xFF0B1B22), "MOTION", "gartania-hq", "UniFi", "G4 Instant", "4.71.0", "4.74.0"),
        // … Logistics Depot
        Camera("depot-dock", "Dock 1", "Loading", true, Color(0xFF2A2130), Color(0xFF141018), "VEHICLE 88%", "depot", "Uniview", "IPC2325", "3.28.0", "3.28.0"),
        Camera("depot-aisle", "Aisle A", "Storage", true, Color(0xFF14352A), Color(0xFF0B1B16), null, "depot", "Hikvision", "DS-2CD2143", "5.6.0", "5.7.9"),
        Camera("depot-yard", "Yard", "Perimeter", false, Color(0xFF1B2A3A), Color(0xFF0C1621), null, "depot", "Axis", "Q6135-LE", "10.12.0", "11.11.0", ptz = true),
    )
    /**
     * Public and not gated by demo mode, unlike eventLog.
     */
    val events: List<SecurityEvent> = listOf(
        SecurityEvent("e1", "Person detected", "Front Gate", "18:42", Severity.HIGH, Color(0xFF13303A), Color(0xFF0C1720)),
        SecurityEvent("e2", "Vehicle", "Driveway", "18:38", Severity.MEDIUM, Color(0xFF1B2A3A), Color(0xFF0C1621)),
        SecurityEvent("e3", "Motion", "Garden", "18:31", Severity.LOW, Color(0xFF14352A), Color(0xFF0B1B16)),
        SecurityEvent("e4", "Package", "Front Gate", "18:17", Severity.MEDIUM, Color(0xFF13303A), Color(0xFF0C1720)),
    )

    // Suggested PTZ preset names.
    val ptzPresets = listOf("Home", "Gate", "Driveway")

    /**
     * Built eagerly from 28 ev calls, 21 for Today and 7 for Yesterday, so the ids run from
     * ev-1000 down to ev-973 in listing order.
     */
    private val demoEventLog: List<EventLog> = listOf(
        // Today
        ev("front-gate", EventCategory.PERSON, Criticality.CRITICAL, "ev01", "Today", "18:42", 94),
        ev("front-gate", EventCategory.PACKAGE, Criticality.MEDIUM, "ev02", "Today", "18:17", 88),
        ev("driveway", EventCategory.VEHICLE, Criticality.HIGH, "ev03", "Today", "18:05", 91),
        ev("garden", EventCategory.ANIMAL, Criticality.LOW, "ev04", "Today", "17:52", 76),
        ev("garden", EventCategory.FOLIAGE, Criticality.INFO, "ev05", "Today", "17:40", 40),
        ev("pool", EventCategory.PERSON, Criticality.HIGH, "ev06", "Today", "17:12", 82),
        ev("entrance", EventCategory.DOOR, Criticality.MEDIUM, "ev07", "Today", "16:58", null),
        ev("parking", EventCategory.STATUS, Criticality.HIGH, "ev08", "Today", "16:30", null),
        ev("driveway", EventCategory.MOTION, Criticality.LOW, "ev09", "Today", "16:02", 55),
        ev("front-gate", EventCategory.VEHICLE, Criticality.MEDIUM, "ev10", "Today", "15:20", 89),
        ev("garden", EventCategory.SOUND, Criticality.LOW, "ev11", "Today", "14:11", null),
        ev("pool", EventCategory.FOLIAGE, Criticality.INFO, "ev12", "Today", "13:05", 33),
        ev("hq-lobby", EventCategory.PERSON, Criticality.MEDIUM, "ev13", "Today", "12:44", 90),
        ev("hq-server", EventCategory.PERSON, Criticality.CRITICAL, "ev14", "Today", "12:20", 96),
        ev("hq-garage", EventCategory.VEHICLE, Criticality.LOW, "ev15", "Today", "09:15", 84),
        ev("hq-reception", EventCategory.DOOR, Criticality.INFO, "ev16", "Today", "08:59", null),
        ev("hq-server", EventCategory.STATUS, Criticality.MEDIUM, "ev17", "Today", "08:30", null),
        ev("depot-dock", EventCategory.VEHICLE, Criticality.HIGH, "ev18", "Today", "11:48", 92),
        ev("depot-yard", EventCategory.PERSON, Criticality.HIGH, "ev19", "Today", "02:14", 87),
        ev("depot-yard", EventCategory.STATUS, Criticality.HIGH, "ev20", "Today", "01:50", null),
        ev("depot-aisle", EventCategory.MOTION, Criticality.LOW, "ev21", "Today", "01:02", 61),
        // Yesterday
        ev("front-gate", EventCategory.PERSON, Criticality.HIGH, "ev22", "Yesterday", "23:40", 90),
        ev("driveway", EventCategory.ANIMAL, Criticality.INFO, "ev23", "Yesterday", "22:10", 71),
        ev("pool", EventCategory.PERSON, Criticality.CRITICAL, "ev24", "Yesterday", "19:30", 93),
        ev("entrance", EventCategory.PACKAGE, Criticality.MEDIUM, "ev25", "Yesterday", "18:02", 85),
        ev("hq-lobby", EventCategory.SOUND, Criticality.LOW, "ev26", "Yesterday", "15:00", null),
        ev("depot-dock", EventCategory.PACKAGE, Criticality.MEDIUM, "ev27", "Yesterday", "10:22", 80),
        ev("garden", EventCategory.FOLIAGE, Criticality.INFO, "ev28", "Yesterday", "08:11", 38),
    )

    /**
     * Exposed only through sensors, and only while demo mode is on.
     */
    private val demoSensors = listOf(
        Sensor("air-living", "sensor_air_living", SensorKind.AIR, SensorState.NORMAL, "AQI 42",
            listOf("m_pm25" to "8 µg/m³", "m_co2" to "620 ppm", "m_voc" to "voc_low", "m_temp" to "21.4°"), 88),
        Sensor("air-bed", "sensor_air_bed", SensorKind.AIR, SensorState.WARNING, "AQI 74",
            listOf("m_pm25" to "21 µg/m³", "m_co2" to "980 ppm", "m_voc" to "voc_moderate", "m_humidity" to "52%"), 72),
        Sensor("smoke-kitchen", "sensor_smoke_kitchen", SensorKind.SMOKE, SensorState.NORMAL, "sn_clear",
            listOf("m_co" to "0 ppm"), 95),
        Sensor("smoke-garage", "sensor_smoke_garage", SensorKind.SMOKE, SensorState.ALARM, "sn_alarm",
            listOf("m_co" to "45 ppm"), 60),
        Sensor("motion-hall", "sensor_motion_hall", SensorKind.MOTION, SensorState.TRIGGERED, "sn_triggered",
            listOf("m_last" to "2 min"), 80),
        Sensor("motion-garden", "sensor_motion_garden", SensorKind.MOTION, SensorState.NORMAL, "sn_normal",
            listOf("m_last" to "18:31"), 77),
        Sensor("contact-front", "sensor_contact_front", SensorKind.CONTACT, SensorState.NORMAL, "state_closed",
            listOf("m_battery" to "91%"), 91),
        Sensor("contact-window", "sensor_contact_window", SensorKind.CONTACT, SensorState.TRIGGERED, "state_open",
            listOf("m_battery" to "65%"), 65),
    )
}
