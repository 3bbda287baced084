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
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.cmp.ui.adapters.PCDetailsAdapter
import org.json.JSONObject

/**
 * The details sheet of a group (argument SUBGROUP_ARRAY: the group JSON; PARENT_POSITION when it has children):
 * its sub-groups, whose status changes set the group's own.
 */
class a : BottomSheetDialogFragment() {
    @JvmField
    var a: JSONObject = JSONObject()

    @JvmField
    var F: OTPublishersHeadlessSDK? = null

    @JvmField
    var G: com.lansano.otpublishers.headless.UI.a? = null

    @JvmField
    var X: com.lansano.otpublishers.headless.Internal.Event.a? = null

    @JvmField
    var g0: OTConfiguration? = null

    @JvmField
    var h0: com.lansano.otpublishers.headless.cmp.ui.datamodels.a? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        X?.let { EventDispatcher.listeners.add(it) }
        // Recreated by the framework (rotation, restored process): the caller's fields are gone, so the sheet closes.
        val sdk = F ?: return View(context).also { dismissAllowingStateLoss() }
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(context)
        if (requireArguments().containsKey("PARENT_POSITION")) {
            val group = JSONObject(requireArguments().getString("SUBGROUP_ARRAY")!!)
            list.adapter = PCDetailsAdapter(object : PCDetailsAdapter.StatusListener {
                override fun onStatusChanged(groupID: String?, status: Boolean, isLegInt: Boolean) {
                    if (isLegInt) sdk.updatePurposeLegitInterest(groupID!!, status)
                    else sdk.updatePurposeConsent(groupID!!, status)
                }
            }, context, 0, g0, h0!!.detailDataConfig, sdk, group)
        }
        return list
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        X?.let { EventDispatcher.listeners.remove(it) }
        G?.a(4)
    }
}
