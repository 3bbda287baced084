/*
 * Shows a group's sub-groups in a bottom sheet and writes each toggle change back to stored
 * consent. The caller fills the public fields before the sheet is shown. onCreateView adds the UI
 * event listener to EventDispatcher's shared set, and onDismiss removes it, then sends screen
 * event 4 so the list behind refreshes. Legitimate-interest and consent changes are written to
 * separate stored maps.
 */
package com.lansano.otpublishers.headless.cmp.ui.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Event.EventDispatcher
import com.lansano.otpublishers.headless.Internal.Event.UIEventListener
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.ScreenEventListener
import com.lansano.otpublishers.headless.cmp.ui.adapters.PCDetailsAdapter
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCDataConfig
import org.json.JSONObject

/**
 * The details sheet of a group (argument SUBGROUP_ARRAY: the group JSON; PARENT_POSITION when it has children):
 * its sub-groups, whose status changes set the group's own.
 */
class PCDetailsFragment : BottomSheetDialogFragment() {
    @JvmField
    var a: JSONObject = JSONObject()

    @JvmField
    var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null

    @JvmField
    var screenListener: ScreenEventListener? = null

    @JvmField
    var eventListener: UIEventListener? = null

    @JvmField
    var otConfiguration: OTConfiguration? = null

    @JvmField
    var pcDataConfig: PCDataConfig? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The listener sits in a static set only between this add and the remove in onDismiss;
        // adding the same listener twice keeps one entry.
        eventListener?.let { EventDispatcher.listeners.add(it) }
        // Recreated by the framework (rotation, restored process): the caller's fields are gone, so the sheet closes.
        val sdk = otPublishersHeadlessSDK ?: return View(context).also { dismissAllowingStateLoss() }
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(context)
        // Without PARENT_POSITION the list gets no adapter, and the sheet shows empty.
        if (requireArguments().containsKey("PARENT_POSITION")) {
            // When PARENT_POSITION is present, SUBGROUP_ARRAY must hold the group JSON; a missing
            // string fails the !! assertion.
            val group = JSONObject(requireArguments().getString("SUBGROUP_ARRAY")!!)
            list.adapter = PCDetailsAdapter(object : PCDetailsAdapter.StatusListener {
                override fun onStatusChanged(groupID: String?, status: Boolean, isLegInt: Boolean) {
                    // isLegInt picks the map. True writes OT_CMP_LI_STATUS_MAP, false writes
                    // OT_CMP_CONSENT_STATUS_MAP, each as 1 or 0.
                    if (isLegInt) sdk.updatePurposeLegitInterest(groupID!!, status)
                    else sdk.updatePurposeConsent(groupID!!, status)
                }
            }, context, 0, otConfiguration, pcDataConfig!!.detailDataConfig, sdk, group)
        }
        return list
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        eventListener?.let { EventDispatcher.listeners.remove(it) }
        // Event 4 reaches the screen listener on every dismissal, whether or not any status
        // changed.
        screenListener?.onScreenEvent(4)
    }
}
