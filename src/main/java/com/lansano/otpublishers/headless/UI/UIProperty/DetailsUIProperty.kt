/*
 * Immutable bundle of the styles that a group's details read, with every text style defaulting to
 * an empty TextComponentProperty and every colour or label defaulting to null.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

/** The styles of a group's details: texts, line break colour and switch colours (thumb, track on and off). */
class DetailsUIProperty(
    val subTitleTextProperty: TextComponentProperty = TextComponentProperty(),
    val subTitleDescriptionTextProperty: TextComponentProperty = TextComponentProperty(),
    val consentTitleTextProperty: TextComponentProperty = TextComponentProperty(),
    val legitInterestTitleTextProperty: TextComponentProperty = TextComponentProperty(),
    val alwaysActiveTextProperty: TextComponentProperty = TextComponentProperty(),
    val linkComponentProperty: LinkComponentProperty = LinkComponentProperty(),
    val lineBreakColor: String? = null,
    private val activeLabel: String? = null,
    private val consentOnLabel: String? = null,
    private val consentOffLabel: String? = null
) {
    /**
     * The three labels are private and exposed only through these getters, each returning null
     * when it was not passed.
     */
    fun getActiveLabel() = activeLabel
    fun getConsentOnLabel() = consentOnLabel
    fun getConsentOffLabel() = consentOffLabel
}

/**
 * Wraps one text style for links, defaulting to an empty one.
 */
class LinkComponentProperty(val linkTextProperty: TextComponentProperty = TextComponentProperty())

class ToggleUIProperty(val underlineLink: Boolean = false)
