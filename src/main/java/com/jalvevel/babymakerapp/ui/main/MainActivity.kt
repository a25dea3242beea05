/*
 * Runs the screen where two photo slots, the user's own and a second person or celebrity, are
 * filled before a baby image is generated. Every click, permission answer and activity result is
 * passed to MainPresenter, which calls back into the inner MainViewContract. That contract then
 * loads images, opens pickers or swaps the fragment shown in _containerFragment. Requests for each
 * slot and each source carry their own code, so replies from onActivityResult and
 * onRequestPermissionsResult reach the matching presenter method. Lifecycle events and saved state
 * are forwarded to the presenter in step with the platform calls.
 */
package com.jalvevel.babymakerapp.ui.main

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jalvevel.babymakerapp.AppBabyMaker
import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.models.BabyModel
import com.jalvevel.babymakerapp.models.CelebrityModel
import com.jalvevel.babymakerapp.models.SearchResultModel
import com.jalvevel.babymakerapp.ui.customCamera.CustomCameraActivity
import com.jalvevel.babymakerapp.ui.helpers.PermissionHelper
import com.jalvevel.babymakerapp.ui.main.fragment.DefaultStateFragment
import com.jalvevel.babymakerapp.ui.main.fragment.ErrorStateFragment
import com.jalvevel.babymakerapp.ui.main.fragment.LoaderStateFragment
import com.jalvevel.babymakerapp.ui.main.fragment.ResultStateFragment
import com.jalvevel.babymakerapp.ui.main.fragment.StarsFragment
import com.jalvevel.babymakerapp.ui.result.ResultActivity
import com.jalvevel.babymakerapp.ui.search.SearchActivity
import com.lorvefen.wizl3.bm.ui.cerebrity_list.CelebrityListFragment
import kotlinx.android.synthetic.main.activity_main2.*
import java.io.File

/**
 * Implements the listener interfaces used by the hosted state fragments, so their button taps come
 * back here and go straight to the presenter.
 */
