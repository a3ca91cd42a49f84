/*
 * Holds state and checks shared by Galrinex.initCall: private extra keys, the running call's
 * action handler, the debug flag, the expected signing fingerprints, and the validators for client
 * id and call code. Everything sits in a companion object, so the state is process-wide and shared
 * by every launch.
 */
package com.galrinex.sdk

import android.util.Base64
import com.galrinex.sdk.interfaces.CallActions

class Internals {

    companion object {
        /**
         * Private keys travel inside the caller's otherExtras; initCall reads EXTRA_SHUFFLE_UID
         * and EXTRA_IS_DEBUG, and the whole bundle is forwarded to CallActivity.
         */
        internal val EXTRA_SHUFFLE_UID = "galrinex.private.SHUFFLE_UID"
        internal val EXTRA_SHOW_SHUFFLE_HINTS = "galrinex.private.SHOW_SHUFFLE_HINTS"
        internal val EXTRA_IS_DEBUG = "galrinex.private.IS_DEBUG"
        internal val EXTRA_GCM_TOKEN = "galrinex.private.GCM_TOKEN"
        internal val EXTRA_DIRECT_CODE = "galrinex.private.DIRECT_CODE"
        internal val EXTRA_USER_NAME = "galrinex.private.USER_NAME"
        internal val EXTRA_USER_TOKEN = "galrinex.private.USER_TOKEN"
        internal val EXTRA_SEND_CODE_WITH_RING = "galrinex.private.SEND_CODE_WITH_RING"
        internal val EXTRA_REFERRER = "galrinex.private.REFERRER"
        internal val EXTRA_IS_CALLEE = "galrinex.private.IS_CALLEE"

        /**
         * Null while no call is running; the Galrinex call controls then do nothing.
         */
        internal var callActions: CallActions? = null
        /**
         * Set only by Galrinex.initCall, before validation, so a rejected launch still updates it.
         */
        internal var isDebug = false

        /**
         * Each fingerprint is rebuilt on every access by joining two pieces, some reversed or
         * Base64-decoded. It is then compared by plain string equality with the trimmed Base64
         * digest from initCall.
         */
        internal val galrinexSignature: String
            get() {
                return "i9Spa0xZtUsDyv".reversed() + String(Base64.decode("PUU0dE9ZalRhZ2xYd3U=", 0)).reversed()
            }

        internal val galrinexDevSignature: String
            get() {
                return String(Base64.decode("RFJzZ1JLeDg5a0ZIcg==", 0)) + String(
                    Base64.decode(
                        "9sWbBVlR1hjMkZzZ1xWU".reversed(),
                        0
                    )
                )
            }

        internal val shuffleSignature: String
            get() {
                return "KBqWb487iR".reversed() + String(Base64.decode("9U1RiFzNrhVOF5GRZt2YYZES".reversed(), 0))
            }

        internal val shuffleDevSignature: String
            get() {
                return String(Base64.decode("TnRjOHFHaXJMWmFUQWNZVDNQRg==", 0)) + String(
                    Base64.decode(
                        "9QDbXtSNIpGa".reversed(),
                        0
                    )
                )
            }

        /**
         * Only requires a non-empty id. The Builder trims it first, so an id of only spaces also
         * fails.
         */
        internal fun validateApiAuth(clientId: String): String {
            if (clientId.isEmpty()) return Galrinex.GRV_INIT_MISSING_CLIENT_ID
            return Galrinex.GRV_INIT_OK
        }

        /**
         * An empty code is accepted only for Shuffle. The Galrinex app skips the format check, so
         * any non-empty code passes for it.
         */
        internal fun validateCallCode(callCode: String, isShuffleApp: Boolean, isGalrinexApp: Boolean): String {
            // Traces: an empty code with Shuffle returns OK, while an empty code for any other
            // host is missing. "a b" from the Galrinex app returns OK, but from any other host it
            // is invalid.
            if (callCode.isEmpty()) {
                if (!isShuffleApp) return Galrinex.GRV_INIT_MISSING_CALL_CODE
            } else {
                if (!isGalrinexApp && !isCodeValid(callCode)) return Galrinex.GRV_INIT_INVALID_CALL_CODE
            }
            return Galrinex.GRV_INIT_OK
        }

        internal fun isCodeValid(code: String): Boolean {
            // Only one leading @ is removed. "@abc12" passes, while "@@abc" and a lone "@" fail,
            // because the regex needs at least one letter or digit and nothing else.
            val normalizedCode = code.removePrefix("@")
            return Regex(Galrinex.CALL_CODE_REGEX).matches(normalizedCode)
        }
    }
}
