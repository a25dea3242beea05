/*
 * Increments two counters stored in UserPersisten, saves each new value and returns it; the single
 * instance is created lazily through a private holder.
 */
package com.dalvedor.greetyfy.logick.managers

import com.dalvedor.greetyfy.logick.persisten.UserPersisten

class UserManager {
    private object Holder {val instance = UserManager() }

    companion object {
        val instance: UserManager
                by lazy { Holder.instance }
    }

    /**
     * apply returns the incremented value itself, so a stored 4 is saved and returned as 5.
     */
    fun nextStartCounter() = (UserPersisten.getStartCounter() + 1)
            .apply { UserPersisten.setStartCounter(this) }

    fun nextSendTabCounter() = (UserPersisten.getSendTabCounter() + 1)
            .apply { UserPersisten.setSendTabCounter(this) }
}
