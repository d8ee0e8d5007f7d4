/*
 * Shows the list of sites with a title and subtitle above it, or only a hint when MockData has no
 * sites. Each site becomes a SiteRow that reads its camera counts from MockData. Tapping a row
 * passes the site id to onOpenSite. The share button stores that id in sharingId, and while it is
 * non-null a ShareDialog is composed; the lambda handed to ShareDialog sets it back to null.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartania.qscam.data.MockData
import com.gartania.qscam.data.Site
import com.gartania.qscam.ui.feedBrush
import com.gartania.qscam.ui.i18n.LocalT

/**
 * Sitios. Cada fila muestra cuántas cámaras tiene el sitio y cuántas están en línea,
 * y se puede compartir.
 */
@Composable
fun SitesScreen(onOpenSite: (String) -> Unit, modifier: Modifier = Modifier) {
    // Translation table from the composition local; strings are looked up by key, such as
    // "cameras_title".
    val t = LocalT.current
    // Id of the site whose share dialog is open, or null when none is. remember keeps it across
    // recompositions but not across activity recreation.
    var sharingId by remember { mutableStateOf<String?>(null) }

    Column(modifier.fillMaxSize()) {
        Text(
            t["cameras_title"],
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 2.dp),
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onBackground
        )
        Text(
            t["select_site"],
            modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        if (MockData.sites.isEmpty()) {
            // Sin sitios: solo se muestra una pista.
            Text(
                t["empty_hint"],
                modifier = Modifier.padding(24.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
        // Rows are 10 dp apart, with 16 dp padding around the whole list.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Keying by site id keeps each row's identity tied to its site when the list changes.
            // Two sites with the same id would make LazyColumn fail on the duplicate key.
            items(MockData.sites, key = { it.id }) { site ->
                SiteRow(site, onClick = { onOpenSite(site.id) }, onShare = { sharingId = site.id })
            }
        }
        }
    }

    // Composed after the Column, and only while an id is set. The title and payload are both
    // derived from that one id, and clearing sharingId removes the dialog on the next
    // recomposition.
    sharingId?.let { sid ->
        ShareDialog(MockData.siteName(sid), sitePayload(sid)) { sharingId = null }
    }
}

/**
 * One clickable card for a site: a gradient thumbnail showing the online-to-total count, the name
 * and details, a status dot, a share button and an arrow.
 */
@Composable
private fun SiteRow(site: Site, onClick: () -> Unit, onShare: () -> Unit) {
    val t = LocalT.current
    // Both counts are queried from MockData again each time the row recomposes.
    val total = MockData.camerasForSite(site.id).size
    val onlineCount = MockData.onlineForSite(site.id)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(72.dp, 54.dp).clip(RoundedCornerShape(8.dp))
                .background(feedBrush(site.gradientStart, site.gradientEnd)),
            contentAlignment = Alignment.Center
        ) {
            // For example, 3 of 4 cameras online reads "3/4".
            Text("$onlineCount/$total", color = Color.White, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge)
        }
        // weight(1f) gives the text column all leftover width, so the dot and icons stay at the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(site.name, color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleSmall)
            // The site kind is translated through t.kind, while the address is shown as stored.
            Text(t.kind(site.kind) + " · " + site.address,
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            Text("$total ${t["cameras_word"]} · $onlineCount ${t["online"]}",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
        }
        // Primary only when every camera is online: 4/4 is primary and 3/4 is secondary. A site
        // with no cameras gives 0 == 0, so it also gets primary.
        val dot = if (onlineCount == total) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondary
        Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(dot))
        // The button handles its own tap, so sharing does not also fire the row's onClick.
        IconButton(onShare) {
            Icon(Icons.Filled.IosShare, contentDescription = t["share"],
                tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The arrow has no click handler of its own, so a tap on it reaches the row's clickable.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = t["open_site"],
            tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
