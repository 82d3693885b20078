package com.oblario.model;

import com.google.firebase.database.PropertyName;

/**
 * One day's collects under DayInfo/{userName}/{date}, stored under the keys loadClaimHistory reads.
 */
public class ClickStats {
    @PropertyName("TotalClick") public int totalClicks;
    @PropertyName("Balance") public int balance;
    @PropertyName("ClaimAmount") public int claimAmount;
    @PropertyName("DeviceID") public String deviceId = "";
    @PropertyName("ModelName") public String deviceInfo = "";
    @PropertyName("ClaimTime") public String claimTime = "";
}
