package com.oblario.model;

import com.google.firebase.database.PropertyName;

/**
 * A referred player under RefferalInfo/{upline}/{userName}, stored under the keys
 * RefEarnLoadListener reads.
 */
public class Downline {
    @PropertyName("DownLineName") public String userName = "";
    @PropertyName("Earning") public int earning;
    @PropertyName("Balance") public int balance;
    @PropertyName("RegDate") public String regDate = "";
}
