/*
 * Defines integer section ids: HOLIDAY is 0, and the other five are negative, running from -1 to
 * -5.
 */
package com.dalvedor.greetyfy.models

class SectionId {
    companion object {
        const val BIRTHDAY: Int = -1
        const val LIFESTYLE: Int = -2
        const val HOLIDAY: Int = 0
        const val PHOTE: Int = -3
        const val GALERY: Int = -4
        const val SERCH: Int = -5
    }
}
