package com.gartania.qscam.ui.i18n

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

// Composition locals for the current language and translator, the Italian
// string table, and the map from each language to its string table.
// Declared elsewhere in this file and used here:
//   private val EN: Map<String, String>
//   private val FR: Map<String, String>
//   private val AR: Map<String, String>
//   private val NL: Map<String, String>
//   private val ES: Map<String, String>
//   private val DE: Map<String, String>
val LocalLang: ProvidableCompositionLocal<Lang> = staticCompositionLocalOf<Lang> { TODO() }
val LocalT: ProvidableCompositionLocal<Tr> = staticCompositionLocalOf<Tr> { TODO() }

/**
 * Italian table. mapOf keeps insertion order, and if a key appeared twice the later pair would
 * silently replace the earlier one, so a new id has to be checked against the whole table, not
 * just its section. Values holding %s or %d are format templates taking exactly one argument. With
 * String.format, %d must get an integer: "scan_found" with 3 gives "3 telecamera/e trovata/e —
 * tocca per aggiungere", while a String argument throws IllegalFormatConversionException. The
 * unit_* values begin with a space so they can be appended straight after a number: 30 followed by
 * "unit_days" reads "30 giorni", and 250 followed by "unit_ms" reads "250 ms". Values such as
 * "storage_used", "sd_free" and "quiet_hours" carry their figures inside the text and take no
 * arguments.
 */
