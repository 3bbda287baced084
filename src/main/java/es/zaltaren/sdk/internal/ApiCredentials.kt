package es.zaltaren.sdk.internal

/** Credentials of an account: its email and either a password or an API key. */
data class ApiCredentials(val email: String, val password: String?, val apiKey: String?)
