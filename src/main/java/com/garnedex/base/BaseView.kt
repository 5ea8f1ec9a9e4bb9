/*
 * View contract typed by its presenter, receiving it and displaying messages or errors.
 */
package com.garnedex.base

interface BaseView <T> {
    fun setPresenter(presenter: T)
    fun showMessage(message : String)
    fun showConnectionErrorMessage()
    fun showServerErrorMessage()
    fun showAuthenticationErrorMessage()
}
