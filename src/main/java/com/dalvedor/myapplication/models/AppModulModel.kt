package com.dalvedor.myapplication.models

import com.dalvedor.myapplication.ui.main.IAppModul

/**
 * Item shown as a tappable row; its id picks which screen opens when tapped.
 */
class AppModulModel(
    override val title: String, // texto a presentar
    val id: AppModulsId, // id del appmodul
    val bgId: Int, // imagen del background
    val txt: String,
    val icId: Int, // id del icono
    val tag: String? = null
): IAppModul {
    /**
     * Makes the adapter inflate the item layout and attach the click handler.
     */
    override val type: IAppModul.Type
        get() = IAppModul.Type.APP_MODUL
}
