/*
 * Holds the four display strings of one history row; they are set only by the constructor and read
 * back through getters.
 */
package com.dorbetor.intecom.vtc.model;

/**
 * One row of the purchase history list.
 */
public class HistoryItem {
    private String time, detail, status, date;

    /**
     * Arguments are stored as given, nulls included.
     */
    public HistoryItem(String time, String detail, String status, String date) {
        this.time = time;
        this.detail = detail;
        this.status = status;
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public String getDetail() {
        return detail;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }
}
