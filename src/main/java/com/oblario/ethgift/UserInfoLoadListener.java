/*
 * Loads the current user's record into the shared TransactionLoader's userInfo and reports it to
 * the callback with requestId. It first lets Firebase map the snapshot onto UserInfo. If that
 * yields null or throws, it reads the raw map key by key, parsing counters as numbers and mapping
 * the currAds name to a Logger.AdNetwork. A loaded record triggers store.loadUpline before the
 * callback. Success is reported even when no record exists, with a null payload, which the log
 * treats as a new user.
 */
package com.oblario.ethgift;

import com.oblario.callback.RequestCallback;
import com.oblario.model.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class UserInfoLoadListener implements ValueEventListener {

    private int requestId = 0;
    private RequestCallback callback = null;
    private TransactionLoader store = null;

    public UserInfoLoadListener(RequestCallback cb, int reqId, TransactionLoader s) {
        requestId = reqId;
        callback = cb;
        store = s;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A mapping failure is logged and clears store.userInfo, so the field-by-field fallback
        // reads the record instead of keeping an earlier load's value.
        try {
            store.userInfo = dataSnapshot.getValue(UserInfo.class);
        } catch (Exception e) {
            Logger.logException(e);
            store.userInfo = null;
        }
        if (store.userInfo == null) {
            // getValue returns a map for a node with children and null for a missing node, which
            // sends control to the else branch below.
            HashMap value = (HashMap) dataSnapshot.getValue();
            if (value != null) {
                try {
                    // A fresh UserInfo is built here. String fields read from absent keys become
                    // null.
                    store.userInfo = new UserInfo();
                    store.userInfo.userName = (String) value.get("userName");
                    // Missing numeric keys throw on toString, and parseInt throws on non-integer
                    // text; either is reported as a failure with no record.
                    store.userInfo.balance = Integer.parseInt(value.get("Balance").toString());
                    store.userInfo.adsClicks = Integer.parseInt(value.get("TotalAdsClick").toString());
                    store.userInfo.totalBalance = Integer.parseInt(value.get("TotalBalance").toString());
                    store.userInfo.withdrawCount = Integer.parseInt(value.get("WidthDrawCnt").toString());
                    // lastClaimTime is parsed as a long, so it accepts values beyond the int range
                    // the other counters allow.
                    store.userInfo.lastUpdate = Long.parseLong(value.get("lastClaimTime").toString());
                    store.userInfo.status = (String) value.get("Status");
                    store.userInfo.lastActDate = (String) value.get("lastActDate");
                    store.userInfo.lastWithdrawDate = (String) value.get("LastWidthDrawDate");
                    store.userInfo.payAddress = (String) value.get("PaymentAdd");
                    store.userInfo.currPrice = (String) value.get("CurrPrice");
                    store.userInfo.upline = (String) value.get("Upline");
                    store.userInfo.referralEarn = Integer.parseInt(value.get("ReferalEarn").toString());
                    store.userInfo.addressType = (String) value.get("AddressType");

                    String adType = (String) value.get("currAds");
                    // A missing currAds and names not listed fall back to Admob.
                    switch (adType == null ? "" : adType) {
                        case "Admob":
                            store.userInfo.adNetwork = Logger.AdNetwork.Admob;
                            break;
                        case "Applovin":
                            store.userInfo.adNetwork = Logger.AdNetwork.Applovin;
                            break;
                        case "Chartboost":
                            store.userInfo.adNetwork = Logger.AdNetwork.Chartboost;
                            break;
                        case "Appdeal":
                            store.userInfo.adNetwork = Logger.AdNetwork.Appdeal;
                            break;
                        case "FaceBook":
                            // FaceBook is logged and then mapped to its own network. The default
                            // branch maps to Admob without logging.
                            Logger.logFormatted("Unknow ads type: %s", adType);
                            store.userInfo.adNetwork = Logger.AdNetwork.FaceBook;
                            break;
                        default:
                            store.userInfo.adNetwork = Logger.AdNetwork.Admob;
                            break;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    store.userInfo = null;
                    // store.userInfo is cleared so no partly filled record stays in the shared
                    // store, and the failure carries a null payload.
                    if (callback != null) callback.onResult(false, null, "", requestId);
                    return;
                }
            } else {
                // With no map to read, the typed mapping is tried again. For a missing node this
                // gives null, which is reported as success below.
                store.userInfo = dataSnapshot.getValue(UserInfo.class);
            }
        }
        if (store.userInfo != null) {
            Logger.logFormatted("Load remote user info: %s", store.userInfo.toString());
            // loadUpline runs only for a loaded record and before the callback fires.
            store.loadUpline();
        } else {
            Logger.logFormatted("LoadUserInfo: UserInfo is NULL -> use init new user");
        }
        // The flag is true even when store.userInfo is null. Callers tell a new user from a loaded
        // one by the payload, and failures come only through the false paths.
        if (callback != null) callback.onResult(true, store.userInfo, "", requestId);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A cancelled read reports false with null and leaves store.userInfo as it was.
        if (callback != null) callback.onResult(false, null, "", requestId);
        Logger.logFormatted("LoadUserInfo: %s", databaseError.getDetails());
    }
}
