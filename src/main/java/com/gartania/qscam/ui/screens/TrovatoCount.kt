/*
 * The ending is "o" only for exactly 1 and "i" otherwise, so 0 gives "0 trovati".
 */
package com.gartania.qscam.ui.screens

internal object TrovatoCount : (Int) -> String {
    override fun invoke(count: Int): String {
        val suffix = if (count == 1) "o" else "i"
        return count.toString() + " trovat" + suffix
    }
}
