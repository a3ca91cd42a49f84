/*
 * Starts a Galrinex call screen and controls the call in progress. A caller fills in Builder, and
 * build() checks connectivity and that an events listener is set. initCall then decides whether
 * the host is one of two recognized apps from its package name and signing-certificate
 * fingerprint, and validates the client id and the call code. It stores the listeners in
 * CallActivity's static fields and launches CallActivity with the settings as intent extras. While
 * a call runs, the companion's control methods forward to Internals.callActions, which is null
 * outside a call, so they then do nothing. Outcomes come back as GRV_INIT_* strings; only a
 * missing events listener throws.
 */
package com.galrinex.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.extensions.notificationManager
import com.galrinex.sdk.model.Connectivity
import com.galrinex.sdk.model.GRV_EXTRA_APP_VERSION
import com.galrinex.sdk.model.GRV_EXTRA_CLIENT_ID
import com.galrinex.sdk.model.GRV_EXTRA_IS_GALRINEX_APP
import com.galrinex.sdk.model.GRV_EXTRA_IS_SHUFFLE_APP
import com.galrinex.sdk.model.GRV_EXTRA_VIDEO_CALL
import com.galrinex.sdk.ui.CallActivity
import java.security.MessageDigest
import java.security.SecureRandom

/**
 *
 * Main class of Galrinex API providing reference to its Builder and static helper methods.
 */
class Galrinex {

    /**
     *
     * Implement this interface to handle Galrinex call events.
     */
    interface EventsListener {
        fun requestToSignApiAuthToken(token: String)

        fun callInit(videoCall: Boolean, code: String)

        fun callEstablished(code: String)

        fun callEnd(data: Intent?, isInForeground: Boolean)

        fun recordingStateChanged(us: Boolean, them: Boolean)

        fun recordingFilename(filename: String)
    }

    /**
     *
     * Implement this interface to handle Galrinex debug events.
     */
    interface DebugListener {
        fun logMessage(message: String)

        fun logThrowable(throwable: Throwable)

        fun notifyOutdatedProtocol(status: Int)
    }

    /**
     *
     * Use this Builder to easily init a call with desired params.
     */
    class Builder(private val activity: Activity) {

        /**
         * With these defaults an empty code or client id fails validation in initCall unless the
         * host is a recognized app: Shuffle accepts an empty code, and either app skips the client
         * id check. A requestCode of -1 means the screen is launched without expecting a result.
         */
        private var callCode: String = ""
        private var videoCall: Boolean = true
        private var clientId: String = ""
        private var requestCode: Int = -1
        private var otherExtras: Bundle? = null
        private var eventsListener: EventsListener? = null
        private var debugListener: DebugListener? = null

        fun callCode(callCode: String): Builder {
            // Trimmed so surrounding spaces do not make the code fail CALL_CODE_REGEX; an input of
            // only spaces becomes empty and is reported as missing.
            this.callCode = callCode.trim()
            return this
        }

        fun videoCall(videoCall: Boolean): Builder {
            this.videoCall = videoCall
            return this
        }

        fun clientId(clientId: String): Builder {
            this.clientId = clientId.trim()
            return this
        }

        fun requestCode(requestCode: Int): Builder {
            this.requestCode = requestCode
            return this
        }

        fun otherExtras(otherExtras: Bundle?): Builder {
            this.otherExtras = otherExtras
            return this
        }

        fun eventsListener(eventsListener: EventsListener): Builder {
            this.eventsListener = eventsListener
            return this
        }

        fun debugListener(debugListener: DebugListener?): Builder {
            this.debugListener = debugListener
            return this
        }

        /**
         * Offline is checked first, so with no connection GRV_INIT_OFFLINE is returned even when
         * no events listener was set. Every other string comes from initCall.
         */
        fun build(): String {
            val connectivityStatus = Connectivity.getConnectivityStatus(activity)
            if (connectivityStatus != Connectivity.ConnectivityStatus.ONLINE) {
                return GRV_INIT_OFFLINE
            }
            if (eventsListener == null) throw IllegalArgumentException("EventsListener must not be null")
            return initCall(
                activity,
                callCode,
                videoCall,
                clientId,
                requestCode,
                otherExtras,
                eventsListener!!,
                debugListener
            )
        }
    }

