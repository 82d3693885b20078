package com.oblario.ethgift;

import com.oblario.callback.RequestCallback;
import com.oblario.model.Downline;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rebuilds store.referrals from each child of the snapshot and reports the list through onResult,
 * tagged with requestId.
 */
public class RefEarnLoadListener implements ValueEventListener {
    private int requestId = 0;
    private RequestCallback callback = null;
    private TransactionLoader store = null;

    public RefEarnLoadListener(int reqId, RequestCallback cb, TransactionLoader s) {
        requestId = reqId;
        callback = cb;
        store = s;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            // The list is replaced before parsing. If a child fails to parse, store.referrals
            // keeps only the children read so far, and the failure is reported with no list.
            store.referrals = new ArrayList<>();
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                HashMap value = (HashMap) child.getValue();
                Downline element = new Downline();
                element.userName = (String) value.get("DownLineName");
                // A missing Earning or Balance makes toString throw. A non-integer text such as
                // "1.5" makes parseInt throw. Either way the loop ends at that child.
                element.earning = Integer.parseInt(value.get("Earning").toString());
                element.balance = Integer.parseInt(value.get("Balance").toString());
                element.regDate = (String) value.get("RegDate");
                store.referrals.add(element);
                Logger.logFormatted("LoadRefEarn: %s", element.toString());
            }
            if (callback != null) callback.onResult(true, store.referrals, "", requestId);
        } catch (Exception e){
            Logger.logException(e);
            if (callback != null) callback.onResult(false, null, "", requestId);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (callback != null) callback.onResult(false, null, "", requestId);
        Logger.logFormatted("LoadRefEarn: %s", databaseError.getDetails());
    }
}
