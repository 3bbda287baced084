/*
 * Plain record of one access point: building, type and numeric id.
 */
package es.zaltaren.sdk.internal

data class ModelAp (
    @JvmField val buildingId: String,
    @JvmField val type: String,
    @JvmField val id: Long
)
