/*
 * Runs the preference-centre group list in a Robolectric activity on a group JSON, prints each
 * row's state, clicks each visible group switch, then drives the sub-group toggles of the first
 * group with children in its details sheet. After each click, statuses reads consent and
 * legitimate interest back through StoredConsentReader, so the output shows what the UI stored
 * rather than what a switch displays. UI steps are followed by idle(), because layout, clicks'
 * posted work and fragment commits only take effect once the main looper runs.
 */
package com.lansano.otpublishers.headless.cmp

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.DetailsUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextComponentProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PCUIProperty
import com.lansano.otpublishers.headless.cmp.consent.StoredConsentReader
import com.lansano.otpublishers.headless.cmp.ui.adapters.PCGroupListAdapter
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCDataConfig
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCDetailDataConfig
import com.lansano.otpublishers.headless.cmp.ui.fragments.PCDetailsFragment
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A preference-centre configuration: black texts, the "always active" label, IAB layout. */
fun pcConfig(): PCDataConfig {
    // The same black text property fills four slots of the details properties and the summary and
    // group-name slots of the list properties.
    val text = TextComponentProperty(textColor = "#000000")
    val details = DetailsUIProperty(text, text, text, text, TextComponentProperty("Always active", "#000000"))
    return PCDataConfig(
        PCUIProperty(summaryTextProperty = text, groupNameTextProperty = text,
            alwaysActiveTextProperty = TextComponentProperty("Always active", "#000000")),
        PCDetailDataConfig(true, PCDetailDataConfig.GroupModel("user friendly"), details)
    )
}

/**
 * Runs the tasks queued on the main looper, so posted layout and fragment work is done before the
 * next view is read.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The row of a list at a position, laid out. */
fun row(list: RecyclerView, position: Int): View {
    // Scrolling first makes the layout manager bind the row, since only laid-out rows have a view
    // holder; without it a position below the visible area would give null and the !! would throw.
    list.scrollToPosition(position)
    idle()
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * The consent UI example (README): shows the group list of a group JSON (-Dconsent.groups=FILE, else
 * src/test/resources/consent/groups.json), switches each group on, then in the details sheet of the first group
 * with children switches each sub-group's toggles twice, and prints the statuses read back from the store.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentMain {
    @Test
    fun run() {
        // A path given with -Dconsent.groups wins; otherwise the classpath resource is read, and a
        // missing resource fails on the !!.
        val json = System.getProperty("consent.groups")?.let { File(it).readText() }
            ?: javaClass.getResource("/consent/groups.json")!!.readText()
        val groups = JSONArray(json)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sdk = OTPublishersHeadlessSDK(activity)
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        // The lambda receives each UI event the adapter emits and prints its type, group id and
        // status.
        list.adapter = PCGroupListAdapter(activity, sdk, { println("  UI event ${it.type}: ${it.groupId} -> ${it.status}") }, null, null,
            groups, pcConfig())
        activity.setContentView(list)
        idle()
        println("(read back: id consent/legitimate interest, 1 on, 0 off, -1 unknown)")
        println("Group list:")
        for (p in 0 until groups.length()) {
            val view = row(list, p)
            val switch = view.findViewById<SwitchCompat>(R.id.consent_switch)
            // The always-active label is checked first, because such a row hides its switch
            // (ConsentTest asserts this for the group with consentToggleStatus 2).
            val state = when {
                view.findViewById<View>(R.id.alwaysActiveText).visibility == View.VISIBLE -> "always active"
                switch.visibility == View.VISIBLE -> "switch " + if (switch.isChecked) "on" else "off"
                else -> "no switch"
            }
            println("  ${view.findViewById<TextView>(R.id.group_name).text} " +
                "[${view.findViewById<TextView>(R.id.group_vendor_count).text}]: $state")
        }
        for (p in 0 until groups.length()) {
            val switch = row(list, p).findViewById<SwitchCompat>(R.id.consent_switch)
            // Rows without a visible switch are skipped, so only groups the user can change are
            // clicked and read back.
            if (switch.visibility != View.VISIBLE) continue
            println("Switch of ${groups.getJSONObject(p).getString("groupId")} clicked:")
            switch.performClick()
            println("  read back: " + statuses(activity, groups.getJSONObject(p)))
        }
        // The elvis binds before >, so this is (length ?: 0) > 0 and a group with no children
        // array counts as childless; if no group has children, the run ends here.
        val p = (0 until groups.length()).firstOrNull { groups.getJSONObject(it).optJSONArray("children")?.length() ?: 0 > 0 }
            ?: return
        val group = groups.getJSONObject(p)
        // Clicking the row, not its switch, opens the details sheet, which is found by its
        // fragment tag once idle() has committed it.
        row(list, p).performClick()
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("OT_PC_DETAILS") as PCDetailsFragment
        val subList = sheet.requireView() as RecyclerView
        println("Details sheet of ${group.getString("groupId")}: ${subList.adapter!!.itemCount} sub-groups")
        // Two passes click each visible toggle twice, so every toggle goes through both states; c
        // indexes both the sub-list and the group's children array, so the sheet's rows must
        // follow the JSON order of the children.
        for (pass in 1..2) for (c in 0 until subList.adapter!!.itemCount) {
            val child = group.getJSONArray("children").getJSONObject(c)
            for (id in intArrayOf(R.id.legitInt_toggle, R.id.consent_toggle, R.id.consent_toggle_non_iab)) {
                val toggle = row(subList, c).findViewById<SwitchCompat>(id)
                if (toggle.visibility != View.VISIBLE) continue
                toggle.performClick()
                val what = if (id == R.id.legitInt_toggle) "legitimate interest" else "consent"
                println("  ${child.getString("groupId")} $what ${if (toggle.isChecked) "on" else "off"}: " +
                    statuses(activity, group))
            }
        }
        // After the sheet is dismissed the list row is read again, to show whether the group
        // switch follows the sub-group changes.
        sheet.dismiss()
        idle()
        val switch = row(list, p).findViewById<SwitchCompat>(R.id.consent_switch)
        println("Sheet closed: switch of ${group.getString("groupId")} ${if (switch.isChecked) "on" else "off"}")
    }

    /** Consent and legitimate interest (1, 0, -1: unknown) of a group and its children, as the reader reads them. */
    private fun statuses(activity: AppCompatActivity, group: JSONObject): String {
        // A new reader is made on each call; -1 comes from optInt's fallback when an id has no
        // legitimate-interest entry.
        val reader = StoredConsentReader(activity)
        val children = group.optJSONArray("children") ?: JSONArray()
        // The group comes first, then its children in array order, each as "id consent/legitimate
        // interest", for example "P 1/-1, C1 1/-1".
        return (listOf(group) + (0 until children.length()).map { children.getJSONObject(it) }).joinToString(", ") {
            val id = it.getString("groupId")
            "$id ${reader.getConsentStatus(id)}/${reader.legitInterestStatusMap.optInt(id, -1)}"
        }
    }
}
