package com.galrinex.sdk.model.response

/**
 * Result of get_status: our own channel id and the seconds the server keeps a lost party.
 */
class GetStatusResult(val id: String?, val reconnectionTimeout: Int)
