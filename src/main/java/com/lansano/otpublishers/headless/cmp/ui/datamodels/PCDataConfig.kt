package com.lansano.otpublishers.headless.cmp.ui.datamodels

import com.lansano.otpublishers.headless.UI.UIProperty.PCUIProperty

/** The preference centre's configuration: the group list's styles and what the details sheets need. */
class PCDataConfig(private val pcUIProperty: PCUIProperty, @JvmField val detailDataConfig: PCDetailDataConfig) {
    /**
     * Java callers read the group list's styles through this getter. The details sheets use
     * detailDataConfig instead.
     */
    fun getPCUIProperty(): PCUIProperty = pcUIProperty
}
