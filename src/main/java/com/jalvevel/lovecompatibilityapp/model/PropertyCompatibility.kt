/*
 * A rated aspect: a label resource id, a score starting at zero, and description text.
 */
package com.jalvevel.lovecompatibilityapp.model

class PropertyCompatibility(var name: Int) {
    var value: Int = 0
    lateinit var description: String
}
