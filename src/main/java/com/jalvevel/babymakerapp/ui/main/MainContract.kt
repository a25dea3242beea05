/*
 * MVP contract for the main screen, which has two photo slots, "First" and "Second". Each slot can
 * be filled from the camera, from the gallery or with a celebrity. The view forwards lifecycle
 * events, clicks, permission outcomes and activity results to Presenter. Presenter answers by
 * calling View operations: requesting permissions, starting the camera, gallery or celebrity list,
 * showing images, loaders, errors and the paywall, and opening result screens. Many operations
 * come in First/Second pairs, one per slot, so a change to one slot's flow usually needs the
 * matching change in the other.
 */
package com.jalvevel.babymakerapp.ui.main

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.jalvevel.babymakerapp.models.BabyModel
import com.jalvevel.babymakerapp.models.CelebrityModel
import com.jalvevel.babymakerapp.models.SearchResultModel
import com.lorvefen.wizl3.ui.mvp.MvpPresenter
import com.lorvefen.wizl3.ui.mvp.MvpView
import java.io.File

interface MainContract {
    interface View : MvpView {

        fun loadLastUsedPhoto(imageFile: File)

        fun setPhotoCelebFirst(src: String)

        fun setPhotoCelebSecond(absoluteImgPath: String)

        fun showOpenGoodPhotoDialogFirst()

        fun showOpenGoodPhotoDialogSecond()

        fun showImageUser(file: File)

        fun showImageUserSecond(pathPhotoUserSecond: File)

        fun hideTitleOverPhotoFirst()

        fun hideTitleOverPhotoSecond()

        fun requestPermissionForCameraFirst()

        /**
         * onResultCameraFirst and onResultCameraSecond take no arguments, so the captured photo
         * has to be found through the state behind the Uri passed here.
         */
        fun startCameraFirst(capturedImageUri: Uri)

        fun startCameraSecond(capturedImageUri: Uri)

        fun requestPermissionForCameraSecond()

        fun requestPermissionForGalleryFirst()

        fun startGalleryFirst()

        fun startGallerySecond()

        fun startListSerebrityFirst()

        fun startListSerebritySecond()

        fun requestPermissionForGallerySecond()

        fun showImageCelebrityFirst(model: CelebrityModel)

        fun showImageCelebritySecond(model: CelebrityModel)

        fun showStars()

        fun showPaywall()

        fun showTitleOverPhoto()

        fun hideTitleOverPhoto()

        fun setTextAboveUserPhoto()

        fun startPaywall()

        fun startResultWithCelebrity(celebrity: CelebrityModel, baby: BabyModel)

        fun showInterviewAboutResultBaby()

        fun startResultWithNormalMan(babyModel: BabyModel)

        fun showLoader()

        fun requestPermissionWriteFileFirst()

        fun requestPermissionWriteFileSecond()

        fun showServerError(errorCode: Int)

        fun loadStandardImageUser()

        fun showErrorNoCorrectFaceUser()

        fun setNameCelebrity(name: String)

        fun stopAnimationInPhoto()

        fun showPaywallBanner()

        fun showNoConnect()

        fun showBaby(babyModel: BabyModel)

        fun showToast(message: String)

        fun showSecretSetting()
    }

    /**
     * Receives every user and system event from View; the implementation decides which View
     * operations follow.
     */
    interface Presenter : MvpPresenter<View> {

        fun onResume()

        fun onStop()

        fun onSaveInstanceState(outState: Bundle)

        /**
         * savedInstanceState is nullable, so implementations must also handle a first start with
         * nothing saved.
         */
        fun onRestoreInstanceState(savedInstanceState: Bundle?)

        fun onStopAnimationPixelListener()

        fun onResultCameraFirst()

        fun onResultCameraSecond()

        /**
         * data is nullable, so implementations must handle a result with no Intent; the
         * ContentResolver is supplied for reading the picked content.
         */
        fun onResultGalleryFirst(data: Intent?, contentResolver: ContentResolver)

        fun onResultGallerySecond(data: Intent?, contentResolver: ContentResolver)

        /**
         * The "Ok" methods are called per slot after a grant. A refusal goes to
         * permissionCameraNotComplete or permissionGalleryNotComplete, which are shared by both
         * slots.
         */
        fun onResultPermissionFromCameraFirstOk()

        fun onResultPermissionFromCameraSecondOk()

        fun onResultPermissionFromGalleryFirstOk()

        fun onResultPermissionFromGallerySecondOk()

        fun onSelectedCeleb(model: CelebrityModel)

        fun permissionCameraNotComplete()

        fun permissionGalleryNotComplete()

        fun onClickItemCelebrityFirst(model: CelebrityModel)

        fun onClickItemCelebritySecond(model: CelebrityModel)

        fun onClickBtnLikeResultBaby()

        fun onClickBtnNotLikeResultBaby()

        fun onClickBtnBoyBaby()

        fun onClickBtnGirlBaby()

        fun onClickBtnBack()

        fun onClickIcYou()

        fun onClickSecondUser()

        fun onClickSelectCelebrityFirst()

        fun onClickSelectCelebritySecond()

        fun onClickGallerySecond()

        fun onClickGalleryFirst()

        fun onClickSelfieFirst()

        fun onClickSelfieSecond()

        /**
         * Search picks arrive as SearchResultModel, unlike list picks, which arrive as
         * CelebrityModel through onClickItemCelebrityFirst and onClickItemCelebritySecond.
         */
        fun onSelectedCelebFromSearchFirst(model: SearchResultModel)

        fun onSelectedCelebFromSearchSecond(model: SearchResultModel)

        fun onClickGenerationBabyFromPaywallBanner()

        fun onResultPermissionWriteFileFirst()

        fun onResultPermissionWriteFileSecond()

        /**
         * Same signature as ErrorMessageListener.onClickBtnTryAgain, so a view can forward that
         * callback straight to the presenter.
         */
        fun onClickBtnTryAgain()

        fun onSucccsesSubscription()

        fun onClickShare()

        fun onClickSecretKey()

    }
}