    companion object {

        /**
         * Values for the layout argument of toggleRecording.
         */
        const val GRV_LAYOUT_MAXIMIZED = 0
        const val GRV_LAYOUT_TILED = 1

        /**
         * GRV_RES_CALL_CODE is also the extra key under which initCall passes the call code to
         * CallActivity.
         */
        const val GRV_RES_CALL_CODE = "galrinex.CALL_CODE"
        const val GRV_RES_LEFT_MESSAGE_TO = "galrinex.LEFT_MESSAGE_TO"
        const val GRV_RES_MESSAGES_SENT = "galrinex.MESSAGES_SENT"
        const val GRV_RES_CALL_DURATION = "galrinex.CALL_DURATION"
        const val GRV_RES_CALL_END_REASON = "galrinex.CALL_END_REASON"

        const val GRV_EXTRA_DISABLE_CHAT = "galrinex.DISABLE_CHAT"
        const val GRV_EXTRA_VIBRATE_IN_CHAT = "galrinex.VIBRATE_IN_CHAT"
        const val GRV_EXTRA_PREVENT_SHOWING_OUTDATED_PROTOCOL_WARNING = "galrinex.PREVENT_SHOWING_OUTDATED_PROTOCOL_WARNING"

        const val GRV_RESULT_TOKEN_EXPIRED = 500
        /**
         * Possible return values of build(); callers compare the returned string against these.
         */
        const val GRV_INIT_OFFLINE = "user_offline"
        const val GRV_INIT_OK = "ok"
        const val GRV_INIT_INVALID_CALL_CODE = "invalid_call_code"
        const val GRV_INIT_MISSING_CALL_CODE = "missing_call_code"
        const val GRV_INIT_MISSING_CLIENT_ID = "missing_credentials"

        /**
         * Matches one or more ASCII letters or digits and nothing else; isCodeValid strips one
         * leading @ before matching.
         */
        const val CALL_CODE_REGEX = "^[a-zA-Z0-9]+$"

        const val GRV_OUTDATED_PROTOCOL_REMIND_LATER = 1
        const val GRV_OUTDATED_PROTOCOL_IGNORE = 2
        const val GRV_OUTDATED_PROTOCOL_UPDATE = 3

        private fun initCall(
            activity: Activity,
            callCode: String,
            videoCall: Boolean,
            clientId: String,
            requestCode: Int,
            otherExtras: Bundle?,
            eventsListener: EventsListener,
            debugListener: DebugListener?
        ): String {
            // versionName of the host app, forwarded to CallActivity and included in the log line.
            val appVersion = activity.packageManager
                .getPackageInfo(activity.packageName, 0).versionName

            @SuppressLint("PackageManagerGetSignatures")
            val md = MessageDigest.getInstance("SHA")
            // Hashes the first signing certificate of the host package with SHA-1 and
            // Base64-encodes the digest. The trim removes the line break that Base64.DEFAULT
            // appends, which would otherwise break the string equality checks below.
            val sig = activity.packageManager.getPackageInfo(
                activity.packageName,
                PackageManager.GET_SIGNATURES
            ).signatures[0]
            md.update(sig.toByteArray())
            val certificateFingerprint = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim()

            // The Galrinex app needs both package name and fingerprint to match. Shuffle also
            // needs EXTRA_SHUFFLE_UID in otherExtras, so the Shuffle package without that key is
            // handled as a plain third-party host.
            val isGalrinexApp =
                activity.packageName == "com.galrinex.galrinex_android" &&
                    (certificateFingerprint == Internals.galrinexSignature ||
                        certificateFingerprint == Internals.galrinexDevSignature)
            val isShuffleApp =
                activity.packageName == "com.galrinex.shuffle_android" &&
                    (certificateFingerprint == Internals.shuffleSignature ||
                        certificateFingerprint == Internals.shuffleDevSignature) &&
                    otherExtras?.containsKey(Internals.EXTRA_SHUFFLE_UID) == true

            // Rewritten on every launch. It is true only for a recognized app whose extras hold
            // EXTRA_IS_DEBUG as Boolean true, so a third-party launch resets it to false.
            Internals.isDebug =
                (isGalrinexApp || isShuffleApp) &&
                    otherExtras?.containsKey(Internals.EXTRA_IS_DEBUG) == true &&
                    otherExtras?.get(Internals.EXTRA_IS_DEBUG) == true

            // Third-party hosts never install their debug listener into CallActivity, though that
            // listener still receives the log messages sent below.
            if (isGalrinexApp || isShuffleApp) CallActivity.debugListener = debugListener
            // A static field: each launch replaces the previous listener, so only the latest
            // caller receives events.
            CallActivity.eventsListener = eventsListener

            debugListener?.logMessage(
                "Galrinex InitCall ver: $appVersion " +
                    "grv: $isGalrinexApp shu: $isShuffleApp deb: ${Internals.isDebug}"
            )

            // Recognized apps bypass the client id check. For example, a third-party host with an
            // empty clientId stops here with GRV_INIT_MISSING_CLIENT_ID before its call code is
            // looked at.
            var result = if (isGalrinexApp || isShuffleApp) GRV_INIT_OK
            else Internals.validateApiAuth(clientId)

            if (result != GRV_INIT_OK) {
                debugListener?.logMessage("Galrinex InitCall auth error $result")
                return result
            }

            result = Internals.validateCallCode(callCode, isShuffleApp, isGalrinexApp)
            if (result != GRV_INIT_OK) {
                debugListener?.logMessage("Galrinex InitCall code error $result")
                return result
            }

            // An already connected call is only reported through logCs; the launch still goes
            // ahead.
            if (isCallActive()) RuntimeException("Galrinex trying to launch CallActivity during a call").logCs()

            val intent = Intent(activity, CallActivity::class.java)
            intent.putExtra(GRV_RES_CALL_CODE, callCode)
            intent.putExtra(GRV_EXTRA_VIDEO_CALL, videoCall)
            intent.putExtra(GRV_EXTRA_CLIENT_ID, clientId)
            intent.putExtra(GRV_EXTRA_IS_GALRINEX_APP, isGalrinexApp)
            intent.putExtra(GRV_EXTRA_IS_SHUFFLE_APP, isShuffleApp)
            intent.putExtra(GRV_EXTRA_APP_VERSION, appVersion)
            // Added after the fixed extras, so a key in otherExtras with the same name replaces
            // the value set above. Private keys such as EXTRA_SHUFFLE_UID also reach CallActivity
            // this way.
            otherExtras?.let { intent.putExtras(it) }

            // -1, the Builder default, gives a plain start with no activity result delivered to
            // the caller.
            if (requestCode == -1)
                activity.startActivity(intent)
            else
                activity.startActivityForResult(intent, requestCode)

            return GRV_INIT_OK
        }

        /**
         * Every control method here forwards to Internals.callActions. When no call has registered
         * its actions they return null, or endCall simply returns.
         */
        fun endCall() {
            Internals.callActions?.endCall()
        }

        fun toggleVideo(enable: Boolean): Unit? {
            return Internals.callActions?.toggleVideo(enable)
        }

        fun switchCamera(useFront: Boolean): Unit? {
            return Internals.callActions?.switchCamera(useFront)
        }

        fun toggleAudio(enable: Boolean): Unit? {
            return Internals.callActions?.toggleAudio(enable)
        }

        fun toggleRoomLock(enable: Boolean): Unit? {
            return Internals.callActions?.toggleRoomLock(enable)
        }

        fun toggleRecording(enable: Boolean, layout: Int): Unit? {
            return Internals.callActions?.toggleRecording(enable, layout)
        }

        /**
         * Posts only while CallActivity is not in the foreground and sets notifVisible first. It
         * uses the fixed USER_JOINED_NOTIF id, so a later notification replaces an earlier one
         * instead of stacking.
         */
        fun checkShowNotification(context: Context, notification: Notification) {
            if (!CallActivity.isActivityInForeground) {
                "MyFirebaseMessagingService call notification arrived".logCs()
                CallActivity.notifVisible = true

                val notifManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                context.notificationManager.notify(CallActivity.USER_JOINED_NOTIF, notification)
            }
        }

        /**
         * Return call status.
         *
         * @return true if call is established and false otherwise.
         */
        fun isCallActive(): Boolean = CallActivity.iceConnected

        /**
         * Generate a random call code.
         *
         * @return a random call code.
         */
        fun generateRandomCode(): String {
            // Draws 12 characters from 36 lowercase letters and digits, each index uniformly in
            // 0..35, e.g. 0 gives a and 26 gives 0. The result always matches CALL_CODE_REGEX.
            val random = SecureRandom()
            val builder = StringBuilder(12)
            for (i in 1..12) {
                builder.append("abcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(36)])
            }
            return builder.toString()
        }

        /**
         * Applies the same rule as the launch check, including the optional leading @.
         */
        fun isCodeValid(code: String): Boolean = Internals.isCodeValid(code)

        /**
         * Passes a signed token to the running call's tokenSigned; with no active call it returns
         * null and the token is dropped.
         */
        fun authorize(token: String): Unit? {
            return Internals.callActions?.tokenSigned(token)
        }
    }
}
