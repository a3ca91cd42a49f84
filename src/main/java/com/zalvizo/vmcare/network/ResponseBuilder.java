/*
 * Builds an OkHttp Response in memory from a status code, reason message and JSON text, with no
 * network call, so a caller can hand back a canned reply for a request.
 */
package com.zalvizo.vmcare.network;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Building okhttp response
 */

public class ResponseBuilder {

    private static final String TAG = "ResponseBuilder";

    public Response getResponseBuilder(int code, String message, String mResponseMsg, Request request) {

            // The body is typed application/json, the request's own headers are copied onto the
            // response, and the protocol is fixed at HTTP/1.1.
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(code)
                    .message(message)
                    .body(ResponseBody.create(
                            MediaType.parse("application/json"),
                            mResponseMsg))
                    .headers(request.headers())
                    .build();


    }
}
