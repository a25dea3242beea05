/*
 * Holds one compatibility record, found by its id, as seven rated aspects. Each aspect is labelled
 * by its own string resource and has a score that defaults to zero.
 */
package com.jalvevel.lovecompatibilityapp.model

import com.jalvevel.lovecompatibilityapp.R

/**
 * HoroscopeHelper checks whether sign nicknames appear anywhere inside this id string.
 */
class CompatibilityModel(val id: String) {

    var sexual: PropertyCompatibility = PropertyCompatibility(R.string.sexual)
    var trust: PropertyCompatibility = PropertyCompatibility(R.string.trust)
    var communication: PropertyCompatibility = PropertyCompatibility(R.string.communication)
    var emotions: PropertyCompatibility = PropertyCompatibility(R.string.emotions)
    var values: PropertyCompatibility = PropertyCompatibility(R.string.values)
    var activities: PropertyCompatibility = PropertyCompatibility(R.string.activites)
    var summary: PropertyCompatibility = PropertyCompatibility(R.string.summary)
}
