package com.lansano.otpublishers.headless.UI.UIProperty

/** The styles of the preference centre's group list and logo. */
class u(
    /** the logo is shown */
    @JvmField val j: Boolean = false,
    /** summary text: the logo and the vendor counts */
    @JvmField val s: TextComponentProperty = TextComponentProperty(),
    /** group name */
    @JvmField val A: TextComponentProperty = TextComponentProperty(),
    /** "always active" label (its text) */
    @JvmField val B: TextComponentProperty = TextComponentProperty(),
    /** colours: line break, switch track on and off, switch thumb, "show more" arrow */
    @JvmField val b: String? = null,
    @JvmField val c: String? = null,
    @JvmField val d: String? = null,
    @JvmField val e: String? = null,
    @JvmField val h: String? = null,
    /** content description of the consent switch */
    @JvmField val n: String? = null
)
