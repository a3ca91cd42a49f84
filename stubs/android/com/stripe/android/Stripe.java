/*
 * Stand-in for the card payment SDK behind Payment_Activity (Stripe Android, whose service
 * cannot be reached here): a billing stand-in that declines every card, so nothing is ever paid.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Turns a card into a one-time token for the backend's booking call. Every card is declined
 * (TokenCallback.onError); only test code, from this package, can set paymentsAccepted to get a
 * token instead.
 */
public class Stripe {
    static boolean paymentsAccepted = false;
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * Answers on the main thread, after this call returns.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        final boolean accepted = paymentsAccepted;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accepted) {
                    callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
                } else {
                    callback.onError(new Exception("Your card ending in " + card.last4() + " was declined."));
                }
            }
        });
    }
}
