/*
 * Checks the preference-centre consent UI under Robolectric: the order in which
 * StoredConsentReader looks up consent, the group switch cascading to children and to an SDK
 * status map in shared preferences, the details sheet a row click opens, the rules by which the
 * sub-group adapter sets the parent, and logo styling. JUnit makes a new instance per test, so
 * each test gets its own activity and SDK from the field initialisers. Statuses are read back
 * through a new StoredConsentReader, so the assertions check what was stored, not what a switch
 * shows. The fixture is a group P with two cookie children, two IAB purposes and N at -1, next to
 * an always-active group S.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextComponentProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PCUIProperty
import com.lansano.otpublishers.headless.cmp.consent.StoredConsentReader
import com.lansano.otpublishers.headless.cmp.ui.LogoStyler
import com.lansano.otpublishers.headless.cmp.ui.adapters.PCDetailsAdapter
import com.lansano.otpublishers.headless.cmp.ui.adapters.PCGroupListAdapter
import com.lansano.otpublishers.headless.cmp.ui.fragments.PCDetailsFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    private val sdk = OTPublishersHeadlessSDK(activity)
    private val group = JSONObject(
        """{"groupId": "P", "groupName": "Performance", "consentToggleStatus": 0, "children": [
        {"groupId": "C1", "parent": "P", "type": "COOKIE", "consentToggleStatus": 0},
        {"groupId": "IABV2_7", "parent": "P", "type": "IAB2_PURPOSE", "consentToggleStatus": 0},
        {"groupId": "IABV2_8", "parent": "P", "type": "IAB2_PURPOSE", "consentToggleStatus": 0},
        {"groupId": "N", "parent": "P", "type": "COOKIE", "consentToggleStatus": -1}]}"""
    )
    /**
     * S, with consentToggleStatus 2, is the always-active row at position 0; P is at position 1,
     * the row the sheet test clicks.
     */
    private val groups = JSONArray().put(JSONObject("""{"groupId": "S", "groupName": "Strictly necessary", "consentToggleStatus": 2}""")).put(group)

    private fun consent(id: String) = StoredConsentReader(activity).getConsentStatus(id)
    /**
     * optInt gives -1 for an id without a legitimate-interest entry, the same value
     * getConsentStatus answers for an unknown id.
     */
    private fun legitInterest(id: String) = StoredConsentReader(activity).legitInterestStatusMap.optInt(id, -1)

    /** The adapter's list, shown in the activity. */
    private fun show(adapter: RecyclerView.Adapter<*>) = RecyclerView(activity).also {
        it.layoutManager = LinearLayoutManager(activity)
        it.adapter = adapter
        activity.setContentView(it)
    }

    /**
     * Clicks the switch and returns it, so a test can toggle it and then read isChecked.
     */
    private fun View.toggle(id: Int) = findViewById<SwitchCompat>(id).apply { performClick() }

    @Test
    fun readerGivesPendingThenStoredConsentElseMinusOne() {
        // Stored true reads as 1 and false as 0, and X, never set, reads -1; the pending JSON
        // entry then overrides the stored false of B.
        sdk.updatePurposeConsent("A", true)
        sdk.updatePurposeConsent("B", false)
        val reader = StoredConsentReader(activity)
        assertEquals(listOf(1, 0, -1), listOf("A", "B", "X").map { reader.getConsentStatus(it) })
        reader.pendingConsents = JSONObject().put("B", true)
        assertEquals(1, reader.getConsentStatus("B"))
    }

    @Test
    fun groupSwitchUpdatesTheGroupCascadesToChildrenWithConsentAndTellsTheListener() {
        // Seeds the group-to-SDK map so the cascade shows in OT_CMP_SDK_STATUS_MAP: P and C1 map
        // to one SDK each, and both are at 1 once P is switched on.
        activity.getSharedPreferences("CMP_Prefs", Context.MODE_PRIVATE).edit()
            .putString("OT_CMP_SDK_IDS_MAP", """{"P": ["sdkP"], "C1": ["sdk1"]}""").apply()
        val events = mutableListOf<UIEvent>()
        val list = show(PCGroupListAdapter(activity, sdk, { events.add(it) }, null, null, groups, pcConfig()))
        val always = row(list, 0)
        assertEquals(View.GONE, always.findViewById<View>(R.id.consent_switch).visibility)
        assertEquals(View.VISIBLE, always.findViewById<View>(R.id.alwaysActiveText).visibility)
        val row = row(list, 1)
        assertEquals("Performance", row.findViewById<TextView>(R.id.group_name).text.toString())
        row.toggle(R.id.consent_switch)
        // Switching P on sets P and its children with status 0 to 1, while N, whose
        // consentToggleStatus is -1, stays unknown; the listener hears one event, for P, and none
        // for the children.
        assertEquals(listOf(1, 1, 1, 1, -1), listOf("P", "C1", "IABV2_7", "IABV2_8", "N").map(::consent))
        val sdkStatus = activity.getSharedPreferences("CMP_Prefs", Context.MODE_PRIVATE)
            .getString("OT_CMP_SDK_STATUS_MAP", null)
        assertEquals("""{"sdk1":1,"sdkP":1}""", sdkStatus)
        assertEquals(listOf("7 P 1"), events.map { "${it.type} ${it.groupId} ${it.status}" })
        // Switching off cascades the same way, to 0, and again leaves N at -1.
        row.toggle(R.id.consent_switch)
        assertEquals(listOf(0, 0, 0, 0, -1), listOf("P", "C1", "IABV2_7", "IABV2_8", "N").map(::consent))
    }

    @Test
    fun rowClickOpensTheDetailsSheetWhoseTogglesSetTheParentAndTellTheListener() {
        val events = mutableListOf<UIEvent>()
        val list = show(PCGroupListAdapter(activity, sdk, { events.add(it) }, null, null, groups, pcConfig()))
        row(list, 1).performClick()
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("OT_PC_DETAILS") as PCDetailsFragment
        // The sheet gets the list position of the clicked group, 1, and lists all four children of
        // P.
        assertEquals(1, sheet.requireArguments().getInt("PARENT_POSITION"))
        val subList = sheet.requireView() as RecyclerView
        assertEquals(4, subList.adapter!!.itemCount)
        row(subList, 0).toggle(R.id.consent_toggle)
        // C1 switched on alone, with its siblings off, leaves P unset at -1; switching C1 off then
        // writes 0 to P.
        assertEquals(listOf(1, -1), listOf("C1", "P").map(::consent))
        row(subList, 0).toggle(R.id.consent_toggle)
        assertEquals(listOf(0, 0), listOf("C1", "P").map(::consent))
        assertEquals(listOf("7 C1 1", "7 C1 0"), events.map { "${it.type} ${it.groupId} ${it.status}" })
        // After the activity is recreated the sheet is not restored, so its tag finds nothing.
        controller.recreate()
        idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("OT_PC_DETAILS"))
    }

    private val changes = mutableListOf<String>()
    /**
     * changes records each parent update the adapter reports, as "id consent|LI status".
     */
    private fun details() = PCDetailsAdapter(object : PCDetailsAdapter.StatusListener {
        override fun onStatusChanged(groupID: String?, status: Boolean, isLegInt: Boolean) {
            changes.add("$groupID ${if (isLegInt) "LI" else "consent"} $status")
        }
    }, activity, 0, null, pcConfig().detailDataConfig, sdk, group)

    @Test
    fun subGroupConsentTurnsTheParentOffAtOnceAndOnWhenAllChildrenAreOn() {
        val list = show(details())
        val rows = (0..3).map { row(list, it) }
        rows[0].toggle(R.id.consent_toggle)
        rows[1].toggle(R.id.consent_toggle)
        rows[2].toggle(R.id.consent_toggle)
        // Switching on C1, IABV2_7 and IABV2_8 reports nothing while N, the fourth child, is still
        // without consent.
        assertEquals(listOf<String>(), changes)
        // N is set through the SDK, not through its row, so all four children are now on;
        // switching C1 off reports P off at once, and switching it back on reports P on.
        sdk.updatePurposeConsent("N", true)
        rows[0].toggle(R.id.consent_toggle)
        rows[0].toggle(R.id.consent_toggle)
        assertEquals(listOf("P consent false", "P consent true"), changes)
        assertEquals(listOf(1, 1, 1), listOf("C1", "IABV2_7", "IABV2_8").map(::consent))
    }

    @Test
    fun subGroupLegitInterestSetsTheParentCountingOnlyChildrenThatHaveIt() {
        // IABV2_8's legitimate interest is stored as false beforehand; C1, a cookie, shows no
        // legitimate-interest toggle, while IABV2_7 does.
        sdk.updatePurposeLegitInterest("IABV2_8", false)
        val list = show(details())
        val rows = (0..3).map { row(list, it) }
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.legitInt_toggle).visibility)
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.legitInt_toggle).visibility)
        // Switching IABV2_7 on reports nothing, since IABV2_8 is still false; switching IABV2_8 on
        // then off reports P on then off, and C1 is not counted, reading -1.
        rows[1].toggle(R.id.legitInt_toggle)
        assertEquals(listOf<String>(), changes)
        rows[2].toggle(R.id.legitInt_toggle)
        rows[2].toggle(R.id.legitInt_toggle)
        assertEquals(listOf("P LI true", "P LI false"), changes)
        assertEquals(listOf(1, 0, -1), listOf("IABV2_7", "IABV2_8", "C1").map(::legitInterest))
    }

    @Test
    fun logoIsHiddenOrShownInItsStyle() {
        val logo = TextView(activity)
        // Only showLogo is set here; hiding the logo needs neither a text property nor a
        // configuration.
        LogoStyler.applyStyle(logo, null, PCUIProperty(showLogo = false))
        assertEquals(View.GONE, logo.visibility)
        val bold = Typeface.create("serif", Typeface.BOLD)
        val style = TextComponentProperty(textColor = "#ff0000", fontProperty = FontProperty(fontSize = "20", fontName = "brand"))
        // The font name brand is looked up in the configuration's map, so the logo gets that
        // Typeface object itself; size 20 is compared in sp, hence the division by scaledDensity.
        LogoStyler.applyStyle(logo, OTConfiguration(mapOf("brand" to bold)),
            PCUIProperty(showLogo = true, summaryTextProperty = style))
        assertEquals(View.VISIBLE, logo.visibility)
        assertEquals(Color.RED, logo.currentTextColor)
        assertEquals(20f, logo.textSize / activity.resources.displayMetrics.scaledDensity, 0.01f)
        assertEquals(bold, logo.typeface)
        assertEquals(View.TEXT_ALIGNMENT_CENTER, logo.rawTextAlignment) // resolved: gravity, the app has no RTL support
        // With no configuration, fontFamily and textStyle make the typeface, whose style is
        // italic.
        LogoStyler.applyStyle(logo, null, PCUIProperty(showLogo = true,
            summaryTextProperty = TextComponentProperty(textColor = "#ff0000",
                fontProperty = FontProperty(fontFamily = "serif", textStyle = "italic"))))
        assertEquals(Typeface.ITALIC, logo.typeface.style)
    }
}
