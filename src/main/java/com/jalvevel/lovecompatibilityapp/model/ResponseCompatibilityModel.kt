/*
 * The top-level shape that Gson parses the compatibility JSON asset into.
 */
package com.jalvevel.lovecompatibilityapp.model

class ResponseCompatibilityModel(var sings: ArrayList<CompatibilityModel>) {
}
