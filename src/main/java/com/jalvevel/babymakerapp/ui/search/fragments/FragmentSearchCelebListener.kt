/*
 * Callbacks the search fragment's host implements for photo taps and back.
 */
package com.jalvevel.babymakerapp.ui.search.fragments

import com.jalvevel.babymakerapp.models.SearchResultModel

interface FragmentSearchCelebListener {
  fun onClickPhotoCeleb(model: SearchResultModel)
  fun onClickBtnBackInFragmentSearch()
}
