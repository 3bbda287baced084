/*
 * Accessibility and styling helpers for preference-centre rows. They report whether accessibility
 * is on, prefix a row toggle's spoken description with its group name, and colour a divider view.
 */
package com.lansano.otpublishers.headless.UI.mobiledatautils

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout

object AccessibilityHelper {
    @JvmStatic
    fun isAccessibilityEnabled(context: Context): Boolean =
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isEnabled

    /** The row's toggle is announced with the group's name before its own description. */
    @JvmStatic
    fun linkGroupNameToToggle(context: Context, groupName: String, layout: LinearLayout, toggleId: Int) {
        // The toggle is searched under the layout's parent rather than the layout itself; if no
        // view has that id, nothing changes.
        val toggle = (layout.parent as View).findViewById<View>(toggleId) ?: return
        // Example: group "Analytics" and description "Consent" give "Analytics Consent"; with no
        // description, trim leaves "Analytics".
        toggle.contentDescription = "$groupName ${toggle.contentDescription ?: ""}".trim()
    }

    @JvmStatic
    fun setLineBreakColor(color: String?, view: View) {
        // A null or empty colour leaves the background unchanged.
        if (!color.isNullOrEmpty()) view.setBackgroundColor(Color.parseColor(color))
    }
}
