/*
 * Model for a section title row, shown with the list's title layout.
 */
package com.dalvedor.myapplication.models

import com.dalvedor.myapplication.ui.main.IAppModul

class AppModulTitleModel(override val title: String): IAppModul {
    override val type: IAppModul.Type
        get() = IAppModul.Type.TITLE
}
