/*
 * Shows a bottom-sheet grid of the activities that can receive an ACTION_SEND, for either a file
 * path or a piece of plain text taken from the fragment arguments. onCreateView calls getList or
 * getListForText. Each one builds the send intent, stores it in shareIntent, asks the package
 * manager for matching activities and returns ModelApp rows for AppAdapter to draw. A tap on the
 * save row runs the save callback and broadcasts a media scan, while any other tap passes the
 * package name to its callback and starts the stored intent aimed at that component. Register
 * callbacks before the sheet is shown, because the defaults do nothing.
 */
package com.jalvevel.twinman.ui.shareapp

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalvevel.twinman.R

import java.io.File

class AppListFragment : BottomSheetDialogFragment() {

    /**
     * Both callbacks start as no-op lambdas, so a tap works even if no listener was registered.
     */
    private var mOnSaveListner: (String) -> Unit = {}
    private var mOnSendingApplicationListner: (String) -> Unit = {}
    /**
     * Called only from onCancel, when the user cancels the sheet. The dismiss() calls after a tap
     * do not go through onCancel.
     */
    var onClosedShare: () -> Unit = {}

    companion object {
        private const val LOG_TAG = "AppListActivity"
        /**
         * When the bundle has this key, the sheet runs in file mode; otherwise onCreateView falls
         * back to EXTRA_TEXT.
         */
        val EXTRA_PATCH = "EXTRA_PATCH"
        val EXTRA_TEXT = "EXTRA_TEXT"
        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_GENDER = "EXTRA_GENDER"

        fun newInstance(path: String, urlBaby: String, genderBaby: String) =
            AppListFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_PATCH, path)
                    putString(EXTRA_GENDER, genderBaby)
                    putString(EXTRA_URL, urlBaby)
                }
            }

        fun newInstance(path: String) =
            AppListFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_PATCH, path)

                }
            }

        /**
         * Stores only EXTRA_TEXT, so the path is null and onCreateView takes the text branch. If
         * neither key is present, text!! throws.
         */
        fun newInstanceText(text: String) =
            AppListFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TEXT, text)
                }
            }
    }

    /**
     * commitAllowingStateLoss lets the sheet be added even after the host has saved its state. Any
     * exception from the transaction becomes a toast instead of propagating.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        } catch (e: Exception) {
            Toast.makeText(context, "Error send", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        onClosedShare()
    }

    private lateinit var appList: GridView
    /**
     * timeSend defaults to 0, and nothing in this class sets it, so every row built here carries
     * 0.
     */
    class ModelApp(val icon: Drawable, val label: String, val componentName: ComponentName, val timeSend: Long = 0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_app_list, container, false)

        val path: String? = arguments?.getString(EXTRA_PATCH)
        val text: String? = arguments?.getString(EXTRA_TEXT)

        appList = view.findViewById(R.id.activityAppList_GridView_list)

        /**
         * The path takes priority. With both keys in the bundle, the text is ignored.
         */
        val arrIntent: ArrayList<ModelApp> =
            if (path != null) {
                getList(File(path))
            } else {
                getListForText(text!!)
            }

        val adapterApp = AppAdapter(arrIntent)

        appList.adapter = adapterApp

        appList.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val modelApp = arrIntent[position]

                // The save row is found by its label text, not by its position, so any entry with
                // the same label would take this branch too.
                if (modelApp.label.contentEquals(resources.getString(R.string.save_label))) {
                    // The catch covers the path!! and activity!! dereferences. In text mode a
                    // label match reaches path!! with a null path and ends in the error toast.
                    try {

                        path?.let { mOnSaveListner(path) }
                        // Let the media scanner pick up the saved file
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also { mediaScanIntent ->
                            mediaScanIntent.data = Uri.fromFile(File(path!!))
                            activity!!.sendBroadcast(mediaScanIntent)
                        }

                        dismiss()
                    } catch (e: NullPointerException) {
                        Toast.makeText(context, getString(R.string.error_saved_card), Toast.LENGTH_SHORT).show()
                    }
                    // Returning here keeps the save row from reaching startActivity, since its
                    // component is the hosting activity itself.
                    return
                }

                // The adapter wraps the same list as arrIntent, so this is the same object as
                // arrIntent[position].
                val item = adapterApp.getItem(position) as ModelApp


                val componentName = item.componentName
                mOnSendingApplicationListner(componentName.packageName)
                // shareIntent already holds the file stream or the text from the list builder.
                // setComponent makes it explicit, so no chooser appears.
                startActivity(shareIntent.setComponent(componentName))
                dismiss()
            }
        })

        return view
    }

    /**
     * Assigned by getList or getListForText during onCreateView, which runs before any click can
     * read it.
     */
    private lateinit var shareIntent: Intent

    fun onSaveListner(onSaveListner: (String) -> Unit) {
        mOnSaveListner = onSaveListner
    }

    interface ListenerBtnSave {
        fun onClickButtonSave(path: String)
    }

    interface ListenerSendingInApplication {
        fun onSend(app: String)
    }

    fun onSendingApplicationListner(onSendingApplicationListner: (String) -> Unit) {
        mOnSendingApplicationListner = onSendingApplicationListner
    }

    private fun getList(file: File): ArrayList<ModelApp> {
        val mimeTypeMap = MimeTypeMap.getSingleton()
        // The extension is everything after the last dot: "card.png" gives "png" and then
        // "image/png". A name without a dot gives lastIndexOf -1 + 1 = 0, so the whole name is
        // looked up.
        val mimeType = mimeTypeMap.getMimeTypeFromExtension(file.name.substring(file.name.lastIndexOf(".") + 1))
        val share = Intent(Intent.ACTION_SEND)
        val arrIntent: ArrayList<ModelApp> = ArrayList()
        share.type = mimeType

        // FileProvider builds a content URI under this authority. It throws if the file lies
        // outside the paths configured for that provider.
        share.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(activity!!, activity!!.applicationContext.packageName + ".my.package.name.provider", file)
        )
        shareIntent = share

        val packageManager = activity!!.packageManager
        // With flags 0, every activity that can handle the intent is returned, each as its own
        // row.
        val resInfo = packageManager.queryIntentActivities(share, 0)



        for (ri in resInfo) {
            Log.d(LOG_TAG, "-----------")
            Log.d(LOG_TAG, ri.activityInfo.toString())
            Log.d(LOG_TAG, "name: " + ri.activityInfo.name)
            Log.d(LOG_TAG, "packageName: " + ri.activityInfo.packageName)
            Log.d(LOG_TAG, "parentActivityName: " + ri.activityInfo.parentActivityName)
            Log.d(LOG_TAG, "permission: " + ri.activityInfo.permission)
            Log.d(LOG_TAG, "loadLabel: " + ri.activityInfo.loadLabel(packageManager).toString())
            // The icon is the application's icon, so two activities from one package show the same
            // picture.
            val icon: Drawable = packageManager.getApplicationIcon(ri.activityInfo.packageName)
            val title = ri.activityInfo.loadLabel(packageManager).toString()
            val pack = ri.activityInfo.packageName
            val name = ri.activityInfo.name

            val componentName = ComponentName(pack, name)

            arrIntent.add(ModelApp(icon, title, componentName))
        }

        // Bubble sort, most recently used apps first
        for (i in 1 until arrIntent.size) {
            // The comparison is strict, so rows with equal timeSend never swap. With every value
            // at 0, the package manager's order is kept as it is.
            for (j in 1 until arrIntent.size) {
                if (arrIntent[j].timeSend > arrIntent[j - 1].timeSend) {
                    val moreRecently = arrIntent[j]
                    arrIntent[j] = arrIntent[j - 1]
                    arrIntent[j - 1] = moreRecently
                }
            }
        }


        // The "save" entry always comes first
        arrIntent.add(
            0,
            ModelApp(resources.getDrawable(R.mipmap.download_arrow), resources.getString(R.string.save_label), activity!!.componentName)
        )

        // The save row was inserted at index 0 after sorting, so it stays first whatever the
        // timeSend values are.
        return arrIntent
    }

    /**
     * Same flow as getList but with a text/plain payload and no save row, so every row launches a
     * share target.
     */
    private fun getListForText(text: String): ArrayList<ModelApp> {
        val share = Intent(Intent.ACTION_SEND)
        val arrIntent: ArrayList<ModelApp> = ArrayList()
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT, text)
        shareIntent = share

        val packageManager = activity!!.packageManager
        val resInfo = packageManager.queryIntentActivities(share, 0)

        for (ri in resInfo) {
            val icon: Drawable = packageManager.getApplicationIcon(ri.activityInfo.packageName)
            val title = ri.activityInfo.loadLabel(packageManager).toString()
            val pack = ri.activityInfo.packageName
            val name = ri.activityInfo.name

            val componentName = ComponentName(pack, name)

            arrIntent.add(ModelApp(icon, title, componentName))
        }

        // Bubble sort, most recently used apps first
        for (i in 1 until arrIntent.size) {
            for (j in 1 until arrIntent.size) {
                if (arrIntent[j].timeSend > arrIntent[j - 1].timeSend) {
                    val moreRecently = arrIntent[j]
                    arrIntent[j] = arrIntent[j - 1]
                    arrIntent[j - 1] = moreRecently
                }
            }
        }

        return arrIntent
    }

    class AppAdapter(val items: List<ModelApp>) : BaseAdapter() {

        override fun getItem(position: Int): Any {
            return items.get(position)
        }

        /**
         * The id is just the position. Click handling uses the position to index the list.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * A recycled row view is reused when one is given. Otherwise a new one is inflated from
         * the parent's context.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
            val view = view
                ?: LayoutInflater.from(parent!!.context).inflate(R.layout.item_icon_app, parent, false)
            val modelApp = getItem(position) as ModelApp
            val imageApp = view.findViewById<ImageView>(R.id.itemIconApp_ImageView_app)
            val textApp = view.findViewById<TextView>(R.id.itemIconApp_TextView_app)

            imageApp.setImageDrawable(modelApp.icon)
            textApp.text = modelApp.label

            return view
        }
    }
}
