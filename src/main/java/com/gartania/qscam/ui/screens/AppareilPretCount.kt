/*
 * Both words take "s" together unless count is exactly 1: 1 gives "1 appareil prêt", 2 gives "2
 * appareils prêts".
 */
package com.gartania.qscam.ui.screens

internal object AppareilPretCount : (Int) -> String {
    override fun invoke(count: Int): String {
        val suffix = if (count == 1) "" else "s"
        val pret = if (count != 1) "s" else ""
        return count.toString() + " appareil" + suffix + " prêt" + pret
    }
}
