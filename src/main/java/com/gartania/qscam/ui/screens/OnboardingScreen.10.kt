package com.gartania.qscam.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.FoundDevice
import com.gartania.qscam.data.MockData
import com.gartania.qscam.ui.theme.QPrimary

// Adds every found device to the camera store, then calls onDone.
private fun commit(found: SnapshotStateList<FoundDevice>, onDone: () -> Unit) {
    for (device in found) {
        MockData.addCamera(
            Camera(
                "cam-" + Regex("[^A-Za-z0-9]").replace(device.host, "-"),
                device.name,
                "",
                true,
                Color(0xFF13303A),
                Color(0xFF0C1720),
                room = "home",
                brand = device.vendor,
                model = device.xaddr.ifBlank { "ONVIF" }
            )
        )
    }
    // This runs after every device has been added, and also when found is empty.
    onDone()
}

@Composable
private fun FoundRow(found: Found) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0xFF121C26)).padding(14.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        // Both icons pass a null content description, so accessibility services treat them as
        // decorative.
        Box(
            Modifier.size(38.dp).clip(RoundedCornerShape(11.dp)).background(QPrimary.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Filled.Videocam, null, Modifier.size(20.dp), tint = QPrimary) }
        Spacer(Modifier.width(13.dp))
        // The weight gives the text the leftover width, which pushes the check icon to the end of
        // the row.
        Column(Modifier.weight(1f)) {
            Text(found.name, color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(found.meta, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
        Icon(Icons.Filled.CheckCircle, null, Modifier.size(22.dp), tint = QPrimary)
    }
}
