package es.zaltaren.sdk.internal

data class DBResponse<T>(val data: T, var hasData: Boolean)
