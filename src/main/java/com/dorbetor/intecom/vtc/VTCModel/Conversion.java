/*
 * Holds three text values, an id, a label and a value, with a getter and setter for each; nothing
 * here checks or converts them.
 */
package com.dorbetor.intecom.vtc.VTCModel;

public class Conversion {

    /**
     * The fields are public, so callers can bypass the accessors; all three start as null.
     */
    public String conversionId, conversionLabel, conversionValue;

    public String getConversionId() {
        return conversionId;
    }

    public void setConversionId(String conversionId) {
        this.conversionId = conversionId;
    }

    public String getConversionLabel() {
        return conversionLabel;
    }

    public void setConversionLabel(String conversionLabel) {
        this.conversionLabel = conversionLabel;
    }

    public String getConversionValue() {

        return conversionValue;
    }

    public void setConversionValue(String conversionValue) {
        this.conversionValue = conversionValue;
    }
}
