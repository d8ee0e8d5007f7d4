package com.gartania.qscam.data.integrations

/** Integration backends. */
enum class SourceType { HOME_ASSISTANT, MQTT, ONVIF, GATEWAY }
