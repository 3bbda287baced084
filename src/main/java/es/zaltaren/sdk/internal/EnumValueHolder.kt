package es.zaltaren.sdk.internal

internal class EnumValueHolder {
    lateinit var configuration: Configuration
    lateinit var values: List<RemoteConfigurationValue>
}
