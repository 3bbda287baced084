package es.zaltaren.sdk.internal

data class RemoteConfigurationValue(
    val name: String,
    val value: String,
    val configurationId: String,
)
