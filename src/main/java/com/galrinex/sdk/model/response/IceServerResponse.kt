/*
 * One ICE server entry whose username and credential may stay null.
 */
package com.galrinex.sdk.model.response

class IceServerResponse(val url: String) {

    var username: String? = null

    var credential: String? = null
}
