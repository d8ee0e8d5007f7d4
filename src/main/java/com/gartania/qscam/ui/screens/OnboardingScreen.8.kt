package com.gartania.qscam.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Router
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartania.qscam.ui.theme.QPrimary
import com.gartania.qscam.ui.theme.QSecondary

// ============================================================================
//  MethodCard — carte de choix du mode de connexion sur l'ecran
//               d'accueil (LAN / Bluetooth / QR).
// ============================================================================
@Composable
private fun MethodCard(s: S, method: Method, onClick: () -> Unit) {
    // These three `when` blocks have no else branch, so adding a Method value will not compile
    // until each of them handles it.
    val icon = when (method) {
        Method.LAN -> Icons.Filled.Router
        Method.BLUETOOTH -> Icons.Filled.Bluetooth
        Method.QR -> Icons.Filled.QrCodeScanner
    }
    val title = when (method) {
        Method.LAN -> s.lanT
        Method.BLUETOOTH -> s.btT
        Method.QR -> s.qrT
    }
    val hint = when (method) {
        Method.LAN -> s.lanH
        Method.BLUETOOTH -> s.btH
        Method.QR -> s.qrH
    }
    // Modifier order matters here. Clip comes before background and clickable, so the fill and the
    // press ripple stay inside the rounded corners. Padding comes last, so the padded area is
    // clickable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFF121C26))
            .border(1.dp, Color(0xFF223140), RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(
                    Brush.linearGradient(
                        listOf(
                            QPrimary.copy(alpha = 0.22f),
                            QSecondary.copy(alpha = 0.12f)
                        )
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            // A null description makes screen readers skip the icon, since the title text beside
            // it carries the meaning.
            Icon(icon, null, Modifier.size(24.dp), tint = QPrimary)
        }
        Spacer(Modifier.width(16.dp))
        // Weight 1f gives the text column all the leftover width. The trailing arrow stays at the
        // right edge, and long hints wrap instead of pushing it out.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(hint, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 2.dp), fontSize = 12.sp)
        }
        // The auto-mirrored arrow flips to point left in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
