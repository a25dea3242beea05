/*
 * Describes one category within a section, with a name, an optional icon link and a month and day;
 * the secondary constructors fill the missing fields with empty strings and -1.
 */
package com.dalvedor.greetyfy.models

import java.text.DateFormatSymbols

data class CategoryModel(

    var id: Int, var section: SectionCards,
     var name: String, var icoLink: String,
     var month: Int, var day: Int
) {
    constructor(): this (0, SectionCards.BIRTHDAY, "", "", -1,-1)
    constructor(section: SectionCards): this(0, section, "", "",-1,-1)
    constructor(id: Int, section: SectionCards, name: String): this (id, section, name, "",-1,-1)
    constructor(id: Int, section: SectionCards, name: String, icoLink: String): this (id, section, name, icoLink,-1,-1)

    /**
     * Month is a zero-based index into DateFormatSymbols months, so day 5 and month 0 gives "5
     * January" in an English locale; call this only when month is set, since -1 is not a valid
     * index.
     */
    fun getDateString(): String {
        return day.toString() + " " + DateFormatSymbols().months[month]
    }
}
