/*
 * Turns UI events of the compatibility flow into named analytics events with attribute maps,
 * handing each to the onAnalyticsSend callback of the shared LoveCompatibilityConfig. Events
 * carrying zodiac signs resolve each sign's name field as a string resource through the
 * application context, so the sent values are localized text. startCompatibility also advances the
 * persisted session counter before reporting it.
 */
package com.jalvevel.lovecompatibilityapp.logic

import com.jalvevel.lovecompatibilityapp.LoveCompatibilityConfig
import com.jalvevel.lovecompatibilityapp.PropertyLoveCompatibility
import com.jalvevel.lovecompatibilityapp.model.ZnakModel

class AnalyticsLoveCompatibility {

    companion object {
        /**
         * Passes null attributes, so the callback must accept a missing map for these events.
         */
        private fun send(eventName: String) {
            LoveCompatibilityConfig.instance.onAnalyticsSend(eventName, null)
        }

        private fun send(eventName: String, attr: HashMap<String, Any>) {
            LoveCompatibilityConfig.instance.onAnalyticsSend(eventName, attr)
        }

        fun startCompatibility() {
            val attr = HashMap<String, Any>()
            // Reads the stored value and writes it back plus one; on a fresh install -1 becomes 0,
            // so the first session is reported as 0.
            PropertyLoveCompatibility.session += 1
            // Reads back the value just set; apply updates the in-memory preferences immediately,
            // so this matches the increment.
            attr["session"] = PropertyLoveCompatibility.session
            send("start", attr)
        }

        fun clickBtnBackMain() {
            send("[selector] close_clicked")
        }

        fun continueBtnClicked(signSelf: ZnakModel, signPartner: ZnakModel) {
            val attr = HashMap<String, Any>()
            // ZnakModel.name is used as a string resource ID here, not as text.
            attr["zodiac_sign_1"] = LoveCompatibilityConfig.instance.mainApp.applicationContext.getString(signSelf.name)
            attr["zodiac_sign_2"] = LoveCompatibilityConfig.instance.mainApp.applicationContext.getString(signPartner.name)
            send("[selector] continue_clicked", attr)
        }

        fun resultViewed(signSelf: ZnakModel, signPartner: ZnakModel, summaryValue: Int) {
            val attr = HashMap<String, Any>()
            attr["zodiac_sign_1"] = LoveCompatibilityConfig.instance.mainApp.applicationContext.getString(signSelf.name)
            attr["zodiac_sign_2"] = LoveCompatibilityConfig.instance.mainApp.applicationContext.getString(signPartner.name)
            attr["summary_value"] = summaryValue
            send("[result] result_viewed", attr)
        }

        fun voteUpTap(signSelf: ZnakModel, signPartner: ZnakModel) {
            val attr = HashMap<String, Any>()
            attr["zodiac_sign_1"] = LoveCompatibilityConfig.instance.mainApp.applicationContext.getString(signSelf.name)
            attr["zodiac_sign_2"] = LoveCompatibilityConfig.instance.mainApp.applicationContext.getString(signPartner.name)
            send("[result] vote_up.tap", attr)
        }

        fun voteDownTap(signSelf: ZnakModel, signPartner: ZnakModel) {
            val attr = HashMap<String, Any>()
            attr["zodiac_sign_1"] = LoveCompatibilityConfig.instance.mainApp.applicationContext.getString(signSelf.name)
            attr["zodiac_sign_2"] = LoveCompatibilityConfig.instance.mainApp.applicationContext.getString(signPartner.name)
            send("[result] vote_down.tap", attr)
        }

        fun voteDownReasonTap(signSelf: ZnakModel, signPartner: ZnakModel, reason: String) {
            val attr = HashMap<String, Any>()
            attr["zodiac_sign_1"] = LoveCompatibilityConfig.instance.mainApp.applicationContext.getString(signSelf.name)
            attr["zodiac_sign_2"] = LoveCompatibilityConfig.instance.mainApp.applicationContext.getString(signPartner.name)
            attr["reason"] = reason
            send("[result] vote_down.reason.tap", attr)
        }

        fun clickBtnBackResult() {
            send("[result] close_clicked")
        }

        /**
         * The title is passed through as the attribute value, so expansions can be told apart by
         * block.
         */
        fun textBlockExpanded(title: String) {
            val attr = HashMap<String, Any>()
            attr["title"] = title
            send("[result] text_block_expanded", attr)
        }

        fun tryBabyMakerClicked() {
            send("[result] try_baby_maker_clicked")
        }

        fun bestMatchTap() {
            // Sends an empty map rather than null, unlike the events above that have no
            // attributes, so the callback sees a non-null map.
            val attr = HashMap<String, Any>()
            send("[result] best_match.tap", attr)
        }
    }
}
