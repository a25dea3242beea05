/*
 * Defines two negative category id constants, POPULAR at -1 and NEW at -2.
 */
package com.dalvedor.greetyfy.models

class CategoryId {
    companion object {
        const val POPULAR: Int = -1
        const val NEW: Int = -2
    }
}
