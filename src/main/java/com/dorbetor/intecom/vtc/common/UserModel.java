/*
 * Keeps the signed-in user's details behind plain getters and setters that store and return each
 * value as given, with no checks. Every field stays null, or 0 for userStatus, until its setter
 * runs, so readers must allow for fields the login reply did not fill.
 */
package com.dorbetor.intecom.vtc.common;

import com.dorbetor.intecom.vtc.util.Language;

/**
 * The signed-in user as the login reply gives it (SDKManager.userModel); the game reads it.
 */
public class UserModel {
    /**
     * The expiration is kept as a raw string; nothing here parses it or compares it with the
     * clock.
     */
    private String accessToken, billingAccessToken, expiration, accountId, accountName;
    private String email, mobile, avatarUrl, gameVersion;
    /**
     * userStatus starts at 0 and language at null.
     */
    private int userStatus;
    private Language language;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The reference is stored as given, so passing null clears the token.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getBillingAccessToken() {
        return billingAccessToken;
    }

    /**
     * The billing token is a separate value from the access token, and setting one leaves the
     * other unchanged.
     */
    public void setBillingAccessToken(String billingAccessToken) {
        this.billingAccessToken = billingAccessToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public int getUserStatus() {
        return userStatus;
    }

    /**
     * Any int is accepted; no range is checked.
     */
    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public Language getLanguage() {
        return language;
    }

    /**
     * Only this model's field changes.
     */
    public void setLanguage(Language language) {
        this.language = language;
    }
}
