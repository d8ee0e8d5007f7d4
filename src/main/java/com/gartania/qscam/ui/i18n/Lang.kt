package com.gartania.qscam.ui.i18n

/** Supported UI languages, each with its code and native name. */
enum class Lang(val code: String, val native: String) {
    EN("en", "English"), FR("fr", "Français"), AR("ar", "العربية"),
    NL("nl", "Nederlands"), ES("es", "Español"), DE("de", "Deutsch"), IT("it", "Italiano");

    companion object {
        /**
         * A null or unknown code falls back to English, so this never fails.
         */
        fun of(code: String?): Lang =
            values().firstOrNull { it.code == code } ?: EN
    }
}
