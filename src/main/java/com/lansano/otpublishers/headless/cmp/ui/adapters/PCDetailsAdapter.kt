/*
 * Shows one row per child subgroup of a preference-center group, taken from the group JSON's
 * "children" array. It binds each row's controls to the SDK's stored consent and
 * legitimate-interest values, and writes user changes back to the SDK. onBindViewHolder parses the
 * row's JSON into adapter-level fields (groupModel, isIabGroup, isConsentOptional, showToggles,
 * purposeType and others). The helper methods it calls next read those fields, so they must run
 * inside the same bind, after parsing. Checked-change listeners update the SDK and dispatch a
 * UIEvent. Click listeners then total the sibling statuses, tell the StatusListener whether the
 * parent should change, and update the SDK ids linked to the group. All text styling comes from
 * the DetailsUIProperty held by the PCDetailDataConfig.
 */
package com.lansano.otpublishers.headless.cmp.ui.adapters

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Event.EventDispatcher
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Internal.Helper.ExceptionLogger
import com.lansano.otpublishers.headless.Internal.Helper.SdkIdHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.StringBoolHelper
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Internal.profile.ProfileHelper
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.FontStyleHelper
import com.lansano.otpublishers.headless.UI.Helper.ViewStyleHelper
import com.lansano.otpublishers.headless.UI.UIProperty.DetailsUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextComponentProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ToggleUIProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.SubGroupParser
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCDetailDataConfig
import com.lansano.otpublishers.headless.cmp.ui.datamodels.SubGroupModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Row adapter for a group's subgroups. The config must supply a group model and a details UI
 * property, or the init block throws a NullPointerException. The context is nullable here, but
 * binding and every listener dereference it with !!, so rows can only be bound with a non-null
 * context. groupJson supplies the "children" array that backs every row.
 */
