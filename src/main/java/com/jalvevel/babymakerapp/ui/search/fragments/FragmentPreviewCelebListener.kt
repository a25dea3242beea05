/*
 * Declares the callbacks a host activity receives from the celebrity-photo preview screen.
 */
package com.jalvevel.babymakerapp.ui.search.fragments

import com.jalvevel.babymakerapp.models.SearchResultModel

interface FragmentPreviewCelebListener {
    fun onClickBtnUsePhotoCeleb(model: SearchResultModel)
    fun onClickBtnBack()
}
