/*
 * Lists the four kinds of sensor a Sensor can report.
 */
package com.gartania.qscam.data

enum class SensorKind { AIR, SMOKE, MOTION, CONTACT }
