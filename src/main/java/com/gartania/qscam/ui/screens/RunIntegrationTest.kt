/*
 * Reads the form's type, label, host and token, asks HomeAssistant.reachable whether that source
 * answers, then writes a translated outcome into status; being suspend, it must be called from a
 * coroutine.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState
import com.gartania.qscam.data.integrations.HomeAssistant
import com.gartania.qscam.data.integrations.IntegrationSource
import com.gartania.qscam.data.integrations.SourceType
import com.gartania.qscam.ui.i18n.Tr

/** Reachability test for the integration being edited (nothing saved). */
internal suspend fun runIntegrationTest(
    t: Tr,
    type: MutableState<SourceType>,
    label: MutableState<String>,
    host: MutableState<String>,
    token: MutableState<String>,
    status: MutableState<String>,
) {
    // Host and token are trimmed; type and label pass through unchanged.
    val src = IntegrationSource(
        id = "test", type = type.value, label = label.value,
        host = host.value.trim(), token = token.value.trim(),
    )
    // If a key is missing, Tr falls back to English, then the raw key.
    status.value = t[if (HomeAssistant.reachable(src))
        "integ_ok" else "integ_fail"]
}
