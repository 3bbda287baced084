package es.zaltaren.sdk.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle

/**
 * Asks the user to let Wi-Fi scans run while Wi-Fi is off.
 */
class RequestWifiScanAlwaysAvailableActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation, so the system prompt is not opened a second time.
        if (savedInstanceState == null) startActivityForResult(Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE), 1)
    }

    /** A refusal is final: the user is not asked again while the app runs. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        awaitingResult = resultCode != RESULT_OK
        finish()
    }

    companion object {
        @Volatile
        var awaitingResult = false

        fun start(context: Context) {
            // Set before launching, so the request is seen as pending at once.
            awaitingResult = true
            // NEW_TASK allows starting this from a context that is not an Activity.
            context.startActivity(
                Intent(context, RequestWifiScanAlwaysAvailableActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
