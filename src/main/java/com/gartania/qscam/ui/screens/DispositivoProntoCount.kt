/*
 * Both endings switch together, "o" for exactly 1 and "i" otherwise: 1 gives "1 dispositivo
 * pronto", 5 gives "5 dispositivi pronti".
 */
package com.gartania.qscam.ui.screens

internal object DispositivoProntoCount : (Int) -> String {
    override fun invoke(count: Int): String {
        val suffix = if (count == 1) "o" else "i"
        val end = if (count == 1) "o" else "i"
        return count.toString() + " dispositiv" + suffix + " pront" + end
    }
}
