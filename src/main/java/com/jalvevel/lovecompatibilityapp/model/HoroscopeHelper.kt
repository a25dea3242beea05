/*
 * Lists the twelve zodiac entries and looks up compatibility records in a bundled JSON asset. Each
 * lookup reads again the asset chosen for the device language. It parses the asset with Gson into
 * ResponseCompatibilityModel and keeps the records in sings whose id contains the wanted ZnakModel
 * nicknames. All members sit on the companion object, and nothing is cached between calls.
 */
package com.jalvevel.lovecompatibilityapp.model

import android.content.Context
import com.google.gson.GsonBuilder
import com.jalvevel.lovecompatibilityapp.R
import java.io.IOException
import java.util.Locale

class HoroscopeHelper {
    companion object {

        /**
         * The list runs from aries to pisces. The nickname is the text searched for inside
         * compatibility ids, and date holds a day.month range as plain text.
         */
        val arrayHoroscopeZnak = arrayListOf<ZnakModel>(
            ZnakModel(R.string.oven, "21.03 - 20.04", R.drawable.ic_oven, "aries"),
            ZnakModel(R.string.telec, "21.04 - 21.05", R.drawable.ic_telec, "taurus"),
            ZnakModel(R.string.bliznecy, "22.05 - 21.06", R.drawable.ic_bliznecy, "gemini"),
            ZnakModel(R.string.rak, "22.06 - 22.07", R.drawable.ic_rak, "cancer"),
            ZnakModel(R.string.lev, "23.07 - 21.08", R.drawable.ic_lev, "leo"),
            ZnakModel(R.string.deva, "22.08 - 23.09", R.drawable.ic_deva, "virgo"),
            ZnakModel(R.string.vesy, "24.09 - 23.10", R.drawable.ic_vesy, "libra"),
            ZnakModel(R.string.scorpion, "24.10 - 22.11", R.drawable.ic_scorpion, "scorpio"),
            ZnakModel(R.string.strelec, "23.11 - 22.12", R.drawable.ic_strelec, "sagittarius"),
            ZnakModel(R.string.kozerog, "23.12 - 20.01", R.drawable.ic_kozerog, "capricorn"),
            ZnakModel(R.string.vodolei, "21.01 - 19.02", R.drawable.ic_vodolei, "aquarius"),
            ZnakModel(R.string.ryby, "20.02 - 20.03", R.drawable.ic_ryby, "pisces")
        )

        const val maxPack = 100

        /**
         * The range 0..maxPack includes both ends, so the twelve entries are appended 101 times,
         * giving 1212 items. The list holds references to the same objects each time.
         */
        fun getBigArrayHoroscope(): ArrayList<ZnakModel> {
            val bigArray = ArrayList<ZnakModel>()
            for (packNumber in 0..maxPack) {
                bigArray.addAll(arrayHoroscopeZnak)
            }
            return bigArray
        }

        fun getInfoCompatibilityWithPartner(
            context: Context,
            signSelf: ZnakModel,
            signPartner: ZnakModel
        ): CompatibilityModel? {
            val jsonStr = readJsonCompatibility(context)
            val gson = GsonBuilder().create()
            val compatibilityResponseModel =
                gson.fromJson(jsonStr, ResponseCompatibilityModel::class.java)
            val compatibilitiesByID = ArrayList<CompatibilityModel>()
            compatibilityResponseModel.sings.forEach {
                // Both nicknames only have to appear somewhere in the id, so the order of the pair
                // does not matter. If both signs are the same, any id containing that nickname
                // passes.
                if (it.id.contains(signPartner.nickname) && it.id.contains(signSelf.nickname)) {
                    compatibilitiesByID.add(it)
                }
            }

            // Only the first match in file order is returned. Null means no record contained both
            // nicknames.
            return if (compatibilitiesByID.isNotEmpty()) {
                compatibilitiesByID[0]
            } else null
        }

        fun getInfoCompatibilityThisSign(context: Context, signSelf: ZnakModel): List<CompatibilityModel> {
            val jsonStr = readJsonCompatibility(context)
            val gson = GsonBuilder().create()
            val compatibilityResponseModel = gson.fromJson(jsonStr, ResponseCompatibilityModel::class.java)
            val compatibilitiesByID = ArrayList<CompatibilityModel>()
            compatibilityResponseModel.sings.forEach {
                // Every record whose id contains the nickname is kept, in file order. The list is
                // empty when none match.
                if (it.id.contains(signSelf.nickname)) {
                    compatibilitiesByID.add(it)
                }
            }

            return compatibilitiesByID
        }

        private fun readJsonCompatibility(context: Context): String? {
            val jsonString: String?
            try {
                val locale: Locale = context.resources.configuration.locale
                val isoLang = locale.getLanguage()
                // The languages ru, uk, be and kk read data_ru.json, and every other language
                // reads data_en.json.
                val inputStream = when (isoLang) {
                    "ru", "uk", "be", "kk" -> context.assets.open("data_ru.json")
                    else -> context.assets.open("data_en.json")
                }
                // The buffer is sized from available() and filled by one read call. It is then
                // decoded with the platform default charset.
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                jsonString = String(buffer)
            } catch (e: IOException) {
                // An asset that cannot be opened or read makes the method return null instead of
                // throwing.
                e.printStackTrace()
                return null
            }
            return jsonString
        }
    }
}
