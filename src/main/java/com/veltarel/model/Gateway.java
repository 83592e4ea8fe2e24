/*
 * A read-only pair of a gateway's numeric id and its display name.
 */
package com.veltarel.model;

/**
 * A payment gateway from the "gateways" of api/recharge/plans. Field names are the JSON keys; id
 * is sent as pg_id when a recharge starts.
 */
public class Gateway {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
