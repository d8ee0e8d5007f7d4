package com.gartania.qscam.data

/** One entry of the event log; [order] sorts by recency (higher is newer), [detail] is a string key. */
data class EventLog(
    val id: String,
    val siteId: String,
    val cameraId: String,
    val cameraName: String,
    val category: EventCategory,
    val criticality: Criticality,
    val detail: String,
    val day: String,
    val time: String,
    val order: Int,
    val confidence: Int?,
)
