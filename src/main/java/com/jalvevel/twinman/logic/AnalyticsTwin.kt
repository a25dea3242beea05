/*
 * Turns user actions into named analytics events and hands them to
 * AppTwin.instance.onAnalyticsSend. Nothing is delivered until that handler is set, and AppTwin
 * must already be constructed. Each public method fixes one event name, mostly prefixed with a
 * bracketed screen tag, and some attach an attribute map. Result events serialise the TwinModel to
 * a JSON string under "match_result". startLookALike also bumps the shared session counter in
 * PropertyTwin.
 */
package com.jalvevel.twinman.logic

import com.google.gson.GsonBuilder
import com.jalvevel.twinman.AppTwin
import com.jalvevel.twinman.model.TwinModel

class AnalyticsTwin {

    companion object {

        /**
         * Events without attributes reach the handler with a null map, not an empty one.
         */
        private fun send(event: String) {
            AppTwin.instance.onAnalyticsSend(event, null)
        }

        private fun send(event: String, eventAttr: HashMap<String, Any>) {
            AppTwin.instance.onAnalyticsSend(event, eventAttr)
        }

        fun startLookALike() {
            val m = hashMapOf<String, Any>()
            // Incremented before it is read, so the reported value counts this start; a stored 4
            // is sent as 5.
            PropertyTwin.session += 1
            m["session"] = PropertyTwin.session
            send("start", m)
        }

        fun closeClicked() {
            send("close_clicked")
        }

        fun uploadPhotoClicked() {
            send("[intro] upload_photo_clicked")
        }

        fun privacyPolicyClicked() {
            send("[intro] privacy_policy_clicked")
        }

        fun cameraClicked() {
            send("[picker] camera_clicked")
        }

        fun galleryClicked() {
            send("[picker] gallery_clicked")
        }

        fun photoPickedPicker() {
            send("[picker] photo_picked")
        }

        fun photoCreated() {
            send("[camera] photo_created")
        }

        /**
         * The caller's type text is passed through unchanged under "type".
         */
        fun cameraChanged(type: String) {
            val m = hashMapOf<String, Any>()
            m["type"] = type
            send("[camera] camera_changed", m)
        }

        fun closeClickedCamera() {
            send("[camera] close_clicked")
        }

        fun photoPickedGallery() {
            send("[gallery] photo_picked")
        }

        fun closeClickedGallery() {
            send("[gallery] close_clicked")
        }

        fun resultViewed(matchResult: TwinModel) {
            val m = hashMapOf<String, Any>()
            // The model goes in as a JSON string rather than the object, so the handler receives
            // flat text.
            val gson = GsonBuilder().create()
            m["match_result"] = gson.toJson(matchResult)
            send("[result] result_viewed", m)
        }

        fun shareClicked(matchResult: TwinModel) {
            val m = hashMapOf<String, Any>()
            val gson = GsonBuilder().create()
            m["match_result"] = gson.toJson(matchResult)
            send("[result] share_clicked", m)
        }

        fun shareSuccess(appName: String, matchResult: TwinModel) {
            val m = hashMapOf<String, Any>()
            // The sharing target's name is stored under "activity", alongside the serialised
            // result.
            m["activity"] = appName

            val gson = GsonBuilder().create()
            m["match_result"] = gson.toJson(matchResult)
            send("[result] share_success", m)
        }

        fun shareCancelled() {
            send("[result] share_cancelled")
        }

        fun requestFailed(error: String) {
            val m = hashMapOf<String, Any>()
            // The error text is sent as given, so its format depends on the caller.
            m["error"] = error
            send("request_failed", m)
        }

        fun tryAgainClicked() {
            send("[error] try_again_clicked")
        }

        fun voteClicked(result: TwinModel, rate: String) {
            val m = hashMapOf<String, Any>()
            // The rating string goes under "vote" next to the serialised result it refers to.
            m["vote"] = rate

            val gson = GsonBuilder().create()
            m["match_result"] = gson.toJson(result)
            send("[result] vote_clicked", m)
        }

        /**
         * These gallery events use dotted names without the bracketed screen prefix.
         */
        fun shareFromCustomGallery() {
            send("CustomGallery.share")
        }

        fun deleteFromCustomGallery() {
            send("CustomGallery.delete")
        }

        fun openCustomGallery() {
            send("CustomGallery.open")
        }
    }
}
