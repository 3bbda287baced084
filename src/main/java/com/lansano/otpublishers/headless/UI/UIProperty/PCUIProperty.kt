package com.lansano.otpublishers.headless.UI.UIProperty

/** The styles of the preference centre's group list and logo. */
class PCUIProperty(
    /** the logo is shown */
    @JvmField val showLogo: Boolean = false,
    /** summary text: the logo and the vendor counts */
    @JvmField val summaryTextProperty: TextComponentProperty = TextComponentProperty(),
    /** group name */
    @JvmField val groupNameTextProperty: TextComponentProperty = TextComponentProperty(),
    /** "always active" label (its text) */
    @JvmField val alwaysActiveTextProperty: TextComponentProperty = TextComponentProperty(),
    /** colours: line break, switch track on and off, switch thumb, "show more" arrow */
    @JvmField val lineBreakColor: String? = null,
    @JvmField val toggleTrackOnColor: String? = null,
    @JvmField val toggleTrackOffColor: String? = null,
    @JvmField val toggleThumbColor: String? = null,
    @JvmField val showMoreColor: String? = null,
    /** content description of the consent switch */
    @JvmField val consentSwitchDescription: String? = null
)
