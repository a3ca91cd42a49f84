/*
 * Stand-in for the card payment SDK behind Payment_Activity (Stripe Android, whose service
 * cannot be reached here): a billing stand-in that declines every card, so nothing is ever paid.
 */
package com.stripe.android;

public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
