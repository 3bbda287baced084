package es.zaltaren.sdk.internal

/**
 * The stored remote configuration of an organization: when it was fetched, sent back as `If-Modified-Since`.
 */
data class Configuration2(@JvmField val organizationId: String?, @JvmField val date: String?)
