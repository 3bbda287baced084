/*
 * Pairs a configuration with its remote values; both must be set before reading.
 */
package es.zaltaren.sdk.internal

internal class ConfigurationWithValues {
    lateinit var configuration: Configuration
    lateinit var values: List<RemoteConfigurationValue>
}
