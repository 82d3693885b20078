/*
 * Handles one Firebase value read of the app settings node. onDataChange turns each required key
 * of the snapshot's map into a number on a fresh AdConfig, stored on the shared TransactionLoader.
 * onCancelled reports a failure with a null payload. Both paths hand the requestId given at
 * construction back to the callback, so a caller can match each reply to its request.
 */
package com.oblario.ethgift;

import com.oblario.callback.RequestCallback;
import com.oblario.model.AdConfig;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * Replaces store.settings with a new AdConfig built from the snapshot's map, then reports it
 * through onResult.
 */
public class AppSettingLoadListener implements ValueEventListener {
    public int requestId = 0;
    public RequestCallback callback = null;
    private TransactionLoader store = null;

    public AppSettingLoadListener(RequestCallback cb, int reqId, TransactionLoader s) {
        requestId = reqId;
        callback = cb;
        store = s;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        // Each key must be present and hold text that parses as the target type. Otherwise the
        // exception leaves this method and the callback does not run.
        HashMap value = (HashMap) dataSnapshot.getValue();
        // store.settings is replaced before any parsing, so a failing key leaves the shared store
        // holding a partly filled AdConfig.
        store.settings = new AdConfig();
        store.settings.rate1 = Double.parseDouble(value.get("AmountPerClick").toString());
        store.settings.rate2 = Double.parseDouble(value.get("AmountPerClickL2").toString());
        store.settings.rate3 = Double.parseDouble(value.get("AmountPerClickL3").toString());
        store.settings.rate4 = Double.parseDouble(value.get("AmountPerClickL4").toString());
        // The integer keys use parseInt, so a value stored as a decimal such as 5.0 fails from
        // here on, while the four rate keys above accept it.
        store.settings.regBonus = Integer.parseInt(value.get("BonusWhenReg").toString());
        store.settings.fee = Integer.parseInt(value.get("fee").toString());
        store.settings.minScore = Integer.parseInt(value.get("TimerInternal").toString());
        store.settings.minCashout = Integer.parseInt(value.get("MinimumPay").toString());
        store.settings.threshold1 = Integer.parseInt(value.get("TotalAdsPerDay").toString());
        store.settings.threshold2 = Integer.parseInt(value.get("TotalAdsPerDayL2").toString());
        store.settings.threshold3 = Integer.parseInt(value.get("TotalAdsPerDayL4").toString());
        store.settings.adsType = Integer.parseInt(value.get("AdsType").toString());
        store.settings.refBasePrice = Integer.parseInt(value.get("refBasePrice").toString());
        store.settings.marketPrice = Integer.parseInt(value.get("MaketPrice").toString());

        if (store.settings != null)
            Logger.logFormatted("LoadSettingEventListener: %s", store.settings.toString());
        else
            Logger.logFormatted("LoadAppSetting: setting is NULL");
        // A successful load passes an empty message string and the new AdConfig.
        if (callback != null) callback.onResult(true, store.settings, "", requestId);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A cancelled read reports false with a null payload and leaves store.settings as it was.
        if (callback != null) callback.onResult(false, null, "", requestId);
        Logger.logFormatted("LoadAppSetting: %s", databaseError.getDetails());
    }
}
