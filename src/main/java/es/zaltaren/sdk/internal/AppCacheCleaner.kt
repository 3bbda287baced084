/*
 * Wipes cached app data asynchronously: clear() starts a coroutine on the IO dispatcher and
 * returns before any deletion has run, so callers cannot assume the tables are empty afterwards.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.ZaltarenSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AppCacheCleaner : CoroutineScope by CoroutineScope(Dispatchers.IO), Clearable {
    override fun clear() {
        launch {
            val currentEmailAccount = ZaltarenSdk.configuration().currentEmailAccount()
            // With no current email account, no configuration row is removed, but the scan and POI
            // tables are still wiped.
            currentEmailAccount?.let { accountIdentifier ->
                AppComponents.database.configurationDao().remove(accountIdentifier)
            }
            AppComponents.database.catScanDao().deleteAll()
            AppComponents.database.poiDao().clear()
            AppComponents.database.poiDao().flush()
        }

    }
}
