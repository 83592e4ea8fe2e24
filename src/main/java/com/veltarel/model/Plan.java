/*
 * Read-only reply describing the plan, its currency and the gateways on offer.
 */
package com.veltarel.model;

/**
 * The answer of api/recharge/plans. Field names are the JSON keys.
 */
public class Plan {

    /**
     * Null, not empty, when the reply has no "gateways" key.
     */
    private Gateway[] gateways;
    private SubscriptionPlan subscription_plan;
    private String currency_symbol;
    private String currency_code;
    private String mobile_no;

    /**
     * Nested read-only plan data; amount is a double, so fractional prices survive parsing.
     */
    public static class SubscriptionPlan {
        private int id;
        private double amount;

        public int getId() {
            return id;
        }

        public double getAmount() {
            return amount;
        }
    }

    public Gateway[] getGateways() {
        return gateways;
    }

    public SubscriptionPlan getSubscription_plan() {
        return subscription_plan;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getMobile_no() {
        return mobile_no;
    }
}
