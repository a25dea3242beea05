/*
 * Shared row contract: a title plus a Type that selects the list layout.
 */
package com.dalvedor.myapplication.ui.main

interface IAppModul {
    val title: String

    val type: Type
    enum class Type(val str: String) { APP_MODUL("ITEM"), TITLE("TITLE") }
}
