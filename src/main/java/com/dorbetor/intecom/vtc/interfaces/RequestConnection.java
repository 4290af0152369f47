package com.dorbetor.intecom.vtc.interfaces;

/**
 * The Interface RequestConnection is used to define callback events in the
 * normal case
 */
public interface RequestConnection {

    /**
     * On post starting callback event in the normal case
     *
     * @param statusCode is the value of the action
     */
    public void onPostStarting(int statusCode);

    /**
     * On post execute callback event in the normal case
     *
     * @param statusCode is the value of the action
     */
    public void onPostExecute(int statusCode);

    /**
     * On post error callback event in the normal case
     *
     * @param statusCode is the value of the action
     */
    public void onPostError(int statusCode);
}