internal class PCDetailsAdapter(
    listener: StatusListener,
    context: Context?,
    consentBanner: Int,
    otConfig: OTConfiguration?,
    pcDetailDataConfig: PCDetailDataConfig,
    otPublishersHeadlessSDK: OTPublishersHeadlessSDK,
    groupJson: JSONObject
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives parent on/off decisions from setSubGroupsConsent. It is the only way this adapter
     * reports back to the screen that owns it.
     */
    private val listener: StatusListener
    private val context: Context?
    private var iabConsent: Boolean? = null
    /**
     * Per-row value from the parsed SubGroupModel. It is overwritten every time a row binds.
     */
    private var isIabGroup = false
    private val otConfig: OTConfiguration?
    private val sdk: OTPublishersHeadlessSDK
    /**
     * The parsed model's hasConsent for the row being bound. When it is false,
     * updateToggleVisibility hides the consent toggle, its title and both always-active labels.
     */
    private var isConsentOptional = false
    /**
     * Description type of the parent group model. A case-insensitive "legal" makes
     * updateDescription show the legal description for every subgroup whose type is not "COOKIE".
     */
    private val pcType: String?
    private val detailsProperty: DetailsUIProperty
    /**
     * The on/off labels, together with activeLabel, are passed to
     * ViewStyleHelper.applyToggleColors to style a toggle for its current checked state.
     */
    private val consentOnLabel: String?
    private val consentOffLabel: String?
    private val activeLabel: String?
    private var purposeType: String? = null
    /**
     * True when the row is an IAB group or has consent. When false, updateToggleVisibility hides
     * every toggle and always-active label in the row.
     */
    private var showToggles: Boolean? = null
    /**
     * A default ToggleUIProperty created here. It is only read once, for its underlineLink flag.
     */
    private val uiProperty = ToggleUIProperty()
    /**
     * When true, the IAB illustration link is drawn underlined in onBindViewHolder.
     */
    private var underlineLinks = false
    /**
     * Shared per-bind state, replaced whenever any row binds. The listeners read the row's own
     * captured JSON object rather than this field, because by the time a user taps, another row
     * may have been bound.
     */
    private var groupModel: SubGroupModel? = null
    /**
     * Null when the row JSON has no "descriptionLegal" key. updateDescription passes it on as-is
     * in that case.
     */
    private var legalDescription: String? = null

    /**
     * Null when groupJson has no "children" array. getItemCount then returns 0, so no row is
     * bound.
     */
    private val subGroups: JSONArray?
    private var hasSubGroups: Boolean? = null
    /**
     * Chooses between the IAB control set (consentToggle, legIntToggle, alwaysActiveText) and the
     * non-IAB set (consentToggleNonIab, alwaysActiveTextNonIab) throughout binding.
     */
    private val isIab: Boolean

    /**
     * One dispatcher per adapter. Every consent and legitimate-interest toggle change sends its
     * UIEvent through it.
     */
    private val eventDispatcher = EventDispatcher()

    /**
     * Assignment order matters: detailsProperty must be set before the three labels are read from
     * it. The !! calls make construction fail early instead of failing on first bind.
     */
    init {
        this.listener = listener
        this.context = context
        this.otConfig = otConfig
        this.sdk = otPublishersHeadlessSDK
        // optJSONArray returns null instead of throwing when the key is missing or is not an
        // array.
        subGroups = groupJson.optJSONArray("children")
        isIab = pcDetailDataConfig.isIabEnabled()
        pcType = pcDetailDataConfig.getGroupModel()!!.getDescriptionType()
        detailsProperty = pcDetailDataConfig.getDetailsUIProperty()!!
        activeLabel = detailsProperty.getActiveLabel()
        consentOnLabel = detailsProperty.getConsentOnLabel()
        consentOffLabel = detailsProperty.getConsentOffLabel()
        initUnderlineFlag()
    }

    /**
     * Copies the underline flag from the default ToggleUIProperty held in uiProperty.
     */
    private fun initUnderlineFlag() {
        underlineLinks = uiProperty.underlineLink
    }

    /**
     * Caches every view of ot_preference_center_details_item once per holder. The layout holds
     * both the IAB and the non-IAB control sets, and binding shows only one of them.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val illustrationView: TextView = itemView.findViewById(R.id.view_iab_illustration)
        val consentTitle: TextView = itemView.findViewById(R.id.tv_consent)
        val legIntTitle: TextView = itemView.findViewById(R.id.tv_legit_Int)
        val groupName: TextView = itemView.findViewById(R.id.sub_group_name)
        val vendorCount: TextView = itemView.findViewById(R.id.pc_details_group_vendor_count)
        val groupDescription: TextView = itemView.findViewById(R.id.sub_group_desc)
        val alwaysActiveText: TextView = itemView.findViewById(R.id.alwaysActiveTextChild)
        val alwaysActiveTextNonIab: TextView = itemView.findViewById(R.id.alwaysActiveText_non_iab)
        val consentToggle: SwitchCompat = itemView.findViewById(R.id.consent_toggle)
        val legIntToggle: SwitchCompat = itemView.findViewById(R.id.legitInt_toggle)
        val consentToggleNonIab: SwitchCompat = itemView.findViewById(R.id.consent_toggle_non_iab)
        val divider: View = itemView.findViewById(R.id.item_divider)
        val groupNameLayout: LinearLayout = itemView.findViewById(R.id.group_name_layout)

    }

    /**
     * The adapter has a single view type. attachToRoot is false because RecyclerView attaches the
     * row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.ot_preference_center_details_item, parent, false)
        return ItemViewHolder(v)
    }

    /**
     * Bind order: style all texts, parse the row JSON into the shared fields, fill in text,
     * restore toggle states, attach listeners, then decide visibility. Later steps overwrite
     * earlier ones. For example, applyTextStyles sets groupName to the subtitle text, and the JSON
     * groupName then replaces it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder
        // Keeps this holder out of the recycled pool, so the views and listeners bound for this
        // position are not reused for another position.
        itemHolder.setIsRecyclable(false)
        // A JSONException from getJSONObject or getString stops the bind here and is logged. Any
        // views not yet updated keep their previous state.
        try {
            //MULTI PROFILE
            val sharedPrefs: SharedPreferences = context!!.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
            val sharedPrefsDefault: SharedPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
            // The flag is stored as a string, and "false" is used when it is absent. Only a value
            // that parses as true enters the profile branch.
            if (StringBoolHelper.parseBoolean(
                    sharedPrefsDefault.getString(
                        "OT_ENABLE_MULTI_PROFILE",
                        false.toString()
                    )
                )
            ) {
                val activeProfileId = sharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                val profileHelper = ProfileHelper(context)
                // Uses the identifier for the active profile when ProfileHelper finds one.
                // Otherwise it falls back to the default profile identifier, so a preference file
                // name is always built.
                val prefName = profileHelper.getProfileIdentifier(activeProfileId)?.let {
                    "com.lansano.otpublishers.headless.preference.OTT_USER_$it"
                } ?: run {
                    "com.lansano.otpublishers.headless.preference.OTT_USER_${profileHelper.getDefaultProfileIdentifier()}"

                }
                val userPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                sharedPrefs.edit()
                userPrefs.edit()
            }
            // Styling runs first because applyTextStyle writes property texts into the views. The
            // data-driven text set below must come after it to win.
            applyTextStyles(itemHolder)
            // The position is used directly as the array index. An out-of-range index throws a
            // JSONException, which the catch below handles.
            val group = subGroups!!.getJSONObject(itemHolder.adapterPosition)
            // From here on, every helper reads groupModel and the fields derived from it, so they
            // all describe this row.
            groupModel = SubGroupParser.parse(group)
            isIabGroup = groupModel!!.isIabGroup
            iabConsent = isIabGroup
            isConsentOptional = groupModel!!.hasConsent
            // For example, a non-IAB group without consent gives false, and updateToggleVisibility
            // then hides all toggles.
            showToggles = isIabGroup || isConsentOptional
            // Compared against zero, so any child count of one or more yields true.
            hasSubGroups = subGroups.length() != 0
            purposeType = groupModel!!.groupType
            val isIabGroupItem = groupModel!!.isIabGroup
            val isLegInt = groupModel!!.hasLegitInterest
            // First pass at the legitimate-interest title: it is shown only in IAB mode for a
            // group with legitimate interest. updateToggleVisibility may change it again later in
            // this bind.
            if (isIab) {
                if (isLegInt) {
                    setViewVisibility(itemHolder.legIntTitle, View.VISIBLE, null)
                } else {
                    setViewVisibility(itemHolder.legIntTitle, View.GONE, null)
                }
            } else {
                setViewVisibility(itemHolder.legIntTitle, View.GONE, null)
            }
            // optString yields an empty string rather than throwing when "groupName" is missing.
            val groupName = group.optString("groupName")
            itemHolder.groupName.text = groupName
            // Marks the name as a heading so screen readers can navigate between rows by heading.
            ViewCompat.setAccessibilityHeading(itemHolder.groupName, true)
            // Links the group name to all three toggle ids, and only when accessibility services
            // are on. Only one set of toggles is visible, but each possible toggle gets a label.
            if (AccessibilityHelper.isAccessibilityEnabled(context)) {
                AccessibilityHelper.linkGroupNameToToggle(
                    context,
                    groupName,
                    itemHolder.groupNameLayout,
                    R.id.consent_toggle
                )
                AccessibilityHelper.linkGroupNameToToggle(
                    context,
                    groupName,
                    itemHolder.groupNameLayout,
                    R.id.legitInt_toggle
                )
                AccessibilityHelper.linkGroupNameToToggle(
                    context,
                    groupName,
                    itemHolder.groupNameLayout,
                    R.id.consent_toggle_non_iab
                )
            }
            val description = group.optString("groupDescription")
            // has() is checked first because getString would throw a JSONException for a missing
            // key and abort the whole bind.
            legalDescription = if (group.has("descriptionLegal")) group.getString("descriptionLegal") else null
            // Both always-active labels receive the same configured text. Which one is visible is
            // decided in updateToggleVisibility.
            val alwaysActiveTxt = detailsProperty.alwaysActiveTextProperty.text
            itemHolder.alwaysActiveText.text = alwaysActiveTxt
            itemHolder.alwaysActiveTextNonIab.text = alwaysActiveTxt
            // Runs after legalDescription is set above, because it may display that value in place
            // of the plain description.
            updateDescription(itemHolder, description)
            // Toggle states are restored from the SDK before this bind's listeners are attached.
            // Setting isChecked here therefore does not pass through the new checked-change
            // listeners.
            updateConsentToggles(itemHolder)
            setClickListeners(itemHolder, group)
            setToggleListeners(itemHolder, group)
            // Only updates the legitimate-interest toggle if it is visible at this point, which is
            // before updateToggleVisibility runs further down in this bind.
            updateLegIntState(itemHolder)
            setLegIntListeners(itemHolder, group)
            // Recomputes description visibility from the raw JSON value. The description stays
            // visible whenever groupDescription is non-empty, even when updateDescription
            // displayed the legal text.
            if (group.optString("groupDescription") != null && group.optString("groupDescription") != "") {
                setViewVisibility(itemHolder.groupDescription, View.VISIBLE, null)
            } else {
                setViewVisibility(itemHolder.groupDescription, View.GONE, null)
            }
            // Passes the parsed IAB flag captured before the listeners were set, so the value
            // cannot change during this call.
            updateToggleVisibility(itemHolder, group, isIabGroupItem)
            // Applied after updateToggleVisibility, so it overrides that method: an always-active
            // row with blank always-active text shows neither the label nor the consent title.
            val hideAlwaysActiveIfBlank = groupModel!!.alwaysActive
            if (hideAlwaysActiveIfBlank && (alwaysActiveTxt == null || alwaysActiveTxt.length == 0)) {
                itemHolder.alwaysActiveText.visibility = View.GONE
                itemHolder.consentTitle.visibility = View.GONE
            }
            // Needs IAB mode, legitimate interest and the illustration flag all set. This code
            // only makes the view visible; it never hides it.
            if (isIab && groupModel!!.hasLegitInterest && groupModel!!.showIllustration) {
                setViewVisibility(itemHolder.illustrationView, View.VISIBLE, null)
            }
            // The illustration link takes the link component's text style rather than a subtitle
            // style.
            val linkProperty = detailsProperty.linkComponentProperty.linkTextProperty

            //Apply Link Style to View IAB Illustration
            applyTextStyle(itemHolder.illustrationView, linkProperty)
            // ORs the underline bit into the existing paint flags, so bits that are already set
            // are kept.
            if (underlineLinks) {
                itemHolder.illustrationView.paintFlags =
                    itemHolder.illustrationView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
        } catch (e: JSONException) {
            ExceptionLogger.log(
                e,
                StringBuilder("error while rendering purpose items in Vendor detail screen "),
                "OneTrust",
                Log.ERROR
            )
        }
    }

    /**
     * A stored value of 1 means on. Any other value, such as 0 or a negative number, leaves the
     * toggle unchecked and styled with the off label. Only the toggle for the current mode is
     * updated.
     */
    private fun updateConsentToggles(itemHolder: ItemViewHolder) {
        val groupId = groupModel!!.groupId
        if (isIab) {
            val purposeConsentStat: Int = sdk.getPurposeConsentLocal(groupId)
            itemHolder.consentToggle.isChecked = purposeConsentStat == 1
            if (sdk.getPurposeConsentLocal(groupId) == 1) {
                ViewStyleHelper.applyToggleColors(
                    context!!, itemHolder.consentToggle, activeLabel,
                    consentOnLabel
                )
            } else {
                ViewStyleHelper.applyToggleColors(
                    context!!, itemHolder.consentToggle, activeLabel,
                    consentOffLabel
                )
            }
        } else {
            // The same rule as the IAB branch, applied to the non-IAB toggle.
            itemHolder.consentToggleNonIab.isChecked = sdk.getPurposeConsentLocal(groupId) == 1
            if (sdk.getPurposeConsentLocal(groupId) == 1) {
                ViewStyleHelper.applyToggleColors(
                    context!!, itemHolder.consentToggleNonIab, activeLabel,
                    consentOnLabel
                )
            } else {
                ViewStyleHelper.applyToggleColors(
                    context!!, itemHolder.consentToggleNonIab, activeLabel,
                    consentOffLabel
                )
            }
        }
    }

    /**
     * Color.parseColor throws an IllegalArgumentException on a malformed color. A non-numeric font
     * size throws a NumberFormatException, which is also an IllegalArgumentException. Either is
     * caught here, and the styles later in the block are then skipped for this row.
     */
    private fun applyTextStyles(holder: ItemViewHolder) {
        try {
            detailsProperty.let {
                property ->
                applyTextStyle(holder.groupName, property.subTitleTextProperty)
                applyTextStyle(holder.groupDescription, property.subTitleDescriptionTextProperty)
                // The vendor count uses applyTextProperty. That method neither checks visibility
                // nor sets text, so the count text comes from updateToggleVisibility.
                applyTextProperty(holder.vendorCount, property.subTitleDescriptionTextProperty)
                applyTextStyle(holder.consentTitle, property.consentTitleTextProperty)
                applyTextStyle(holder.legIntTitle, property.legitInterestTitleTextProperty)
                applyTextStyle(holder.alwaysActiveText, property.alwaysActiveTextProperty)
                applyTextStyle(holder.alwaysActiveTextNonIab, property.alwaysActiveTextProperty)
                val colorProperty = property.lineBreakColor
                AccessibilityHelper.setLineBreakColor(colorProperty, holder.divider)
                // Logs the divider color only for the first row, so the log gets one entry instead
                // of one per row.
                if (holder.adapterPosition == 0) {
                    OTLogger.log("OT_Automation", Log.DEBUG, "setLineBreakColor PC Detail Subgroups List: $colorProperty")
                }
                // The consent title text doubles as the spoken description of both consent
                // toggles. The legitimate-interest toggle uses its own title text.
                val contentDescription = property.consentTitleTextProperty.text
                holder.consentToggle.contentDescription = contentDescription
                holder.consentToggleNonIab.contentDescription = contentDescription
                holder.legIntToggle.contentDescription = property.legitInterestTitleTextProperty.text
            }

        } catch (illegalArgumentException: IllegalArgumentException) {
            OTLogger.log(
                "OneTrust",
                Log.ERROR,
                "Error while applying Styles to PC Details view, err : " + illegalArgumentException.message
            )
        }
    }

    /**
     * Differs from applyTextStyle: it always applies the color, ignores the property's visibility,
     * leaves the text alone and sets alignment by parsing the value as an integer. For example,
     * "4" becomes View.TEXT_ALIGNMENT_CENTER. Font resolution order: a configured typeface found
     * by fontName, then fontFamily with the resolved style, then the style alone.
     */
    private fun applyTextProperty(view: TextView, componentModel: TextComponentProperty) {
        view.setTextColor(Color.parseColor(componentModel.textColor))
        val textFontProperty: FontProperty = componentModel.fontProperty
        var existingFontType: Typeface? = null
        if (!StringUtils.isNullOrEmpty(textFontProperty.fontName) && otConfig != null) {
            existingFontType = otConfig.getOtTypeFaceMap(textFontProperty.fontName)
        }
        // A typeface from the configuration map takes precedence. fontFamily and textStyle are
        // used only when no mapped typeface is found.
        if (existingFontType != null) {
            view.typeface = existingFontType
        }else{
            val textStyle = FontProperty
                .resolveTextStyle(
                    view,
                    textFontProperty.textStyle
                )
            if (!StringUtils.isNullOrEmpty(textFontProperty.fontFamily)) {
                view.typeface = Typeface.create(
                    textFontProperty.fontFamily,
                    textStyle
                )
            } else {
                FontStyleHelper.setTypefaceStyle(view, textStyle)
            }
        }


        // TextView.setTextSize(float) interprets the value in sp, so "14" gives 14sp text.
        if (!StringUtils.isNullOrEmpty(textFontProperty.fontSize)) {
            view.textSize =
                textFontProperty.fontSize.toFloat()
        }
        if (!StringUtils.isNullOrEmpty(componentModel.textAlignment)) {
            view.textAlignment = componentModel.textAlignment.toInt()
        }
    }

    /**
     * Checked-change listeners fire for both user taps and programmatic isChecked changes. Each
     * one writes the new consent to the SDK, dispatches event type 7 with the group id and a
     * status of 1 or 0, and restyles the toggle. A missing "groupId" throws before the SDK update
     * and is only logged.
     */
    private fun setToggleListeners(itemHolder: ItemViewHolder, subGroupsArrayJSONObject: JSONObject) {
        itemHolder.consentToggle
            .setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                try {
                    val groupId = subGroupsArrayJSONObject.getString("groupId")
                    sdk.updatePurposeConsent(groupId, isChecked)
                    //UI EVENTS
                    val event = UIEvent(7)
                    event.groupId = groupId
                    event.status = if (isChecked) 1 else 0
                    if (eventDispatcher != null) eventDispatcher.dispatch(event) else OTLogger.log(
                        "OneTrust",
                        Log.ERROR,
                        "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
                    )
                    //EVENTS END
                    if (isChecked) {
                        ViewStyleHelper.applyToggleColors(
                            context!!, itemHolder.consentToggle,
                            activeLabel, consentOnLabel
                        )
                    } else {
                        ViewStyleHelper.applyToggleColors(
                            context!!, itemHolder.consentToggle,
                            activeLabel, consentOffLabel
                        )
                    }

                } catch (e: JSONException) {
                    ExceptionLogger.log(e, StringBuilder("Error while updating consent status "), "OTPCDetailsAdapter", Log.ERROR)
                }
            }
        // Same flow as the IAB consent toggle. Only the restyling goes through updateConsentLabel.
        itemHolder.consentToggleNonIab.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            try {
                val groupId = subGroupsArrayJSONObject.getString("groupId")
                sdk.updatePurposeConsent(groupId, isChecked)
                //UI EVENTS
                val event = UIEvent(7)
                event.groupId = groupId
                event.status = if (isChecked) 1 else 0
                if (eventDispatcher != null) eventDispatcher.dispatch(event) else OTLogger.log(
                    "OneTrust",
                    Log.ERROR,
                    "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
                )
                //EVENTS END
                updateConsentLabel(itemHolder, isChecked)
            } catch (e: JSONException) {
                ExceptionLogger.log(e, StringBuilder("Error while updating consent status "), "OTPCDetailsAdapter", Log.ERROR)
            }
        }
    }

    /**
     * For a CompoundButton, the checked change and its listener run before the click listener. By
     * the time a click handler runs, isChecked holds the new value and the SDK already stores it.
     * setSubGroupsConsent relies on this when it totals the siblings, including this row.
     */
    private fun setClickListeners(itemHolder: ItemViewHolder, subGroupsArrayJSONObject: JSONObject) {
        itemHolder.consentToggle
            .setOnClickListener {
                try {
                    // "parent" is required: without it, a JSONException skips both the parent
                    // update and the SDK id update for this click.
                    val parentID = subGroupsArrayJSONObject.getString("parent")
                    val groupId = subGroupsArrayJSONObject.optString("groupId", "")
                    setSubGroupsConsent(parentID, groupId, itemHolder.consentToggle.isChecked, false)
                } catch (e: JSONException) {
                    ExceptionLogger.log(e, StringBuilder("Error while setting parent status "), "OTPCDetailsAdapter", Log.ERROR)
                }
            }
        itemHolder.consentToggleNonIab
            .setOnClickListener {
                try {
                    val parentId = subGroupsArrayJSONObject.getString("parent")
                    val groupId = subGroupsArrayJSONObject.optString("groupId", "")
                    setSubGroupsConsent(parentId, groupId, itemHolder.consentToggleNonIab.isChecked, false)
                } catch (e: JSONException) {
                    ExceptionLogger.log(e, StringBuilder("Error while setting parent status "), "OTPCDetailsAdapter", Log.ERROR)
                }
            }
        // Makes the illustration clickable while deliberately taking no action.
        itemHolder.illustrationView
            .setOnClickListener {
                // no action on click
            }
    }

    /**
     * Restyles the non-IAB toggle to match its new checked state.
     */
    private fun updateConsentLabel(itemHolder: ItemViewHolder, isChecked: Boolean) {
        if (isChecked) {
            ViewStyleHelper.applyToggleColors(
                context!!,
                itemHolder.consentToggleNonIab,
                activeLabel,
                consentOnLabel
            )
        } else {
            ViewStyleHelper.applyToggleColors(
                context!!,
                itemHolder.consentToggleNonIab,
                activeLabel,
                consentOffLabel
            )
        }
    }

    /**
     * Turning a child off reports its parent off at once. Turning one on reports the parent on
     * only if every counted sibling's stored status is now 1. In both cases, the SDK ids linked to
     * this child's group are then set to the new value.
     */
    private fun setSubGroupsConsent(parentID: String, groupId: String, enabled: Boolean, isLegInt: Boolean) {
        if (!enabled) {
            // The parent goes off whenever any child goes off, with no need to check the other
            // children.
            listener.onStatusChanged(parentID, false, isLegInt)
        } else {
            // children whose legitimate interest status is negative are not counted
            var allChildEnabled = subGroups!!.length()
            var enabledChildren = 0
            // Statuses are summed rather than counted. For consent with children at 1, 1 and 0,
            // the sum is 2 against a length of 3, so the listener is not called and the parent
            // keeps its state.
            for (i in 0 until subGroups.length() ) {
                var groupStatus = 0
                if (!isLegInt) {
                    groupStatus =
                        sdk.getPurposeConsentLocal(subGroups.getJSONObject(i).optString("groupId", ""))
                } else {
                    // For example, children with legitimate-interest values 1, -1 and 1 give
                    // allChildEnabled 2 and enabledChildren 2, so the parent is reported on.
                    if (sdk.getPurposeLegitInterestLocal(
                            subGroups.getJSONObject(i)
                                .optString("groupId", "")
                        ) < 0
                    ) {
                        allChildEnabled -= 1
                        continue
                    }
                    groupStatus = sdk.getPurposeLegitInterestLocal(subGroups.getJSONObject(i).optString("groupId", ""))

                }
                enabledChildren += groupStatus
            }
            if (!isLegInt) {
                // If the totals do not match, nothing is reported. A parent is only ever moved to
                // on from here once all siblings are on.
                if (subGroups.length() == enabledChildren) listener.onStatusChanged(parentID, true, false)
            } else {
                if (enabledChildren == allChildEnabled) listener.onStatusChanged(parentID, true, true)
            }
        }

        // Looks up the SDK ids tied to this child's group. Both consent and legitimate-interest
        // clicks push the same enabled value to every one of them.
        val groupSdks = SdkIdHelper(context!!).getGroupSdkIds(groupId)
        OTLogger.log("OTPCDetailsAdapter", Log.INFO, "SDK Ids of  : $groupId is $groupSdks")
        for (index in 0 until groupSdks.length()) {
            // Each id is updated in its own try, so one failing entry is logged and the loop
            // continues with the rest.
            try {
                sdk.updateSDKConsentStatus(groupSdks[index].toString(), enabled)
            } catch (e: JSONException) {
                ExceptionLogger.log(
                    e,
                    StringBuilder("Error in setting group sdk status "),
                    "OneTrust",
                    Log.ERROR
                )
            }
        }
    }

    /**
     * Visibility follows the plain description. A legal-type parent then replaces the text with
     * legalDescription for any subgroup type except "COOKIE". For example, a "COOKIE" subgroup
     * keeps its plain description, while another type shows its legal text, or a null value when
     * none was present.
     */
    private fun updateDescription(holder: ItemViewHolder, description: String) {
        if (!StringUtils.isNullOrEmpty(description)) setViewVisibility(
            holder.groupDescription,
            View.VISIBLE,
            null
        ) else setViewVisibility(holder.groupDescription, View.GONE, null)
        ViewStyleHelper.setFormattedText(context!!, holder.groupDescription, description)
        if (pcType.equals("legal", ignoreCase = true)) {
            val groupType = groupModel!!.groupType
            if ("COOKIE" == groupType) {
                ViewStyleHelper.setFormattedText(context, holder.groupDescription, description)
            } else {
                ViewStyleHelper.setFormattedText(context, holder.groupDescription, legalDescription)
            }
        }
    }

    /**
     * Acts only on a visible legitimate-interest toggle. It restores checked state from the SDK,
     * where 1 means on, and styles it with the same on/off labels as consent.
     */
    private fun updateLegIntState(holder: ItemViewHolder) {
        if (holder.legIntToggle.visibility == View.VISIBLE) {
            holder.legIntToggle.isChecked = sdk.getPurposeLegitInterestLocal(groupModel!!.groupId) == 1
            if (sdk.getPurposeLegitInterestLocal(groupModel!!.groupId) == 1) {
                ViewStyleHelper.applyToggleColors(
                    context!!, holder.legIntToggle, activeLabel,
                    consentOnLabel
                )
            } else {
                ViewStyleHelper.applyToggleColors(
                    context!!, holder.legIntToggle, activeLabel,
                    consentOffLabel
                )
            }
        }
    }

    /**
     * The click listener recomputes the parent's legitimate-interest status through
     * setSubGroupsConsent. The checked-change listener stores the value in the SDK, dispatches
     * event type 11 and restyles the toggle. As with consent, the checked change runs before the
     * click.
     */
    private fun setLegIntListeners(itemHolder: ItemViewHolder, subGroupsArrayJSONObject: JSONObject) {
        itemHolder.legIntToggle
            .setOnClickListener {
                try {
                    val parentID = subGroupsArrayJSONObject.getString("parent")
                    val groupId = subGroupsArrayJSONObject.optString("groupId", "")
                    setSubGroupsConsent(
                        parentID,
                        groupId,
                        itemHolder.legIntToggle.isChecked, true
                    )
                } catch (e: JSONException) {
                    ExceptionLogger.log(e, StringBuilder("Error while updating parent status "), "OTPCDetailsAdapter", Log.ERROR)
                }
            }
        itemHolder.legIntToggle.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            try {
                val groupId = subGroupsArrayJSONObject.getString("groupId")
                sdk.updatePurposeLegitInterest(groupId, isChecked)
                //UI EVENTS
                val event = UIEvent(11)
                event.groupId = groupId
                event.status = if (isChecked) 1 else 0
                if (eventDispatcher != null) eventDispatcher.dispatch(event) else OTLogger.log(
                    "OneTrust",
                    Log.ERROR,
                    "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
                )
                //EVENTS END
                if (isChecked) {
                    ViewStyleHelper.applyToggleColors(
                        context!!, itemHolder.legIntToggle, activeLabel,
                        consentOnLabel
                    )
                } else {
                    ViewStyleHelper.applyToggleColors(
                        context!!, itemHolder.legIntToggle, activeLabel,
                        consentOffLabel
                    )
                }
            } catch (e: JSONException) {
                ExceptionLogger.log(e, StringBuilder("Error while updating LI status "), "OTPCDetailsAdapter", Log.ERROR)
            }
        }
    }

    /*
     * Applies the given text component property to the view.
     * @param view view to style
     * @param componentModel text component property
     * */
    private fun applyTextStyle(view: TextView, componentModel: TextComponentProperty) {
        if (componentModel.visibility == View.VISIBLE) {
            view.text = componentModel.text
            if (componentModel.textColor != null && componentModel.textColor.isNotEmpty()){
                view.setTextColor(Color.parseColor(componentModel.textColor))
            }
            val textFontProperty: FontProperty = componentModel.fontProperty
            var existingFontType: Typeface? = null
            if (!StringUtils.isNullOrEmpty(textFontProperty.fontName) && otConfig != null) {
                existingFontType = otConfig.getOtTypeFaceMap(textFontProperty.fontName)
            }
            if (existingFontType != null) {
                view.typeface = existingFontType
            }else{
                val textStyle = FontProperty
                    .resolveTextStyle(
                        view,
                        textFontProperty.textStyle
                    )
                if (!StringUtils.isNullOrEmpty(textFontProperty.fontFamily)) {
                    view.typeface = Typeface.create(
                        textFontProperty.fontFamily,
                        textStyle
                    )
                } else {
                    FontStyleHelper.setTypefaceStyle(view, textStyle)
                }
            }

            if (!StringUtils.isNullOrEmpty(textFontProperty.fontSize)) {
                view.textSize =
                    textFontProperty.fontSize.toFloat()
            }
            // Alignment is passed through unparsed, unlike in applyTextProperty, which converts it
            // to an integer itself.
            ViewStyleHelper.applyTextAlignment(view, componentModel.textAlignment)
        }
    }

    /**
     * Sets the same visibility on an optional second view. This pairs the group name with its
     * divider.
     */
    private fun setViewVisibility(view1: TextView, visibility: Int, view2: View?) {
        view1.visibility = visibility
        if (view2 != null) {
            view2.visibility = visibility
        }
    }

    /**
     * Decides which controls are visible for the row. Always-active rows show a label in place of
     * toggles. Other rows show the consent toggle only when consent is optional, and the
     * legitimate-interest toggle only for qualifying IAB purposes. The showToggles block runs
     * last, so its legitimate-interest decision, based on the group id prefix, replaces the
     * earlier one based on purpose type.
     */
    private fun updateToggleVisibility(holder: ItemViewHolder, subGroupObject: JSONObject, IABGroup: Boolean) {
        if (hasSubGroups!!) {
            setViewVisibility(holder.groupName, View.VISIBLE, holder.divider)
            val alwaysActive = groupModel!!.alwaysActive
            val groupType = groupModel!!.groupType
            // In IAB mode, an always-active row shows the consent title and the IAB always-active
            // label with both toggles hidden. In non-IAB mode, only the non-IAB always-active
            // label is shown.
            if (alwaysActive) {
                if(isIab){
                    setViewVisibility(holder.consentToggle, View.GONE, null)
                    setViewVisibility(holder.legIntToggle, View.GONE, null)
                    setViewVisibility(holder.consentTitle, View.VISIBLE, null)
                    setViewVisibility(holder.legIntTitle, View.GONE, null)
                    setViewVisibility(holder.alwaysActiveText, View.VISIBLE, null)
                }else{
                    setViewVisibility(holder.consentToggle, View.GONE, null)
                    setViewVisibility(holder.alwaysActiveText, View.GONE, null)
                    setViewVisibility(holder.alwaysActiveTextNonIab, View.VISIBLE, null)
                    setViewVisibility(holder.consentTitle, View.GONE, null)
                }
            } else {
                // The legitimate-interest toggle and title are shown only for an IAB group whose
                // type is one of the two listed purpose types, and only when iabConsent is set.
                if (isIabGroup && (purposeType == "IAB2_PURPOSE" || purposeType == "IAB2V2_PURPOSE")) {
                    if (iabConsent!!) {
                        setViewVisibility(holder.legIntToggle, View.VISIBLE, null)
                        setViewVisibility(holder.legIntTitle, View.VISIBLE, null)
                    } else {
                        setViewVisibility(holder.legIntToggle, View.GONE, null)
                        setViewVisibility(holder.legIntTitle, View.GONE, null)
                    }
                } else {
                    setViewVisibility(holder.legIntToggle, View.GONE, null)
                    setViewVisibility(holder.legIntTitle, View.GONE, null)
                }
                if (alwaysActive && "COOKIE" == groupType) {
                    if (isIab){
                        setViewVisibility(holder.consentToggle, View.GONE, null)
                        setViewVisibility(holder.alwaysActiveText, View.VISIBLE, null)
                    }else{
                        setViewVisibility(holder.consentToggle, View.GONE, null)
                        setViewVisibility(holder.alwaysActiveText, View.GONE, null)
                        setViewVisibility(holder.alwaysActiveTextNonIab, View.VISIBLE, null)
                        setViewVisibility(holder.consentTitle, View.GONE, null)
                    }
                } else {
                    // Without consent, the row shows no consent toggle, no consent title and no
                    // always-active label.
                    if (!isConsentOptional) {
                        setViewVisibility(holder.consentToggle, View.GONE, null)
                        setViewVisibility(holder.consentTitle, View.GONE, null)
                        setViewVisibility(holder.alwaysActiveText, View.GONE, null)
                        setViewVisibility(holder.alwaysActiveTextNonIab, View.GONE, null)
                    } else {
                        // With optional consent, only the toggle for the current mode is shown.
                        // The non-IAB layout also hides the consent title.
                        if (isIab) {
                            setViewVisibility(holder.consentToggle, View.VISIBLE, null)
                            setViewVisibility(holder.alwaysActiveText, View.GONE, null)
                        } else {
                            setViewVisibility(holder.consentToggle, View.GONE, null)
                            setViewVisibility(holder.alwaysActiveText, View.GONE, null)
                            setViewVisibility(holder.consentToggleNonIab, View.VISIBLE, null)
                            setViewVisibility(holder.alwaysActiveTextNonIab, View.GONE, null)
                            setViewVisibility(holder.consentTitle, View.GONE, null)
                        }
                    }
                }
            }
            // For example, an IAB group with id "IABV2_3" gets the legitimate-interest controls
            // even if its purpose type failed the earlier check. An IAB group whose id has neither
            // prefix loses them even if it passed that check.
            if (showToggles!!) {
                if (IABGroup) {
                    val groupId = subGroupObject.optString("groupId", "")
                    if (groupId.startsWith("IABV2_") || groupId.startsWith("IAB2V2_")) {
                        if (iabConsent!!) {
                            setViewVisibility(holder.legIntToggle, View.VISIBLE, null)
                            setViewVisibility(holder.legIntTitle, View.VISIBLE, null)
                        } else {
                            setViewVisibility(holder.legIntToggle, View.GONE, null)
                            setViewVisibility(holder.legIntTitle, View.GONE, null)
                        }
                    } else {
                        setViewVisibility(holder.legIntToggle, View.GONE, null)
                        setViewVisibility(holder.legIntTitle, View.GONE, null)
                    }
                } else {
                    setViewVisibility(holder.legIntToggle, View.GONE, null)
                    setViewVisibility(holder.legIntTitle, View.GONE, null)
                }
            } else {
                setViewVisibility(holder.consentToggle, View.GONE, null)
                setViewVisibility(holder.legIntToggle, View.GONE, null)
                setViewVisibility(holder.legIntTitle, View.GONE, null)
                setViewVisibility(holder.consentTitle, View.GONE, null)
                setViewVisibility(holder.alwaysActiveText, View.GONE, null)
                setViewVisibility(holder.alwaysActiveTextNonIab, View.GONE, null)
                holder.consentToggleNonIab.visibility = View.GONE
            }

            //vendors linked info
            val vendorCount = subGroupObject.optString("vendorsLinkedInfo")
            // The "vendorsLinkedInfo" text is shown as formatted text, and the count view is
            // hidden when that value is empty.
            if (!StringUtils.isNullOrEmpty(vendorCount)){
                ViewStyleHelper.setFormattedText(context!!, holder.vendorCount, vendorCount)
                setViewVisibility(holder.vendorCount, View.VISIBLE, null)
            }else{
                setViewVisibility(holder.vendorCount, View.GONE, null)
            }
        } else {
            setViewVisibility(holder.groupName, View.GONE, null)
            setViewVisibility(holder.groupDescription, View.GONE, null)
            setViewVisibility(holder.consentToggle, View.GONE, null)
            setViewVisibility(holder.legIntToggle, View.GONE, null)
            setViewVisibility(holder.legIntTitle, View.GONE, null)
            setViewVisibility(holder.consentTitle, View.GONE, null)
            setViewVisibility(holder.alwaysActiveText, View.GONE, null)
            setViewVisibility(holder.alwaysActiveTextNonIab, View.GONE, null)
            setViewVisibility(holder.consentToggleNonIab, View.GONE, null)
        }
    }

    /**
     * Returns 0 when "children" is absent, which is also what keeps onBindViewHolder's !! on
     * subGroups from being reached.
     */
    override fun getItemCount(): Int {
        return subGroups?.length() ?: 0
    }

    /**
     * groupID is the parent id from the child row. status is true to turn the parent on and false
     * to turn it off. isLegInt tells a legitimate-interest change from a consent change.
     */
    interface StatusListener {
        fun onStatusChanged(groupID: String?, status: Boolean, isLegInt: Boolean)
    }
}
