/*
 * Turns user actions, failures and results into named analytics events and passes each to the
 * application singleton's onAnalyticsSend, sometimes with a string-keyed attribute map. Each
 * public method in the companion either sends a bare event name or builds a new HashMap and uses
 * one of two private send overloads. Most event names start with a bracketed screen prefix such as
 * "[main]"; "start" and the custom-gallery events do not. Several methods share one event name and
 * differ only in their attributes. Only startBabyMaker touches shared state: it changes the
 * session counter stored by PropertyBabyMaker before reporting it.
 */
package com.jalvevel.babymakerapp.logick

import com.jalvevel.babymakerapp.AppBabyMaker
import com.jalvevel.babymakerapp.models.BabyModel
import com.jalvevel.babymakerapp.models.CelebrityModel

class AnalyticsBabyMaker {

    companion object{
        /**
         * The overload without attributes passes null as the map, so receivers get no attributes
         * at all, not an empty map.
         */
        private fun send(event: String){
            AppBabyMaker.instance.onAnalyticsSend(event, null)
        }

        /**
         * Each caller builds a new map for every event, so no attribute carries over from one
         * event to the next.
         */
        private fun send(event: String, eventAttr: HashMap<String, Any?>){
            AppBabyMaker.instance.onAnalyticsSend(event, eventAttr)
        }

        /**
         * Increments the stored counter first and then reads it back, so the event reports the new
         * value. The getter defaults to -1, so on a first launch -1 + 1 = 0 is stored and sent,
         * and the next call sends 1.
         */
        fun startBabyMaker() {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            PropertyBabyMaker.session += 1
            eventAttr.put("session", PropertyBabyMaker.session)
            send("start", eventAttr)
        }

        fun clickCelebrityAvatar() {
            send("[main] celeb_clicked")
        }

        /**
         * errorNotCorrectFaceUser and errorServerCode send the same "[main] generation_failed"
         * event; only the "error" attribute tells the three causes apart.
         */
        fun errorInternetConnection() {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("error", "errorInternetConnection")
            send("[main] generation_failed", eventAttr)
        }

        fun errorNotCorrectFaceUser() {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("error", "errorNotCorrectFaceUser")
            send("[main] generation_failed", eventAttr)
        }

        fun clickBtnGallery() {
            send("[user_photo_dialog] pick_clicked")
        }

        fun clickBtnCamera() {
            send("[user_photo_dialog] take_clicked")
        }

        /**
         * Only the celebrity's name goes into the payload, not the rest of the model.
         */
        fun clickCelebrity(model: CelebrityModel) {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("name", model.name)
            send("[celeb_picker] celeb_selected", eventAttr)
        }

        fun completeBaby(babyModel: BabyModel) {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            // match_url holds the result image's absoluteImgPath.
            eventAttr.put("match_url", babyModel.absoluteImgPath)
            eventAttr.put("gender", babyModel.gender)
            send("[main] result_viewed", eventAttr)
        }

        /**
         * A null message is recorded as the text "None", so the messError key is always present.
         */
        fun errorLoadingCelebrity(messError: String?) {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("messError", messError ?: "None")
            send("[celeb_picker] loading_failed", eventAttr)
        }

        /**
         * The numeric code is put into text, so 500 becomes "Error code: 500" under the shared
         * generation_failed event.
         */
        fun errorServerCode(code: Int) {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("error", "Error code: $code")
            send("[main] generation_failed", eventAttr)
        }

        /**
         * Sends "[main] share_clicked" with no attributes; the overload that takes a celebrity
         * name sends the same event with a "name" attribute.
         */
        fun clickNext() {
            send("[main] share_clicked")
        }

        fun loadingFailedCeleb() {
            // Same event name as errorLoadingCelebrity, but with no messError attribute.
            send("[celeb_picker] loading_failed")
        }

        /**
         * Parameters run name, url, gender, while clickShareResultWithNormalMan takes gender
         * before url. Both send "[share] share_clicked", and only this one adds "name".
         */
        fun clickShareResultWithCelebrity(celebrityName: String, babyUrl: String, babyGender: String) {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("name", celebrityName)
            eventAttr.put("match_url", babyUrl)
            eventAttr.put("gender", babyGender)
            send("[share] share_clicked", eventAttr)
        }

        fun clickShareResultWithNormalMan(babyGender: String, babyUrl: String) {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("match_url", babyUrl)
            eventAttr.put("gender", babyGender)
            send("[share] share_clicked", eventAttr)
        }

        fun resultActivityClickBtnBack() {
            send("[share] close_clicked")
        }

        /**
         * Uses the same "gender" key as mainGenderClicked, but under a celebrity-picker event
         * name.
         */
        fun onClickGender(gender: String) {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("gender", gender)
            send("[celeb_picker] gender_clicked", eventAttr)
        }

        fun clickNext(nameCeleb: String){
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("name", nameCeleb)
            send("[main] share_clicked", eventAttr)
        }

        fun mainGenderClicked(gender: String){
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("gender", gender)
            send("[main] result_gender_clicked", eventAttr)
        }

        fun clickTryAgain() {
        }

        fun openMainWindow() {
        }

        fun openDialogClickCeleb() {
            send("[user_photo_dialog] search_clicked")
        }

        // Search Analitics
        fun searchSuggestionClicked(name: String) {
            // The chosen suggestion is stored under the generic key "value", not "name".
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("value", name)
            send("[search] suggestion_clicked", eventAttr)
        }

        fun searchResultViewed(query: String){
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("query", query)
            send("[search] result_viewed", eventAttr)
        }

        /**
         * Keeps the query and the error text under separate keys in one event.
         */
        fun searchFailed(query: String, error: String){
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("query", query)
            eventAttr.put("error", error)
            send("[search] search_failed", eventAttr)
        }

        fun searchDetailsViewed(imageUrl: String, title: String){
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("image_url", imageUrl)
            eventAttr.put("title", title)
            send("[search] details_viewed", eventAttr)
        }

        fun searchImageSelected(imageUrl: String, title: String){
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("image_url", imageUrl)
            eventAttr.put("title", title)
            send("[search] image_selected", eventAttr)
        }

        // Camera
        fun cameraCloseClicked(){
            send("[camera] close_clicked")
        }

        fun cameraPhotoCreated(){
            send("[camera] photo_created")
        }

        /**
         * The type string is passed on unchanged under "type"; its value is not checked.
         */
        fun cameraVectorChanged(type: String){
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("type", type)
            send("[camera] camera_changed", eventAttr)
        }

        /**
         * With a model, the event carries gender and match_url. With null, the same event name is
         * still sent, with no attributes. Both vote methods below follow the same rule.
         */
        fun rateDialogViewed(babyModel: BabyModel?) {
            if(babyModel != null) {
                val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
                eventAttr.put("gender", babyModel.gender)
                eventAttr.put("match_url", babyModel.absoluteImgPath)
                send("[rate_dialog] rate_dialog_viewed", eventAttr)
            }else
                send("[rate_dialog] rate_dialog_viewed")
        }

        /**
         * A null model still records the vote, just without gender or match_url.
         */
        fun rateDialogVoteUp(babyModel: BabyModel?) {
            if(babyModel != null) {
                val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
                eventAttr.put("gender", babyModel.gender)
                eventAttr.put("match_url", babyModel.absoluteImgPath)
                send("[rate_dialog] vote_up_clicked", eventAttr)
            }else
                send("[rate_dialog] vote_up_clicked")
        }

        fun rateDialogVoteDown(babyModel: BabyModel?) {
            if(babyModel != null) {
                val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
                eventAttr.put("gender", babyModel.gender)
                eventAttr.put("match_url", babyModel.absoluteImgPath)
                send("[rate_dialog] vote_down_clicked", eventAttr)
            }else
                send("[rate_dialog] vote_down_clicked")
        }

        fun clickUserAvatar() {
            send("[main] userphoto_clicked")
        }

        /**
         * The share target's name goes under "activity", not "name" as in the share_clicked
         * events.
         */
        fun shareIn(name: String, gender: String, url: String) {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("activity", name)
            eventAttr.put("gender", gender)
            eventAttr.put("match_url", url)
            send("[share] share_success", eventAttr)
        }

        fun clickTextFieldSendingNameCeleb() {
            send("[celeb_picker] suggest_clicked")
        }

        fun sendNameCelebrity(name: String) {
            val eventAttr: HashMap<String, Any?> = HashMap<String, Any?>()
            eventAttr.put("name", name)
            // The event name is sent exactly as written, so any spelling change creates a
            // different event for receivers.
            send("[celeb_picker] suggest_sended", eventAttr)
        }

        /**
         * Sends the general "[main] generate_clicked" event; nothing in the payload marks that the
         * banner was the source.
         */
        fun clickGenerationBabyFromPayvallBanner() {
            send("[main] generate_clicked")
        }

        fun shareFromCustomGallery() {
            // The custom-gallery events use dotted names with no screen prefix, and none of them
            // carry attributes.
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
