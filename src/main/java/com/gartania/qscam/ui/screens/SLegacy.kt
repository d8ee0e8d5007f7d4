/*
 * Holds the UI strings for one language, with three count-taking formatters for labels that embed
 * a number.
 */
package com.gartania.qscam.ui.screens

/**
 * A plain class, not a data class, so it has no generated equals or copy; FoundCountLabel,
 * ReadyCountLabel and AddAndContinueLabel match the (Int) -> String fields.
 */
internal class SLegacy(
    val tagline: String,
    val getStarted: String,
    val dMulti: String,
    val dPtz: String,
    val dEnc: String,
    val addFirst: String,
    val pickHow: String,
    val lanT: String,
    val lanH: String,
    val btT: String,
    val btH: String,
    val qrT: String,
    val qrH: String,
    val skip: String,
    val back: String,
    val scanning: String,
    val found: (Int) -> String,
    val ready: (Int) -> String,
    val addN: (Int) -> String,
    val addReady: String,
    val allSet: String,
    val opening: String,
    val choose: String,
    val cont: String,
    val noneFound: String,
    val deepScan: String,
    val deepBusy: String,
)
