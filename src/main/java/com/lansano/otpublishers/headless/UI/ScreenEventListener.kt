package com.lansano.otpublishers.headless.UI

/** Listener of the preference-centre screens' events (4: a list closed, its rows refresh). */
interface ScreenEventListener {
    /**
     * Event codes are plain ints. The group list refreshes all its rows on 4.
     */
    fun onScreenEvent(uiEvent: Int)
}
