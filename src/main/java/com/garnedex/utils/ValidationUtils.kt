package com.garnedex.utils

import android.support.design.widget.TextInputLayout
import android.util.Patterns

/**
 * Form helpers called as plain functions. The receiver forms of the same names live in
 * Extensions.kt; in one file both would compile to the same static method.
 */

/**
 * Shows message as the layout's error. Callers clear it with isErrorEnabled = false or
 * error = null. The layout is nullable because callers pass findViewById results directly;
 * nothing happens for null.
 */
fun customError(layout: TextInputLayout?, message: String) {
    layout?.isErrorEnabled = true
    layout?.error = message
}

/**
 * True when email has the form of an e-mail address.
 */
fun emailValid(email: String): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
