/*
 * Builds card requests for the section managers, sends them through Api.request and turns the JSON
 * reply into CardModel arrays with NetParser and ImgCardParser. load picks the command from the
 * section and the filters from the category id, while loadHoliday puts the holiday id into the
 * URL. Both add a seed built from the stored authorization and the current date. Callers get
 * (null, null) when there is no response, (mes, null) for a status outside 2xx and (null, cards)
 * on success.
 */
package com.dalvedor.greetyfy.logick.managers.cards

import android.util.Log
import com.dalvedor.greetyfy.logick.net.Api
import com.dalvedor.greetyfy.logick.persisten.UserPersisten
import com.dalvedor.greetyfy.logick.pars.ImgCardParser
import com.dalvedor.greetyfy.logick.pars.NetParser
import com.dalvedor.greetyfy.models.CardModel
import com.dalvedor.greetyfy.models.CategoryId
import com.dalvedor.greetyfy.models.SectionCards
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class LoadCardsHelper {

    private enum class Params (val key: String) {
        PAGE("page"),               // 0,1,2 ...
        RAND_SEED("rand_seed"),     // когда переходишь по разделам не отпровдя с чем переходить то не происходит перемешивания данных (зависимость от юзера и текуцщей даты)
        ADDRESIST_ID("addresist_id"),
        ADDRESSIST_ID("addressist_id"),
        ORDER_BY("order_by"),       //"new"
        AGE("age"),
        ONLY("only"),
        GENDER("gender")
    }

    companion object {

        /**
         * Tag of the last request started, shared by load and loadHoliday. A new load leaves the
         * pending one running: the pager starts two tabs at once, and each needs its cards.
         */
        var mTransportTagLoader : String? = null

        fun load(sectionCards : SectionCards, addresistId : Int, page : Int, completionHandler : (errorMessage : String?,
                                                                                                result : Array<CardModel>?) -> Unit) {

            // BIRTHDAY and LIFESTYLE have their own commands; every other section uses
            // HOLIDAY_id_GIFT_SOURCES.
            val command = when(sectionCards) {

                SectionCards.BIRTHDAY -> Api.Command.USER_FRIEND_GIFTS_SOURCES
                SectionCards.LIFESTYLE -> Api.Command.LIFESTYLE
                else -> Api.Command.HOLIDAY_id_GIFT_SOURCES
            }

            val params = hashMapOf<String, Any>()
            // POPULAR adds no filter, NEW adds order_by=new, and any other id is sent as the
            // addresist id under both key spellings.
            when (addresistId) {

                CategoryId.POPULAR -> {}
                CategoryId.NEW -> params[Params.ORDER_BY.key] = "new"
                else -> {
                    params[Params.ADDRESIST_ID.key] = addresistId
                    params[Params.ADDRESSIST_ID.key] = addresistId
                }
            }

            params[Params.RAND_SEED.key] = getRAND_SEED()
            params[Params.PAGE.key] = page
            // The tag from Api.request is kept until the callback runs, which resets it to null
            // before parsing, whatever the reply.
            mTransportTagLoader = Api.request(command, params) { response ->

                mTransportTagLoader = null
                when (response) {

                    null -> completionHandler(null, null)

                    else -> {
                        val netModel = NetParser.pars(response)
                        // Only statuses 200 to 299 count as success; anything else hands the
                        // parsed message to the caller.
                        when (netModel.status in 200..299) {

                            true -> {
                                if (page == 0) { Log.d("load()", "Обновляем загружаемые страницы") }

                                val obj = netModel.data
                                // data may be an array, in which case only its first object is
                                // read, or an object; optJSONArray gives null when post_card is
                                // missing, and that null goes to ImgCardParser.
                                var dataObject = when(obj) {
                                    is JSONArray -> obj.getJSONObject(0)
                                    else -> netModel.data as JSONObject
                                }

                                val postCards = dataObject.optJSONArray("post_card")

                                val result = ImgCardParser.pars(postCards)
                                completionHandler(null, result)
                            }

                            else -> {completionHandler(netModel.mes, null)}
                        }
                    }
                }
            }
        }

        fun loadHoliday(holidayId: Int, completionHandler : (errorMessage : String?, result : Array<CardModel>?) -> Unit) {

            val method = Api.Command.HOLIDAY_id_GIFT_SOURCES.method

            // The command value is a format template, so the holiday id is substituted into the
            // path instead of being sent as a parameter.
            val url = Api.Command.HOLIDAY_id_GIFT_SOURCES.value.format(holidayId)
            val params = hashMapOf<String, Any>()
            params[Params.RAND_SEED.key] = getRAND_SEED()
            mTransportTagLoader = Api.request(method,url, params) { response ->

                mTransportTagLoader = null
                when (response) {

                    null -> completionHandler(null, null)

                    else -> {
                        val netModel = NetParser.pars(response)
                        when (netModel.status in 200..299) {

                            true -> {
                                val dataObject = netModel.data as JSONObject
                                // Unlike load, getJSONArray throws a JSONException here when
                                // holiday_post_card is absent.
                                val postCards = dataObject.getJSONArray("holiday_post_card")

                                val result = ImgCardParser.parsForHoliday(postCards, holidayId)
                                completionHandler(null, result)
                            }

                            else -> {completionHandler(netModel.mes, null)}
                        }
                    }
                }
            }
        }

        /**
         * Gives the same seed for the same authorization on the same calendar day, so repeated
         * page requests that day send the same seed.
         */
        private fun getRAND_SEED() : Int {
            val authorization = UserPersisten.getAuthorization()?: ""
            val date = Date()
            // String.plus concatenates the numbers: Date.year counts from 1900 and month from 0,
            // so values 124, 5 and 7 append "12457" to the authorization before hashing, and a
            // negative hash is negated.
            return authorization.plus(date.year).plus(date.month).plus(date.date).hashCode()
                    .let { if (it < 0) it * (-1) else it }
        }
    }
}
