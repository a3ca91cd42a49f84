/*
 * Stand-in for the card payment SDK behind Payment_Activity (Stripe Android, whose service
 * cannot be reached here): a billing stand-in that declines every card, so nothing is ever paid.
 */
package com.stripe.android;

/**
 * A one-time card token; its id is what BookAppointment.stripeToken carries.
 */
public class Token {
    private final String id;

    Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
