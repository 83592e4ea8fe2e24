/*
 * Container for the dashboard's counts; the outer class has no fields of its own here, and Summary
 * is read-only.
 */
package com.veltarel.model;

/**
 * The home dashboard data (api/home/stats).
 */
public class Dashboard {

    /**
     * The vehicle counts of "summary". Field names are the JSON keys.
     */
    public static class Summary {
        /**
         * Plain ints, so a key missing from the reply reads as 0, the same as a real zero.
         */
        private int moving;
        private int stopped;
        private int offline;
        private int inyard;

        public int getMoving() {
            return moving;
        }

        public int getStopped() {
            return stopped;
        }

        public int getOffline() {
            return offline;
        }

        public int getInyard() {
            return inyard;
        }
    }
}
