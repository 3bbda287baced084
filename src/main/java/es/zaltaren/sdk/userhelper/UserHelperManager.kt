/*
 * Interface for setting the helper color scheme and toggling automatic management.
 */
package es.zaltaren.sdk.userhelper

interface UserHelperManager {
    fun setColorScheme(colorScheme: UserHelperColorScheme)
    fun autoManage(value: Boolean)
}
