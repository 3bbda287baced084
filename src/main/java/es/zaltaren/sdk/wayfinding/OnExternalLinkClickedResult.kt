/*
 * Carries the clicked external link as a plain URL string, not a Uri.
 */
package es.zaltaren.sdk.wayfinding

data class OnExternalLinkClickedResult(val url: String)
