/*
 * Holds the chosen question start, the user's typed text and the answer.
 */
package com.dalvedor.fortunecookie.models

data class CookieViewModel(
    var answer: String = "",
    var checkedQuestion: String = "",
    var userQuestion: String = ""
)
