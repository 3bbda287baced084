package com.lansano.otpublishers.headless.cmp.ui.datamodels

import com.lansano.otpublishers.headless.UI.UIProperty.u

/** The preference centre's configuration: the group list's styles and what the details sheets need. */
class a(private val pcUIProperty: u, @JvmField val detailDataConfig: PCDetailDataConfig) {
    fun b(): u = pcUIProperty
}
