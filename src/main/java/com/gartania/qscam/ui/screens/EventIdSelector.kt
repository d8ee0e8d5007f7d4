/*
 * Function object that returns an event log entry's id string.
 */
package com.gartania.qscam.ui.screens

import com.gartania.qscam.data.EventLog

internal class EventIdSelector : (EventLog) -> String {
    override fun invoke(event: EventLog): String = event.id

}
