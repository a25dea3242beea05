/*
 * Shows a bottom sheet listing the activities that accept an ACTION_SEND for either a file path or
 * a text, with a save entry first when a file is shared. onCreateView reads the arguments set by
 * the factory methods and builds the list through getList or getListForText, which also store the
 * matching send intent in shareIntent. A click on the save entry runs the save callback and asks
 * the media scanner to scan the file. Any other click reports the chosen package and starts
 * shareIntent aimed at that component. Callbacks must be registered before the sheet is shown.
 */
package com.jalvevel.lookalikeanimals.ui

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
import com.jalvevel.lookalikeanimals.R
import java.io.File

/**
 * Нижняя панель со списком приложений для отправки файла или текста и опцией сохранения*/
class AppListFragment : BottomSheetDialogFragment() {

	private lateinit var appList: GridView

	/**
	 * Assigned in getList or getListForText during onCreateView and read only by the click
	 * handler, so it is always set before any item can be clicked.
	 */
	private lateinit var shareIntent: Intent

	/**
	 * Defaults to a no-op so a click works even when no callback was registered.
	 */
	private var mOnSaveListner: (path: String) -> Unit = {}
	@Suppress("PropertyName")
	private var mOnSendingApplicationListner: (appLabel: String) -> Unit =
		{}

	@Suppress("FunctionName")
	fun onSaveListner(onSaveListner: (path: String) -> Unit) {
		mOnSaveListner = onSaveListner
	}

	@Suppress("FunctionName")
	fun onSendingApplicationListner(onSendingApplicationListner: (appLabel: String) -> Unit) {
		mOnSendingApplicationListner = onSendingApplicationListner
	}

	/**
	 * Invoked only from onCancel (back press or tap outside); the dismiss() calls after saving or
	 * sending do not go through onCancel, so it does not fire then.
	 */
	var onClosedShare: () -> Unit = {}

	override fun show(manager: FragmentManager, tag: String?) {
		// commitAllowingStateLoss lets the sheet be added even after the host saved its state; any
		// exception from the transaction becomes a toast rather than a crash.
		try {
			manager.beginTransaction()
				.add(this, tag)
				.commitAllowingStateLoss()
		}catch (e:Exception){
			Toast.makeText(context, "Error send", Toast.LENGTH_SHORT).show()
		}
	}

	override fun onCancel(dialog: DialogInterface) {
		super.onCancel(dialog)
		onClosedShare()
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		val view = inflater.inflate(R.layout.fragment_app_list, container, false)

		// The path wins: when both arguments exist, the file branch is used and the text is
		// ignored.
		val path = arguments?.getString(EXTRA_PATCH)
		val text = arguments?.getString(EXTRA_TEXT)

		appList = view.findViewById(R.id.activityAppList_GridView_list)

		// With no path, the text must be present, otherwise text!! throws a NullPointerException.
		val list = if (path != null) getList(File(path)) else getListForText(
			text!!
		)

		val adapter = AppAdapter(list)

		appList.adapter = adapter

		/**При нажатии на элемент выбираем, то как будем сохранять*/
		appList.onItemClickListener = object : AdapterView.OnItemClickListener {
			override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

				// list and the adapter hold the same items, so position indexes both.
				val appLabel = list[position].label

				// The save row is recognised by its label, which getList sets from the same
				// save_label string.
				if (appLabel.contentEquals(resources.getString(R.string.save_label))) {
					try {
						// A NullPointerException from path!! or activity!! is caught below, shows
						// error_saved_card and leaves the sheet open.
						if (path != null) mOnSaveListner(path)
						val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
						intent.data = Uri.fromFile(File(path!!))
						activity!!.sendBroadcast(intent)
						dismiss()
					} catch (e: NullPointerException) {
						Toast.makeText(
							context,
							getString(R.string.error_saved_card),
							Toast.LENGTH_SHORT
						).show()
					}
				} else {
					val appComponentName = (adapter.getItem(position) as ModelApp).componentName
					mOnSendingApplicationListner(appComponentName.packageName)
					// shareIntent was filled by getList or getListForText during onCreateView, so
					// the chosen activity gets the same stream or text extra, now aimed at one
					// component.
					startActivity(
						shareIntent
							.setComponent(appComponentName)
					)
					dismiss()
				}
			}
		}

