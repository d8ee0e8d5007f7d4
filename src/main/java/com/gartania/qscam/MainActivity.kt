/*
 * Starts the app and builds its whole Compose UI. onCreate measures startup time and initializes
 * Telemetry, MockData and DeviceHub before setting content. The content then shows onboarding,
 * sign-in or the main app, in that order. Language and theme come from the "qscam" shared
 * preferences and are mirrored in saveable state, so changing either recomposes the tree. QSCamApp
 * keeps all navigation in saveable values and uses them to pick one screen. Tab changes go through
 * selectDestination, and the back and swipe handlers both depend on whether any overlay is open.
 */
package com.gartania.qscam

import android.content.Context
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.gartania.qscam.data.AuthStore
import com.gartania.qscam.data.MockData
import com.gartania.qscam.data.integrations.DeviceHub
import com.gartania.qscam.telemetry.Telemetry
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.i18n.LocalLang
import com.gartania.qscam.ui.i18n.LocalT
import com.gartania.qscam.ui.i18n.Tr
import com.gartania.qscam.ui.screens.AuthScreen
import com.gartania.qscam.ui.screens.OnboardingScreen
import com.gartania.qscam.ui.theme.QSCamTheme
import com.gartania.qscam.ui.theme.ThemeMode
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.input.pointer.pointerInput
import com.gartania.qscam.data.Camera
import com.gartania.qscam.ui.Destination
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
import kotlin.math.abs

class MainActivity : ComponentActivity() {
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Milliseconds from process start to this point, both on the elapsed-realtime clock; for
        // example, a start at 10,000 and a current reading of 10,850 give 850.
        val startupMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
        Telemetry.init(applicationContext, startupMs)
        // MockData is initialized before setContent because the composition reads MockData.demo
        // and MockData.cameras.
        MockData.init(applicationContext)
        DeviceHub.start(applicationContext)
        setContent {
            // Recomputed on configuration changes; only its width class reaches QSCamApp.
            val windowSizeClass = calculateWindowSizeClass(this)
            val ctx = LocalContext.current
            val prefs = getSharedPreferences("qscam", Context.MODE_PRIVATE)
            // The preference value only seeds the state the first time; after recreation the saved
            // value wins.
            var onboarded by rememberSaveable { mutableStateOf(prefs.getBoolean("onboarded", false)) }
            var authed by rememberSaveable { mutableStateOf(AuthStore.signedIn(ctx)) }
            var demoOn by rememberSaveable { mutableStateOf(MockData.demo) }
            // The preference holds a language code, but the state holds the enum name. Lang.of
            // maps the code (default "en"), and valueOf below turns the name back into the enum.
            var langName by rememberSaveable { mutableStateOf(Lang.of(prefs.getString("lang", "en")).name) }
            val lang = Lang.valueOf(langName)
            var themeName by rememberSaveable { mutableStateOf(ThemeMode.of(prefs.getString("theme", "dark")).name) }
            val theme = ThemeMode.valueOf(themeName)

            QSCamTheme(theme) {
                // Arabic switches the layout to right-to-left; every other language is
                // left-to-right.
                CompositionLocalProvider(
                    LocalLang provides lang, LocalT provides Tr(lang),
                    LocalLayoutDirection provides if (lang == Lang.AR) LayoutDirection.Rtl else LayoutDirection.Ltr,
                ) {
                    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                        // The gates are checked in order, so an onboarded but signed-out user sees
                        // AuthScreen, and only someone who passes both sees QSCamApp.
                        when {
                            !onboarded -> OnboardingScreen {
                                // The onboarding callback's string is saved as the language code
                                // and also applied to the saveable state, so the UI switches
                                // language at once.
                                prefs.edit().putBoolean("onboarded", true).putString("lang", it).apply()
                                langName = Lang.of(it).name
                                onboarded = true
                            }
                            // The sign-in screen's second argument is ignored. Each QSCamApp
                            // callback updates the preferences and the matching state together.
                            // Logout logs its event before clearing the telemetry user; setting
                            // authed to false brings AuthScreen back.
                            !authed -> AuthScreen { user, _ ->
                                Telemetry.setUser(user); authed = true
                            }
                            else -> QSCamApp(
                                windowSizeClass.widthSizeClass,
                                onLang = { prefs.edit().putString("lang", it.code).apply(); langName = it.name },
                                themeMode = theme,
                                onTheme = { prefs.edit().putString("theme", it.name).apply(); themeName = it.name; Telemetry.log("theme", it.name) },
                                demoOn = demoOn,
                                onDemo = { MockData.setDemo(it); demoOn = it; Telemetry.log("demo", it.toString()) },
                                onLogout = { Telemetry.log("logout"); AuthStore.signOut(ctx); Telemetry.setUser(null); authed = false },
                            )
                        }
                    }
                }
            }
        }
    }

    // Returning to the app re-polls the device hub.
    override fun onResume() {
        super.onResume()
        // This also runs right after the first onCreate, so DeviceHub is started and then
        // refreshed immediately.
        DeviceHub.refreshNow(applicationContext)
    }
}

