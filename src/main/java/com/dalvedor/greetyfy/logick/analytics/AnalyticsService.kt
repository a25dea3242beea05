/*
 * Turns user actions into named events, with optional attribute maps, and hands each event it
 * sends to JalvevelConfig.instance.onAnalyticsSend, so events are lost until that callback is set.
 * Card events copy every query parameter of the card URL into their attributes. Start and send-tap
 * events also add a counter taken from UserManager.
 */
package com.dalvedor.greetyfy.logick.analytics

import android.net.Uri
import com.dalvedor.greetyfy.JalvevelConfig
import com.dalvedor.greetyfy.logick.managers.UserManager
import java.util.HashMap

class AnalyticsService {

    /**
     * Events without attributes reach the callback with a null map rather than an empty one.
     */
    private fun send(event: String) {
        send(event, null)
    }

    /**
     * Events go nowhere except through JalvevelConfig.onAnalyticsSend.
     */
    private fun send(event: String, eventAttr: HashMap<String, Any>?) {
        JalvevelConfig.instance.onAnalyticsSend.invoke(event, eventAttr)
    }


    fun start() {
        val eventAttr = HashMap<String, Any>()
        // The value comes from a fresh call to UserManager on each start.
        eventAttr["counter"] = UserManager.instance.nextStartCounter()

        send("start",eventAttr)
    }


    fun editorBtCloseTap() {
        send("[card] bt_clouse.tap")
    }

    fun cardOpen(url: String) {
        val eventAttr = HashMap<String, Any>()
        val uri = Uri.parse(url)
        for (key in uri.queryParameterNames) {
            val value = uri.getQueryParameter(key)!!
            eventAttr[key] = value
        }
        // This is written after the parameters, so a query parameter named url is overwritten by
        // the whole URL.
        eventAttr["url"] = url

        send("[card] open", eventAttr)
    }


    fun btCardSendTap(url: String) {
        val eventAttr = HashMap<String, Any>()
        val uri = Uri.parse(url)
        for (key in uri.queryParameterNames) {
            val value = uri.getQueryParameter(key)!!
            eventAttr[key] = value
        }
        eventAttr["url"] = url

        // This is added last, so it overwrites a query parameter named counter.
        eventAttr["counter"] = UserManager.instance.nextSendTabCounter()

        send("[card] send.tap", eventAttr)
    }

    fun editorBackTap() {
        send("[card] back.tap")
    }

    fun editorPermissionStorageYes() {
        send("[card] permission_read.yes")
    }

    fun editorPermissionStorageNo() {
        send("[card] permission_read.no")
    }

    fun editorPermissionStorageOpen() {
        send("[card] permission_read.open")
    }

    fun cardSendSave() {
        send("[card] send.save")
    }


    fun cardTap(url: String) {
        val eventAttr = HashMap<String, Any>()
        val uri = Uri.parse(url)
        for (key in uri.queryParameterNames) {
            val value = uri.getQueryParameter(key)!!
            eventAttr[key] = value
        }
        eventAttr["url"] = url

        send("[cards list] card.tap", eventAttr)
    }

    fun clickSectionHolidays() {
    }

    fun clickSectionBirthday() {
    }

    fun clickSectionLifestyle() {
    }

    fun loadCards(
        section: String,
        categoryName: String,
        page: Int,
        size: Int
    ) {
        val eventAttr = HashMap<String, Any>()
        eventAttr["section"] = section
        eventAttr["categoryName"] = categoryName
        // Page and size are stored as Int values, because the map accepts Any.
        eventAttr["page"] = page
        eventAttr["size"] = size
        send("[cards list] cards.load", eventAttr)
    }

    fun categoryOpen(category: String, section: String?) {
        val eventAttr = HashMap<String, Any>()
        eventAttr["category"] = category
        // A null section is stored as an empty string, since the map's values cannot be null.
        eventAttr["section"] = section ?: ""
        send("[cards list] category.open", eventAttr)
    }


    private object Holder {
        val INSTANCE = AnalyticsService()
    }

    companion object {
        val instance: AnalyticsService by lazy { Holder.INSTANCE }
    }

}
