/*
 * Lists the three card sections and maps a text name onto one of them.
 */
package com.dalvedor.greetyfy.models

enum class SectionCards {
    BIRTHDAY, HOLIDAY, LIFESTYLE;
    companion object {
        fun create(typeStr: String) : SectionCards {
            // Matching ignores case; any unknown or empty string falls back to HOLIDAY.
            return  when (typeStr.uppercase()) {
                BIRTHDAY.toString() -> BIRTHDAY
                LIFESTYLE.toString() -> LIFESTYLE
                else -> HOLIDAY
            }
        }
    }

}