		return view
	}

	/**
	 * Adapter over a fixed list: each cell shows the item's icon and label, and the position
	 * doubles as the item id.
	 */
	class AppAdapter(val items: List<ModelApp>) : BaseAdapter() {
		override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
			// Переиспользуем convertView или создаём разметку элемента заново
			val root =
				convertView ?: LayoutInflater.from(parent!!.context)
					.inflate(R.layout.item_icon_app, parent, false)

			val item = getItem(position) as ModelApp
			root.findViewById<ImageView>(R.id.itemIconApp_ImageView_app).setImageDrawable(item.icon)
			root.findViewById<TextView>(R.id.itemIconApp_TextView_app).text = item.label

			return root
		}

		override fun getItem(position: Int): Any {
			return items[position]
		}

		override fun getItemId(position: Int): Long {
			return position.toLong()
		}

		override fun getCount(): Int {
			return items.size
		}
	}

	/**Получаем список приложений для отправки файла*/
	private fun getList(file: File): ArrayList<ModelApp> {
		val mime = MimeTypeMap.getSingleton()
		// For "photo.jpg", lastIndexOf gives 5 and the substring is "jpg"; with no dot it gives
		// -1, so the whole name becomes the extension. getMimeTypeFromExtension returns null when
		// the map has no entry for it.
		val ext = file.name.substring(file.name.lastIndexOf(".") + 1)
		val type = mime.getMimeTypeFromExtension(ext)

		val sendIntent = Intent(Intent.ACTION_SEND)
		val list = ArrayList<ModelApp>()

		sendIntent.type = type

		/*Генерируем uri через FileProvider, чтобы потом отправить файл*/
		sendIntent.putExtra(
			Intent.EXTRA_STREAM,
			FileProvider.getUriForFile(activity!!, activity!!.applicationContext.packageName + ".my.package.name.provider",file))

		shareIntent = sendIntent

		val packageManager = activity!!.packageManager
		// Lists every activity that can handle this send intent; each one becomes a grid entry
		// with its own icon, label and component.
		val resInfo = packageManager.queryIntentActivities(sendIntent, 0)
		if (resInfo.isNotEmpty()) {
			for (resolveInfo in resInfo) {
				Log.d(LOG_TAG, "-----------")
				Log.d(LOG_TAG, resolveInfo.activityInfo.toString())
				Log.d(LOG_TAG, "name: ${resolveInfo.activityInfo.name}")
				Log.d(LOG_TAG, "packageName: ${resolveInfo.activityInfo.packageName}")
				Log.d(LOG_TAG, "parentActivityName: ${resolveInfo.activityInfo.parentActivityName}")
				Log.d(LOG_TAG, "permission: ${resolveInfo.activityInfo.permission}")
				Log.d(LOG_TAG, "loadLabel: ${resolveInfo.activityInfo.loadLabel(packageManager)}")
				// Every entry gets timeSend 0, so the sort below swaps nothing and the query order
				// is kept.
				list.add(
					ModelApp(
						packageManager.getApplicationIcon(resolveInfo.activityInfo.packageName),
						resolveInfo.activityInfo.loadLabel(packageManager).toString(),
						ComponentName(
							resolveInfo.activityInfo.packageName,
							resolveInfo.activityInfo.name
						),
						0
					)
				)
			}
		}
		/*сортируем список приложений по времени последней отправки
		* Сортировка пузырьком*/
		for (i in 1..list.size - 1) {
			for (j in 1..list.size - 1) {
				if (list[j].timeSend > list[j - 1].timeSend) {
					val tmp = list[j]
					list[j] = list[j - 1]
					list[j - 1] = tmp
				}
			}
		}

		val icon = resources.getDrawable(R.mipmap.download_arrow)
		val label = resources.getString(R.string.save_label)
		val componentName = activity!!.componentName
		//в начало списка добавляем отдельно опцию сохранения
		list.add(0, ModelApp(icon, label, componentName))
		return list
	}

	/**Получаем список приложений для отправки текста. Сортируем по последнему отправлению*/
	private fun getListForText(text: String): ArrayList<ModelApp> {

		val sendIntent = Intent(Intent.ACTION_SEND)
		val list = ArrayList<ModelApp>()

		// Unlike getList, there is no save entry here, so every row leads to startActivity.
		sendIntent.type = "text/plain"
		sendIntent.putExtra(Intent.EXTRA_TEXT, text)

		shareIntent = sendIntent

		val packageManager = activity!!.packageManager
		val resInfo = packageManager.queryIntentActivities(sendIntent, 0)
		if (resInfo.isNotEmpty()) {
			for (resolveInfo in resInfo) {
				list.add(
					ModelApp(
						packageManager.getApplicationIcon(resolveInfo.activityInfo.packageName),
						resolveInfo.activityInfo.loadLabel(packageManager).toString(),
						ComponentName(
							resolveInfo.activityInfo.packageName,
							resolveInfo.activityInfo.name
						),
						0
					)
				)
			}
		}
		/*сортируем список приложений по времени последней отправки
		* Сортировка пузырьком*/
		for (i in 1..list.size - 1) {
			for (j in 1..list.size - 1) {
				if (list[j].timeSend > list[j - 1].timeSend) {
					val tmp = list[j]
					list[j] = list[j - 1]
					list[j - 1] = tmp
				}
			}
		}
		return list
	}

	interface ListenerBtnSave {
		fun onClickButtonSave(path: String)
	}

	/**Интерфейс для отправления в приложение*/
	interface ListenerSendingInApplication {
		fun onSend(app: String)
	}

	companion object {
		/**
		 * Argument keys written by the factories below; onCreateView reads only EXTRA_PATCH and
		 * EXTRA_TEXT.
		 */
		val EXTRA_PATCH = "EXTRA_PATCH"
		val EXTRA_GENDER = "EXTRA_GENDER"
		val EXTRA_URL = "EXTRA_URL"
		val EXTRA_TEXT = "EXTRA_TEXT"

		private val LOG_TAG = "AppListActivity"

		/**создание для отправки файла*/
		fun newInstance(path: String) = AppListFragment().apply {
			arguments = Bundle().apply {
				putString(EXTRA_PATCH, path)
			}
		}

		/**создание для отправки файла с адресом и полом*/
		fun newInstance(path: String, urlBaby: String, genderBaby: String) = AppListFragment().apply {
			arguments = Bundle().apply {
				putString(EXTRA_PATCH, path)
				putString(EXTRA_GENDER, genderBaby)
				putString(EXTRA_URL, urlBaby)
			}
		}

		/**создание для отправки текста*/
		fun newInstanceText(text: String) = AppListFragment().apply {
			arguments = Bundle().apply {
				putString(EXTRA_TEXT, text)
			}
		}
	}

	/**
	 * One grid entry. componentName is the activity that shareIntent targets when this entry is
	 * picked, and timeSend is the sort key.
	 */
	class ModelApp(val icon: Drawable, val label: String,
				   val componentName: ComponentName, val timeSend:Long = 0)
}
