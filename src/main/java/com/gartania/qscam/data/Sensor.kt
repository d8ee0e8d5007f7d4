package com.gartania.qscam.data

/**
 * No range is enforced on battery here.
 */
data class Sensor(
    val id: String,
    val nameKey: String,
    val kind: SensorKind,
    val state: SensorState,
    /** main live value */
    val primary: String,
    /** extra readings: label -> value */
    val metrics: List<Pair<String, String>>,
    val battery: Int
)
