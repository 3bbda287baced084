/*
 * Binds a JSONArray of consent groups into preference center rows, each with a styled name,
 * optional vendor-count text, an always-active label or consent switch, and a divider. Switch
 * state is read from and written back to the SDK. A click pushes the switch state to the SDK ids
 * and purposes of toggleable subgroups and to the parent's SDK ids. The checked-change listener
 * records the group's purpose consent, emits UI event 7 and recolours the track. Tapping a row
 * opens a PCDetailsFragment bottom sheet prepared during binding. The adapter receives that
 * sheet's screen events, rebinds all rows on event 4 and forwards every event to uiListener.
 */
package com.lansano.otpublishers.headless.cmp.ui.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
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
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Internal.Event.UIEventListener
import com.lansano.otpublishers.headless.Internal.Helper.ExceptionLogger
import com.lansano.otpublishers.headless.Internal.Helper.SdkIdHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.JSONArrayUtils
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.ScreenEventListener
import com.lansano.otpublishers.headless.UI.Helper.FontStyleHelper
import com.lansano.otpublishers.headless.UI.Helper.ViewStyleHelper
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PCUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextComponentProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCDataConfig
import com.lansano.otpublishers.headless.cmp.ui.fragments.PCDetailsFragment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each groupArray item needs groupId, groupName and consentToggleStatus; vendorsLinkedInfo and
 * children are optional. appContext must be a FragmentActivity, because showSubGroupDetails casts
 * it to get the fragment manager.
 */
