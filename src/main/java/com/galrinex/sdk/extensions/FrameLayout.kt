/*
 * Accepts only rotations 0 and 180. Every other value, including 90 and 270, returns false.
 */
package com.galrinex.sdk.extensions

import android.widget.FrameLayout

internal fun FrameLayout.isRotationOK(rotation: Int): Boolean {
            when (rotation) {
                0, 180 -> return true
                else -> return false
            }
        }
