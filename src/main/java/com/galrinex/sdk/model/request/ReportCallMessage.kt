/*
 * Report-call message carrying a token; its type is fixed to SIG_REPORT_CALL.
 */
package com.galrinex.sdk.model.request

class ReportCallMessage(val token: String) {
    val type = SIG_REPORT_CALL
}