class MainActivity : AppCompatActivity(), ResultBabyListener, ErrorMessageListener,
    StarsFragment.OnClickStartPaywallListner {
    /**
     * Called from the StarsFragment that showPaywallBanner puts in the container.
     */
    override fun onClickStartPaywall() {
        mPresentor.onClickGenerationBabyFromPaywallBanner()
    }

    /**
     * Passes the retry tap to the presenter, which decides which state to show next.
     */
    override fun onClickBtnTryAgain() {
        mPresentor.onClickBtnTryAgain()
    }


    companion object {
        const val ACTIVITY_SAVE_INSTANCE = "ACTIVITY_SAVE_INSTANCE"
        const val ACTIVITY_SAVE_GENDER_BABY = "ACTIVITY_SAVE_GENDER_BABY"
        /**
         * Codes ending in 00 belong to the first slot and codes ending in 01 to the second; the
         * tens digit picks gallery, camera, celebrity or share.
         */
        private const val REQUEST_GALLERY_FIRST = 100
        private const val REQUEST_GALLERY_SECOND = 200
        private const val REQUEST_CAMERA_FIRST = 101
        private const val REQUEST_CAMERA_SECOND = 201
        private const val REQUEST_CELEBRITY_FIRST = 102
        private const val REQUEST_CELEBRITY_SECOND = 202
        private const val REQUEST_SHARE_FIRST = 103
        private const val REQUEST_SHARE_SECOND = 203
        private const val REQUEST_CODE_PAYWALL = 10101
        /**
         * These permission codes reuse the numbers of the gallery and camera request codes. They
         * arrive through onRequestPermissionsResult, not onActivityResult, so the two sets are
         * dispatched separately.
         */
        private const val REQUEST_PERMISHIN_GALLERY_FIRST = 100
        private const val REQUEST_PERMISHIN_GALLERY_SECOND = 200
        private const val REQUEST_PERMISHIN_CAMERA_FIRST = 101
        private const val REQUEST_PERMISHIN_CAMERA_SECOND = 201
        private const val REQUEST_PERMISSION_WRITE_FILE_SECOND = 210
        private const val REQUEST_PERMISSION_WRITE_FILE_FIRST = 211
        private const val EXTRA_LOCATION_APP = "EXTRA_LOCATION_APP"

        /**
         * Starts this activity from any Context with a plain explicit intent that carries no
         * extras.
         */
        fun startBabyMaker(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    /**
     * Created together with the activity instance, so it exists before onCreate attaches the view
     * to it.
     */
    private val mPresentor = MainPresenter.newInstance()

    /**
     * Any item picked in this list is routed to the second slot, as set in onCreate.
     */
    private val mCelebrityList = CelebrityListFragment.newInstance()

    /**
     * commitAllowingStateLoss lets a presenter callback swap fragments even after the state has
     * been saved. Without it the commit would throw in that case; the swap may then be missing
     * after the activity is recreated.
     */
    private fun replaceFragment(fragment: androidx.fragment.app.Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id._containerFragment, fragment)
            .commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)
        // Attached before the listeners and before initUi, so any callback the presenter makes
        // already has a view to talk to.
        mPresentor.attachView(MainViewContract())
        mCelebrityList.setOnClickListner {
            mPresentor.onClickItemCelebritySecond(it)
        }
        // Sets up click targets and the default fragment before viewIsReady. This way, whatever
        // the presenter restores or shows next replaces that default state.
        initUi()
        mPresentor.viewIsReady()
    }


    private fun initUi() {
        // A tap on the first photo goes to onClickIcYou, while the other two images have their own
        // presenter entries for the second slot.
        _imgViewUser.setOnClickListener {
            mPresentor.onClickIcYou()
        }
        _imgViewCelebrity.setOnClickListener {
            mPresentor.onClickSelectCelebritySecond()
        }
        _imgViewSecondUser.setOnClickListener {
            mPresentor.onClickSecondUser()
        }
        // Tagged "default" so the initial state fragment can be found by tag. Later swaps through
        // replaceFragment add no tag.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id._containerFragment, DefaultStateFragment.newInstance(),
                "default"
            ).commitAllowingStateLoss()
        // The celebrity placeholder goes through the same circle-cropping path as the real photos.
        loadImage(R.drawable.ic_celebrity, _imgViewCelebrity)

        // A long press on the container is the only way the secret-key action is reached.
        // Returning true consumes the event, so no normal click follows it.
        _container.setOnLongClickListener {
            mPresentor.onClickSecretKey()
            true
        }
    }


    /**
     * image can be a drawable resource id, a File or a path String, whatever Glide accepts. Both
     * caches are skipped, so a file rewritten under the same path shows its new content.
     */
    private fun loadImage(image: Any, imageView: ImageView) {
        Glide.with(this)
            .load(image)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .circleCrop()
            .into(imageView)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Every requested permission must be granted; an interrupted request returns no results
        // and counts as denied.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            // An unknown code in the granted branch goes to super, so permissions asked for
            // elsewhere still get the default handling.
            when (requestCode) {
                REQUEST_PERMISHIN_GALLERY_FIRST -> mPresentor.onResultPermissionFromGalleryFirstOk()
                REQUEST_PERMISHIN_CAMERA_FIRST -> mPresentor.onResultPermissionFromCameraFirstOk()
                REQUEST_PERMISHIN_GALLERY_SECOND -> mPresentor.onResultPermissionFromGallerySecondOk()
                REQUEST_PERMISHIN_CAMERA_SECOND -> mPresentor.onResultPermissionFromCameraSecondOk()
                REQUEST_PERMISSION_WRITE_FILE_SECOND -> mPresentor.onResultPermissionWriteFileSecond()
                REQUEST_PERMISSION_WRITE_FILE_FIRST -> mPresentor.onResultPermissionWriteFileFirst()
                else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } else {
            // On denial only the gallery and camera codes reach the presenter. Denied write-file
            // requests fall through to super, and the presenter then receives nothing.
            when (requestCode) {
                // The first and second slots report denial through the same method, so the
                // presenter is not told which slot asked.
                REQUEST_PERMISHIN_GALLERY_FIRST -> mPresentor.permissionGalleryNotComplete()

                REQUEST_PERMISHIN_CAMERA_FIRST -> mPresentor.permissionCameraNotComplete()

                REQUEST_PERMISHIN_GALLERY_SECOND -> mPresentor.permissionGalleryNotComplete()
                REQUEST_PERMISHIN_CAMERA_SECOND -> mPresentor.permissionCameraNotComplete()
                else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mPresentor.onResume()
    }

    override fun onStop() {
        super.onStop()
        mPresentor.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handled apart from the when below: a successful paywall result notifies the presenter,
        // and the code then matches none of the branches.
        if (requestCode == REQUEST_CODE_PAYWALL && resultCode == RESULT_OK) {
            mPresentor.onSucccsesSubscription()
        }
        // Cancelled or failed results are dropped, so the presenter hears nothing when the user
        // backs out of a picker.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                // The search screen can return either model type under the same extra key.
                REQUEST_CELEBRITY_FIRST -> {
                    try {
                        // If the extra is a CelebrityModel, this cast throws ClassCastException,
                        // and the catch reads the same extra again as a CelebrityModel. A search
                        // result therefore goes to the search handler and a list item goes to the
                        // item handler.
                        val model = data!!.getSerializableExtra(SearchActivity.EXTRA_CELEB) as SearchResultModel
                        mPresentor.onSelectedCelebFromSearchFirst(model)
                    } catch (e: ClassCastException) {
                        val model = data!!.getSerializableExtra(SearchActivity.EXTRA_CELEB) as CelebrityModel
                        mPresentor.onClickItemCelebrityFirst(model)
                    }
                }
                REQUEST_CAMERA_FIRST -> mPresentor.onResultCameraFirst()
                // The raw result intent and the resolver are both passed along, so the presenter
                // reads the picked content itself.
                REQUEST_GALLERY_FIRST -> mPresentor.onResultGalleryFirst(
                    data,
                    contentResolver
                )
                REQUEST_CAMERA_SECOND -> mPresentor.onResultCameraSecond()
                REQUEST_GALLERY_SECOND -> mPresentor.onResultGallerySecond(
                    data,
                    contentResolver
                )
                // Same two-type fallback as for the first slot, routed to the second-slot
                // handlers.
                REQUEST_CELEBRITY_SECOND -> {
                    try {
                        val model = data!!.getSerializableExtra(SearchActivity.EXTRA_CELEB) as SearchResultModel
                        mPresentor.onSelectedCelebFromSearchSecond(model)
                    } catch (e: ClassCastException) {
                        val model = data!!.getSerializableExtra(SearchActivity.EXTRA_CELEB) as CelebrityModel
                        mPresentor.onClickItemCelebritySecond(model)
                    }
                }
            }
        }
    }


    private fun startGallery(request: Int) {
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "image/*"
        // If no activity resolves the intent, nothing starts and no result or callback follows.
        if (galleryIntent.resolveActivity(packageManager) != null) {
            startActivityForResult(galleryIntent, request)
        }
    }


    /**
     * The Uri is turned into a File from its path and given to the custom camera, which writes the
     * capture there. Later, only the result code reaches the presenter.
     */
    private fun startCamera(capturedImageUri: Uri, request: Int) {
        CustomCameraActivity.startItForResult(
            this,
            File(capturedImageUri.path),
            request
        )
    }

    /**
     * Asks for storage write access alone; used on the gallery path.
     */
    private fun permishenStorageRequest(request: Int) {
        PermissionHelper.requestPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, request
        )
    }

    /**
     * Camera and storage are asked for in one request. The granted branch above fires only when
     * both come back granted.
     */
    private fun permishenCameraAndStorageRequest(request: Int) {
        PermissionHelper.requestPermission(
            this, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ), request
        )

    }

    /**
     * Clears the animations and then hides the four overlay views, leaving the photos as they were
     * before startAnim.
     */
    private fun stopAnim() {
        _com1.clearAnimation()
        _com2.clearAnimation()
        _line1.clearAnimation()
        _line2.clearAnimation()
        _com1.setVisibility(View.GONE)
        _com2.setVisibility(View.GONE)
        _line2.setVisibility(View.GONE)
        _line1.setVisibility(View.GONE)
    }

    /**
     * Clearing first restarts both animations from the beginning when the loader is shown again
     * while they still run.
     */
    private fun startAnim() {
        _com1.clearAnimation()
        _com2.clearAnimation()
        _line1.clearAnimation()
        _line2.clearAnimation()
        _com1.setVisibility(View.VISIBLE)
        _com2.setVisibility(View.VISIBLE)
        _line2.setVisibility(View.VISIBLE)
        _line1.setVisibility(View.VISIBLE)
        // One loaded animation object is shared by both com views, so they move in step.
        val coms = AnimationUtils.loadAnimation(this, R.anim.coms)
        _com1.startAnimation(coms)
        _com2.startAnimation(coms)

        val lins = AnimationUtils.loadAnimation(this, R.anim.lins)
        // The listener sits on the line animation only, and its end hides all four overlays, the
        // com views included.
        lins.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            // Hides the overlays when the animation ends, the same as stopAnim but without
            // clearing the animations.
            override fun onAnimationEnd(animation: Animation?) {
                _com1.setVisibility(View.GONE)
                _com2.setVisibility(View.GONE)
                _line2.setVisibility(View.GONE)
                _line1.setVisibility(View.GONE)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })

        // Both lines share the same animation instance and so the same end listener.
        _line1.startAnimation(lins)

        _line2.startAnimation(lins)


    }

    /**
     * An inner class, so every method here can reach the activity's views, helpers and presenter.
     * The presenter only sees the MainContract.View side.
     */
    inner class MainViewContract : MainContract.View {
        /////////////////////////////////FIRST USER START

        override fun hideTitleOverPhotoFirst() {
            _txt_you.setVisibility(View.GONE)
        }

        override fun showImageCelebrityFirst(model: CelebrityModel) {
            // Celebrity chosen for the first slot: shown through its absoluteImgPath in the user's
            // image view.
            loadImage(model.absoluteImgPath, _imgViewUser)
        }

        override fun loadLastUsedPhoto(imageFile: File) {
            loadImage(imageFile, _imgViewUser)
        }

        override fun setPhotoCelebFirst(src: String) {
            loadImage(src, _imgViewUser)
        }

        override fun showImageUser(file: File) {
            loadImage(file, _imgViewUser)
        }

        override fun loadStandardImageUser() {
            loadImage(R.drawable.ic_my, _imgViewUser)
        }

        override fun setTextAboveUserPhoto() {
            _txt_you.setText(getString(R.string.choose_a_photo))
        }

        override fun startGalleryFirst() {
            startGallery(REQUEST_GALLERY_FIRST)
        }

        override fun startCameraFirst(capturedImageUri: Uri) {
            startCamera(capturedImageUri, REQUEST_CAMERA_FIRST)
        }

        override fun startListSerebrityFirst() {
            SearchActivity.startForResult(this@MainActivity, REQUEST_CELEBRITY_FIRST)

        }

        /**
         * Each of the three choices calls the presenter method for the first slot; the presenter
         * then asks for permission or opens the picker.
         */
        override fun showOpenGoodPhotoDialogFirst() {
            val dialog = OpenGoodPhotoDialog(true)
            dialog.setOnClickBtnChooseCelebrityListener {
                mPresentor.onClickSelectCelebrityFirst()
            }
            dialog.setOnClickSelfieListener {
                mPresentor.onClickSelfieFirst()
            }
            dialog.setOnClickGalleryListener {
                mPresentor.onClickGalleryFirst()
            }
            dialog.show(supportFragmentManager, null)
        }

        /**
         * If storage is already granted, the grant is reported at once, skipping the system
         * dialog. Otherwise the reply arrives later through onRequestPermissionsResult with the
         * same code.
         */
        override fun requestPermissionForGalleryFirst() {
            if (mIsPermissionStore) mPresentor.onResultPermissionFromGalleryFirstOk() else permishenStorageRequest(
                REQUEST_PERMISHIN_GALLERY_FIRST
            )
        }

        /**
         * Both camera and storage must already be granted for the shortcut. If either is missing,
         * both are requested together.
         */
        override fun requestPermissionForCameraFirst() {
            if (mIsPermissionCamera && mIsPermissionStore) mPresentor.onResultPermissionFromCameraFirstOk() else permishenCameraAndStorageRequest(
                REQUEST_PERMISHIN_CAMERA_FIRST
            )
        }


        ///////////////////////////////////SECOND USER START


        override fun hideTitleOverPhoto() {
            // Hides the labels over both photos at once, unlike the per-slot variants.
            _txt_you.setVisibility(View.GONE)
            _txt_celebrity.setVisibility(View.GONE)

        }

        /**
         * Restores both labels that hideTitleOverPhoto removes.
         */
        override fun showTitleOverPhoto() {
            _txt_you.setVisibility(View.VISIBLE)
            _txt_celebrity.setVisibility(View.VISIBLE)

        }


        override fun hideTitleOverPhotoSecond() {
            _txt_celebrity.setVisibility(View.GONE)
        }

        override fun showImageCelebritySecond(model: CelebrityModel) {
            loadImage(model.absoluteImgPath, _imgViewSecondUser)
        }

        override fun setNameCelebrity(name: String) {
            _txt_celebrity.text = name
        }

        override fun setPhotoCelebSecond(absoluteImgPath: String) {
            loadImage(absoluteImgPath, _imgViewSecondUser)
        }

        override fun showImageUserSecond(pathPhotoUserSecond: File) {
            loadImage(pathPhotoUserSecond, _imgViewSecondUser)
        }

        override fun showOpenGoodPhotoDialogSecond() {
            val dialog = OpenGoodPhotoDialog(true)
            dialog.setOnClickBtnChooseCelebrityListener {
                mPresentor.onClickSelectCelebritySecond()
            }
            dialog.setOnClickSelfieListener {
                mPresentor.onClickSelfieSecond()
            }
            dialog.setOnClickGalleryListener {
                mPresentor.onClickGallerySecond()
            }
            dialog.show(supportFragmentManager, null)
        }

        override fun startCameraSecond(capturedImageUri: Uri) {
            startCamera(capturedImageUri, REQUEST_CAMERA_SECOND)

        }

        override fun startGallerySecond() {
            startGallery(REQUEST_GALLERY_SECOND)

        }

        /**
         * Same shortcut as the first slot, reported through the second-slot method.
         */
        override fun requestPermissionForGallerySecond() {
            if (mIsPermissionStore) mPresentor.onResultPermissionFromGallerySecondOk() else permishenStorageRequest(
                REQUEST_PERMISHIN_GALLERY_SECOND
            )
        }


        /**
         * Same both-permissions check as requestPermissionForCameraFirst, under the second-slot
         * code.
         */
        override fun requestPermissionForCameraSecond() {
            if (mIsPermissionCamera && mIsPermissionStore) mPresentor.onResultPermissionFromCameraSecondOk() else permishenCameraAndStorageRequest(
                REQUEST_PERMISHIN_CAMERA_SECOND
            )
        }

        override fun startListSerebritySecond() {
            SearchActivity.startForResult(this@MainActivity, REQUEST_CELEBRITY_SECOND)

        }


        ///////////////////////////////OTHER START

        override fun startResultWithNormalMan(babyModel: BabyModel) {
            // The two result starts pick between the ResultActivity.start overloads, with or
            // without a celebrity model.
            ResultActivity.start(this@MainActivity, babyModel)
        }

        override fun startResultWithCelebrity(
            celebrity: CelebrityModel,
            baby: BabyModel
        ) {
            ResultActivity.start(this@MainActivity, celebrity, baby)

        }

        /**
         * The code is appended right after the localized text with no separator, so code 500 shows
         * as the text followed by 500.
         */
        override fun showServerError(errorCode: Int) {
            val errorMessage =
                getString(R.string.error_not_define) + errorCode;
            replaceFragment(ErrorStateFragment.newInstance(errorMessage))
        }

        override fun showNoConnect() {
            val errorMessage = getString(R.string.error_no_connect_internet)
            replaceFragment(ErrorStateFragment.newInstance(errorMessage))
        }


        /**
         * A one-item array is passed here, unlike permishenStorageRequest. A grant is reported
         * through the write-file method for the first slot.
         */
        override fun requestPermissionWriteFileFirst() {
            if (!mIsPermissionStore)
                PermissionHelper.requestPermission(
                    this@MainActivity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION_WRITE_FILE_FIRST
                )
            else mPresentor.onResultPermissionWriteFileFirst()
        }

        /**
         * The same as the first-slot version, under REQUEST_PERMISSION_WRITE_FILE_SECOND.
         */
        override fun requestPermissionWriteFileSecond() {
            if (!mIsPermissionStore)
                PermissionHelper.requestPermission(
                    this@MainActivity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION_WRITE_FILE_SECOND
                )
            else mPresentor.onResultPermissionWriteFileSecond()
        }


        override fun showPaywallBanner() {
            // Replaces the container with a new StarsFragment each time; its banner tap comes back
            // through onClickStartPaywall.
            replaceFragment(StarsFragment())
        }

        override fun showToast(message: String) {
            Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
        }

        override fun showInterviewAboutResultBaby() {
            // The activity theme switches to AppTheme_Bm before the builder reads it, and is
            // switched back whenever the dialog is dismissed, by a button or by cancel.
            this@MainActivity.setTheme(R.style.AppTheme_Bm)
            val dialog = AlertDialog.Builder(this@MainActivity)
            dialog.setTitle(R.string.rate_result)
            dialog.setPositiveButton(
                getString(R.string.like_smile)
            ) { di, _ ->
                mPresentor.onClickBtnLikeResultBaby()
                di.dismiss()
            }
            dialog.setNegativeButton(
                getString(R.string.dont_like_smile)
            ) { di, _ ->
                mPresentor.onClickBtnNotLikeResultBaby()
                di.dismiss()
            }
            dialog.setOnDismissListener {
                this@MainActivity.setTheme(R.style.AppTheme)
            }
            dialog.show()

        }

        override fun showPaywall() {

        }

        /**
         * An implicit intent with the action name held by AppBabyMaker. A RESULT_OK reply on
         * REQUEST_CODE_PAYWALL becomes onSucccsesSubscription.
         */
        override fun startPaywall() {
            startActivityForResult(
                Intent(
                    AppBabyMaker.instance.nameIntentFilterPaywall
                ).putExtra(EXTRA_LOCATION_APP, "BabyMaker"), REQUEST_CODE_PAYWALL
            )
        }

        override fun showSecretSetting() {

        }

        /**
         * The overlay animation starts first, then the container switches to the loader fragment.
         */
        override fun showLoader() {
            startAnim()
            replaceFragment(LoaderStateFragment.newInstance())
        }

        override fun stopAnimationInPhoto() {
            stopAnim()
        }

        override fun showStars() {

        }

        /**
         * The result fragment's stop-animation callback is wired before it is committed, so the
         * presenter hears when that animation ends.
         */
        override fun showBaby(babyModel: BabyModel) {
            val fragment = ResultStateFragment.newInstance(babyModel).apply {
                setOnStopAnimListener {
                    mPresentor.onStopAnimationPixelListener()
                }
            }
            replaceFragment(fragment)


        }


        /**
         * Face-detection failure uses the same error fragment as the other errors, only with its
         * own message.
         */
        override fun showErrorNoCorrectFaceUser() {
            val errorMessage = getString(R.string.error_not_detected_face)
            replaceFragment(ErrorStateFragment.newInstance(errorMessage))
        }


    }

    /**
     * A getter, not a stored flag, so each read checks the current grant. A permission the user
     * changed in settings is therefore picked up on the next tap.
     */
    private val mIsPermissionCamera: Boolean
        get() = PermissionHelper.isPermissionGranted(
            this@MainActivity,
            Manifest.permission.CAMERA
        )
    /**
     * Also read on every access. Storage is checked for both gallery and camera paths, so it gates
     * both shortcuts.
     */
    private val mIsPermissionStore: Boolean
        get() = PermissionHelper.isPermissionGranted(
            this@MainActivity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

    override fun onClickBtnShare() {
        mPresentor.onClickShare()
    }

    override fun onClickRbBoy() {
        mPresentor.onClickBtnBoyBaby()
    }

    override fun onClickRbGirl() {
        mPresentor.onClickBtnGirlBaby()
    }

    /**
     * The presenter writes its values into the bundle before super saves the view hierarchy into
     * it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mPresentor.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs after super has restored the views, so presenter callbacks made while restoring act on
     * views that already hold their saved state.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mPresentor.onRestoreInstanceState(savedInstanceState)
    }

}
