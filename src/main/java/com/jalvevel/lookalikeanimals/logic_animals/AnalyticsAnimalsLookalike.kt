/*
 * Turns each user action in the animal lookalike flow into a named event and forwards it to the
 * config's onAnalyticsSend callback together with an attribute map; nothing is stored here. Events
 * without data still pass an empty map rather than null. Result events carry the match model
 * serialized as JSON. A few events add one plain attribute: type, activity or error.
 */
package com.jalvevel.lookalikeanimals.logic_animals

import com.google.gson.GsonBuilder
import com.jalvevel.lookalikeanimals.ConfigLookalikeAnimals
import com.jalvevel.lookalikeanimals.models.AnimalLookalikeModel

/**
 * Every event goes through ConfigLookalikeAnimals.instance.onAnalyticsSend, so the config must
 * exist first; most names carry a bracketed screen prefix.
 */
class AnalyticsAnimalsLookalike {

    companion object {

        /**
         * Used for events without attributes; every call passes a new empty map.
         */
        private fun send(event: String) {
            ConfigLookalikeAnimals.instance.onAnalyticsSend(event, hashMapOf())
        }

        private fun send(event: String, eventAttr: HashMap<String, Any>) {
            ConfigLookalikeAnimals.instance.onAnalyticsSend(event, eventAttr)
        }

        /**
         * The match is sent as one JSON string attribute, not a nested map.
         */
        private fun matchResult(matchResult: AnimalLookalikeModel): HashMap<String, Any> {
            val m = hashMapOf<String, Any>()
            // A new Gson instance is built on each call, and it serializes the model's fields by
            // reflection.
            m["match_result"] = GsonBuilder().create().toJson(matchResult)
            return m
        }

        fun startLookALikeAnimals() {
            send("start")
        }

        fun closeClicked() {
            send("close_clicked")
        }

        fun uploadPhotoClicked() {
            send("[intro] upload_photo_clicked")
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

        fun resultViewed(matchResult: AnimalLookalikeModel) {
            send("[result] result_viewed", matchResult(matchResult))
        }

        fun shareClicked(matchResult: AnimalLookalikeModel) {
            send("[result] share_clicked", matchResult(matchResult))
        }

        fun gallerySaveClicked(matchResult: AnimalLookalikeModel) {
            send("[result] gallery_save_clicked", matchResult(matchResult))
        }

        /**
         * The match map gets the target app's name under the key "activity", so this event carries
         * both attributes.
         */
        fun shareSuccess(appName: String, matchResult: AnimalLookalikeModel) {
            val m = matchResult(matchResult)
            m["activity"] = appName
            send("[result] share_success", m)
        }

        fun shareCancelled() {
            send("[result] share_cancelled")
        }

        fun clickedBtnChangePhotoLookalikeAnimals() {
            send("[result] change_photo_clicked")
        }

        fun clickedBtnTryAgainLookalikeAnimals() {
            send("[result] try_again_clicked")
        }

        /**
         * The caller's error text is sent unchanged under the key "error".
         */
        fun requestFailed(error: String) {
            val m = hashMapOf<String, Any>()
            m["error"] = error
            send("request_failed", m)
        }

        fun tryAgainClicked() {
            send("[error] try_again_clicked")
        }

        /**
         * These three event names use a dotted CustomGallery prefix instead of the bracketed
         * screen prefix.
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
