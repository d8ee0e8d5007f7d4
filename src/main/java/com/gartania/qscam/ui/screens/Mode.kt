/*
 * Five-constant enum: LOGIN, SIGNUP, VERIFY, FORGOT and NEWPW, in order.
 */
package com.gartania.qscam.ui.screens

internal enum class Mode { LOGIN, SIGNUP, VERIFY, FORGOT, NEWPW }
