package com.garnedex.utils

import android.support.design.widget.TextInputLayout
import android.util.Patterns
import android.view.View
import android.widget.TextView

/**
 * Receiver forms of the form helpers in ValidationUtils.kt, plus view visibility helpers.
 */

/**
 * Shows message as this layout's error, like customError(layout, message). Callable on a
 * findViewById result without a null check; nothing happens for null.
 */
fun TextInputLayout?.customError(message: String) {
    this?.isErrorEnabled = true
    this?.error = message
}

/**
 * True when this string has the form of an e-mail address, like emailValid(email).
 */
fun String.emailValid(): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Shows this "no items" text when list is empty and hides it otherwise.
 */
fun TextView.isEmptyList(list: List<*>) {
    visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
}
