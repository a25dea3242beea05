/*
 * Each call increments one stored counter by reading it, adding one, writing it back and returning
 * the new value. Because a missing value reads as -1, the first call returns 0.
 */
package com.dalvedor.fortunecookie.logick

class UserService {
    fun nextStartCounter(): Long {
        val counter = UserPersisten.startCounter + 1
        UserPersisten.startCounter = counter
        return counter
    }

    fun nextResultViewedCounter(): Long {
        val counter = UserPersisten.resultViewedCounter + 1
        UserPersisten.resultViewedCounter = counter
        return counter
    }

    private object Holder {
        val instance = UserService()
    }

    companion object {
        val instance: UserService by lazy { Holder.instance }
    }
}
