package com.gartania.qscam

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.MockData
import com.gartania.qscam.telemetry.Telemetry
import com.gartania.qscam.ui.Destination
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.i18n.Tr
import com.gartania.qscam.ui.i18n.localT
import com.gartania.qscam.ui.screens.AddCameraScreen
import com.gartania.qscam.ui.screens.BabyMonitorScreen
import com.gartania.qscam.ui.screens.CameraDetailScreen
import com.gartania.qscam.ui.screens.CamerasScreen
import com.gartania.qscam.ui.screens.EventsScreen
import com.gartania.qscam.ui.screens.IntegrationsScreen
import com.gartania.qscam.ui.screens.IntercomScreen
import com.gartania.qscam.ui.screens.LiveWallScreen
import com.gartania.qscam.ui.screens.SensorsScreen
import com.gartania.qscam.ui.screens.SettingsScreen
import com.gartania.qscam.ui.screens.SitesScreen
import com.gartania.qscam.ui.theme.ThemeMode

import kotlin.math.abs

@Composable
private fun QSCamApp(
  widthClass: WindowWidthSizeClass,
  onLang: (Lang) -> Unit,
  themeMode: ThemeMode,
  onTheme: (ThemeMode) -> Unit,
  demoOn: Boolean,
  onDemo: (Boolean) -> Unit,
  onLogout: () -> Unit,
) {
  val t = localT.current
  var current by rememberSaveable { mutableStateOf(Destination.Live) }
  // Sites -> Cameras drill-down.
  // null = showing the sites grid; otherwise the selected site id.
  var selectedSiteId by rememberSaveable { mutableStateOf<String?>(null) }
  // Camera detail by id so it survives process death: restore
  // re-looks-up the mock camera; if missing fall back to the list.
  var selectedCameraId by rememberSaveable { mutableStateOf<String?>(null) }
  val selectedCamera = selectedCameraId?.let { id -> MockData.cameras.firstOrNull { it.id == id } }
  // Re-runs when either the tab or the open camera changes; an open camera is reported as
  // "camera:<id>" instead of the tab name.
  LaunchedEffect(current, selectedCameraId) { Telemetry.screen(if (selectedCameraId != null) "camera:$selectedCameraId" else current.name) }

  // Shared drag-to-reorder state (Live view + Cameras list), persisted.
  var orderCsv by rememberSaveable { mutableStateOf(MockData.cameras.joinToString(",") { it.id }) }
  // Ids must not contain commas or the order splits apart. An empty camera list yields one empty
  // id, not an empty list.
  val cameraOrder = orderCsv.split(",")
  val onReorder: (List<String>) -> Unit = { orderCsv = it.joinToString(",") }

  val isCompact = widthClass == WindowWidthSizeClass.Compact
  // Compact shows 2 columns, Medium 3, and any wider class 4.
  val gridColumns = when {
    widthClass == WindowWidthSizeClass.Compact -> 2
    widthClass == WindowWidthSizeClass.Medium -> 3
    else -> 4
  }

  // Opening and leaving a camera are one state change.
  val openCamera: (Camera) -> Unit = { selectedCameraId = it.id }
  val backToList = { selectedCameraId = null }

  // In-app sub-flows shown full-screen over the tabs.
  var showAdd by rememberSaveable { mutableStateOf(false) }
  var editCamId by rememberSaveable { mutableStateOf<String?>(null) }   // camera being edited
  var showIntercom by rememberSaveable { mutableStateOf(false) }
  var showIntegrations by rememberSaveable { mutableStateOf(false) }
  // Bumped after device changes; keys the content so the screens re-read the devices.
  var deviceRev by rememberSaveable { mutableIntStateOf(0) }

  // Changing demoOn or deviceRev discards all state remembered inside this block, so every screen
  // starts fresh.
  val content: @Composable (Modifier) -> Unit = { m ->
    key(demoOn, deviceRev) {
      // Add uses cam=null; edit uses the looked-up camera.
      val editCamera = editCamId?.let { id -> MockData.cameras.firstOrNull { it.id == id } }
      when {
        // Branch order sets precedence: integrations cover intercom, which covers add/edit, which
        // covers camera detail and the tabs.
        showIntegrations -> IntegrationsScreen(onBack = { showIntegrations = false }, modifier = m)
        showIntercom -> IntercomScreen(modifier = m)
        // Only the save callback bumps deviceRev; cancel closes without forcing a re-read.
        showAdd || editCamera != null -> AddCameraScreen({ _ -> showAdd = false; editCamId = null; deviceRev++ }, { showAdd = false; editCamId = null }, editCamera, m)
        selectedCamera != null -> CameraDetailScreen(selectedCamera, backToList, m)
        else -> when (current) {
          // The move callback removes the id, then reinserts it at the index clamped to 0..size.
          // For example, moving a to 5 in a,b,c gives b,c then a appended: b,c,a.
          Destination.Live -> LiveWallScreen(
            gridColumns, cameraOrder, openCamera, { showAdd = true }, { showIntercom = true },
            { id, index ->
              orderCsv = cameraOrder.filter { it != id }.toMutableList().apply { add(index.coerceIn(0, size), id) }.joinToString(",")
              deviceRev++
            },
            { _, _ -> deviceRev++ }, { editCamId = it }, { _, _ -> deviceRev++ }, { _ -> deviceRev++ }, m,
          )
          Destination.Cameras -> {
            val siteId = selectedSiteId
            if (siteId == null) {
              // Picking a site stores its id; the Cameras tab keeps showing the sites grid until
              // one is chosen.
              SitesScreen({ selectedSiteId = it }, m)
            } else {
              CamerasScreen(siteId, cameraOrder, onReorder, openCamera, { selectedSiteId = null }, { editCamId = it }, { _, _ -> deviceRev++ }, { _ -> deviceRev++ }, m)
            }
          }
          Destination.Events -> EventsScreen(m)
          Destination.Baby -> BabyMonitorScreen(m)
          Destination.Sensors -> SensorsScreen(m)
          Destination.Settings -> SettingsScreen(onLang, themeMode, onTheme, demoOn, onDemo, onLogout, onIntegrations = { showIntegrations = true }, m)
        }
      }
    }
  }

  // Clears every overlay and the site drill-down, so a tab switch, whether by bar, rail or swipe,
  // always lands on that tab's root.
  val selectDestination: (Destination) -> Unit = {
    selectedCameraId = null
    selectedSiteId = null
    showIntercom = false; showIntegrations = false; showAdd = false; editCamId = null
    current = it
    Telemetry.log("nav", it.name)
  }
  // Overlay-first: an open overlay (camera/add/edit/sites/intercom/integrations) consumes the back
  // gesture; otherwise back is left to the system.
  val anyOverlay = selectedCameraId != null || selectedSiteId != null || showAdd || showIntercom || showIntegrations || editCamId != null
  // Each back press closes one layer, in this order, until no overlay is left and the system takes
  // back again.
  BackHandler(anyOverlay) {
    if (selectedCameraId != null) selectedCameraId = null
    else if (showAdd || editCamId != null) { showAdd = false; editCamId = null }
    else if (showIntegrations) showIntegrations = false
    else if (showIntercom) showIntercom = false
    else if (selectedSiteId != null) selectedSiteId = null
  }
  // Horizontal swipe switches between the main tabs; skipped while an overlay is open.
  val swipeSurface = if (!anyOverlay) Modifier.pointerInput(current) {
    // pointerInput is keyed on current, so this block restarts after each tab switch and reads the
    // new ordinal. acc sums dx in pixels over one drag and only a net travel beyond 240 px
    // switches tabs.
    var acc = 0f
    detectHorizontalDragGestures(
      onDragEnd = {
        if (abs(acc) > 240f) {
          val entries = Destination.entries
          val index = current.ordinal
          // A left swipe (acc < 0) moves to the next tab and a right swipe to the previous one,
          // wrapping at both ends: from index 0 a right swipe gives (0 - 1 + size) % size = size -
          // 1, the last tab.
          val next = if (acc < 0) (index + 1) % entries.size else (index - 1 + entries.size) % entries.size
          selectDestination(entries[next])
        }
        acc = 0f
      },
      onHorizontalDrag = { _, dx -> acc += dx },
    )
  } else Modifier

  // Compact widths use a bottom bar whose Scaffold padding insets the content. Wider widths use a
  // rail and apply system-bar insets themselves.
  if (isCompact) {
    Scaffold(
      containerColor = MaterialTheme.colorScheme.background,
      bottomBar = {
        NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
          Destination.entries.forEach { d ->
            NavigationBarItem(
              selected = current == d,
              onClick = { selectDestination(d) },
              icon = { destinationIcon(d) },
              label = { destinationLabel(t, d) },
            )
          }
        }
      },
    ) { inner -> content(Modifier.padding(inner).then(swipeSurface)) }
  } else {
    Row(Modifier.fillMaxSize()) {
      NavigationRail(containerColor = MaterialTheme.colorScheme.surface) {
        Destination.entries.forEach { d ->
          NavigationRailItem(
            selected = current == d,
            onClick = { selectDestination(d) },
            icon = { destinationIcon(d) },
            label = { destinationLabel(t, d) },
            colors = NavigationRailItemDefaults.colors(
              selectedIconColor = MaterialTheme.colorScheme.primary,
              selectedTextColor = MaterialTheme.colorScheme.primary,
              indicatorColor = MaterialTheme.colorScheme.primaryContainer,
              unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
              unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
          )
        }
      }
      // Keep the content clear of the system bars.
      Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars)) { content(Modifier.fillMaxSize().then(swipeSurface)) }
    }
  }
}

@Composable private fun destinationIcon(d: Destination) = com.gartania.qscam.ui.screens.destinationIcon(d)
@Composable private fun destinationLabel(t: Tr, d: Destination) = com.gartania.qscam.ui.screens.destinationLabel(t, d)
