package es.zaltaren.sdk.internal

internal data class ModelAp (
    val buildingId: String,
    val type: String,
    val id: Long
)
