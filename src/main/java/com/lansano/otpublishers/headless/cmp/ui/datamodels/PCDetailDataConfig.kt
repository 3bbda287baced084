package com.lansano.otpublishers.headless.cmp.ui.datamodels

import com.lansano.otpublishers.headless.UI.UIProperty.DetailsUIProperty

/** What a group's details need: IAB on or off, the groups' description type and the styles. */
class PCDetailDataConfig(
    private val iabEnabled: Boolean,
    private val groupModel: GroupModel?,
    private val detailsUIProperty: DetailsUIProperty?
) {
    fun isIabEnabled() = iabEnabled
    fun getGroupModel() = groupModel
    fun getDetailsUIProperty() = detailsUIProperty

    /** descriptionType "legal": the details show the groups' legal descriptions, cookie groups aside. */
    class GroupModel(private val descriptionType: String?) {
        fun getDescriptionType() = descriptionType
    }
}
