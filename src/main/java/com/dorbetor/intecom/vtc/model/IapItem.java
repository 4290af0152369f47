package com.dorbetor.intecom.vtc.model;

/**
 * One purchase confirm kept in the IAP cache (a Gson list under the user name).
 */
public class IapItem {
    /**
     * There are no getters; Gson reads these fields by name, so renaming one changes the key in
     * the cached JSON.
     */
    private String detail, obj, hashMap, date, time, userName;

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public void setHashMap(String hashMap) {
        this.hashMap = hashMap;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
