/*
 * Mutable bean for one package entry in the server's package list, with eight String fields and
 * nine int fields. Each field is written through its own setter, which stores the value as given
 * with no checks. Callers read back the text fields, the promotion and the package type through
 * getters.
 */
package com.dorbetor.intecom.vtc.payment;

/**
 * A game package as the server's package list describes it.
 */
public class PaymentItem {
    /**
     * The String fields start as null, so getName, getKey or any other String getter returns null
     * until its setter has been called.
     */
    private String name, description, imageUrl, key, currency, mappingKeyGoogle, content, promotionalText;
    /**
     * The int fields start at 0. getPromotion or getPackageType on an item never given those
     * values returns 0, which a caller cannot tell apart from a real 0.
     */
    private int promotion, priceGold, priceVcoin, priceUsd, priceVnd, totalGold, moneyScale, packageType, packagePaymentType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getKey() {
        return key;
    }

    /**
     * Nothing here checks the key, so two items may hold the same key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Null until setMappingKeyGoogle is called.
     */
    public String getMappingKeyGoogle() {
        return mappingKeyGoogle;
    }

    public void setMappingKeyGoogle(String mappingKeyGoogle) {
        this.mappingKeyGoogle = mappingKeyGoogle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPromotionalText() {
        return promotionalText;
    }

    public void setPromotionalText(String promotionalText) {
        this.promotionalText = promotionalText;
    }

    public int getPromotion() {
        return promotion;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public void setPriceGold(int priceGold) {
        this.priceGold = priceGold;
    }

    public void setPriceVcoin(int priceVcoin) {
        this.priceVcoin = priceVcoin;
    }

    public void setPriceUsd(int priceUsd) {
        this.priceUsd = priceUsd;
    }

    public void setPriceVnd(int priceVnd) {
        this.priceVnd = priceVnd;
    }

    public void setTotalGold(int totalGold) {
        this.totalGold = totalGold;
    }

    public void setMoneyScale(int moneyScale) {
        this.moneyScale = moneyScale;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public void setPackagePaymentType(int packagePaymentType) {
        this.packagePaymentType = packagePaymentType;
    }
}
