/*
 * Shows a preview of one search result: its image, title and site name, with a use-photo button
 * and a back button. The result model arrives serialized in the arguments bundle that newInstance
 * builds. Both buttons report to the hosting activity through FragmentPreviewCelebListener, which
 * is fetched in onActivityCreated. The click handlers read that listener only when tapped, after
 * it has been set. The use-photo button stays unclickable until Glide reports the image ready, and
 * tapping the site name opens the site in a browser.
 */
package com.jalvevel.babymakerapp.ui.search.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.logick.helpers.DisplayHelper
import com.jalvevel.babymakerapp.logick.helpers.KeyboardHelper
import com.jalvevel.babymakerapp.models.SearchResultModel
import android.graphics.drawable.Drawable

class FragmentPreviewPhotoCeleb : Fragment() {
    private lateinit var listenerBtnUsePhoto: FragmentPreviewCelebListener

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity must implement FragmentPreviewCelebListener, or this cast throws
        // ClassCastException.
        listenerBtnUsePhoto = activity as FragmentPreviewCelebListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment must be created through newInstance, since the cast fails if the arguments
        // or the model are missing.
        val resultModel = arguments?.getSerializable(EXTRA_SEARCH_RESULT_MODEL) as SearchResultModel

        val view: View = inflater.inflate(R.layout.fragment_preview_photo, container, false)

        view.findViewById<AppCompatButton>(R.id._btnUsePhoto).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listenerBtnUsePhoto.onClickBtnUsePhotoCeleb(resultModel)
            }
        })
        // Setting the listener made the button clickable; it waits for the image instead.
        view.findViewById<AppCompatButton>(R.id._btnUsePhoto).isClickable = false

        val imageFull: ImageView = view.findViewById(R.id._imageFull)
        // The height is set from DisplayHelper.widthPixels before loading, so centerCrop fills a
        // box of that height.
        imageFull.layoutParams.height = DisplayHelper.widthPixels
        Glide.with(view)
            .load(resultModel.image.src)
            .addListener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                    // Returning true marks the failure as handled, so Glide sets no error
                    // drawable; the button stays unclickable.
                    return true
                }

                // The use-photo button becomes active only once the image has loaded
                override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable?>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    view.findViewById<AppCompatButton>(R.id._btnUsePhoto).isClickable = true
                    view.findViewById<AppCompatButton>(R.id._btnUsePhoto).alpha = 1f
                    // Returning false lets Glide go on and put the drawable into the ImageView.
                    return false
                }
            })
            .centerCrop()
            .into(view.findViewById<ImageView>(R.id._imageFull))

        val title: TextView = view.findViewById(R.id._title)
        title.text = resultModel.meta.title

        val suite: TextView = view.findViewById(R.id._suite)
        suite.text = resultModel.meta.citeName
        suite.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                startBrowser(resultModel)
            }
        })

        // Any keyboard left open by the search screen is hidden when this view is built.
        KeyboardHelper.hideKeyboard(view.context)

        view.findViewById<ImageButton>(R.id._btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listenerBtnUsePhoto.onClickBtnBack()
            }
        })
        return view
    }

    private fun startBrowser(resultModel: SearchResultModel) {
        val url = "http://" + resultModel.meta.citeUrl

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // Android resolves the ACTION_VIEW intent with this URL to an app that can open it,
        // usually a browser.
        startActivity(intent)
    }

    companion object {
        const val EXTRA_SEARCH_RESULT_MODEL = "EXTRA_SEARCH_RESULT_MODEL"
        /**
         * Putting the model in the arguments bundle lets Android restore it when it recreates the
         * fragment.
         */
        fun newInstance(model: SearchResultModel): FragmentPreviewPhotoCeleb {
            val fragment = FragmentPreviewPhotoCeleb()
            val args = Bundle()
            args.putSerializable(EXTRA_SEARCH_RESULT_MODEL, model)
            fragment.arguments = args
            return fragment
        }
    }
}
