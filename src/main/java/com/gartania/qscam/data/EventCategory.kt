package com.gartania.qscam.data

import androidx.compose.ui.graphics.Color

/** What a logged detection was about; `color` marks it in the event log and its filter chips. */
enum class EventCategory(val color: Color) {
    PERSON(Color(0xFFE5484D)),
    VEHICLE(Color(0xFFEE8A3B)),
    ANIMAL(Color(0xFFB07CFF)),
    FOLIAGE(Color(0xFF3FA96B)),
    PACKAGE(Color(0xFFE9C23B)),
    MOTION(Color(0xFF6AA9FF)),
    SOUND(Color(0xFF2EC4D6)),
    DOOR(Color(0xFFD97AB8)),
    STATUS(Color(0xFF85909F)),
}
