/*
 * Holds a timestamped rotation matrix and rotation vector. Equality and hashing use the array
 * contents, so two instances with the same time and values match.
 */
package es.zaltaren.sdk.internal

internal data class RotationMatrixData(
    val time: Long,
    val rotationMatrix: FloatArray,
    val rotationVector: FloatArray
) {
    // Arrays are compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class check, so only another RotationMatrixData can be equal.
        if (javaClass != other?.javaClass) return false

        other as RotationMatrixData

        if (time != other.time) return false
        if (!rotationMatrix.contentEquals(other.rotationMatrix)) return false
        if (!rotationVector.contentEquals(other.rotationVector)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        // Each array's content hash is folded in with the 31 multiplier, which keeps hashCode
        // consistent with the content-based equals.
        result = 31 * result + rotationMatrix.contentHashCode()
        result = 31 * result + rotationVector.contentHashCode()
        return result
    }
}
