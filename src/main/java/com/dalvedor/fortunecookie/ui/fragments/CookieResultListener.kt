/*
 * Declares three button callbacks: next cookie, positive and negative.
 */
package com.dalvedor.fortunecookie.ui.fragments

interface CookieResultListener {
    fun onClickButtonNextCookie()
    fun onClickPositiveButton()
    fun onClickNegativeButton()

}
