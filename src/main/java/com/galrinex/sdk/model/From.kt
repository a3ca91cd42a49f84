package com.galrinex.sdk.model

/**
 * A name paired with a contact string, both required.
 */
data class From(val name: String, val contact: String)