/**
 * Chooses between a bottom bar on compact widths and a navigation rail otherwise, and renders one
 * shared content lambda in either layout.
 */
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
  val t = LocalT.current
  // Both the State object and a delegate are kept, because the helper constructors below take the
  // State itself.
  val currentState = rememberSaveable(init = CurrentDestinationInit); var current by currentState
  // Sites -> Cameras drill-down.
  // null = showing the sites grid; otherwise the selected site id.
  val selectedSiteIdState = rememberSaveable(init = SelectedSiteIdInit); var selectedSiteId by selectedSiteIdState
  // Camera detail by id so it survives process death: restore
  // re-looks-up the mock camera; if missing fall back to the list.
  var selectedCameraId by rememberSaveable(init = SelectedCameraIdInit)
  // Looked up again on every recomposition, so a camera that no longer exists yields null and the
  // detail screen drops back to the list.
  val selectedCamera = selectedCameraId?.let { id -> MockData.cameras.firstOrNull { it.id == id } }
  // Reruns whenever the tab or the selected camera changes, reporting "camera:<id>" while a camera
  // is open and the tab name otherwise.
  LaunchedEffect(current, selectedCameraId) { Telemetry.screen(if (selectedCameraId != null) "camera:$selectedCameraId" else current.name) }

  // Shared drag-to-reorder state (Live view + Cameras list), persisted.
  val orderCsvState = rememberSaveable(init = OrderCsvInit); var orderCsv by orderCsvState
  // An empty CSV splits into one empty string, not an empty list.
  val cameraOrder = orderCsv.split(",")
  // Stores the full new order, so ["b","a","c"] becomes "b,a,c".
  val onReorder: (List<String>) -> Unit = { orderCsv = it.joinToString(",") }

  val isCompact = widthClass == WindowWidthSizeClass.Compact
  // Compact gives 2 columns, Medium 3, and any wider class 4.
  val gridColumns = when {
    widthClass == WindowWidthSizeClass.Compact -> 2
    widthClass == WindowWidthSizeClass.Medium -> 3
    else -> 4
  }

  // Opening and leaving a camera are one state change.
  val openCamera: (Camera) -> Unit = { selectedCameraId = it.id }
  val backToList = { selectedCameraId = null }

  // In-app sub-flows shown full-screen over the tabs.
  val showAddState = rememberSaveable(init = ShowAddInit); var showAdd by showAddState
  val editCamIdState = rememberSaveable(init = EditCamIdInit); var editCamId by editCamIdState   // camera being edited
  val showIntercomState = rememberSaveable(init = ShowIntercomInit); var showIntercom by showIntercomState
  var showIntegrations by rememberSaveable(init = ShowIntegrationsInit)
  // Bumped after device changes; keys the content so the screens re-read the devices.
  val deviceRevState = rememberSaveable(init = DeviceRevInit); var deviceRev by deviceRevState

  // key(demoOn, deviceRev) throws away all state remembered inside it whenever demo mode or the
  // revision changes, so the screens rebuild from current data.
  val content: @Composable (Modifier) -> Unit = { m ->
    key(demoOn, deviceRev) {
      // Add uses cam=null; edit uses the looked-up camera.
      val editCamera = editCamId?.let { id -> MockData.cameras.firstOrNull { it.id == id } }
      when {
        // The first matching branch wins: integrations, then intercom, then add/edit, then camera
        // detail, then the current tab.
        showIntegrations -> IntegrationsScreen(onBack = { showIntegrations = false }, modifier = m)
        showIntercom -> IntercomScreen(modifier = m)
        // Editing only opens if editCamId still resolves to a camera; otherwise, unless showAdd is
        // set, the later branches are shown while editCamId stays set.
        showAdd || editCamera != null -> AddCameraScreen(SaveCameraHandler(editCamera, showAddState, editCamIdState, deviceRevState), CloseAddDialog(showAddState, editCamIdState), editCamera, m)
        selectedCamera != null -> CameraDetailScreen(selectedCamera, backToList, m)
        else -> when (current) {
          // The move callback moves the camera by n places among the live cameras (ReorderCameras).
          Destination.Live -> LiveWallScreen(
            gridColumns, cameraOrder, openCamera, OpenAddDialog(showAddState), OpenIntercomDialog(showIntercomState),
            ReorderCameras(cameraOrder, orderCsvState, deviceRevState),
            SiteChanged(deviceRevState), EditCameraSelected(editCamIdState), StatusChanged(deviceRevState), DeleteCameraHandler(deviceRevState), m,
          )
          // The Cameras tab has two levels: the sites grid while no site is selected, then that
          // site's camera list.
          Destination.Cameras -> {
            val siteId = selectedSiteId
            if (siteId == null) {
              SitesScreen({ selectedSiteId = it }, m)
            } else {
              // The list gets the saved order followed by any camera ids missing from it; for a
              // saved order "c2,c1" and cameras c1, c2, c3 it gets [c2, c1, c3]. Live view gets
              // the saved order unchanged.
              CamerasScreen(siteId, cameraOrder + MockData.cameras.map { it.id }.filter { it !in cameraOrder }, onReorder, openCamera, { selectedSiteId = null }, EditCameraSelected(editCamIdState), StatusChanged(deviceRevState), DeleteCameraHandler(deviceRevState), m)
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

  // Every tab change clears the selected camera, the site and all overlay flags, so the new tab
  // always opens at its root.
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
  // Only enabled while an overlay is open. Each press closes one layer, in this order: camera
  // detail, add/edit, integrations, intercom, then the site selection.
  BackHandler(anyOverlay) {
    if (selectedCameraId != null) selectedCameraId = null
    else if (showAdd || editCamId != null) { showAdd = false; editCamId = null }
    else if (showIntegrations) showIntegrations = false
    else if (showIntercom) showIntercom = false
    else if (selectedSiteId != null) selectedSiteId = null
  }
  // Horizontal swipe switches between the main tabs; skipped while an overlay is open.
  val swipeSurface = if (!anyOverlay) Modifier.pointerInput(current) {
    // Running horizontal drag distance in pixels. pointerInput is keyed on current, so the block
    // restarts after each tab change and reads the new tab.
    var acc = 0f
    detectHorizontalDragGestures(
      onDragEnd = {
        if (abs(acc) > 240f) {
          val entries = Destination.entries
          val index = current.ordinal
          // A drag left (negative) moves to the next entry and a drag right to the previous one,
          // wrapping at both ends; a rightward swipe from index 0 gives (0 - 1 + size) % size, the
          // last entry.
          val next = if (acc < 0) (index + 1) % entries.size else (index - 1 + entries.size) % entries.size
          // Going through selectDestination clears overlays and logs the navigation, just like
          // tapping a tab.
          selectDestination(entries[next])
        }
        acc = 0f
      },
      onHorizontalDrag = { _, dx -> acc += dx },
    )
  } else Modifier

  // On compact widths the Scaffold's inner padding is applied before the swipe modifier, so the
  // content stays clear of the bottom bar.
  if (isCompact) {
    Scaffold(
      containerColor = MaterialTheme.colorScheme.background,
      bottomBar = {
        NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
          with(NavigationBarContent(selectDestination, currentState, t)) { invoke() }
        }
      },
    ) { inner -> content(Modifier.padding(inner).then(swipeSurface)) }
  } else {
    Row(Modifier.fillMaxSize()) {
      NavigationRail(containerColor = MaterialTheme.colorScheme.surface) {
        // One rail item per Destination, in enum order, the same order the swipe gesture steps
        // through.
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

/**
 * Both wrappers build the helper object for the destination and call it straight away; the icon
 * reads LocalT.current itself, while the label takes it as a parameter.
 */
@Composable private fun destinationIcon(d: Destination) = DestinationIcon(d, LocalT.current)()
@Composable private fun destinationLabel(t: Tr, d: Destination) = DestinationLabel(t, d)()