internal class PCGroupListAdapter(
    private val appContext: Context,
    private val sdk: OTPublishersHeadlessSDK,
    private val eventListener: UIEventListener?,
    private val uiListener: ScreenEventListener?,
    private val otConfiguration: OTConfiguration?,
    private var groupArray: JSONArray,
    private val pcDataConfig: PCDataConfig
) : RecyclerView.Adapter<PCGroupListAdapter.GroupViewHolder>(), ScreenEventListener {

    /**
     * Read once at construction, so later changes to pcDataConfig's UI property do not reach this
     * adapter.
     */
    private val uiProperty: PCUIProperty =
        pcDataConfig.getPCUIProperty()

    /**
     * These three colours are refreshed on every bind and read back by onGroupCheckedChanged when
     * a switch changes.
     */
    private var toggleButtonColor: String? = null
    private var toggleOnColor: String? = null
    private var toggleOffColor: String? = null

    /**
     * Replaced on every bind. Row clicks read this field at click time, so every row opens the
     * instance created by the most recent bind.
     */
    private var detailsFragment: PCDetailsFragment? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {

        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.ot_preference_center_item, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {

        // A JSONException, such as a missing groupId or groupName, is logged and leaves the row
        // partly bound.
        try {

            // pos is captured by the click listeners below, so they act on the position the row
            // had when it was bound.
            val pos: Int = holder.adapterPosition
            val groupObj = groupArray.getJSONObject(pos)

            toggleButtonColor = uiProperty.toggleThumbColor
            toggleOnColor = uiProperty.toggleTrackOnColor
            toggleOffColor = uiProperty.toggleTrackOffColor

            val showMoreFilter = uiProperty.showMoreColor
            // The icon is tinted only when a colour is configured; otherwise it keeps the layout's
            // default.
            if (!StringUtils.isNullOrEmpty(showMoreFilter)) {
                ViewStyleHelper.applyIconColor(holder.showMore, showMoreFilter)
            }
            val mGroupId = groupObj.getString("groupId")

            applyTextStyle(
                holder.alwaysActiveText,
                uiProperty.alwaysActiveTextProperty,
                uiProperty.alwaysActiveTextProperty.text
            )

            applyTextStyle(
                holder.groupName,
                uiProperty.groupNameTextProperty,
                groupObj.getString("groupName")
            )
            // An absent or empty vendorsLinkedInfo hides the count. The text is cleared as well,
            // so a recycled row does not keep the previous group's count.
            val vendorsLinkCount = groupObj.optString("vendorsLinkedInfo", "")
            val isVendorCountVisible = !StringUtils.isNullOrEmpty(vendorsLinkCount)
            if(isVendorCountVisible) {
                holder.vendorCount.visibility = View.VISIBLE
                applyVendorCountStyle(holder.vendorCount, uiProperty.summaryTextProperty, vendorsLinkCount)
            } else {
                holder.vendorCount.text = ""
                holder.vendorCount.visibility = View.GONE
            }

            AccessibilityHelper.setLineBreakColor(
                uiProperty.lineBreakColor, holder.divider
            )
            // Logged for row 0 only, so the colour appears once per full list pass.
            if(holder.adapterPosition == 0) {
                OTLogger.log("OT_Automation", Log.DEBUG, "setLineBreakColor PC List: ${uiProperty.lineBreakColor}")
            }
            setToggleVisibility(holder, pos)

            holder.consentSwitch.apply {
                    // Listeners are removed before isChecked is set. Otherwise, restoring state on
                    // a recycled view would fire the previous row's checked-change listener and
                    // write consent for the wrong group.
                    setOnCheckedChangeListener(null)
                    setOnClickListener(null)
                    contentDescription = uiProperty.consentSwitchDescription
                    holder.groupName.labelFor = R.id.consent_switch
                    // Checked only when the local purpose consent is exactly 1; 0, -1 or any other
                    // value shows unchecked with the off track colour.
                    isChecked = sdk.getPurposeConsentLocal(
                        mGroupId
                    ) == 1

                     if (sdk.getPurposeConsentLocal(
                            mGroupId
                        ) == 1
                    ) {
                         ViewStyleHelper.applyToggleColors(appContext, this, toggleButtonColor, toggleOnColor)
                    } else {
                        ViewStyleHelper.applyToggleColors(appContext, this, toggleButtonColor, toggleOffColor)
                    }
                    // Setting consent for sub groups
                    setOnClickListener {
                        // CompoundButton toggles and fires the checked-change listener before
                        // running the click listener. The switch's isChecked therefore already
                        // holds the new state when updateSubgroupConsent reads it.
                        updateSubgroupConsent(groupObj, this@PCGroupListAdapter, holder, mGroupId, it)
                    }

                    // update consent for parent groups
                    setOnCheckedChangeListener { buttonView, isChecked ->
                        onGroupCheckedChanged(groupObj, this@PCGroupListAdapter, holder, buttonView, isChecked)
                    }
                }

            // Details sheet shown when the group row is clicked
            val newDetailsFragment = PCDetailsFragment()
            // These arguments are replaced entirely by showSubGroupDetails before the sheet is
            // shown.
            val fragmentArgs = Bundle()
            fragmentArgs.putString("FRAGMENT_TAG", "OT_PC_DETAILS")
            newDetailsFragment.arguments = fragmentArgs
            newDetailsFragment.eventListener = eventListener
            newDetailsFragment.otConfiguration = otConfiguration
            newDetailsFragment.pcDataConfig = pcDataConfig
            detailsFragment = newDetailsFragment
            // Makes the sheet report back to onScreenEvent, which can rebind the list once the
            // user returns.
            newDetailsFragment.screenListener = this
            detailsFragment!!.otPublishersHeadlessSDK = sdk

            holder.itemView.setOnClickListener { showSubGroupDetails(this@PCGroupListAdapter, pos, groupObj, it) }

            // The divider is hidden only on the last row. With 5 groups, rows 0 to 3 show it and
            // row 4 does not.
            holder.divider.visibility =
                if (position != groupArray.length() - 1) View.VISIBLE else View.GONE

        } catch (e: JSONException) {
            ExceptionLogger.log(e, StringBuilder("error in rendering groups "), "OneTrust", Log.ERROR)
        }
    }


    /**
     * Holds the row's views, looked up once per inflated layout so rebinding does not search the
     * view tree again.
     */
    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val groupName: TextView = itemView.findViewById(R.id.group_name)
        val vendorCount: TextView = itemView.findViewById(R.id.group_vendor_count)
        val alwaysActiveText: TextView = itemView.findViewById(R.id.alwaysActiveText)
        val consentSwitch: SwitchCompat = itemView.findViewById(R.id.consent_switch)
        val showMore: ImageView = itemView.findViewById(R.id.show_more)
        val divider: View = itemView.findViewById(R.id.view3)
    }

    override fun getItemCount(): Int = groupArray.length()

    /**
     * consentToggleStatus 2 hides the switch and shows the always-active label. Any other value
     * hides the label with INVISIBLE, which keeps its space. The switch shows for 0, 1 or higher
     * and is GONE for negatives. A missing key throws JSONException, which onBindViewHolder
     * catches.
     */
    private fun setToggleVisibility(holder: GroupViewHolder, pos: Int) {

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

    /**
     * Same styling as applyTextStyle, except the text goes through setFormattedText and the view's
     * visibility is left to the caller.
     */
    private fun applyVendorCountStyle(
        view: TextView,
        textProperty: TextComponentProperty,
        text: String
    ) {
        ViewStyleHelper.setFormattedText(appContext, view, text)
        view.setTextColor(Color.parseColor(textProperty.textColor))
        if (!StringUtils.isNullOrEmpty(
                textProperty.fontProperty.fontSize
            )
        ) {
            view.textSize = textProperty.fontProperty.fontSize.toFloat()
        }
        ViewStyleHelper.applyTextAlignment(view, textProperty.textAlignment)

        val mOTFontProperty: FontProperty = textProperty.fontProperty
        var customTypeface: Typeface?
        val customFontKey: String? = mOTFontProperty.fontName

        // A configured typeface for fontName wins. If it is missing, or there is no configuration,
        // fontFamily is used with the resolved style, and with no family only the style is set.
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

    /**
     * Event 4 rebinds every row so the switches show consents changed in the details sheet. All
     * events, 4 included, are then forwarded to uiListener when one is set.
     */
    override fun onScreenEvent(uiEvent: Int) {
        // Vendor list closed: refresh all group rows
        if (uiEvent == 4) {
            notifyItemRangeChanged(0, groupArray.length())
        }

        uiListener?.onScreenEvent(uiEvent)
    }

    companion object {
        /**
         * Empty JSONObject shared by all adapter instances; showSubGroupDetails assigns it to each
         * sheet before showing it.
         */
        private var defaultJson: JSONObject = JSONObject()

        /**
         * Does nothing if the sheet is already added, so repeated taps do not show it twice.
         * Otherwise it passes the whole group as a JSON string under SUBGROUP_ARRAY. It adds
         * PARENT_POSITION only when the group has a non-empty children array. It then shows the
         * sheet under the OT_PC_DETAILS tag through a transaction that first removes it.
         */
        private fun showSubGroupDetails(
            adapter: PCGroupListAdapter,
            pos: Int,
            groupObj: JSONObject,
            view: View
        ) {
            val detailsFragment: BottomSheetDialogFragment = adapter.detailsFragment!!
            if (!detailsFragment.isAdded) {
                val subGroupsData = Bundle()
                subGroupsData.putString("SUBGROUP_ARRAY", groupObj.toString())

                val subGroupsArray = groupObj.optJSONArray("children")
                if (!JSONArrayUtils.isNullOrEmpty(
                        subGroupsArray
                    )
                ) {
                    subGroupsData.putInt("PARENT_POSITION", pos)
                }

                // Replaces the FRAGMENT_TAG bundle set during binding; only the subgroup data set
                // here reaches the sheet.
                adapter.detailsFragment!!.setArguments(subGroupsData)
                adapter.detailsFragment!!.a = defaultJson
                val fm = (adapter.appContext as FragmentActivity).supportFragmentManager
                adapter.detailsFragment!!.show(
                    fm.beginTransaction().remove(detailsFragment),
                    "OT_PC_DETAILS"
                )
            }
        }

        /**
         * Copies the parent switch state to each child whose consentToggleStatus is above -1.
         * optInt treats a missing status as 0, so such children count as toggleable. Each child's
         * SDK ids and its purpose consent are updated, then the parent's own SDK ids. For example,
         * switching a parent on with children C2 (status 1) and C3 (status -1) sets C2's SDK ids
         * and purpose to true, leaves C3 unchanged and sets the parent's SDK ids to true. The
         * parent's purpose consent is written separately by onGroupCheckedChanged.
         */
        private fun updateSubgroupConsent(
            groupObj: JSONObject,
            adapter: PCGroupListAdapter,
            holder: GroupViewHolder,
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

                // Reads the same switch again, so it equals listChecked; nothing between the two
                // reads changes the switch.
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
                ExceptionLogger.log(e, StringBuilder("error in setting subgroup consent parent "), "OneTrust", Log.ERROR)
            }
        }

        /**
         * Writes the group's purpose consent, then logs the value read back from the SDK. It sends
         * UI event 7 with the group id and status 1 for checked or 0 for unchecked, and logs an
         * error instead when no listener is set. Finally it recolours the track with the on or off
         * colour stored at bind time.
         */
        private fun onGroupCheckedChanged(
            groupObj: JSONObject,
            adapter: PCGroupListAdapter,
            holder: GroupViewHolder,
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
                    "OTCMP", Log.DEBUG, "updated consent of group : "
                            + groupId
                            + ":" +
                            adapter.sdk.getPurposeConsentLocal(
                                groupId
                            )
                )

                // Send ui events to listener (7: group list toggle)
                val mUiEvent: UIEvent =
                    UIEvent(
                        7
                    ).apply {
                        this.groupId = groupId
                        status = if (isChecked) 1 else 0
                    }
                if (null != adapter.eventListener) {
                    adapter.eventListener.onUIEvent(mUiEvent)
                } else {
                    OTLogger.log(
                        "OneTrust",
                        Log.ERROR,
                        "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
                    )
                }

                if (isChecked) {
                    ViewStyleHelper.applyToggleColors(
                        adapter.appContext,
                        holder.consentSwitch,
                        adapter.toggleButtonColor,
                        adapter.toggleOnColor
                    )
                } else {
                    ViewStyleHelper.applyToggleColors(
                        adapter.appContext,
                        holder.consentSwitch,
                        adapter.toggleButtonColor,
                        adapter.toggleOffColor
                    )
                }
            } catch (e: JSONException) {
                ExceptionLogger.log(e, StringBuilder("error while updating parent "), "OneTrust", Log.ERROR)
            }
        }
    }

    /**
     * Sets text, colour, optional size, alignment and the property's visibility, then resolves the
     * font in the same order as applyVendorCountStyle. A null text clears the view.
     */
    private fun applyTextStyle(
        view: TextView,
        textProperty: TextComponentProperty,
        text: String?
    ) {
        view.text = text
        view.setTextColor(Color.parseColor(textProperty.textColor))
        if (!StringUtils.isNullOrEmpty(
                textProperty.fontProperty.fontSize
            )
        ) {
            view.textSize = textProperty.fontProperty.fontSize.toFloat()
        }
        ViewStyleHelper.applyTextAlignment(view, textProperty.textAlignment)
        view.visibility = textProperty.visibility
        val mOTFontProperty: FontProperty = textProperty.fontProperty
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
