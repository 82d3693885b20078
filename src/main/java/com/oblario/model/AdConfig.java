package com.oblario.model;

/**
 * The operator's settings, read from the Settings node (keys in AppSettingLoadListener).
 */
public class AdConfig {
    public double rate1, rate2, rate3, rate4;
    public int threshold1, threshold2, threshold3;
    public int minScore;
    public int minCashout;
    public int fee;
    public int regBonus;
    public int adsType;
    public int refBasePrice;
    public int marketPrice;
}
