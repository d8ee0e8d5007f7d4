package com.gartania.qscam.ui.i18n

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** The current language (recomposes everything on change). */
val LocalLang: ProvidableCompositionLocal<Lang> = staticCompositionLocalOf { defaultLang() }

/** The active translator — call it anywhere in composition via `LocalT.current`. */
val LocalT: ProvidableCompositionLocal<Tr> = staticCompositionLocalOf { defaultTr() }

// English string table — grouped by screen.
private val EN: Map<String, String> = mapOf(

    // ── Nav & common ───────────────────────────────────────────────────────
    "nav_live" to "Live", "nav_cameras" to "Cameras", "nav_events" to "Events",
    "nav_intercom" to "Intercom", "nav_baby" to "Baby", "nav_sensors" to "Sensors",
    "nav_sites" to "Sites", "nav_settings" to "Settings", "online" to "online",
    "offline_caps" to "OFFLINE", "back" to "Back", "save" to "Save",
    "cameras_word" to "cameras", "camera_word_one" to "camera",

    // ── Cameras / sites ────────────────────────────────────────────────────
    "live_wall" to "Live wall", "cameras_title" to "Cameras",
    "select_site" to "Select a site", "reorder" to "long-press to reorder",
    "open_site" to "Open site", "drag_reorder" to "Drag to reorder",
    "back_to_sites" to "Back to sites",
    "kind_residence" to "Residence", "kind_office" to "Office", "kind_warehouse" to "Warehouse",
    "zone_perimeter" to "Perimeter", "zone_grounds" to "Grounds", "zone_interior" to "Interior",
    "zone_restricted" to "Restricted", "zone_loading" to "Loading", "zone_storage" to "Storage",
    "det_person" to "PERSON", "det_vehicle" to "VEHICLE", "det_motion" to "MOTION",
    // supervision
    "control_talk" to "Talk", "control_snapshot" to "Snapshot", "control_record" to "Record",
    "control_night" to "Night", "control_siren" to "Siren", "ptz_control" to "PTZ control",
    "ptz_presets" to "PTZ presets", "timeline" to "Timeline", "now" to "Now",
    "preset_home" to "Home", "preset_gate" to "Gate", "preset_driveway" to "Driveway",
    "ptz_tiltup" to "Tilt up", "ptz_tiltdown" to "Tilt down", "ptz_panleft" to "Pan left",
    "ptz_panright" to "Pan right", "ptz_home" to "Home", "zoom" to "Zoom", "zoom_in" to "Zoom in",
    "zoom_out" to "Zoom out",
    "cam_settings" to "Camera settings", "tab_image" to "Image", "tab_recording" to "Recording",
    "tab_motion" to "Motion", "tab_alerts" to "Alerts", "tab_stream" to "Stream",
    "tab_system" to "System", "save_device" to "Save device settings", "saved" to "Saved ✓",
    "cam_settings_note" to "Image, recording, motion and alert policies persist per device as drafts; they are not pushed to hardware in Phase 5.",
    "brightness" to "Brightness", "contrast" to "Contrast", "saturation" to "Color / saturation",
    "sharpness" to "Sharpness", "mirror" to "Mirror (flip horizontal)", "flip" to "Flip vertical",
    "wdr" to "WDR / backlight compensation", "timestamp" to "Timestamp overlay",
    "rec_mode" to "Recording mode", "rec_off" to "off", "rec_continuous" to "continuous",
    "rec_motion" to "motion / event", "rec_scheduled" to "scheduled",
    "rec_quality" to "Video quality", "q_main" to "main (max)", "q_sub" to "sub (balanced)",
    "q_mobile" to "mobile (low)", "retention" to "Retention", "loop_recording" to "Loop recording",
    "cam_offline" to "Camera offline", "pre_buffer" to "Pre-event buffer",
    "post_record" to "Post-event record",
    "recordings" to "Recordings", "today" to "Today", "yesterday" to "Yesterday",
    "loading" to "Loading…", "no_recordings" to "No recordings for this day", "events" to "Events",
    "tel_health" to "Health & diagnostics", "tel_mem" to "Memory", "tel_errors" to "Errors logged",
    "tel_crash" to "Last crash", "tel_none" to "None", "tel_bycat" to "By category",
    "tel_perf" to "Timings (avg)", "tel_top" to "Most used", "tel_export" to "Export log",
    "tel_enabled" to "Telemetry (on-device)", "ga_badge" to "Official release (GA)",
    "schedule" to "Schedule", "sched_always" to "always (24/7)", "sched_business" to "business hours",
    "sched_night" to "night only", "sched_custom" to "custom",
    "overwrite" to "Overwrite oldest when storage full", "unit_days" to " days", "unit_s" to " s",
    "motion_detection" to "Motion detection", "sensitivity" to "Sensitivity",
    "min_object" to "Minimum object size", "cooldown" to "Re-trigger cooldown",
    "detect" to "Detect", "person" to "Person", "vehicle" to "Vehicle",
    "animal" to "Animal / pet", "sound" to "Sound",
    "active_zones" to "Active zones — tap cells to arm / disarm", "arm_all" to "Arm all",
    "clear" to "Clear", "armed" to "armed",
    "push" to "Push notification", "email" to "Email alert", "snapshot" to "Attach snapshot",
    "siren_light" to "Trigger siren / light",
    "quiet_hours" to "Quiet hours: 23:00 – 07:00",
    "preferred_stream" to "Preferred stream", "s_main" to "main", "s_sub" to "sub",
    "s_mobile" to "mobile",
    "transcode" to "Transcode stream", "output_codec" to "Output codec",
    "container" to "Container / transport", "resolution" to "Resolution", "frame_rate" to "Frame rate",
    "rate_control" to "Rate control", "target_bitrate" to "Target bitrate",
    "gop" to "Keyframe interval (GOP)", "audio_codec" to "Audio codec",
    "night_vision" to "Night vision", "nv_auto" to "auto", "nv_color" to "color",
    "nv_ir" to "ir", "nv_off" to "off", "twoway" to "Two-way audio",
    "ptz_patrol" to "PTZ patrol", "privacy_mask" to "Privacy mask", "vendor" to "Vendor",
    "model" to "Model", "status" to "Status", "st_online" to "Online", "st_offline" to "Offline",
    "firmware" to "Firmware", "installed" to "Installed", "latest" to "Latest",
    "upgrading" to "Upgrading firmware…", "do_not_power" to "(do not power off)",
    "fw_uptodate" to "Firmware up to date ✓", "update_to" to "Update available",
    "maintenance" to "Maintenance", "reboot" to "Reboot", "diagnostics" to "Diagnostics",
    "factory_reset" to "Factory reset",
    "system_note" to "Firmware upgrade, reboot and reset are simulated in this build; they act on real hardware in Phase 5.",

    // ── Events ─────────────────────────────────────────────────────────────
    "events_title" to "Events", "events_word" to "events", "all_sites" to "all sites",
    "site_word" to "Site", "no_events" to "No events match these filters.", "sort_by" to "Sort by",
    "f_site" to "Site", "f_camera" to "Camera", "f_category" to "Category",
    "f_criticality" to "Criticality", "all" to "All", "sort_newest" to "Newest",
    "sort_oldest" to "Oldest", "sort_crit" to "Criticality", "sort_camera" to "Camera",
    "sort_site" to "Site", "reviewed" to "reviewed", "of_word" to "of",
    "day_today" to "Today", "day_yesterday" to "Yesterday",
    "cat_person" to "Person", "cat_vehicle" to "Vehicle", "cat_animal" to "Animal / pet",
    "cat_foliage" to "Plant / foliage", "cat_package" to "Package", "cat_motion" to "Motion",
    "cat_sound" to "Sound", "cat_door" to "Door / access", "cat_status" to "Status change",
    "crit_critical" to "Critical", "crit_high" to "High", "crit_medium" to "Medium",
    "crit_low" to "Low", "crit_info" to "Info",
    // event captions
    "ev01" to "Unknown person lingering at gate", "ev02" to "Package left at entrance",
    "ev03" to "Vehicle entered driveway", "ev04" to "Pet detected on lawn",
    "ev05" to "Foliage moving in wind (ignored)", "ev06" to "Person near pool edge",
    "ev07" to "Door opened", "ev08" to "Camera went offline",
    "ev09" to "Motion, no object classified", "ev10" to "Delivery van at gate",
    "ev11" to "Sound spike (dog barking)", "ev12" to "Palm shadow movement (ignored)",
    "ev13" to "Visitor at reception", "ev14" to "Person in restricted server room",
    "ev15" to "Staff car parked", "ev16" to "Badge unlock — authorised",
    "ev17" to "Firmware update available", "ev18" to "Truck reversing to dock",
    "ev19" to "Person in yard after hours", "ev20" to "Camera offline (network)",
    "ev21" to "Motion in aisle A", "ev22" to "Person at gate",
    "ev23" to "Cat crossed driveway (ignored)", "ev24" to "Child near pool unattended",
    "ev25" to "Package picked up", "ev26" to "Alarm test tone",
    "ev27" to "Pallet unloaded", "ev28" to "Tree branch movement (ignored)",

    // ── Intercom ───────────────────────────────────────────────────────────
    "intercom_title" to "Intercom", "incoming_call" to "Incoming call",
    "front_door" to "Front Door", "visitor_at_door" to "A visitor is at the door",
    "decline" to "Decline", "talk" to "Talk", "video" to "Video", "answer" to "Answer",
    "quick_replies" to "Quick replies", "qr_leave" to "Leave at the door",
    "qr_moment" to "One moment", "qr_coming" to "Be right there", "qr_no" to "No thanks",
    "door" to "Door", "unlock_front" to "Unlock front door", "play_chime" to "Play chime",
    "door_stations" to "Door stations", "gate_station" to "Gate Station",
    "service_entrance" to "Service Entrance", "ip_intercom" to "IP intercom",
    "recent_calls" to "Recent calls", "answered" to "Answered", "missed" to "Missed",
    "call_settings" to "Call settings", "record_calls" to "Record answered calls",
    "ring_all" to "Ring on all devices", "dnd" to "Do not disturb",
    "intercom_note" to "SIP door stations, live call routing and unlock act on real hardware in Phase 5; controls here are simulated.",
    "call_name" to "Call",

    // ── Baby ───────────────────────────────────────────────────────────────
    "baby_title" to "Baby monitor", "nursery" to "Nursery", "ir_night_vision" to "IR NIGHT VISION",
    "in_call" to "● IN VIDEO CALL", "end_call" to "End call", "video_call" to "Video call",
    "temperature" to "Temperature", "humidity" to "Humidity", "infrared_nv" to "Infrared night vision",
    "sleeping_songs" to "Sleeping songs", "song_twinkle" to "Twinkle Twinkle",
    "song_brahms" to "Brahms' Lullaby", "song_white" to "White noise",
    "song_ocean" to "Ocean waves", "song_rain" to "Rainfall", "song_heart" to "Heartbeat",
    "volume" to "Volume", "sound_level" to "Sound level", "detection_alerts" to "Detection & alerts",
    "cry_detection" to "Cry detection", "motion_notify" to "Motion detection notification",
    "playing" to "Playing", "play" to "Play", "pause" to "Pause",
    "baby_note" to "Private by default: audio, lullabies, night vision and alerts run locally. Not a medical device.",

    // ── Add camera / status ────────────────────────────────────────────────
    "add_camera" to "Add camera", "add_action" to "Add", "add_local_note" to "This camera streams only on your local network — no cloud, no third party. Video never leaves your home.",
    "add_mode_rtsp" to "RTSP URL", "add_mode_onvif" to "ONVIF / IP",
    "add_name" to "Camera name", "add_rtsp_url" to "RTSP stream URL",
    "add_rtsp_hint" to "e.g. rtsp://192.168.1.50:554/stream1", "add_ip" to "IP address",
    "add_port" to "Port", "add_path" to "Stream path", "add_user" to "Username",
    "add_pass" to "Password", "feed_error" to "Can't reach this camera on the local network.",
    "status_live" to "Live", "status_online" to "Online", "status_offline" to "Offline",
    "status_parked" to "Parked", "status_suspended" to "Suspended", "status_removed" to "Removed",
    "edit" to "Edit", "set_online" to "Set online", "park" to "Park", "suspend" to "Suspend",
    "remove" to "Remove", "delete" to "Delete", "manage" to "Manage", "edit_camera" to "Edit camera",
    "delete_cam_q" to "Delete camera?",
    "delete_cam_msg" to "Permanently delete %s? This can't be undone.",
    "share" to "Share", "share_via_email" to "Email", "copy" to "Copy",
    "scan_to_add" to "Scan in QSCam to add this camera",
    "share_creds_note" to "Contains access details — share only with people you trust.",
    "add_scan" to "Scan network", "add_manual" to "Manual", "add_qr" to "Scan QR", "add_bluetooth" to "Bluetooth",
    "set_offline" to "Set offline",
    "add_bt_note" to "Bluetooth setup is vendor-proprietary — not supported for third-party cameras yet.",
    "scan_hint" to "Point at a QSCam camera QR code",
    "scanning_lan" to "Scanning the local network…",
    "scan_none" to "No ONVIF cameras answered — try a deep scan or add manually.",
    "scan_found" to "%d camera(s) found — tap to add",
    "deep_scan" to "Deep scan · all protocols", "deep_busy" to "Deep scanning…",
    "code_sent" to "We emailed a 6-digit code to %s from noreply@mailer.example. Check inbox and spam.",
    "code_sending" to "Sending your code…", "code_fail_demo" to "Couldn't reach the mail server. Offline code: %s",
    "cloud_setup_title" to "Activate %s cloud storage",

    // tile menu + extra
    "move_left" to "Move left", "move_right" to "Move right", "move_to_site" to "Move to",
    "move_to_new_site" to "Move to a new site", "snap_saved" to "Snapshot saved to gallery",
    "snap_fail" to "Couldn't capture the frame", "snap_no_stream" to "No live stream to snapshot",
    "needs_gateway" to "Needs the Phase-2 gateway / ONVIF camera",
    "needs_gateway_ptz" to "PTZ needs an ONVIF camera + the gateway", "test_alert" to "Send test alert",
    "test_alert_title" to "QSCam — Person detected",
    "test_alert_body" to "Test alert: this is how detection notifications will look.",
    "notif_denied" to "Notifications are turned off for QSCam",
    // integrations hub
    "integrations" to "Integrations", "integrations_add" to "Add a source",
    "integ_ha" to "Home Assistant", "integ_mqtt" to "MQTT", "integ_onvif" to "ONVIF",
    "integ_url" to "Base URL (http://ip:8123)", "integ_token" to "Long-lived token",
    "integ_broker" to "Broker host", "integ_test" to "Test", "integ_ok" to "Connected ✓",
    "integ_fail" to "Can't reach it", "integ_settings_sub" to "Home Assistant · MQTT · ONVIF",
    "integ_closed_note" to "Open standards auto-poll. Closed vendor clouds (Ring/Nest/Tuya/iCSee) need their own app.",
    "sensors_live" to "live", "sensors_empty" to "No sensors yet. Add a hub in Settings → Integrations (Home Assistant or MQTT).",
    "resolving" to "Finding the stream…", "resolve_fail" to "Couldn't resolve a stream. Try credentials, or add the RTSP URL manually.",
    "tap_retry" to "Tap to retry", "ptz_fail" to "PTZ not supported / auth failed",

    // gateway
    "integ_gateway" to "Gateway", "integ_gw_url" to "Gateway URL (http://box-ip:8787)",
    "cloud_only_msg" to "Cloud-only device — no local stream. Connect it via Home Assistant (Settings → Integrations) or use its own app.",

    // ── Shared / generic ───────────────────────────────────────────────────
    "empty_devices" to "No devices yet",
    "empty_hint" to "Run setup or tap Add to connect a camera.",
    "demo_data" to "Demo data",

    // ── Settings ───────────────────────────────────────────────────────────
    "settings_title" to "Settings", "motion_alerts" to "Motion alerts", "armed_mode" to "Armed mode",
    "cloud_recording" to "Cloud recording", "system" to "System", "storage" to "Storage",
    "storage_used" to "1.2 TB used of 2 TB",
    "language" to "Language",
    "grp_general" to "General", "grp_appearance" to "Appearance",

    // ── Theme ──────────────────────────────────────────────────────────────
    "theme_system" to "System", "theme_light" to "Light", "theme_dark" to "Dark",

    // ── About & version (OTA) ──────────────────────────────────────────────
    "about_version" to "About & version", "app_version" to "App version", "build" to "Build",
    "package" to "Package", "check_updates" to "Check for updates", "checking" to "Checking for updates…",
    "latest_version" to "You're on the latest version ✓", "whats_new" to "What's new",
    "version_word" to "Version",
    "ota_note" to "Over-the-air updates publish to downloads.example in Phase 5; this build checks a simulated channel.",

    // ── Login ──────────────────────────────────────────────────────────────
    "login_headline" to "Sign in", "login_sub" to "Sign in to save your preferences and unlock performance insights.",
    "login_email" to "Email", "login_name" to "Display name", "login_pin" to "PIN (optional)",
    "login_cta" to "Sign in", "login_local_note" to "Stored on this device only — no password ever leaves your phone.",

    // ── Performance & activity (auth) ──────────────────────────────────────
    "grp_activity" to "Performance & activity", "act_user" to "Signed in as",
    "act_session" to "Session", "act_events" to "Events", "act_coldstart" to "Cold start",
    "act_screens" to "Screen time", "act_recent" to "Recent activity", "act_signout" to "Sign out",
    "act_clearlog" to "Clear log",
    "act_note" to "Telemetry stays on device: it powers these insights and never leaves your phone.",
    "unit_ms" to " ms",

    // ── Auth (login / signup full screen) ──────────────────────────────────
    "auth_login_title" to "Welcome back", "auth_signup_title" to "Create your account",
    "tab_login" to "Log in", "tab_signup" to "Create account", "f_password" to "Password",
    "f_confirm" to "Confirm password", "f_code" to "6-digit code", "forgot" to "Forgot password?",
    "cta_login" to "Log in", "cta_signup" to "Create account", "cta_verify" to "Verify & continue",
    "cta_send" to "Send code", "cta_setpw" to "Set new password",
    "verify_title" to "Verify your email", "verify_sub" to "Enter the 6-digit code sent to %s.",
    "verify_resend" to "Resend code", "reset_title" to "Reset password",
    "reset_sub" to "Enter your account email to receive a reset code.", "newpw_title" to "New password",
    "demo_code" to "Demo — your verification code is %s. Real email delivery arrives with the Phase-5 backend.",
    "err_pw" to "Password must be at least 6 characters.", "err_match" to "Passwords do not match.",
    "err_code" to "Incorrect code — check and try again.", "err_no_account" to "No account found for that email.",
    "err_bad_login" to "Wrong email or password.",

    "signout_q" to "Sign out?", "signout_msg" to "You'll need to sign in again to use QSCam.",
    "cancel" to "Cancel",

    // ── Sensors ────────────────────────────────────────────────────────────
    "sensors_title" to "Sensors", "sensors_sub" to "Environment & safety",
    "group_air" to "Air quality", "group_smoke" to "Smoke & CO",
    "group_motion" to "Motion & occupancy", "group_contact" to "Doors & windows",
    "sn_normal" to "Normal", "sn_warning" to "Warning", "sn_alarm" to "Alarm",
    "sn_triggered" to "Triggered", "sn_clear" to "Clear", "sn_offline" to "Offline",
    "m_aqi" to "Air quality", "m_pm25" to "PM2.5", "m_co2" to "CO₂", "m_voc" to "VOC",
    "m_co" to "CO", "m_temp" to "Temperature", "m_humidity" to "Humidity", "m_battery" to "Battery",
    "m_last" to "Last triggered", "voc_low" to "low", "voc_moderate" to "moderate",
    "state_closed" to "Closed", "state_open" to "Open",
    // Sensor display names
    "sensor_air_living" to "Living room air", "sensor_air_bed" to "Bedroom air",
    "sensor_smoke_kitchen" to "Kitchen smoke + CO", "sensor_smoke_garage" to "Garage smoke + CO",
    "sensor_motion_hall" to "Hallway motion", "sensor_motion_garden" to "Garden PIR",
    "sensor_contact_front" to "Front door contact", "sensor_contact_window" to "Living-room window",
    "sensors_note" to "Sensor telemetry is simulated in this build; live Zigbee / Z-Wave / Matter bridges arrive in Phase 5.",

    // ── Cloud storage & backup ─────────────────────────────────────────────
    "storage_target" to "Storage target",
    "dest_sdcard" to "On-camera SD", "dest_nvr" to "NVR / local disk", "dest_icloud" to "iCloud",
    "dest_gdrive" to "Google Drive", "dest_dropbox" to "Dropbox", "dest_onedrive" to "OneDrive",
    "dest_s3" to "S3 / WebDAV", "sd_card" to "SD card", "sd_free" to "64 GB · 41 GB free",
    "cloud_account" to "Cloud account", "connect_account" to "Connect", "connected" to "Connected",
    "connectivity" to "Connectivity", "conn_wifi" to "Wi-Fi", "conn_eth" to "Ethernet",
    "conn_lte" to "4G / LTE", "conn_5g" to "5G", "mobile_data" to "Mobile data this month",
    "signal" to "Signal",
    "storage_note" to "On-camera SD keeps footage if the network drops; cloud sync and 4G/5G failover activate on real hardware in Phase 5."
)
