/*
 * Stand-in for the card payment SDK behind Payment_Activity (Stripe Android, whose service
 * cannot be reached here): a billing stand-in that declines every card, so nothing is ever paid.
 */
package com.stripe.android;

/**
 * The card details a token is asked for; monthly expiry, 4-digit year.
 */
public class Card {
    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;

    public Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    String last4() {
        return number == null || number.length() < 4 ? "" : number.substring(number.length() - 4);
    }
}
