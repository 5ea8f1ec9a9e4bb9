/*
 * Presenter contract whose only operation, start, begins the presenter's work.
 */
package com.garnedex.base

interface BasePresenter{
    fun start()
}
