/*
 * Turns user actions into named analytics events with optional string-keyed attributes and passes
 * them to the callback held by CookieConfig's shared instance. Each public method builds one event
 * name and attribute map, then calls one of the two private send overloads.
 */
package com.dalvedor.fortunecookie.logick

import com.dalvedor.fortunecookie.CookieConfig

class AnalyticsService {
    companion object {
        val instance: AnalyticsService by lazy { AnalyticsService.Holder.INSTANCE }
    }
    private object Holder { val INSTANCE = AnalyticsService() }

    /**
     * Passes null attributes; until onAnalyticsSend is replaced, the default callback discards
     * every event.
     */
    private fun send(event: String) {
        CookieConfig.instance.onAnalyticsSend(event, null)
    }
    private fun send(event: String, eventAttr: HashMap<String, Any>) {
        CookieConfig.instance.onAnalyticsSend(event, eventAttr)
    }

    fun textTap() = send("[main] text.tap")
    fun textChanged(text: String) = send("[main] text.changed", hashMapOf("text" to text))
    /**
     * Attribute keys: question is the checked question, text is the user's own question.
     */
    fun voteDownReasonTap(checkedQuestion: String, userQuestion: String, answer: String, reason: String) = send("[main] vote_down.reason.tap", hashMapOf("question" to checkedQuestion, "answer" to answer, "text" to userQuestion, "reason" to reason))

    fun nextCookieTap() = send("[main] next_cookie.tap")
    fun voteDownTap(checkedQuestion: String, userQuestion: String, answer: String) = send("[main] vote_down.tap", hashMapOf("question" to checkedQuestion, "answer" to answer, "text" to userQuestion))
    fun voteUpTap(checkedQuestion: String, userQuestion: String, answer: String) = send("[main] vote_up.tap", hashMapOf("question" to checkedQuestion, "answer" to answer, "text" to userQuestion))
    /**
     * The counter attribute is read from UserService on every call, alongside the three strings.
     */
    fun resultViewed(checkedQuestion: String, userQuestion: String, answer: String) = send("[main] result_viewed", hashMapOf("question" to checkedQuestion, "answer" to answer, "text" to userQuestion, "counter" to UserService.instance.nextResultViewedCounter()))
    fun imageCookieTap(checkedQuestion: String, userQuestion: String) = send("[main] cookie.tap", hashMapOf("question" to checkedQuestion, "text" to userQuestion))
    fun questionSelected(question: String) = send("[main] question_selected", hashMapOf("question" to question))
    /**
     * Unlike the other events, this name has no [main] prefix; its counter also comes from
     * UserService.
     */
    fun start() = send("start", hashMapOf("counter" to UserService.instance.nextStartCounter()))
    fun questionTap() = send("[main] question.tap")
}
