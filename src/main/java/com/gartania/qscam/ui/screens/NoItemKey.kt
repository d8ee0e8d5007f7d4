/*
 * Key function that returns null for every item it is given.
 */
package com.gartania.qscam.ui.screens

object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
