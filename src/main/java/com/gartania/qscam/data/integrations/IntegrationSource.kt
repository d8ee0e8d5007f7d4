package com.gartania.qscam.data.integrations

/** A configured external integration source; [token] is sent as a Bearer token by [HomeAssistant]. */
data class IntegrationSource(
    val id: String,
    val type: SourceType,
    val label: String,
    val host: String,
    val port: Int = 0,
    val token: String = "",
    val user: String = "",
    val pass: String = "",
    val enabled: Boolean = true,
)
