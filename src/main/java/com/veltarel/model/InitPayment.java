/*
 * Read-only reply of the order-creation call; PaymentHelper copies its three string getters into
 * the checkout intent's extras.
 */
package com.veltarel.model;

/**
 * The answer of api/recharge/initiate. Field names are the JSON keys: order_reference_no is the
 * server's order (later sent to api/recharge/devices), key and pg_order_id open the gateway's
 * checkout for it.
 */
public class InitPayment {

    // A failed request answers "error": true with its "code"; ApiCallback serializes the body again
    // and checks them.
    private boolean error;
    /**
     * error and code have no getters, so no caller in this document reads them directly.
     */
    private int code;
    private String order_reference_no;
    private String key;
    private String pg_order_id;

    public String getOrder_reference_no() {
        return order_reference_no;
    }

    public String getKey() {
        return key;
    }

    public String getPg_order_id() {
        return pg_order_id;
    }
}
