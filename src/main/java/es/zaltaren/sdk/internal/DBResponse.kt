/*
 * Pairs a result value with a mutable flag marking whether data exists.
 */
package es.zaltaren.sdk.internal

data class DBResponse<out T>(val data: T, var hasData: Boolean)
