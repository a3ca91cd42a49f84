/*
 * Logout message whose only field is the fixed SIG_LOGOUT type.
 */
package com.galrinex.sdk.model.request

class LogoutRequestMessage {
    val type = SIG_LOGOUT
}
