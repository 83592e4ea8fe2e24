/*
 * Read-only reply of the payment check, nested three levels deep. Any level is null when its key
 * is missing, so a caller must check pg_response and then body before it reads a receipt field.
 */
package com.veltarel.model;

/**
 * The answer of api/recharge/devices: the gateway's record of an order under pg_response.body.
 * Field names are the JSON keys.
 */
public class SuccessPayment {

    // A failed request answers "error": true with its "code"; ApiCallback serializes the body again
    // and checks them.
    private boolean error;
    /**
     * Like error, code has no getter.
     */
    private int code;
    // 1 when the order is paid; otherwise message says why there is no receipt.
    private int status;
    private String message;
    private PgResponse pg_response;

    /**
     * Exists only to match the nesting of the reply; body is its single field.
     */
    public static class PgResponse {
        private Body body;

        public Body getBody() {
            return body;
        }
    }

    public static class Body {
        private String orderId;
        private String paymentMode;
        private String bankName;
        /**
         * The amount stays a string as received and is shown without parsing.
         */
        private String txnAmount;
        private String txnId;

        public String getOrderId() {
            return orderId;
        }

        public String getPaymentMode() {
            return paymentMode;
        }

        public String getBankName() {
            return bankName;
        }

        public String getTxnAmount() {
            return txnAmount;
        }

        public String getTxnId() {
            return txnId;
        }
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PgResponse getPg_response() {
        return pg_response;
    }
}
