package com.dalvedor.greetyfy.logick.net

import android.net.Uri
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class Api {

    /**
     * The card server's calls: the HTTP method and the path under BASE_URL. The path of
     * HOLIDAY_id_GIFT_SOURCES takes the holiday id through format().
     */
    enum class Command(val method: Int, val value: String) {
        USER_FRIEND_ADDRSISTS(Request.Method.GET, "user_friend/addressists"),
        LIFESTYLE_ADDRESIST(Request.Method.GET, "lifestyle/addressists"),
        HOLIDAYS(Request.Method.GET, "holidays"),
        USER_FRIEND_GIFTS_SOURCES(Request.Method.GET, "user_friend/gift_sources"),
        LIFESTYLE(Request.Method.GET, "lifestyle/gift_sources"),
        HOLIDAY_id_GIFT_SOURCES(Request.Method.GET, "holiday/%d/gift_sources")
    }

    companion object {
        private const val BASE_URL = "https://cards.example/api/"

        fun request(cmd: Command, params: HashMap<String, Any>, completion: (JSONObject?) -> Unit): String? {
            return request(cmd.method, cmd.value, params, completion)
        }

        /**
         * Sends params as the query string and returns the tag that cancel takes. completion gets
         * the server's JSON answer, an error status's answer included, or null when there is none.
         */
        fun request(method: Int, url: String, params: HashMap<String, Any>, completion: (JSONObject?) -> Unit): String? {
            val uri = Uri.parse(BASE_URL + url).buildUpon()
            for ((key, value) in params) {
                uri.appendQueryParameter(key, value.toString())
            }
            val tag = UUID.randomUUID().toString()
            val req = JsonObjectRequest(method, uri.build().toString(), null,
                Response.Listener { completion(it) },
                Response.ErrorListener { error ->
                    val body = error.networkResponse?.data
                    completion(body?.let {
                        try { JSONObject(String(it)) } catch (e: JSONException) { null }
                    })
                })
            Net.addToRequestQueue(req, tag)
            return tag
        }

        /**
         * A cancelled request never calls its completion.
         */
        fun cancel(tag: String) {
            Net.cancelAll(tag)
        }
    }
}
