/*
 * Handles a one-shot Firebase read of day statistics. It maps the snapshot to `ClickStats`, stores
 * it in the shared `TransactionLoader`'s `dayInfo`, and reports to `callback` tagged with
 * `requestId`. A location with no data becomes an empty `ClickStats`, so after `onDataChange`
 * `dayInfo` is never null.
 */
package com.oblario.ethgift;

import com.oblario.callback.RequestCallback;
import com.oblario.model.ClickStats;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class DayInfoLoader implements ValueEventListener {
    public  int requestId = 0;
    public RequestCallback callback = null;

    private TransactionLoader loader = null;

    public DayInfoLoader(RequestCallback callback,int requestId,TransactionLoader loader){
        this.requestId = requestId;
        this.callback = callback;
        this.loader = loader;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
       // `getValue` returns null when the snapshot holds no data, which the else branch below
       // replaces.
       loader.dayInfo = dataSnapshot.getValue(ClickStats.class);
       if(loader.dayInfo != null)
           Logger.logFormatted("Load day info: %s",loader.dayInfo.toString());
       else {
           loader.dayInfo = new ClickStats();
           Logger.logMessage("Load day info: day info is NULL");
       }
       if(callback != null) {
           callback.onResult(true, loader.dayInfo, "", requestId);
       }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if(callback != null)
            callback.onResult(false,null, "", requestId);

        Logger.logFormatted("LoadDayInfo: %s",databaseError.getDetails());
    }
}
