/*
 * Shows a bottom sheet listing the apps that can receive an ACTION_SEND share of either a file or
 * a plain text, depending on which factory built it. onCreateView reads the arguments and calls
 * getList or getListForText. Each of these stores the outgoing shareIntent, queries PackageManager
 * for matching activities and returns ModelApp rows for AppAdapter to render in a GridView. A tap
 * either runs the save path for the file or launches shareIntent aimed at the tapped component,
 * reporting to AnalyticsBabyMaker and dismissing. Callbacks set through onSaveListner and
 * onSendingApplicationListner are only invoked from that tap handler, so they must be registered
 * before the user taps.
 */
package com.jalvevel.babymakerapp.ui.app_list

import android.content.ComponentName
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
import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.logick.AnalyticsBabyMaker
import java.io.File

class AppListFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         * Used only by the debug logging in getList.
         */
        private val LOG_TAG = "AppListActivity"

        /**
         * Argument keys; onCreateView chooses file mode when EXTRA_PATCH is present and text mode
         * otherwise.
         */
        val EXTRA_PATCH = "EXTRA_PATCH"
        val EXTRA_TEXT = "EXTRA_TEXT"
        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_GENDER = "EXTRA_GENDER"

        /**
         * The gender and URL are read back only to be passed to AnalyticsBabyMaker.shareIn on a
         * tap.
         */
        fun newInstance(path: String, urlBaby: String, genderBaby: String): AppListFragment {
            val fragment = AppListFragment()
            val arg = Bundle()

            arg.putString(EXTRA_PATCH, path)
            arg.putString(EXTRA_GENDER, genderBaby)
            arg.putString(EXTRA_URL, urlBaby)

            fragment.arguments = arg
            return fragment
        }

        /**
         * Without URL and gender, onCreateView substitutes empty strings for both.
         */
        fun newInstance(path: String): AppListFragment {
            val fragment = AppListFragment()
            val arg = Bundle()

            arg.putString(EXTRA_PATCH, path)
            fragment.arguments = arg
            return fragment
        }

        /**
         * Text mode uses getListForText, so no save row is offered.
         */
        fun newInstanceText(text: String): AppListFragment {
            val fragment = AppListFragment()
            val arg = Bundle()

            arg.putString(EXTRA_TEXT, text)
            fragment.arguments = arg
            return fragment
        }
    }

    /**
     * No-op defaults let a tap run even when the caller registered nothing.
     */
    private var mOnSaveListner: (String) -> Unit = {}
    private var mOnSendingApplicationListner: (String) -> Unit = {}

    private lateinit var appList: GridView
    private lateinit var shareIntent: Intent


    /**
     * commitAllowingStateLoss lets the sheet be added after the host saved its state, where a
     * plain commit would throw; any exception is reported as a toast.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        } catch (e: Exception) {
            Toast.makeText(context, "Error send", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_app_list, container, false)
        val file = arguments?.getString(EXTRA_PATCH)
        val text = arguments?.getString(EXTRA_TEXT)
        // Empty strings keep the analytics call from receiving null.
        val urlBaby = arguments?.getString(EXTRA_URL) ?: ""
        val gender = arguments?.getString(EXTRA_GENDER) ?: ""


        appList = view.findViewById(R.id.activityAppList_GridView_list)

        // The file path wins when both are set; with neither set, text!! throws, so callers must
        // supply one of the two.
        val listApp: ArrayList<ModelApp> = if (file != null) getList(File(file)) else getListForText(text!!)
        val adapter = AppAdapter(listApp)
        appList.adapter = adapter

        appList.onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val label = listApp[position].label
                // The save row is recognised by its label text rather than by its position.
                if (label.contentEquals(resources.getString(R.string.save_label))) {
                    try {
                        file?.let { mOnSaveListner(it) }
                        // Asks the media scanner to index the file so it shows up in gallery apps.
                        val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                        intent.data = Uri.fromFile(File(file))
                        activity!!.sendBroadcast(intent)

                        AnalyticsBabyMaker.shareIn("gallery", gender, urlBaby)
                        dismiss()
                    } catch (e: NullPointerException) {
                        Toast.makeText(context, getString(R.string.error_saved_card), Toast.LENGTH_SHORT).show()
                    }
                    return
                }

                // Same element as listApp[position], since the adapter wraps that list.
                val model: ModelApp = adapter.getItem(position) as ModelApp
                val name: ComponentName = model.componentName
                AnalyticsBabyMaker.shareIn(name.packageName, gender, urlBaby)
                mOnSendingApplicationListner(name.packageName)
                // shareIntent is the ACTION_SEND intent built by getList or getListForText;
                // setComponent targets the picked activity directly, so no system chooser appears.
                startActivity(shareIntent.setComponent(name))
                dismiss()
            }

        }
        return view
    }

    fun onSaveListner(onSaveListner: (String) -> Unit) {
        mOnSaveListner = onSaveListner
    }

    fun onSendingApplicationListner(onSendingApplicationListner: (String) -> Unit) {
        mOnSendingApplicationListner = onSendingApplicationListner
    }

    /**
     * Builds the file-share intent and its target list. The MIME type comes from the text after
     * the last dot, e.g. "baby.jpg" gives "jpg" and then "image/jpeg"; for a name without a dot,
     * lastIndexOf returns -1, so the whole name is looked up.
     */
    private fun getList(file: File): ArrayList<ModelApp> {
        val mime = MimeTypeMap.getSingleton()
        val type = mime.getMimeTypeFromExtension(file.name.substring(file.name.lastIndexOf(".") + 1))
        val intent = Intent(Intent.ACTION_SEND)
        val listApp = arrayListOf<ModelApp>()

        intent.type = type
        // FileProvider.getUriForFile only succeeds when a provider with this exact authority is
        // declared and covers the file's directory.
        intent.putExtra(
            Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                activity!!,
                activity!!.applicationContext.packageName + ".my.package.name.provider", file
            )
        )

        shareIntent = intent

        val pm = activity!!.packageManager
        // Flags 0 returns every activity that accepts the intent, in PackageManager's order.
        val list = pm.queryIntentActivities(intent, 0)

        for (app in list) {
            Log.d(LOG_TAG, "-----------")
            Log.d(LOG_TAG, app.activityInfo.toString())
            Log.d(LOG_TAG, "name: " + app.activityInfo.name)
            Log.d(LOG_TAG, "packageName: " + app.activityInfo.packageName)
            Log.d(LOG_TAG, "parentActivityName: " + app.activityInfo.parentActivityName)
            Log.d(LOG_TAG, "permission: " + app.activityInfo.permission)
            Log.d(LOG_TAG, "loadLabel: " + app.activityInfo.loadLabel(pm).toString())

            val icon = pm.getApplicationIcon(app.activityInfo.packageName)
            val label = app.activityInfo.loadLabel(pm).toString()
            val componentName = ComponentName(app.activityInfo.packageName, app.activityInfo.name)
            listApp.add(ModelApp(icon, label, componentName))
        }

        // Bubble sort, most recently used first
        val size = listApp.size
        // Runs size-1 passes, and the swap happens only on a strictly greater timeSend, so rows
        // with equal times keep their query order; an empty or single list skips the loop because
        // 1..0 is empty.
        for (i in 1..size - 1) {
            for (j in 1..listApp.size - 1) {
                if (listApp[j].timeSend > listApp[j - 1].timeSend) {
                    val itemBeg = listApp[j]
                    listApp[j] = listApp[j - 1]
                    listApp[j - 1] = itemBeg
                }
            }
        }

        // Inserted after sorting so the save row always sits at index 0; its componentName is
        // never sent, because the tap handler returns before reading it.
        listApp.add(
            0, ModelApp(
                resources.getDrawable(R.mipmap.download_arrow),
                resources.getString(R.string.save_label),
                activity!!.componentName
            )
        )
        return listApp
    }

    /**
     * Mirrors getList for a text/plain payload, without the save row.
     */
    private fun getListForText(text: String): ArrayList<ModelApp> {
        val intent = Intent(Intent.ACTION_SEND)
        val listApp = arrayListOf<ModelApp>()

        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)

        shareIntent = intent

        val pm = activity!!.packageManager
        val list = pm.queryIntentActivities(intent, 0)

        for (app in list) {
            val icon = pm.getApplicationIcon(app.activityInfo.packageName)
            val label = app.activityInfo.loadLabel(pm).toString()
            val componentName = ComponentName(app.activityInfo.packageName, app.activityInfo.name)
            listApp.add(ModelApp(icon, label, componentName))
        }

        // Bubble sort, most recently used first
        val size = listApp.size
        for (i in 1..size - 1) {
            for (j in 1..listApp.size - 1) {
                if (listApp[j].timeSend > listApp[j - 1].timeSend) {
                    val itemBeg = listApp[j]
                    listApp[j] = listApp[j - 1]
                    listApp[j - 1] = itemBeg
                }
            }
        }

        return listApp
    }

    /**
     * Renders ModelApp rows in the grid, inflating item_icon_app only when the GridView passes no
     * recycled view.
     */
    class AppAdapter(
        val items: List<ModelApp>
    ) : BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView

            if (convertView == null) {
                convertView = LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.item_icon_app, parent, false)
            }

            val model = getItem(position) as ModelApp

            val icon = convertView!!.findViewById<ImageView>(R.id.itemIconApp_ImageView_app)
            val label = convertView.findViewById<TextView>(R.id.itemIconApp_TextView_app)

            icon.setImageDrawable(model.icon)
            label.text = model.label

            return convertView
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * Positions double as ids because the list never changes after creation.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    interface ListenerSendingInApplication {
        fun onSend(app: String)
    }

    interface ListenerBtnSave {
        fun onClickButtonSave(path: String)
    }

    /**
     * One grid cell. timeSend is the sort key, where a larger value sorts earlier, and it defaults
     * to 0.
     */
    class ModelApp(
        val icon: Drawable,
        val label: String,
        val componentName: ComponentName,
        val timeSend: Long = 0L
    )
}
