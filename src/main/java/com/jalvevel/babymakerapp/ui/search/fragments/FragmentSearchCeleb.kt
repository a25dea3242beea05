/*
 * Shows a celebrity search screen made of a text field, chips of celebrity names from
 * CelebrityService, and a three-column image grid of search results. Typing filters the chips by
 * case-insensitive substring, and it fetches the name list again on each change. Pressing the
 * keyboard search action or tapping a chip calls SearchService.search. On success the chip panel
 * is hidden, the results go into a new SearchImageAdapter and the grid is shown. On failure the
 * chip panel comes back. The host activity must implement FragmentSearchCelebListener, which
 * receives back presses and picked photos.
 */
package com.jalvevel.babymakerapp.ui.search.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.logick.AnalyticsBabyMaker
import com.jalvevel.babymakerapp.logick.helpers.KeyboardHelper
import com.jalvevel.babymakerapp.logick.services.CelebrityService
import com.jalvevel.babymakerapp.logick.services.SearchService
import com.jalvevel.babymakerapp.models.CelebrityModel
import com.jalvevel.babymakerapp.models.SearchResultModel
import com.jalvevel.babymakerapp.ui.search.adapters.SearchImageAdapter
import java.util.Locale

class FragmentSearchCeleb : Fragment() {
  /**
   * Assigned in onAttach from the host context, so reading it before attachment throws.
   */
  lateinit var listener: FragmentSearchCelebListener

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.fragment_search_celeb, container, false)

    // Blank text starts no search. Returning false leaves the editor action unconsumed.
    view.findViewById<EditText>(R.id._nameCeleb)
      .setOnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          val et: EditText = view.findViewById(R.id._nameCeleb)
          val value: String = et.text.toString()
          if(value.isNotEmpty()) {
            startRequestSearch(value, view)
          }
        }
        false
      }

    view.findViewById<ImageButton>(R.id._btnBack).setOnClickListener {
      listener.onClickBtnBackInFragmentSearch()
    }

    // Clearing the text also fires the watcher below, and because an empty filter matches every
    // name, all chips are rebuilt. showPopSearches then brings the chip panel back and hides the
    // grid.
    view.findViewById<ImageButton>(R.id._btnClearText).setOnClickListener {
      view.findViewById<EditText>(R.id._nameCeleb).setText("")
      showPopSearches(view)
    }

    view.findViewById<EditText>(R.id._nameCeleb)
      .addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        // The clear button is visible only while there is text.
        override fun afterTextChanged(editable: Editable?) {
          if(editable.toString().isEmpty()){
            view.findViewById<ImageButton>(R.id._btnClearText).visibility = View.GONE
          } else {
            view.findViewById<ImageButton>(R.id._btnClearText).visibility = View.VISIBLE
          }
          setPopularSearchesByName(view, editable.toString())
        }
      })


    // Only the third callback, which receives the celebrity array, does anything here. This fills
    // the chips when the view is first created.
    CelebrityService.instance.getAll(
      {},
      {},
      { celebs ->
        setPopularSearches(view, celebs)
      })

    val et: EditText = view.findViewById(R.id._nameCeleb)
    et.requestFocus()

    return view
  }

  private fun setPopularSearchesByName(view: View, name: String) {
    CelebrityService.instance.getAll(
      {},
      {},
      { celebs ->
        val arrayName = celebs.map { it -> it.name }
        // Both sides are uppercased with the default locale, so for example "ann" matches
        // "Joanna".
        val newArrayName = arrayName.filter {
          it.uppercase(Locale.getDefault()).contains(name.uppercase(Locale.getDefault()))
        }
        // Old chips are removed first, so repeated edits replace the list instead of appending
        // duplicates.
        view.findViewById<ChipGroup>(R.id._listPopularSearches).removeAllViews()
        newArrayName.forEach { it ->
          view.findViewById<ChipGroup>(R.id._listPopularSearches).addView(createChip(view, it))
        }
      })
  }

  private fun setPopularSearches(view: View, arrayOfCelebrityModels: Array<CelebrityModel>) {
    val arrayName = arrayOfCelebrityModels.map { it -> it.name }
    view.findViewById<ChipGroup>(R.id._listPopularSearches).removeAllViews()
    arrayName.forEach { it ->
      view.findViewById<ChipGroup>(R.id._listPopularSearches).addView(createChip(view, it))
    }
  }


  private fun createChip(view: View, nameCeleb: String): Chip {
    val chip = Chip(view.context)
    chip.text = nameCeleb
    chip.chipStrokeWidth = 1f

    // Context.getColorStateList needs API 23 (M). Older devices keep the default chip colors apart
    // from the stroke width.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      chip.setTextColor(view.context.getColorStateList(R.color.chip_text_color))
      chip.chipStrokeColor = view.context.getColorStateList(R.color.chip_stroke_color)
      chip.chipBackgroundColor = view.context.getColorStateList(R.color.chip_color)
    }

    // Setting the text fires the text watcher, which refilters the chips while the search request
    // starts.
    chip.setOnClickListener {
      view.findViewById<EditText>(R.id._nameCeleb).setText(nameCeleb)
      startRequestSearch(nameCeleb, view)
      AnalyticsBabyMaker.searchSuggestionClicked(nameCeleb)
    }

    return chip
  }

  private fun startRequestSearch(nameCeleb: String, view: View) {
    // The chip panel is hidden and the spinner shown before the asynchronous request, so the user
    // sees loading state immediately.
    hidePopSearch(view)
    showProgress()
    SearchService.instance.search(nameCeleb,
      { results, _, _ ->
        val newResults = arrayListOf<SearchResultModel>()
        // A null result list becomes an empty grid rather than a failure.
        if(results != null) {
          newResults.addAll(results)
        }
        createAdapter(view, newResults)
        showAllImages(view)
        hideProgress()
        KeyboardHelper.hideKeyboard(view.context)
        AnalyticsBabyMaker.searchResultViewed(nameCeleb)
      },
      {e ->
        hideProgress()
        showPopSearches(view)
        // A missing exception message is reported to analytics as "none".
        AnalyticsBabyMaker.searchFailed(nameCeleb, e.message ?: "none")}
    )
  }

  /**
   * Each search creates a fresh adapter and grid layout manager, which replaces any earlier
   * results.
   */
  private fun createAdapter(view: View, images: ArrayList<SearchResultModel>) {
    val adapter: SearchImageAdapter =
      SearchImageAdapter()
    adapter.onClickPhotoListener = { model ->
      KeyboardHelper.hideKeyboard(view.context)
      listener.onClickPhotoCeleb(model)
    }

    view.findViewById<RecyclerView>(R.id._recyclerViewPhotoCeleb).adapter = adapter
    view.findViewById<RecyclerView>(R.id._recyclerViewPhotoCeleb).layoutManager =
      GridLayoutManager(activity, 3)

    adapter.addAll(images)


  }

  private fun showAllImages(view: View) {
    // Chip panel and result grid are toggled as a pair. showPopSearches does the reverse.
    view.findViewById<RelativeLayout>(R.id._contPop).visibility = View.GONE
    view.findViewById<RecyclerView>(R.id._recyclerViewPhotoCeleb)?.visibility = View.VISIBLE
  }

  fun hidePopSearch(view: View) {
    view.findViewById<RelativeLayout>(R.id._contPop).visibility = View.GONE
  }

  fun showProgress() {
    // Uses the fragment's own view, which is null once the view is destroyed, so a late callback
    // only skips this step.
    view?.findViewById<ProgressBar>(R.id._progress)?.visibility = View.VISIBLE
  }

  fun hideProgress() {
    view?.findViewById<ProgressBar>(R.id._progress)?.visibility = View.GONE
  }

  private fun showPopSearches(view: View) {
    view.findViewById<RelativeLayout>(R.id._contPop).visibility = View.VISIBLE
    view.findViewById<RecyclerView>(R.id._recyclerViewPhotoCeleb)?.visibility = View.GONE
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Throws ClassCastException if the host does not implement FragmentSearchCelebListener.
    this.listener = context as FragmentSearchCelebListener
  }

  override fun onDestroy() {
    super.onDestroy()
    // Destroying this fragment also finishes its host activity.
    this.activity?.finish()
  }

  companion object {
    fun newInstance(): FragmentSearchCeleb {
      return FragmentSearchCeleb()
    }
  }
}
