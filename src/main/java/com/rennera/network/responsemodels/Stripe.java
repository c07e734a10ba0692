package com.rennera.network.responsemodels;

/**
 * The "stripe" object of PaymentInfo. Nothing reads its contents.
 */
public class Stripe {

    @Override
    public String toString() {
        return
                "Stripe{" +
                        "}";
    }
}
