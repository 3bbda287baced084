/*
 * Immutable result of SubGroupParser.parse, its flags already derived from the sub-group's JSON.
 */
package com.lansano.otpublishers.headless.cmp.ui.datamodels

class SubGroupModel(
    val groupId: String,
    val groupType: String,
    val isIabGroup: Boolean,
    val hasConsent: Boolean,
    val hasLegitInterest: Boolean,
    val alwaysActive: Boolean,
    val showIllustration: Boolean
)
