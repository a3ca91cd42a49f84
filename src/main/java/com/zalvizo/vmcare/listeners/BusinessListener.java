/*
 * Receives a Retrofit call's outcome: the raw Response, or a failure message.
 */
package com.zalvizo.vmcare.listeners;

import retrofit2.Response;

public interface BusinessListener {
    void onSuccess(Response response);

    void onFailure(String message);
}