private val IT: Map<String, String> = mapOf(

    "nav_live" to "Live", "nav_cameras" to "Telecamere", "nav_events" to "Eventi", "nav_intercom" to "Citofono",
    "nav_baby" to "Bimbo", "nav_sensors" to "Sensori", "nav_sites" to "Siti", "nav_settings" to "Impostaz.",
    "online" to "online", "offline_caps" to "OFFLINE",
    "back" to "Indietro", "save" to "Salva",

    // Cameras + tiles
    "cameras_word" to "telecamere", "camera_word_one" to "telecamera",
    "live_wall" to "Muro live", "cameras_title" to "Telecamere", "select_site" to "Seleziona un sito",
    "reorder" to "tieni premuto per riordinare", "open_site" to "Apri sito",
    "drag_reorder" to "Trascina per riordinare",
    "back_to_sites" to "Torna ai siti",
    "kind_residence" to "Residenza", "kind_office" to "Ufficio", "kind_warehouse" to "Magazzino",
    "zone_perimeter" to "Perimetro", "zone_grounds" to "Area esterna", "zone_interior" to "Interno",
    "zone_restricted" to "Area riservata", "zone_loading" to "Zona di carico", "zone_storage" to "Deposito",
    "det_person" to "PERSONA", "det_vehicle" to "VEICOLO", "det_motion" to "MOVIMENTO",

    // Player overlay controls
    "control_talk" to "Parla", "control_snapshot" to "Foto", "control_record" to "Registra",
    "control_night" to "Notte", "control_siren" to "Sirena",

    // PTZ + timeline
    "ptz_control" to "Controllo PTZ", "ptz_presets" to "Preset PTZ", "timeline" to "Cronologia",
    "now" to "Ora", "preset_home" to "Home", "preset_gate" to "Cancello", "preset_driveway" to "Vialetto",
    "ptz_tiltup" to "Inclina su", "ptz_tiltdown" to "Inclina giù", "ptz_panleft" to "Ruota a sinistra",
    "ptz_panright" to "Ruota a destra", "ptz_home" to "Home", "zoom" to "Zoom",
    "zoom_in" to "Ingrandisci", "zoom_out" to "Riduci",

    // Camera settings
    "cam_settings" to "Impostazioni telecamera", "tab_image" to "Immagine",
    "tab_recording" to "Registrazione", "tab_motion" to "Movimento", "tab_alerts" to "Avvisi",
    "tab_stream" to "Streaming", "tab_system" to "Sistema", "save_device" to "Salva impostazioni dispositivo",
    "saved" to "Salvato ✓",
    "cam_settings_note" to "Le politiche di immagine, registrazione, movimento e avvisi sono salvate per dispositivo come bozze; non vengono inviate all'hardware nella fase 5.",
    "brightness" to "Luminosità", "contrast" to "Contrasto", "saturation" to "Colore / saturazione",
    "sharpness" to "Nitidezza", "mirror" to "Specchia (orizzontale)", "flip" to "Capovolgi verticale",
    "wdr" to "WDR / compensazione controluce", "timestamp" to "Sovrimpressione data/ora",
    "rec_mode" to "Modalità registrazione", "rec_off" to "off", "rec_continuous" to "continua",
    "rec_motion" to "movimento / evento", "rec_scheduled" to "programmata",
    "rec_quality" to "Qualità video", "q_main" to "principale (max)", "q_sub" to "secondario (bilanciato)",
    "q_mobile" to "mobile (basso)", "retention" to "Conservazione", "pre_buffer" to "Buffer pre-evento",
    "post_record" to "Registr. post-evento", "schedule" to "Programmazione",
    "sched_always" to "sempre (24/7)", "sched_business" to "orario lavorativo", "sched_night" to "solo notte",
    "sched_custom" to "personalizzato", "overwrite" to "Sovrascrivi i più vecchi se pieno",
    "unit_days" to " giorni", "unit_s" to " s",
    "motion_detection" to "Rilevamento movimento", "sensitivity" to "Sensibilità",
    "min_object" to "Dimensione min. oggetto", "cooldown" to "Attesa prima di ripetere",
    "detect" to "Rileva", "person" to "Persona", "vehicle" to "Veicolo", "animal" to "Animale", "sound" to "Suono",
    "active_zones" to "Zone attive — tocca le celle per attivare / disattivare",
    "arm_all" to "Attiva tutte", "clear" to "Cancella", "armed" to "attive",
    "push" to "Notifica push", "email" to "Avviso e-mail", "snapshot" to "Allega foto",
    "siren_light" to "Attiva sirena / luce", "quiet_hours" to "Ore di silenzio: 23:00 – 07:00",
    "preferred_stream" to "Stream preferito", "s_main" to "principale", "s_sub" to "secondario",
    "s_mobile" to "mobile", "transcode" to "Transcodifica stream", "output_codec" to "Codec di uscita",
    "container" to "Contenitore / trasporto", "resolution" to "Risoluzione",
    "frame_rate" to "Frequenza fotogrammi", "rate_control" to "Controllo bitrate",
    "target_bitrate" to "Bitrate obiettivo", "gop" to "Intervallo keyframe (GOP)", "audio_codec" to "Codec audio",
    "night_vision" to "Visione notturna", "nv_auto" to "auto", "nv_color" to "colore", "nv_ir" to "ir", "nv_off" to "off",
    "twoway" to "Audio bidirezionale", "ptz_patrol" to "Pattuglia PTZ", "privacy_mask" to "Maschera privacy",
    "vendor" to "Produttore", "model" to "Modello", "status" to "Stato", "st_online" to "Online",
    "st_offline" to "Offline",
    "firmware" to "Firmware", "installed" to "Installato", "latest" to "Ultimo",
    "upgrading" to "Aggiornamento firmware…", "do_not_power" to "(non spegnere)",
    "fw_uptodate" to "Firmware aggiornato ✓", "update_to" to "Aggiornamento disponibile",
    "maintenance" to "Manutenzione", "reboot" to "Riavvia", "diagnostics" to "Diagnostica",
    "factory_reset" to "Ripristino di fabbrica",
    "system_note" to "Aggiornamento firmware, riavvio e ripristino sono simulati in questa build; agiscono su hardware reale nella fase 5.",

    // Events
    "events_title" to "Eventi", "events_word" to "eventi", "all_sites" to "tutti i siti",
    "site_word" to "Sito", "no_events" to "Nessun evento corrisponde a questi filtri.",
    "sort_by" to "Ordina per", "f_site" to "Sito", "f_camera" to "Telecamera", "f_category" to "Categoria",
    "f_criticality" to "Criticità", "all" to "Tutti", "sort_newest" to "Recenti",
    "sort_oldest" to "Meno recenti", "sort_crit" to "Criticità", "sort_camera" to "Telecamera",
    "sort_site" to "Sito", "reviewed" to "esaminato", "of_word" to "di",
    "day_today" to "Oggi", "day_yesterday" to "Ieri",

    "cat_person" to "Persona", "cat_vehicle" to "Veicolo", "cat_animal" to "Animale",
    "cat_foliage" to "Vegetazione", "cat_package" to "Pacco", "cat_motion" to "Movimento",
    "cat_sound" to "Suono", "cat_door" to "Porta / accesso", "cat_status" to "Cambio di stato",
    "crit_critical" to "Critica", "crit_high" to "Alta", "crit_medium" to "Media", "crit_low" to "Bassa", "crit_info" to "Info",
    "ev01" to "Persona sconosciuta si attarda al cancello", "ev02" to "Pacco lasciato all'ingresso",
    "ev03" to "Veicolo entrato nel vialetto", "ev04" to "Animale rilevato sul prato",
    "ev05" to "Fogliame mosso dal vento (ignorato)", "ev06" to "Persona sul bordo della piscina",
    "ev07" to "Porta aperta", "ev08" to "Telecamera andata offline",
    "ev09" to "Movimento, nessun oggetto classificato", "ev10" to "Furgone delle consegne al cancello",
    "ev11" to "Picco sonoro (cane che abbaia)", "ev12" to "Ombra di palma in movimento (ignorato)",
    "ev13" to "Visitatore alla reception", "ev14" to "Persona nella sala server riservata",
    "ev15" to "Auto del personale parcheggiata", "ev16" to "Sblocco con badge — autorizzato",
    "ev17" to "Aggiornamento firmware disponibile", "ev18" to "Camion in retromarcia alla banchina",
    "ev19" to "Persona nel cortile fuori orario", "ev20" to "Telecamera offline (rete)",
    "ev21" to "Movimento nel corridoio A", "ev22" to "Persona al cancello",
    "ev23" to "Gatto ha attraversato il vialetto (ignorato)",
    "ev24" to "Bambino vicino alla piscina non sorvegliato", "ev25" to "Pacco ritirato",
    "ev26" to "Tono di prova allarme", "ev27" to "Pallet scaricato",
    "ev28" to "Movimento di un ramo (ignorato)",

    // Intercom
    "intercom_title" to "Citofono", "incoming_call" to "Chiamata in arrivo",
    "front_door" to "Porta d'ingresso", "visitor_at_door" to "C'è un visitatore alla porta",
    "decline" to "Rifiuta", "talk" to "Parla", "video" to "Video", "answer" to "Rispondi",
    "quick_replies" to "Risposte rapide", "qr_leave" to "Lascia alla porta",
    "qr_moment" to "Un momento", "qr_coming" to "Arrivo subito", "qr_no" to "No grazie",
    "door" to "Porta", "unlock_front" to "Sblocca la porta", "play_chime" to "Riproduci suoneria",
    "door_stations" to "Postazioni porta", "gate_station" to "Postazione cancello",
    "service_entrance" to "Ingresso di servizio", "ip_intercom" to "citofono IP",
    "recent_calls" to "Chiamate recenti", "answered" to "Risposta", "missed" to "Persa",
    "call_settings" to "Impostazioni chiamata", "record_calls" to "Registra le chiamate con risposta",
    "ring_all" to "Squilla su tutti i dispositivi", "dnd" to "Non disturbare",
    "intercom_note" to "Le postazioni SIP, l'instradamento delle chiamate live e lo sblocco agiscono su hardware reale nella fase 5; i controlli qui sono simulati.",

    // Baby
    "call_name" to "Chiama", "baby_title" to "Baby monitor", "nursery" to "Cameretta",
    "ir_night_vision" to "VISIONE NOTTURNA IR", "in_call" to "● IN VIDEOCHIAMATA", "end_call" to "Termina",
    "video_call" to "Videochiamata", "temperature" to "Temperatura", "humidity" to "Umidità",
    "infrared_nv" to "Visione notturna a infrarossi", "sleeping_songs" to "Ninne nanne",
    "song_twinkle" to "Brilla brilla stellina", "song_brahms" to "Ninna nanna di Brahms",
    "song_white" to "Rumore bianco", "song_ocean" to "Onde del mare", "song_rain" to "Pioggia",
    "song_heart" to "Battito del cuore", "volume" to "Volume", "sound_level" to "Livello sonoro",
    "detection_alerts" to "Rilevamento e avvisi", "cry_detection" to "Rilevamento del pianto",
    "motion_notify" to "Notifica di rilevamento movimento", "playing" to "In riproduzione",
    "play" to "Riproduci", "pause" to "Pausa",
    "baby_note" to "Privato per impostazione: audio, ninne nanne, visione notturna e avvisi funzionano in locale. Non è un dispositivo medico.",

    // Add camera
    "add_camera" to "Aggiungi telecamera", "add_action" to "Aggiungi",
    "add_local_note" to "Questa telecamera trasmette solo sulla tua rete locale — niente cloud, nessun terzo. Il video non lascia mai casa tua.",
    "add_mode_rtsp" to "URL RTSP", "add_mode_onvif" to "ONVIF / IP",

    "add_name" to "Nome telecamera", "add_rtsp_url" to "URL flusso RTSP",
    "add_rtsp_hint" to "es. rtsp://192.168.1.50:554/stream1", "add_ip" to "Indirizzo IP", "add_port" to "Porta",
    "add_path" to "Percorso flusso", "add_user" to "Nome utente", "add_pass" to "Password",
    "feed_error" to "Telecamera non raggiungibile sulla rete locale.",

    // Device manager + lifecycle
    "status_live" to "In diretta", "status_online" to "Online", "status_offline" to "Offline",
    "status_parked" to "In pausa", "status_suspended" to "Sospesa", "status_removed" to "Rimossa",
    "edit" to "Modifica", "set_online" to "Rimetti online", "park" to "Metti in pausa",
    "suspend" to "Sospendi", "remove" to "Rimuovi", "delete" to "Elimina", "manage" to "Gestisci",
    "edit_camera" to "Modifica telecamera", "delete_cam_q" to "Eliminare la telecamera?",
    "delete_cam_msg" to "Eliminare %s definitivamente? Non annullabile.",
    "share" to "Condividi", "share_via_email" to "E-mail", "copy" to "Copia",
    "scan_to_add" to "Scansiona in QSCam per aggiungere questa telecamera",
    "share_creds_note" to "Contiene le credenziali di accesso — condividi solo con persone fidate.",
    "add_scan" to "Scansiona rete", "add_manual" to "Manuale", "add_qr" to "Scansiona QR",
    "add_bluetooth" to "Bluetooth", "set_offline" to "Metti offline",
    "add_bt_note" to "La configurazione Bluetooth è proprietaria — non ancora supportata per telecamere di terze parti.",
    "scan_hint" to "Inquadra il QR di una telecamera QSCam", "scanning_lan" to "Scansione della rete locale…",
    "scan_none" to "Nessuna telecamera ONVIF ha risposto — prova una scansione profonda o aggiungi manualmente.",
    "scan_found" to "%d telecamera/e trovata/e — tocca per aggiungere",
    "deep_scan" to "Scansione profonda · tutti i protocolli", "deep_busy" to "Scansione profonda…",
    "code_sent" to "Abbiamo inviato un codice a 6 cifre a %s da noreply@mail.example. Controlla posta in arrivo e spam.",
    "code_sending" to "Invio del codice…",
    "code_fail_demo" to "Server di posta irraggiungibile. Codice offline: %s",
    "cloud_setup_title" to "Attiva l'archiviazione cloud %s",
    "move_left" to "Sposta a sinistra", "move_right" to "Sposta a destra",
    "move_to_site" to "Sposta in", "move_to_new_site" to "Sposta in un nuovo sito",

    // Snapshots, alerts and integrations
    "snap_saved" to "Istantanea salvata nella galleria", "snap_fail" to "Impossibile catturare il fotogramma",
    "snap_no_stream" to "Nessuno stream live da catturare",
    "needs_gateway" to "Richiede il gateway Fase-2 / telecamera ONVIF", "needs_gateway_ptz" to "Il PTZ richiede una telecamera ONVIF + il gateway",
    "test_alert" to "Invia avviso di prova", "test_alert_title" to "QSCam — Persona rilevata",
    "test_alert_body" to "Avviso di prova: ecco come appariranno le notifiche di rilevamento.",
    "notif_denied" to "Le notifiche sono disattivate per QSCam",
    "integrations" to "Integrazioni", "integrations_add" to "Aggiungi una sorgente",
    "integ_ha" to "Home Assistant", "integ_mqtt" to "MQTT", "integ_onvif" to "ONVIF",
    "integ_url" to "URL base (http://ip:8123)", "integ_token" to "Token a lunga durata",
    "integ_broker" to "Host del broker", "integ_test" to "Prova",
    "integ_ok" to "Connesso ✓", "integ_fail" to "Irraggiungibile",
    "integ_settings_sub" to "Home Assistant · MQTT · ONVIF",
    "integ_closed_note" to "Gli standard aperti vengono interrogati automaticamente. I cloud chiusi (Ring/Nest/Tuya/iCSee) richiedono la loro app.",
    "sensors_live" to "in diretta",
    "sensors_empty" to "Nessun sensore. Aggiungi un hub in Impostazioni → Integrazioni (Home Assistant o MQTT).",
    "resolving" to "Ricerca del flusso…",
    "resolve_fail" to "Flusso non trovato. Prova le credenziali o aggiungi l'URL RTSP manualmente.",
    "tap_retry" to "Tocca per riprovare", "ptz_fail" to "PTZ non supportato / autenticazione fallita",
    "integ_gateway" to "Gateway", "integ_gw_url" to "URL gateway (http://box-ip:8787)",
    "cloud_only_msg" to "Dispositivo solo-cloud — nessuno stream locale. Collegalo via Home Assistant (Impostazioni → Integrazioni) o la sua app.",

    // Empty devices state
    "empty_devices" to "Nessun dispositivo",
    "empty_hint" to "Avvia la configurazione o tocca Aggiungi per collegare una telecamera.",
    "demo_data" to "Dati demo",

    // Settings
    "settings_title" to "Impostazioni", "motion_alerts" to "Avvisi di movimento",
    "armed_mode" to "Modalità armata", "cloud_recording" to "Registrazione cloud",
    "system" to "Sistema", "storage" to "Archiviazione", "storage_used" to "1,2 TB usati su 2 TB",
    "language" to "Lingua", "grp_general" to "Generale", "grp_appearance" to "Aspetto",
    "theme_system" to "Sistema", "theme_light" to "Chiaro", "theme_dark" to "Scuro",
    "about_version" to "Informazioni e versione", "app_version" to "Versione app",
    "build" to "Build",
    "package" to "Pacchetto", "check_updates" to "Verifica aggiornamenti",
    "checking" to "Verifica aggiornamenti…", "latest_version" to "Hai l'ultima versione ✓",
    "whats_new" to "Novità", "version_word" to "Versione",
    "ota_note" to "Gli aggiornamenti over-the-air saranno pubblicati su downloads.vendor.example nella fase 5; questa build controlla un canale simulato.",

    // Auth / login
    "login_headline" to "Accedi",
    "login_sub" to "Accedi per salvare le tue preferenze e sbloccare le analisi delle prestazioni.",

    "login_email" to "E-mail", "login_name" to "Nome visualizzato", "login_pin" to "PIN (facoltativo)",
    "login_cta" to "Accedi",
    "login_local_note" to "Memorizzato solo su questo dispositivo — nessuna password lascia il telefono.",

    // Performance
    "grp_activity" to "Prestazioni e attività", "act_user" to "Accesso come",
    "act_session" to "Sessione", "act_events" to "Eventi", "act_coldstart" to "Avvio a freddo",
    "act_screens" to "Tempo per schermata", "act_recent" to "Attività recente",
    "act_signout" to "Esci", "act_clearlog" to "Cancella registro",
    "act_note" to "La telemetria resta sul dispositivo: alimenta queste analisi e non lascia mai il telefono.",

    "unit_ms" to " ms",

    // Auth screens
    "auth_login_title" to "Bentornato",
    "auth_signup_title" to "Crea il tuo account",
    "tab_login" to "Accedi", "tab_signup" to "Crea account",
    "f_password" to "Password", "f_confirm" to "Conferma password", "f_code" to "Codice di 6 cifre",
    "forgot" to "Password dimenticata?",
    "cta_login" to "Accedi", "cta_signup" to "Crea account", "cta_verify" to "Verifica e continua",
    "cta_send" to "Invia codice", "cta_setpw" to "Imposta password",
    "verify_title" to "Verifica la tua e-mail",
    "verify_sub" to "Inserisci il codice di 6 cifre inviato a %s.",
    "verify_resend" to "Invia di nuovo il codice", "reset_title" to "Reimposta password",
    "reset_sub" to "Inserisci l'e-mail del tuo account per ricevere un codice.",
    "newpw_title" to "Nuova password",
    "demo_code" to "Demo — il tuo codice di verifica è %s. L'invio reale via e-mail arriva con il backend della fase 5.",
    "err_pw" to "La password deve avere almeno 6 caratteri.",
    "err_match" to "Le password non coincidono.",
    "err_code" to "Codice errato — controlla e riprova.",
    "err_no_account" to "Nessun account per questa e-mail.",

    "err_bad_login" to "E-mail o password errati.",
    "signout_q" to "Uscire?", "signout_msg" to "Dovrai accedere di nuovo per usare QSCam.",
    "cancel" to "Annulla",
    // Sensors
    "sensors_title" to "Sensori", "sensors_sub" to "Ambiente e sicurezza",
    "group_air" to "Qualità dell'aria", "group_smoke" to "Fumo e CO",
    "group_motion" to "Movimento e presenza", "group_contact" to "Porte e finestre",

    "sn_normal" to "Normale", "sn_warning" to "Avviso", "sn_alarm" to "Allarme",
    "sn_triggered" to "Attivato", "sn_clear" to "Libero", "sn_offline" to "Offline",
    "m_aqi" to "Qualità dell'aria", "m_pm25" to "PM2.5", "m_co2" to "CO₂",
    "m_voc" to "COV", "m_co" to "CO", "m_temp" to "Temperatura",
    "m_humidity" to "Umidità", "m_battery" to "Batteria", "m_last" to "Ultima attivazione",
    "voc_low" to "basso", "voc_moderate" to "moderato",
    "state_closed" to "Chiusa", "state_open" to "Aperta",
    "sensor_air_living" to "Aria soggiorno", "sensor_air_bed" to "Aria camera",
    "sensor_smoke_kitchen" to "Fumo + CO cucina",
    "sensor_smoke_garage" to "Fumo + CO garage",
    "sensor_motion_hall" to "Movimento corridoio",

    "sensor_motion_garden" to "PIR giardino", "sensor_contact_front" to "Contatto porta d'ingresso",
    "sensor_contact_window" to "Finestra del soggiorno",
    "sensors_note" to "La telemetria dei sensori è simulata in questa build; i bridge live Zigbee / Z-Wave / Matter arrivano nella fase 5.",

    // Storage destination · connectivity
    "storage_target" to "Destinazione di archiviazione",
    "dest_sdcard" to "SD nella telecamera", "dest_nvr" to "NVR / disco locale",
    "dest_icloud" to "iCloud",
    "dest_gdrive" to "Google Drive", "dest_dropbox" to "Dropbox", "dest_onedrive" to "OneDrive",
    "dest_s3" to "S3 / WebDAV",
    "sd_card" to "Scheda SD", "sd_free" to "64 GB · 41 GB liberi",
    "cloud_account" to "Account cloud", "connect_account" to "Connetti",
    "connected" to "Connesso", "connectivity" to "Connettività",
    "conn_wifi" to "Wi-Fi", "conn_eth" to "Ethernet", "conn_lte" to "4G / LTE", "conn_5g" to "5G",
    "mobile_data" to "Dati mobili questo mese", "signal" to "Segnale",
    "storage_note" to "La SD nella telecamera conserva le riprese se la rete cade; la sincronizzazione cloud e il failover 4G/5G agiscono su hardware reale nella fase 5.",
)

/**
 * Top-level properties in a file are initialized in declaration order, so this map must stay below
 * every table it references; a table declared after it would not yet be set when this map is
 * built. TABLE[lang] returns null for any Lang missing from this list, so a new language needs its
 * pair added here. Each table answers only for its own keys: an id present in IT but absent from,
 * say, NL gives null from NL's get, and what is shown then depends on the caller.
 */
internal val TABLE: Map<Lang, Map<String, String>> =
    mapOf(Lang.EN to EN, Lang.FR to FR, Lang.AR to AR, Lang.NL to NL,
    Lang.ES to ES, Lang.DE to DE, Lang.IT to IT)
