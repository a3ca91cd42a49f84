/*
 * Creates a new CallActivityRepository on every invocation, as a no-argument factory function.
 */
package com.galrinex.sdk.ui

import com.galrinex.sdk.model.CallActivityRepository

internal object CallActivityRepositoryFactory : () -> CallActivityRepository {
    override fun invoke(): CallActivityRepository {
        return CallActivityRepository()
    }
}
