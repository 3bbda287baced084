package com.lansano.otpublishers.headless.cmp.ui.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Helper.ExceptionLogger
import com.lansano.otpublishers.headless.Internal.Helper.SdkIdHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.FontStyleHelper
import com.lansano.otpublishers.headless.UI.Helper.ViewStyleHelper
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextComponentProperty
import com.lansano.otpublishers.headless.UI.UIProperty.u
import com.lansano.otpublishers.headless.UI.mobiledatautils.AccessibilityHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class b(
    private val appContext: Context,
    private val sdk: OTPublishersHeadlessSDK,
    private val eventListener: com.lansano.otpublishers.headless.Internal.Event.a?,
    private val uiListener: com.lansano.otpublishers.headless.UI.a?,
    private val otConfiguration: OTConfiguration?,
    private var groupArray: JSONArray,
    private val pcDataConfig: com.lansano.otpublishers.headless.cmp.ui.datamodels.a
) : RecyclerView.Adapter<b.a>(), com.lansano.otpublishers.headless.UI.a {

    private val uiProperty: u =
        pcDataConfig.b()

    private var toggleButtonColor: String? = null
    private var toggleOnText: String? = null
    private var toggleOffText: String? = null

    private var detailsFragment: com.lansano.otpublishers.headless.cmp.ui.fragments.a? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): a {

        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.ot_preference_center_item, parent, false)
        return a(view)
    }

    override fun onBindViewHolder(holder: a, position: Int) {

        try {

            val pos: Int = holder.adapterPosition
            val groupObj = groupArray.getJSONObject(pos)

            toggleButtonColor = uiProperty.e
            toggleOnText = uiProperty.c
            toggleOffText = uiProperty.d

            val showMoreFilter = uiProperty.h
            if (!StringUtils.isNullOrEmpty(showMoreFilter)) {
                ViewStyleHelper.applyIconColor(holder.showMore, showMoreFilter)
            }
            val mGroupId = groupObj.getString("groupId")

            applyTextStyle(
                holder.alwaysActiveText,
                uiProperty.B,
                uiProperty.B.text
            )

            applyTextStyle(
                holder.groupName,
                uiProperty.A,
                groupObj.getString("groupName")
            )
            val vendorsLinkCount = groupObj.optString("vendorsLinkedInfo", "")
            val isVendorCountVisible = !StringUtils.isNullOrEmpty(vendorsLinkCount)
            if(isVendorCountVisible) {
                holder.vendorCount.visibility = View.VISIBLE
                applyVendorCountStyle(holder.vendorCount, uiProperty.s, vendorsLinkCount)
            } else {
                holder.vendorCount.text = ""
                holder.vendorCount.visibility = View.GONE
            }

            AccessibilityHelper.setLineBreakColor(
                uiProperty.b, holder.divider
            )
            if(holder.adapterPosition == 0) {
                OTLogger.log("OT_Automation", 3, "setLineBreakColor PC List: ${uiProperty.b}")
            }
            setToggleVisibility(holder, pos)

            holder.consentSwitch.apply {
                    setOnCheckedChangeListener(null)
                    setOnClickListener(null)
                    contentDescription = uiProperty.n
                    holder.groupName.labelFor = R.id.consent_switch
                    isChecked = sdk.getPurposeConsentLocal(
                        mGroupId
                    ) == 1

                     if (sdk.getPurposeConsentLocal(
                            mGroupId
                        ) == 1
                    ) {
                         ViewStyleHelper.applyToggleColors(appContext, this, toggleButtonColor, toggleOnText)
                    } else {
                        ViewStyleHelper.applyToggleColors(appContext, this, toggleButtonColor, toggleOffText)
                    }
                    // Setting consent for sub groups
                    setOnClickListener {
                        updateSubgroupConsent(groupObj, this@b, holder, mGroupId, it)
                    }

                    // update consent for parent groups
                    setOnCheckedChangeListener { buttonView, isChecked ->
                        onGroupCheckedChanged(groupObj, this@b, holder, buttonView, isChecked)
                    }
                }

            // Details sheet shown when the group row is clicked
            val newDetailsFragment = com.lansano.otpublishers.headless.cmp.ui.fragments.a()
            val fragmentArgs = Bundle()
            fragmentArgs.putString("FRAGMENT_TAG", "OT_PC_DETAILS")
            newDetailsFragment.arguments = fragmentArgs
            newDetailsFragment.X = eventListener
            newDetailsFragment.g0 = otConfiguration
            newDetailsFragment.h0 = pcDataConfig
            detailsFragment = newDetailsFragment
            newDetailsFragment.G = this
            detailsFragment!!.F = sdk

            holder.itemView.setOnClickListener { showSubGroupDetails(this@b, pos, groupObj, it) }

            holder.divider.visibility =
                if (position != groupArray.length() - 1) View.VISIBLE else View.GONE

        } catch (e: JSONException) {
            ExceptionLogger.log(e, StringBuilder("error in rendering groups "), "OneTrust", 6)
        }
    }


    class a(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val groupName: TextView = itemView.findViewById(R.id.group_name)
        val vendorCount: TextView = itemView.findViewById(R.id.group_vendor_count)
        val alwaysActiveText: TextView = itemView.findViewById(R.id.alwaysActiveText)
        val consentSwitch: SwitchCompat = itemView.findViewById(R.id.consent_switch)
        val showMore: ImageView = itemView.findViewById(R.id.show_more)
        val divider: View = itemView.findViewById(R.id.view3)
    }

    override fun getItemCount(): Int = groupArray.length()

    private fun setToggleVisibility(holder: a, pos: Int) {

        if (groupArray.getJSONObject(pos).getInt("consentToggleStatus") == 2) {
            holder.consentSwitch.visibility = View.GONE
            holder.alwaysActiveText.visibility = View.VISIBLE
        } else {
            holder.alwaysActiveText.visibility = View.INVISIBLE
            if (groupArray.getJSONObject(pos).getInt("consentToggleStatus") > -1) {
                holder.consentSwitch.visibility = View.VISIBLE
            } else {
                holder.consentSwitch.visibility = View.GONE
            }
        }
    }

    private fun applyVendorCountStyle(
        view: TextView,
        c1: TextComponentProperty,
        s: String
    ) {
        ViewStyleHelper.setFormattedText(appContext, view, s)
        view.setTextColor(Color.parseColor(c1.textColor))
        if (!StringUtils.isNullOrEmpty(
                c1.fontProperty.fontSize
            )
        ) {
            view.textSize = c1.fontProperty.fontSize.toFloat()
        }
        ViewStyleHelper.applyTextAlignment(view, c1.textAlignment)

        val mOTFontProperty: FontProperty = c1.fontProperty
        var customTypeface: Typeface?
        val customFontKey: String? = mOTFontProperty.fontName

        if (!StringUtils.isNullOrEmpty(customFontKey) && otConfiguration != null) {
            customTypeface = otConfiguration.getOtTypeFaceMap(customFontKey!!)
            if (customTypeface != null) {
                view.setTypeface(customTypeface)
            } else {
                val fontStyleInt = FontProperty.resolveTextStyle(view, mOTFontProperty.textStyle)
                if (!StringUtils.isNullOrEmpty(mOTFontProperty.fontFamily)) {
                    view.setTypeface(
                        Typeface.create(
                            mOTFontProperty.fontFamily,
                            fontStyleInt
                        )
                    )
                } else {
                    FontStyleHelper.setTypefaceStyle(view, fontStyleInt)
                }
            }
        } else {
            val fontStyleInt = FontProperty.resolveTextStyle(view, mOTFontProperty.textStyle)
            if (!StringUtils.isNullOrEmpty(mOTFontProperty.fontFamily)) {
                view.setTypeface(
                    Typeface.create(
                        mOTFontProperty.fontFamily,
                        fontStyleInt
                    )
                )
            } else {
                FontStyleHelper.setTypefaceStyle(view, fontStyleInt)
            }
        }
    }

    override fun a(uiEvent: Int) {
        // Vendor list closed: refresh all group rows
        if (uiEvent == 4) {
            notifyItemRangeChanged(0, groupArray.length())
        }

        uiListener?.a(uiEvent)
    }

    companion object {
        private var defaultJson: JSONObject = JSONObject()

        private fun showSubGroupDetails(
            adapter: b,
            pos: Int,
            groupObj: JSONObject,
            view: View
        ) {
            val detailsFragment: BottomSheetDialogFragment = adapter.detailsFragment!!
            if (!detailsFragment.isAdded) {
                val subGroupsData = Bundle()
                subGroupsData.putString("SUBGROUP_ARRAY", groupObj.toString())

                val subGroupsArray = groupObj.optJSONArray("children")
                if (!com.lansano.otpublishers.headless.Internal.a.a(
                        subGroupsArray
                    )
                ) {
                    subGroupsData.putInt("PARENT_POSITION", pos)
                }

                adapter.detailsFragment!!.setArguments(subGroupsData)
                adapter.detailsFragment!!.a = defaultJson
                val fm = (adapter.appContext as FragmentActivity).supportFragmentManager
                adapter.detailsFragment!!.show(
                    fm.beginTransaction().remove(detailsFragment),
                    "OT_PC_DETAILS"
                )
            }
        }

        private fun updateSubgroupConsent(
            groupObj: JSONObject,
            adapter: b,
            holder: a,
            mGroupId: String,
            view: View
        ) {
            val listChecked = holder.consentSwitch.isChecked
            // update consents for subgroups
            var subgroups: JSONArray
            try {
                if (groupObj.has("children")) {
                    subgroups = groupObj.getJSONArray("children")
                    val subgroupLength = subgroups.length()

                    for (i in 0 until subgroupLength) {
                        val subgroupObj = subgroups.getJSONObject(i)
                        val subGroupId = subgroupObj.getString("groupId")
                        if (subgroupObj.optInt("consentToggleStatus") > -1) {
                            val subSDKIdsByTopicIdArray =
                                SdkIdHelper(adapter.appContext).getGroupSdkIds(subGroupId)
                            val mLength = subSDKIdsByTopicIdArray.length()
                            for (k in 0 until mLength) {
                                adapter.sdk.updateSDKConsentStatus(
                                    subSDKIdsByTopicIdArray.get(k).toString(),
                                    listChecked
                                )
                            }
                            adapter.sdk.updatePurposeConsent(
                                subGroupId,
                                listChecked
                            )
                        }
                    }
                }

                val parentchecked = holder.consentSwitch.isChecked

                // Update SDK consent for the parent group
                val parentSdkArray =
                    SdkIdHelper(adapter.appContext).getGroupSdkIds(mGroupId)
                val mLength = parentSdkArray.length()
                for (i in 0 until mLength) {
                    adapter.sdk.updateSDKConsentStatus(
                        parentSdkArray.get(i).toString(),
                        parentchecked
                    )
                }
            } catch (e: JSONException) {
                ExceptionLogger.log(e, StringBuilder("error in setting subgroup consent parent "), "OneTrust", 6)
            }
        }

        private fun onGroupCheckedChanged(
            groupObj: JSONObject,
            adapter: b,
            holder: a,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            try {
                val groupId = groupObj.getString("groupId")
                adapter.sdk.updatePurposeConsent(
                    groupId,
                    isChecked
                )
                OTLogger.log(
                    "OTCMP", 3, "updated consent of group : "
                            + groupId
                            + ":" +
                            adapter.sdk.getPurposeConsentLocal(
                                groupId
                            )
                )

                // Send ui events to listener (7: group list toggle)
                val mUiEvent: com.lansano.otpublishers.headless.Internal.Event.b =
                    com.lansano.otpublishers.headless.Internal.Event.b(
                        7
                    ).apply {
                        b = groupId
                        c = if (isChecked) 1 else 0
                    }
                if (null != adapter.eventListener) {
                    adapter.eventListener.a(mUiEvent)
                } else {
                    OTLogger.log(
                        "OneTrust",
                        6,
                        "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
                    )
                }

                if (isChecked) {
                    ViewStyleHelper.applyToggleColors(
                        adapter.appContext,
                        holder.consentSwitch,
                        adapter.toggleButtonColor,
                        adapter.toggleOnText
                    )
                } else {
                    ViewStyleHelper.applyToggleColors(
                        adapter.appContext,
                        holder.consentSwitch,
                        adapter.toggleButtonColor,
                        adapter.toggleOffText
                    )
                }
            } catch (e: JSONException) {
                ExceptionLogger.log(e, StringBuilder("error while updating parent "), "OneTrust", 6)
            }
        }
    }

    private fun applyTextStyle(
        view: TextView,
        c1: TextComponentProperty,
        s: String?
    ) {
        view.text = s
        view.setTextColor(Color.parseColor(c1.textColor))
        if (!StringUtils.isNullOrEmpty(
                c1.fontProperty.fontSize
            )
        ) {
            view.textSize = c1.fontProperty.fontSize.toFloat()
        }
        ViewStyleHelper.applyTextAlignment(view, c1.textAlignment)
        view.visibility = c1.visibility
        val mOTFontProperty: FontProperty = c1.fontProperty
        var customTypeface: Typeface?
        val customFontKey: String? = mOTFontProperty.fontName

        if (!StringUtils.isNullOrEmpty(customFontKey) && otConfiguration != null) {
            customTypeface = otConfiguration.getOtTypeFaceMap(customFontKey!!)
            if (customTypeface != null) {
                view.setTypeface(customTypeface)
            } else {
                val fontStyleInt = FontProperty.resolveTextStyle(view, mOTFontProperty.textStyle)
                if (!StringUtils.isNullOrEmpty(mOTFontProperty.fontFamily)) {
                    view.setTypeface(
                        Typeface.create(
                            mOTFontProperty.fontFamily,
                            fontStyleInt
                        )
                    )
                } else {
                    FontStyleHelper.setTypefaceStyle(view, fontStyleInt)
                }
            }
        } else {
            val fontStyleInt = FontProperty.resolveTextStyle(view, mOTFontProperty.textStyle)
            if (!StringUtils.isNullOrEmpty(mOTFontProperty.fontFamily)) {
                view.setTypeface(
                    Typeface.create(
                        mOTFontProperty.fontFamily,
                        fontStyleInt
                    )
                )
            } else {
                FontStyleHelper.setTypefaceStyle(view, fontStyleInt)
            }
        }
    }
}
