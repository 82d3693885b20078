/*
 * A player record that Firebase maps field by field, with annotations giving the stored keys. The
 * defaults fill any key the record lacks.
 */
package com.oblario.model;

import com.google.firebase.database.PropertyName;
import com.oblario.ethgift.Logger;

/**
 * A player's record under users/{userName}. Each field is stored under the key that
 * UserInfoLoadListener reads it back by.
 */
public class UserInfo {
    public String userName = "";
    @PropertyName("Balance") public int balance;
    @PropertyName("TotalAdsClick") public int adsClicks;
    @PropertyName("TotalBalance") public int totalBalance;
    @PropertyName("WidthDrawCnt") public int withdrawCount;
    /**
     * The field name differs from its stored key, lastClaimTime, and it holds a long.
     */
    @PropertyName("lastClaimTime") public long lastUpdate;
    @PropertyName("Status") public String status = "OK";
    @PropertyName("lastActDate") public String lastActDate = "";
    @PropertyName("LastWidthDrawDate") public String lastWithdrawDate = "None";
    @PropertyName("PaymentAdd") public String payAddress = "";
    @PropertyName("CurrPrice") public String currPrice = "";
    @PropertyName("Upline") public String upline = "None";
    @PropertyName("ReferalEarn") public int referralEarn;
    @PropertyName("AddressType") public String addressType = "";
    @PropertyName("currAds") public Logger.AdNetwork adNetwork = Logger.AdNetwork.Admob;

    /**
     * False for null, empty or spaces-only addresses; for example "  " gives false.
     */
    public boolean hasValidAddress() {
        return payAddress != null && payAddress.trim().length() > 0;
    }
}
