/*
 * Provides five localized questions, each mapped to a hint, a prefix for a custom question and an
 * asset file of answers, and picks a random answer line for a question. Each map is rebuilt from
 * CookieConfig.instance.resources on every call, so its keys are the question texts as they are
 * currently localized. Callers should pass strings taken from getArrayQuestion, because lookups
 * match on exact text. Answers flow from getRandomAnswerByQuestion through the locale-based file
 * map into getArrayAnswerByFileName. Unknown questions and unreadable assets end as an empty
 * string rather than an exception.
 */
package com.dalvedor.fortunecookie.logick

import com.dalvedor.fortunecookie.CookieConfig
import com.dalvedor.fortunecookie.R
import java.io.IOException
import java.io.InputStreamReader
import kotlin.random.Random

class CookieQuestion {

    companion object{
        /**
         * Keys are the same resource strings getArrayQuestion returns, so a hint is found only for
         * text read from the current resources.
         */
        private fun getHashMapHint(): HashMap<String, String> {
            val hashMap = HashMap<String, String>()
            hashMap[CookieConfig.instance.resources.getString(R.string.will_i_get)] =
                CookieConfig.instance.resources.getString(R.string.will_i_get_example)
            hashMap[CookieConfig.instance.resources.getString(R.string.what_do_i_do_about)] =
                CookieConfig.instance.resources.getString(R.string.what_do_i_do_about_example)
            hashMap[CookieConfig.instance.resources.getString(R.string.should_i)] =
                CookieConfig.instance.resources.getString(R.string.should_i_example)
            hashMap[CookieConfig.instance.resources.getString(R.string.what_should_i_do_with)] =
                CookieConfig.instance.resources.getString(R.string.what_should_i_do_with_example)
            hashMap[CookieConfig.instance.resources.getString(R.string.will_we_be_together)] =
                CookieConfig.instance.resources.getString(R.string.will_we_be_together_example)
            return hashMap
        }

        /**
         * Builds a new list on every call, with will_i_get first and will_we_be_together last, so
         * callers can change it without affecting later calls.
         */
        fun getArrayQuestion(): ArrayList<String> {
            val arrayList = ArrayList<String>()
            arrayList.add(CookieConfig.instance.resources.getString(R.string.will_i_get))
            arrayList.add(CookieConfig.instance.resources.getString(R.string.what_do_i_do_about))
            arrayList.add(CookieConfig.instance.resources.getString(R.string.should_i))
            arrayList.add(CookieConfig.instance.resources.getString(R.string.what_should_i_do_with))
            arrayList.add(CookieConfig.instance.resources.getString(R.string.will_we_be_together))
            return arrayList
        }

        /**
         * Pairs each question with its matching resource whose name ends in an underscore, which
         * getBeginCustomQuestionByQuestion returns.
         */
        private fun getHashMapBeginCustomQuestion(): HashMap<String, String> {
            val hashMap = HashMap<String, String>()
            hashMap[CookieConfig.instance.resources.getString(R.string.will_i_get)] =
                CookieConfig.instance.resources.getString(R.string.will_i_get_)
            hashMap[CookieConfig.instance.resources.getString(R.string.what_do_i_do_about)] =
                CookieConfig.instance.resources.getString(R.string.what_do_i_do_about_)
            hashMap[CookieConfig.instance.resources.getString(R.string.should_i)] =
                CookieConfig.instance.resources.getString(R.string.should_i_)
            hashMap[CookieConfig.instance.resources.getString(R.string.what_should_i_do_with)] =
                CookieConfig.instance.resources.getString(R.string.what_should_i_do_with_)
            hashMap[CookieConfig.instance.resources.getString(R.string.will_we_be_together)] =
                CookieConfig.instance.resources.getString(R.string.will_we_be_together_)
            return hashMap
        }

        /**
         * The locale country is read again on each call, so a configuration change applies to the
         * next lookup. For example, country "US" maps should_i to should_i_en.txt, while "KZ" maps
         * it to should_i_ru.txt.
         */
        private fun getHashMapQuestionWithFileName(): HashMap<String, String> {
            val hashMap = HashMap<String, String>()
            // RU, UA, BY and KZ get the Russian answer files, everyone else the English ones
            if (CookieConfig.instance.resources.configuration.locale.country != "RU"
                && CookieConfig.instance.resources.configuration.locale.country != "UA"
                && CookieConfig.instance.resources.configuration.locale.country != "BY"
                && CookieConfig.instance.resources.configuration.locale.country != "KZ"
            ) {
                hashMap[CookieConfig.instance.resources.getString(R.string.will_i_get)] =
                    "will_i_get_en.txt"
                hashMap[CookieConfig.instance.resources.getString(R.string.what_do_i_do_about)] =
                    "what_do_i_do_about_en.txt"
                hashMap[CookieConfig.instance.resources.getString(R.string.should_i)] =
                    "should_i_en.txt"
                hashMap[CookieConfig.instance.resources.getString(R.string.what_should_i_do_with)] =
                    "what_should_i_do_with_en.txt"
                hashMap[CookieConfig.instance.resources.getString(R.string.will_we_be_together)] =
                    "will_we_be_together_with_en.txt"
            } else {
                hashMap[CookieConfig.instance.resources.getString(R.string.will_i_get)] =
                    "will_i_get_ru.txt"
                hashMap[CookieConfig.instance.resources.getString(R.string.what_do_i_do_about)] =
                    "what_do_i_do_about_ru.txt"
                hashMap[CookieConfig.instance.resources.getString(R.string.should_i)] =
                    "should_i_ru.txt"
                hashMap[CookieConfig.instance.resources.getString(R.string.what_should_i_do_with)] =
                    "what_should_i_do_with_ru.txt"
                hashMap[CookieConfig.instance.resources.getString(R.string.will_we_be_together)] =
                    "will_we_be_together_with_ru.txt"
            }
            return hashMap
        }

        fun getHintByQuestion(question: String): String? {
            // Gives null for any string that is not one of the five question texts.
            return getHashMapHint()[question]
        }

        fun getBeginCustomQuestionByQuestion(question: String): String {
            // Uses an empty string instead of null when the question is unknown.
            return getHashMapBeginCustomQuestion()[question] ?: ""
        }

        /**
         * Reads the whole asset as UTF-8, one character at a time, and then splits on "\n" so that
         * each line becomes one answer. A file that ends with a newline therefore yields a final
         * empty entry.
         */
        private fun getArrayAnswerByFileName(fileName: String): ArrayList<String> {
            return try {
                val arrayList = ArrayList<String>()
                val inputStreamReader =
                    InputStreamReader(CookieConfig.instance.assets.open(fileName), "UTF-8")
                var read: Int = inputStreamReader.read()
                var file: String = ""
                while (read != -1) {
                    file += read.toChar()
                    read = inputStreamReader.read()
                }
                inputStreamReader.close()
                arrayList.addAll(file.split("\n"))
                arrayList
            } catch (e: IOException) {
                ArrayList<String>()
            }
        }

        private fun getArrayAnswerByQuestion(question: String): ArrayList<String> {
            // An unknown question returns early with an empty list, without opening any asset.
            val fileName: String = getHashMapQuestionWithFileName()[question] ?: return ArrayList()
            return getArrayAnswerByFileName(fileName)
        }

        fun getRandomAnswerByQuestion(question: String): String {
            val answerByQuestion = getArrayAnswerByQuestion(question)
            // The guard is needed because random() throws NoSuchElementException on an empty list.
            return if (answerByQuestion.isNotEmpty())
                answerByQuestion.random(Random.Default)
            else ""
        }
    }
}
