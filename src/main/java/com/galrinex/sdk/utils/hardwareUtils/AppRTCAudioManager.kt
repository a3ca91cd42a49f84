/*
 * Switches call audio between the speaker, earpiece, wired headset and Bluetooth headset. init
 * saves the audio mode, speakerphone and microphone state, takes transient focus, enters
 * communication mode and listens for headset plug broadcasts; close restores the saved values.
 * Each init and each plug event rebuilds the set of available outputs and selects one through
 * setAudioDevice, which applies the routing and then runs the Runnable given to create.
 */
package com.galrinex.sdk.utils.hardwareUtils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import com.galrinex.sdk.extensions.logDebug

/**
 * Audio routing of a call: which output plays it (speaker, earpiece, wired or Bluetooth headset),
 * the audio mode and focus. Every change of the available outputs or of the chosen one is reported
 * through [onStateChange].
 */
class AppRTCAudioManager private constructor(
    private val context: Context,
    private val enableSpeaker: Boolean,
    private val onStateChange: Runnable
) {
    enum class AudioDevice { SPEAKER_PHONE, EARPIECE, WIRED_HEADSET, BLUETOOTH_HEADSET }

    companion object {
        @JvmStatic
        fun create(context: Context, enableSpeaker: Boolean, listener: Runnable) =
            AppRTCAudioManager(context, enableSpeaker, listener)
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var initialized = false
    private var savedAudioMode = AudioManager.MODE_INVALID
    private var savedIsSpeakerPhoneOn = false
    private var savedIsMicrophoneMute = false
    private var wiredHeadsetPlugged = false
    /**
     * Filled in insertion order: speaker first, then wired headset or earpiece, then Bluetooth. It
     * holds one to three entries after init and is empty before it.
     */
    private val audioDevices = LinkedHashSet<AudioDevice>()

    var selectedAudioDevice: AudioDevice? = null
        private set

    val audioOutputsCount: Int
        get() = audioDevices.size

    private val focusListener = AudioManager.OnAudioFocusChangeListener { logDebug("Audio focus change $it") }

    private val headsetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // the last sticky event is replayed on registration; init() already read the state
            if (isInitialStickyBroadcast) return
            // state: 0 unplugged, 1 plugged
            wiredHeadsetPlugged = intent.getIntExtra("state", 0) == 1
            // Unplugging falls back to the default device, not to a Bluetooth headset that may
            // still be connected.
            updateAudioDeviceState(if (wiredHeadsetPlugged) AudioDevice.WIRED_HEADSET else defaultDevice())
        }
    }

    fun init() {
        if (initialized) return
        // These are saved before any change so that close can put them back.
        savedAudioMode = audioManager.mode
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn
        savedIsMicrophoneMute = audioManager.isMicrophoneMute
        requestAudioFocus()
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isMicrophoneMute = false
        @Suppress("DEPRECATION")
        wiredHeadsetPlugged = audioManager.isWiredHeadsetOn
        // The receiver is registered before initialized is set, and it ignores the sticky replay,
        // so the first selection comes only from the when below.
        context.registerReceiver(headsetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
        initialized = true
        // Priority at start is wired headset, then Bluetooth, then the default; for example,
        // enableSpeaker true with nothing plugged or paired picks the speaker.
        updateAudioDeviceState(when {
            wiredHeadsetPlugged -> AudioDevice.WIRED_HEADSET
            hasBluetoothHeadset() -> AudioDevice.BLUETOOTH_HEADSET
            else -> defaultDevice()
        })
    }

    fun close() {
        if (!initialized) return
        context.unregisterReceiver(headsetReceiver)
        if (selectedAudioDevice == AudioDevice.BLUETOOTH_HEADSET) stopBluetooth()
        audioManager.isSpeakerphoneOn = savedIsSpeakerPhoneOn
        audioManager.isMicrophoneMute = savedIsMicrophoneMute
        audioManager.mode = savedAudioMode
        releaseAudioFocus()
        initialized = false
    }

    fun hasHeadset() = hasWiredHeadset() || hasBluetoothHeadset()

    fun hasWiredHeadset() = wiredHeadsetPlugged

    private fun hasBluetoothHeadset(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        return try {
            adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
        } catch (e: SecurityException) {
            false
        }
    }

    private fun hasEarpiece() = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    /** The speaker for video calls (or without an earpiece), the earpiece otherwise. */
    private fun defaultDevice() =
        if (enableSpeaker || !hasEarpiece()) AudioDevice.SPEAKER_PHONE else AudioDevice.EARPIECE

    fun setAudioDevice(device: AudioDevice) {
        // Devices missing from the current set are ignored, so nothing is routed and no change is
        // reported until updateAudioDeviceState has filled the set.
        if (device !in audioDevices) return
        when (device) {
            AudioDevice.SPEAKER_PHONE -> {
                stopBluetooth()
                audioManager.isSpeakerphoneOn = true
            }
            AudioDevice.EARPIECE, AudioDevice.WIRED_HEADSET -> {
                stopBluetooth()
                audioManager.isSpeakerphoneOn = false
            }
            // Speakerphone goes off first, then SCO is started and switched on.
            AudioDevice.BLUETOOTH_HEADSET -> {
                audioManager.isSpeakerphoneOn = false
                audioManager.startBluetoothSco()
                audioManager.isBluetoothScoOn = true
            }
        }
        selectedAudioDevice = device
        onStateChange.run()
    }

    private fun stopBluetooth() {
        // This acts only when SCO is on, so the speaker, earpiece and wired branches can call it
        // unconditionally.
        if (audioManager.isBluetoothScoOn) {
            audioManager.isBluetoothScoOn = false
            audioManager.stopBluetoothSco()
        }
    }

    private fun updateAudioDeviceState(selected: AudioDevice) {
        audioDevices.clear()
        audioDevices.add(AudioDevice.SPEAKER_PHONE)
        if (wiredHeadsetPlugged) audioDevices.add(AudioDevice.WIRED_HEADSET)
        else if (hasEarpiece()) audioDevices.add(AudioDevice.EARPIECE)
        if (hasBluetoothHeadset()) audioDevices.add(AudioDevice.BLUETOOTH_HEADSET)
        // A requested device that is no longer available falls back to the speaker, which is
        // always in the set.
        setAudioDevice(if (selected in audioDevices) selected else AudioDevice.SPEAKER_PHONE)
    }

    @Suppress("DEPRECATION")
    fun requestAudioFocus() {
        // Requests transient gain on the voice-call stream; the listener only logs focus changes.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
    }

    @Suppress("DEPRECATION")
    fun releaseAudioFocus() {
        audioManager.abandonAudioFocus(focusListener)
    }
}
