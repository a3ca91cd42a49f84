package com.galrinex.sdk.fragments

import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.model.DirectUser
import com.galrinex.sdk.model.addPath
import com.galrinex.sdk.model.userUrl
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the callee's public profile (its logo and background) and shows them on the call screen.
 * Runs on its own thread; the views are set on the UI thread.
 */
internal class CallFragmentSetupCalleeBranding(
    private val fragment: CallFragment,
    private val username: String
) : Runnable {

    override fun run() {
        val user = try {
            val request = Request.Builder().url(addPath(userUrl(), username.removePrefix("@").lowercase())).build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) null
                else Gson().fromJson(response.body()!!.string(), DirectUser::class.java)
            }
        } catch (e: Exception) {
            e.logCs()
            null
        } ?: return

        fragment.getActivity()?.runOnUiThread {
            if (!fragment.isAdded) return@runOnUiThread
            fragment.setupCalleeLogo(user.logoUrl)
            fragment.setupCalleeBackground(user.backgroundImageUrl)
        }
    }
}
