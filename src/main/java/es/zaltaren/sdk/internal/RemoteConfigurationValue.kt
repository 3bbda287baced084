/*
 * An immutable name and value pair, tagged with the identifier of the configuration it comes from.
 */
package es.zaltaren.sdk.internal

data class RemoteConfigurationValue(
    @JvmField val name: String,
    @JvmField val value: String,
    @JvmField val configurationId: String,
)
