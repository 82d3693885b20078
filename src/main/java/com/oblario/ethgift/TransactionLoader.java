/*
 * Keeps one signed-in user's reward-app session in memory and syncs it with the Firebase Realtime
 * Database, under nodes keyed by a user name taken from the account email. Loaders attach
 * single-value listeners and report through a RequestCallback: showProgress first, then onResult
 * with a success flag, a payload and the caller's request code. Some loaders instead pass the
 * snapshot to separate listener classes that receive this object. The public fields (userInfo,
 * settings, dayInfo, upline, serverTime, referrals) are the shared state these loaders fill and
 * the writers push back. Server time picks the date node for day records, and requestWithdraw
 * chains a withdraw record with resets of the balance, the upline commission and referral
 * earnings.
 */
package com.oblario.ethgift;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.oblario.callback.RequestCallback;
import com.oblario.model.AdConfig;
import com.oblario.model.ClickStats;
import com.oblario.model.Downline;
import com.oblario.model.Placeholder;
import com.oblario.model.UserInfo;
import com.oblario.model.WithdrawRequest;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Holds cached records and environment details that asynchronous database callbacks update, so a
 * field read right after a load call may still hold its earlier value.
 */
public class TransactionLoader {
    /**
     * Path segment for all of this user's database nodes, set by setUserName; hasUser treats the
     * empty default as no user.
     */
    private  String userName;
    public UserInfo userInfo;
    public AdConfig settings;
    public ClickStats dayInfo;
    public Downline upline;
    /**
     * Environment strings copied into the IP and withdraw records; they keep the constructor's
     * placeholder values until callers assign them.
     */
    public String publicIp, localIp, appVersion, networkOperator;
    //server time
    public long serverTime;
    /**
     * Downline entries of this user; requestWithdraw passes a non-empty list to saveReferrals,
     * which zeroes each earning.
     */
    public ArrayList<Downline> referrals;
    public double clickRate;
    /**
     * Maps a fixed operation name to the request code of its latest call; a new call replaces the
     * earlier code for that name.
     */
    private HashMap<String, Integer> pendingCalls;
    /**
     * Starts with no user name and no cached records, so loadLocalSettings, setUserName and the
     * loaders must fill them before the write methods do anything.
     */
    public TransactionLoader(){
        userName = "";
        userInfo= null;
        settings= null;
        dayInfo= null;
        upline = null;
        publicIp = "0.0.0.0";
        localIp = "0.0.0.0";
        appVersion = "1.0";
        networkOperator = " ";
        serverTime = 0;
        referrals = null;
        clickRate=2000;
        pendingCalls = new HashMap<>();
    }
    /**
     * Keeps the text before the first '@', so "abc@def" gives "abc". With no '@' (index -1) or
     * with '@' first (index 0), the whole string is kept. A null email throws inside indexOf,
     * returns false and leaves the old name.
     */
    public boolean setUserName(String email){
        try{
            //convert email to username: keep the part before '@'
            int ix = email.indexOf("@");
            if(ix >0){
                userName = email.substring(0, ix);
            }else userName = email;
            Logger.logFormatted("Init firebase for user name: %s", userName);
            return true;
        }catch (Exception ex){
            Logger.logException(ex);
            return false;
        }
    }
    /**
     * Builds settings and userInfo from the local database only while each is still null, so
     * records already loaded from the server are not overwritten.
     */
    public void loadLocalSettings(Context context){
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            if(settings ==null){
                settings =new AdConfig();
                // Values are stored as strings and parsed. A non-numeric value throws, is logged
                // and leaves settings assigned but only partly filled, so later calls do not
                // rebuild it.
                settings.threshold1 = Integer.parseInt(db.getSetting("TotalAdsPerDay", "50"));
                settings.minCashout = Integer.parseInt(db.getSetting("MinimumPay","15000"));
                settings.rate1 = Integer.parseInt(db.getSetting("AmountPerClick","100"));
                settings.minScore = Integer.parseInt(db.getSetting("TimerInternal","30"));
                Logger.logFormatted("Local setting: %s", settings.toString());
            }
            if(userInfo==null){
                userInfo = new UserInfo();
                userInfo.lastActDate = db.getSetting("lastActDate","");
                userInfo.totalBalance = Integer.parseInt(db.getSetting("TotalBalance","0"));
                userInfo.balance = Integer.parseInt(db.getSetting("Balance","0"));
                userInfo.payAddress = db.getSetting("PaymentAdd","");
                userInfo.currPrice = db.getSetting("CurrPrice","100");
                userInfo.status = db.getSetting("Status","OK");
                userInfo.adsClicks=Integer.parseInt(db.getSetting("TotalAdsClick","0"));
                userInfo.userName = db.getSetting("userName", userName);
                Logger.logFormatted("Local user Info: %s", userInfo.toString());
            }
            db.close();
            Logger.logMessage("Load local setting successful...");
        }catch (Exception ex){
            Logger.logException(ex);
        }
    }
    /**
     * Fetches the Settings node once; AppSettingLoadListener receives the callback, the request
     * code and this object, and results come from it. If an exception occurs before the listener
     * is attached, failure is reported at once with a null payload.
     */
    public void loadAppSetting(final RequestCallback cb, final int reqCode){
        try{
            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("Settings");
            if(pendingCalls.containsKey("LoadAppSetting")) pendingCalls.remove("LoadAppSetting");
            pendingCalls.put("LoadAppSetting", reqCode);
            if(cb!=null) cb.showProgress(reqCode);
            db.addListenerForSingleValueEvent(new AppSettingLoadListener(cb, reqCode, this));
        }catch (Exception ex){
            Logger.logException(ex);
            if(cb!=null) cb.onResult(false, null, "", reqCode);
        }
    }
    /**
     * Formats both the device's current date and serverTime as yyyy-MM-dd in the device time zone.
     * While serverTime is 0, the server date stays "None" and never matches, so the result is
     * false until loadServerTime has run.
     */
    public boolean isServerDateToday(){
        //current date time
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String today = dateFormat.format(new Date());
        //compare with the server date
        String serverDate = "None";
        if(this.serverTime > 0){
            serverDate = dateFormat.format(new Date(serverTime));
        }
        if(today.equals(serverDate)) return true;
        Logger.logFormatted("Current date: %s, server date: %s", today, serverDate);
        return false;
    }
    /**
     * Fetches this user's day records from a start date up to today. The keys are yyyy-MM-dd
     * strings, so key order is date order.
     */
    public void loadClaimHistory(final RequestCallback cb, final int reqCode){
        try{
            // Formatting and then parsing drops the seconds and milliseconds from the current time
            // before the calendar arithmetic.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
            String currTimeStr = sdf.format(new Date());
            Date currTime = sdf.parse(currTimeStr);
            Calendar calstart = Calendar.getInstance();
            calstart.setTime(currTime);
            // Returns current time in millis

            Long currTimeMillis = calstart.getTimeInMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String currDate = dateFormat.format(new Date(currTimeMillis));
            //go back to the last payout date, 60 days by default
            int diff = -60;
            if(userInfo!=null){
                // A null lastWithdrawDate throws here; the outer catch then reports failure.
                if(!userInfo.lastWithdrawDate.equals("None") && userInfo.lastWithdrawDate.length() >0){
                    try{
                        // The window reaches back to the last withdraw: 12 days since gives diff
                        // -12, so minDate is 12 days before today. When daysSince returns "Error",
                        // parseInt throws and the empty catch keeps -60.
                        diff = Integer.parseInt(daysSince(userInfo.lastWithdrawDate)) * -1;
                    }catch (Exception ex){}
                }
            }
            calstart.add(Calendar.DATE, diff);
            Long minDateMillis = calstart.getTimeInMillis();
            String minDate = dateFormat.format(new Date(minDateMillis));
            Logger.logFormatted("Current date:%s, before 30 day: %s", currDate, minDate);
            ensureUser();
            // startAt and endAt are both inclusive, so the start day and today are part of the
            // result.
            Query query = FirebaseDatabase.getInstance().getReference().child("DayInfo").child(userName).orderByKey().startAt(minDate).endAt(currDate);
            if(pendingCalls.containsKey("ClaimMonthHistory")) pendingCalls.remove("ClaimMonthHistory");
            pendingCalls.put("ClaimMonthHistory", reqCode);
            if(cb!=null) cb.showProgress(reqCode);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dss) {
                    ArrayList<ClickStats> models=new ArrayList<>();
                    try{
                        for (DataSnapshot ds : dss.getChildren()) {
                            HashMap<String, Object> values = (HashMap<String, Object>)ds.getValue();
                            ClickStats st = new ClickStats();
                            st.totalClicks = Integer.parseInt(values.get("TotalClick").toString());
                            st.balance = Integer.parseInt(values.get("Balance").toString());
                            st.claimAmount = Integer.parseInt(values.get("ClaimAmount").toString());
                            st.deviceId = (String)values.get("DeviceID");
                            st.deviceInfo = (String)values.get("ModelName");
                            st.claimTime = (String)values.get("ClaimTime");
                            models.add(st);
                        }
                    }catch (Exception ex){
                        Logger.logException(ex);
                        if(cb!=null) cb.onResult(false, null, "", reqCode);
                        return;
                    }
                    if(cb!=null) cb.onResult(true, models, "", reqCode);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if(cb!=null) cb.onResult(false, null, "", reqCode);
                    Logger.logFormatted("ClaimMonthHistory: %s", databaseError.getDetails());
                }
            });

        }catch (Exception ex){
            Logger.logException(ex);
            if(cb!=null) cb.onResult(false, null, "", reqCode);
        }
    }
    /**
     * Counts whole days between startDate (yyyy-MM-dd) and today, both parsed to local midnight; a
     * start date of tomorrow gives -1. Parse errors return the string "Error" instead of throwing,
     * so callers must handle a non-numeric result.
     */
    protected static String daysSince(String startDate){

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
            Date startingdate = sdf.parse(startDate);
            long timeDiff = currentDate.getTime() - startingdate.getTime();
            return Long.toString(TimeUnit.MILLISECONDS.toDays(timeDiff));


        } catch (Exception ex) {
            return "Error";
        }
    }
    /**
     * Loads one day's record: the server's date once serverTime is known, otherwise the device
     * date. This is the same rule saveDayInfo uses, so both use the same node when they see the
     * same serverTime.
     */
    public void loadDayInfo(final RequestCallback cb, final int reqCode){
        try{

            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String infoDate = dateFormat.format(new Date());

            if(this.serverTime >0){
                infoDate = dateFormat.format(new Date(serverTime));
            }
            ensureUser();
            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("DayInfo").child(userName).child(infoDate);
            if(pendingCalls.containsKey("LoadDayInfo")) pendingCalls.remove("LoadDayInfo");
            pendingCalls.put("LoadDayInfo", reqCode);
            if(cb!=null) cb.showProgress(reqCode);

            // DayInfoLoader gets this object so it can apply the snapshot to the shared fields.
            db.addListenerForSingleValueEvent(new DayInfoLoader(cb, reqCode, this));

        }catch (Exception ex){
            Logger.logException(ex);
            if(cb!=null) cb.onResult(false, null, "", reqCode);
        }
    }

    /**
     * Writes dayInfo under the same date key loadDayInfo reads, stamping the current device info
     * first. Returns true without writing when there is no user or userInfo. The write is not
     * awaited, and a null dayInfo throws and returns false.
     */
    public boolean saveDayInfo(){
        try{
            ensureUser();
            if(hasUser() && userInfo!=null){
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String infoDate = dateFormat.format(new Date());
                if(this.serverTime >0){
                    infoDate = dateFormat.format(new Date(serverTime));
                }
                dayInfo.deviceInfo = deviceInfo();
                FirebaseDatabase.getInstance().getReference().child("DayInfo").child(userName).child(infoDate).setValue(dayInfo);
            }
            return true;
        }catch (Exception ex){
            Logger.logException(ex);
            return false;
        }
    }
    public void updateIpInfo(final RequestCallback cb, final int reqCode){
        try{
            ensureUser();
            if(hasUser() && userInfo!=null){
                if(pendingCalls.containsKey("UpdateIPInfo")) pendingCalls.remove("UpdateIPInfo");
                pendingCalls.put("UpdateIPInfo", reqCode);
                if(cb!=null) cb.showProgress(reqCode);

                String key = localIp.replace('.', '_');
                DatabaseReference ipdb = FirebaseDatabase.getInstance().getReference().child("IPInfo").child(key).child(userName);
                Placeholder val = new Placeholder();
                val.text = deviceInfo();
                ipdb.setValue(val, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if(cb!=null){
                            if (databaseError == null) {
                                cb.onResult(true, null, "", reqCode);
                            } else {
                                cb.onResult(false, null, "", reqCode);
                            }
                        }

                    }
                });
            }
        }catch (Exception ex){
            Logger.logException(ex);
        }
    }
    /**
     * Writes the server-timestamp placeholder to TimeInfo, which the server replaces with its own
     * clock; after a successful write, loadServerTime reads it back with no callback. Returns true
     * once the write is queued, so serverTime changes later.
     */
    public boolean syncServerTime(){
        try{
            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("TimeInfo");
            db.setValue(ServerValue.TIMESTAMP, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if(databaseError==null) loadServerTime(null, 0);
                }
            });
            return true;
        }catch (Exception ex){
            Logger.logException(ex);
            return false;
        }
    }
    public void loadServerTime(final RequestCallback cb, final int reqCode){
        try{
            ensureUser();
            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("TimeInfo");
            if(pendingCalls.containsKey("LoadServerTimeInfo")) pendingCalls.remove("LoadServerTimeInfo");
            pendingCalls.put("LoadServerTimeInfo", reqCode);
            if(cb!=null) cb.showProgress(reqCode);

            db.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot ds) {
                    // Server time in millis
                    if(ds.getValue()!=null) {
                        serverTime =  ds.getValue(Long.class);
                        String timeStr = "";
                        try{
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = new Date(serverTime);
                            timeStr = dateFormat.format(date);
                        }catch (Exception e){}
                        Logger.logFormatted("Server time: %s -> %s", Long.toString(serverTime), timeStr);
                    }
                    if(cb!=null) cb.onResult(true, serverTime, "", reqCode);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if(cb!=null) cb.onResult(false, null, "", reqCode);
                    Logger.logFormatted("LoadServerTimeInfo: %s", databaseError.getDetails());
                }
            });
        }catch (Exception ex){
            Logger.logException(ex);
            if(cb!=null) cb.onResult(false, null, "", reqCode);
        }
    }
    /**
     * Reads users/<userName> once and passes the snapshot, the callback and this object to
     * UserInfoLoadListener.
     */
    public void loadUserInfo(final RequestCallback cb, final int reqCode, Context context){
        try{
            if(pendingCalls.containsKey("LoadUserInfo")) pendingCalls.remove("LoadUserInfo");
            pendingCalls.put("LoadUserInfo", reqCode);
            ensureUser();
            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("users").child(userName);
            if(cb!=null) cb.showProgress(reqCode);

            db.addListenerForSingleValueEvent(new UserInfoLoadListener(cb, reqCode, this));
        }catch (Exception ex){
            Logger.logException(ex);
            if(cb!=null) cb.onResult(false, null, "", reqCode);
        }
    }
    /**
     * When nothing is cached, this reads the install referrer (stored under one resource string
     * used as both file name and key), loads local defaults and sets today as the last withdraw
     * date. The registration bonus is then added whenever settings is present, whether or not
     * userInfo was just created.
     */
    public void initializeUser(final RequestCallback cb, final int reqCode, Context context){
        if(userInfo==null){
            String referrer = "None";
            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.install_referrer), Context.MODE_PRIVATE);
            if(preferences!=null) referrer = preferences.getString(context.getResources().getString(R.string.install_referrer), "None");
            loadLocalSettings(context);

            // The referrer becomes the upline name. "None" later makes setUplineCommission and
            // saveUpline skip the referral writes.
            userInfo.upline = referrer;
            userInfo.lastWithdrawDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }

        if(settings!=null) userInfo.balance += settings.regBonus;
        // Keeps the lifetime total at least equal to the balance: a balance of 50 after the bonus
        // with a total of 0 raises the total to 50.
        if(userInfo.totalBalance < userInfo.balance) userInfo.totalBalance = userInfo.balance;
        // The user write completes later and then calls saveUpline. setUplineCommission(0) runs
        // synchronously right after, so the upline entry it creates is already cached when
        // saveUpline runs.
        updateUserInfo(cb, reqCode);
        setUplineCommission(0);
    }
    /**
     * Zeroes the earning on each passed object, then writes it under this user's RefferalInfo node
     * keyed by the referral's name. None of the writes is awaited.
     */
    public void saveReferrals(ArrayList<Downline> referrals){
        try{
            ensureUser();
            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("RefferalInfo").child(userName);
            for (int i =0; i< referrals.size(); i++){
                referrals.get(i).earning =0;
                db.child(referrals.get(i).userName).setValue(referrals.get(i));
            }
        }catch (Exception ex){
            Logger.logException(ex);
        }
    }

    /**
     * Loads this user's own entry from under the upline's referral node into the upline field, and
     * returns early when no upline is recorded. The field is set later in the callback and becomes
     * null when the entry does not exist.
     */
    public void loadUpline(){
        try {
            ensureUser();
            if(userInfo==null) return;
            if(userInfo.upline ==null) return;
            if(userInfo.upline.length()<=0 || userInfo.upline.equals("None")) return;

            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("RefferalInfo").child(userInfo.upline).child(userName);
            db.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot ds) {
                    upline = ds.getValue(Downline.class);
                    if(upline != null) {
                        Logger.logFormatted("LoadUplineInfo: %s", upline.toString());
                    }else Logger.logMessage("LoadUplineInfo: UserInfo is NULL -> use init new user");
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Logger.logFormatted("LoadUplineInfo: %s", databaseError.getDetails());
                }
            });

        }catch (Exception ex){
            Logger.logException(ex);
        }
    }
    /**
     * Overwrites users/<userName> with the whole userInfo. On success, saveUpline mirrors the
     * balance into the upline entry; on failure, the error message goes in the payload slot.
     * Returns true without writing when there is no user or userInfo.
     */
    public boolean updateUserInfo(final RequestCallback cb, final int reqCode){
        try{
            ensureUser();
            if(hasUser() && userInfo!=null){
                if(pendingCalls.containsKey("UpdateCurrUserInfo")) pendingCalls.remove("UpdateCurrUserInfo");
                pendingCalls.put("UpdateCurrUserInfo", reqCode);

                if(cb!=null) cb.showProgress(reqCode);

                DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("users").child(userName);
                db.setValue(userInfo, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if ( databaseError != null ) {
                            Logger.logMessage("UpdateCurrUserInfo. " + databaseError.getMessage());
                            if(cb!=null) cb.onResult(false, databaseError.getMessage(), null, reqCode);
                        } else {
                            saveUpline();
                            if(cb!=null) cb.onResult(true, null, null, reqCode);
                        }
                    }
                });
            }
            return true;
        }catch (Exception ex){
            Logger.logException(ex);
            return false;
        }
    }
    /**
     * Returns false for no upline ("None") or for an upline equal to the user's own name. If no
     * entry is cached, it writes a new one with today's registration date and the given earning,
     * then caches it. Otherwise it changes only the cached earning, which reaches the database at
     * the next saveUpline. A null upline string throws and returns false.
     */
    public boolean setUplineCommission(final int amount){
        try {
            ensureUser();
            if(hasUser() && userInfo!=null){
                if(this.userInfo.upline.equals("None")) return false;
                if(this.userInfo.userName.equals(userInfo.upline)) return false;

                if(upline==null){
                    Downline dl = new Downline();
                    dl.userName = this.userInfo.userName;
                    dl.regDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    dl.earning = amount;
                    DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("RefferalInfo").child(userInfo.upline).child(userInfo.userName);
                    db.setValue(dl);
                    upline = dl;
                }else upline.earning = amount;
            }
            return true;
        }catch (Exception ex){
            Logger.logException(ex);
            return false;
        }
    }
    /**
     * Copies the current balance into the cached upline entry and writes it under
     * RefferalInfo/<upline>/<userName>; does nothing until an upline entry is cached and a real
     * upline name is set.
     */
    public void saveUpline(){
        try {
            ensureUser();
            if(userInfo==null || upline==null) return;
            if(userInfo.upline ==null) return;
            if(userInfo.upline.length()<=0 || userInfo.upline.equals("None")) return;

            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("RefferalInfo").child(userInfo.upline).child(userName);
            upline.balance = userInfo.balance;
            db.setValue(upline);
        }catch (Exception ex){
            Logger.logException(ex);
        }
    }


    /**
     * Reads this user's referral node, whose children are downline entries, and passes the
     * snapshot to RefEarnLoadListener. On an exception it reports an empty list rather than null.
     */
    public void loadRefEarn(final RequestCallback cb, final int reqCode){
        try {
            ensureUser();
            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("RefferalInfo").child(userName);
            if(pendingCalls.containsKey("LoadRefEarn")) pendingCalls.remove("LoadRefEarn");
            pendingCalls.put("LoadRefEarn", reqCode);

            if(cb!=null) cb.showProgress(reqCode);
            if(db==null) {
                Logger.logMessage("LoadRefEarn: Data base ref is NULL");
                return;
            }
            db.addListenerForSingleValueEvent(new RefEarnLoadListener(reqCode, cb, this));
        }catch (Exception ex){
            Logger.logException(ex);
            if(cb!=null) cb.onResult(false, new ArrayList<Downline>(), "", reqCode);
        }
    }
    public void loadTop50Users(final RequestCallback cb, final int reqCode){
        try {
            ensureUser();
            // limitToLast on a TotalBalance ordering returns the 50 largest totals, delivered in
            // ascending order, hence the sort below.
            Query query = FirebaseDatabase.getInstance().getReference().child("users").orderByChild("TotalBalance").limitToLast(50);
            if(pendingCalls.containsKey("LoadTop50User")) pendingCalls.remove("LoadTop50User");
            pendingCalls.put("LoadTop50User", reqCode);

            if(cb!=null) cb.showProgress(reqCode);

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dss) {
                    ArrayList<UserInfo> models=new ArrayList<>();
                    // Each child must carry userName, Balance and TotalBalance. A missing numeric
                    // field throws inside this callback, and no result is sent.
                    for (DataSnapshot ds : dss.getChildren()) {
                        HashMap<String, Object> values = (HashMap<String, Object>)ds.getValue();

                        UserInfo ui = new UserInfo();
                        ui.userName = (String)values.get("userName");
                        ui.balance = Integer.parseInt(values.get("Balance").toString());
                        ui.totalBalance = Integer.parseInt(values.get("TotalBalance").toString());
                        models.add(ui);
                    }
                    //sort by total balance desc
                    Collections.sort( models, new Comparator()
                    {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareRank((UserInfo) o1, (UserInfo) o2);
                        }

                        public int compareRank(UserInfo e1, UserInfo e2) {
                            // Subtracting e1 from e2 sorts in descending order: with e1 at 300 and
                            // e2 at 100 the result is -200, so 300 comes first.
                            return e2.totalBalance - e1.totalBalance;
                        }
                    });

                    if(cb!=null) cb.onResult(true, models, "", reqCode);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if(cb!=null) cb.onResult(false, null, "", reqCode);
                    Logger.logFormatted("LoadTop50User: %s", databaseError.getDetails());
                }
            });

        }catch (Exception ex){
            Logger.logException(ex);
            if(cb!=null) cb.onResult(false, null, "", reqCode);
        }
    }
    /**
     * Fills userName from the signed-in account's email when it is null or empty. With nobody
     * signed in, getCurrentUser() returns null and this throws; each caller's catch turns that
     * into a failure.
     */
    private void ensureUser(){
        if(userName==null) setUserName(FirebaseAuth.getInstance().getCurrentUser().getEmail());
        if(userName.length()<=0) setUserName(FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
    /**
     * True once a non-empty name is set; the write methods check it after ensureUser.
     */
    public boolean hasUser(){
        return (userName!=null && userName.length() > 0);
    }
    /**
     * Lists this user's withdraw requests by matching the userName child. It does not call
     * ensureUser, so userName must already be set. Progress and results always use request code 0.
     */
    public void loadWithdrawHistory(final RequestCallback cb){
        try {
            Query query = FirebaseDatabase.getInstance().getReference().child("withDraws").orderByChild("userName").equalTo(userName);
            if(cb!=null) cb.showProgress(0);
            final ArrayList<WithdrawRequest> models=new ArrayList<>();
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dss) {
                    for (DataSnapshot ds : dss.getChildren()) {
                        HashMap<String, Object> values = (HashMap<String, Object>)ds.getValue();
                        WithdrawRequest wr = new WithdrawRequest();
                        wr.totalAdsClick = Integer.parseInt(values.get("TotalAdsClick").toString());
                        wr.withdrawId = (String)(values.get("WithDrawID"));
                        wr.reqStatus = (String)(values.get("ReqStatus"));
                        wr.reqIp = (String)(values.get("ReqIP"));
                        wr.reqDate = (String)(values.get("ReqDate"));
                        wr.userName = (String)(values.get("userName"));
                        wr.reqAmount = (String)(values.get("ReqAmount"));
                        wr.transDate = (String)(values.get("TransDate"));
                        // The fee comes from the "Free" key only when that key is present;
                        // otherwise WithdrawRequest keeps its own value.
                        if(values.containsKey("Free")) wr.fee = Integer.parseInt(values.get("Free").toString());
                        models.add(wr);
                    }

                    if(cb!=null) cb.onResult(true, models, "", 0);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if(cb!=null) cb.onResult(false, null, "", 0);
                    Logger.logFormatted("LoadWithDrawList: %s", databaseError.getDetails());
                }
            });

        }catch (Exception ex){
            Logger.logException(ex);
            if(cb!=null) cb.onResult(false, null, "", 0);
        }
    }
    /**
     * Fetches up to 50 withdraw records whose ReqStatus is "Complete", the last ones in key order
     * among the matches, and parses each child the same way as loadWithdrawHistory.
     */
    public void loadCompletedWithdraws(final RequestCallback cb){
        try {
            Query query = FirebaseDatabase.getInstance().getReference().child("withDraws").orderByChild("ReqStatus").equalTo("Complete").limitToLast(50);
            cb.showProgress(0);
            final ArrayList<WithdrawRequest> models=new ArrayList<>();
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dss) {
                    for (DataSnapshot ds : dss.getChildren()) {
                        HashMap<String, Object> values = (HashMap<String, Object>)ds.getValue();
                        WithdrawRequest wr = new WithdrawRequest();
                        wr.totalAdsClick = Integer.parseInt(values.get("TotalAdsClick").toString());
                        wr.withdrawId = (String)(values.get("WithDrawID"));
                        wr.reqStatus = (String)(values.get("ReqStatus"));
                        wr.reqIp = (String)(values.get("ReqIP"));
                        wr.reqDate = (String)(values.get("ReqDate"));
                        wr.userName = (String)(values.get("userName"));
                        wr.reqAmount = (String)(values.get("ReqAmount"));
                        wr.transDate = (String)(values.get("TransDate"));
                        if(values.containsKey("Free")) wr.fee = Integer.parseInt(values.get("Free").toString());
                        models.add(wr);
                    }

                    if(cb!=null) cb.onResult(true, models, "", 0);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if(cb!=null) cb.onResult(false, null, "", 0);
                    Logger.logFormatted("LoadWithDrawList: %s", databaseError.getDetails());
                }
            });

        }catch (Exception ex){
            Logger.logException(ex);
            if(cb!=null) cb.onResult(false, null, "", 0);
        }
    }
    /**
     * Joins manufacturer, model, release, the name of the VERSION_CODES field at index SDK_INT,
     * fingerprint, hardware and the cached operator with spaces. Any exception, such as an index
     * beyond the field array, makes the exception message the result.
     */
    protected String deviceInfo() {
        try {
            return android.os.Build.MANUFACTURER
                    + " " + android.os.Build.MODEL
                    + " " + android.os.Build.VERSION.RELEASE
                    + " " + android.os.Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName()
                    + " " + android.os.Build.FINGERPRINT
                    + " " + android.os.Build.HARDWARE
                    + " " + this.networkOperator;
        } catch (Exception ex) {
            return ex.getMessage();
        }
    }
    /**
     * Caches the carrier name for deviceInfo. Any failure is ignored and the previous value stays.
     */
    public void loadNetworkOperator(Context context){
        try{
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            this.networkOperator=manager.getNetworkOperatorName();
        }catch (Exception ex){}
    }
    /**
     * Submits the whole current balance as a withdraw request. Only after the server accepts it
     * are the balances, commission and referral earnings reset.
     */
    public boolean requestWithdraw(final RequestCallback cb, final int reqCode, Context context, String reason){
        try{
            if(pendingCalls.containsKey("WithDrawRequest")) pendingCalls.remove("WithDrawRequest");
            pendingCalls.put("WithDrawRequest", reqCode);
            if(cb!=null) cb.showProgress(reqCode);
            ensureUser();
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = sdf.format(c.getTime());
            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("withDraws");
            WithdrawRequest wr = new WithdrawRequest(userName);
            wr.userName = this.userName;
            wr.reqAmount = Integer.toString(userInfo.balance);
            wr.reqDate = formattedDate;
            wr.reqIp = this.publicIp;
            wr.reqStatus = "Wait";
            wr.withdrawId = Long.toString(System.currentTimeMillis());
            wr.totalAdsClick = userInfo.adsClicks;
            wr.transDate = "Please wait";
            // Several fields carry data other than their names say: the payment address in txHash,
            // device info in network, the local IP in note, the app version in refundId, the
            // withdraw count in amountPaid, the display name in memo and the package name in
            // error.
            wr.txHash = userInfo.payAddress;
            wr.fee =  userInfo.totalBalance; // save total balance here
            wr.network = deviceInfo();
            wr.note = this.localIp;
            wr.refundId = this.appVersion;
            // txId holds "<days since>:<date>" of the last withdraw, or the raw value when that
            // value is "None" or empty; the part before the colon may be "Error".
            if(!userInfo.lastWithdrawDate.equals("None") && userInfo.lastWithdrawDate.length() >0) wr.txId = String.format("%s:%s", daysSince(userInfo.lastWithdrawDate), userInfo.lastWithdrawDate);
            else wr.txId = userInfo.lastWithdrawDate;
            wr.amountPaid = Integer.toString(userInfo.withdrawCount);
            wr.memo = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
            wr.error = context.getPackageName();
            wr.comment = reason;
            wr.reqMethod = "Don't care";
            // The exact text of addressType picks the provider. Any other value, including a
            // different spelling, gives the third provider name. A null addressType throws and
            // reports failure.
            if(userInfo.addressType.equals("FaucetHub ETH address")){
                wr.provider="FaucetHub";
            }else if(userInfo.addressType.equals("Coinbase user ID")){
                wr.provider="Coinbase";
            }else wr.provider="Freewallet";
            try{
                // The Db flag is true when ADB is enabled, a debugger is attached or the app is
                // built debuggable; ADB on with a Play install gives "Db:true|HooK:false|GG:true".
                // Any exception stores "Error".
                boolean devMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
                boolean debugging = Debug.isDebuggerConnected();
                boolean hooking1 = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                boolean isCrack = devMode || debugging || hooking1;
                wr.payoutMethod = String.format("Db:%s|HooK:%s|GG:%s", Boolean.toString(isCrack), Boolean.toString(false), Boolean.toString(isInstalledFromPlayStore(context)));

            }catch (Exception ex){
                wr.payoutMethod="Error";
            }
            // push() creates a new unique child key, so each request is a separate record and is
            // never overwritten.
            db.push().setValue(wr, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Logger.logMessage("Data could not be saved. " + databaseError.getMessage());
                        if(cb!=null) cb.onResult(false, databaseError.getMessage(), "", reqCode);
                    } else {
                        //reset data
                        setUplineCommission((int)(userInfo.balance*0.05));
                        if(dayInfo!=null){
                            dayInfo.balance=0;
                            saveDayInfo();
                        }
                        // After the balance is zeroed, updateUserInfo writes the user. Its
                        // completion then calls saveUpline, which stores the new earning together
                        // with a balance of 0 in the upline entry.
                        userInfo.balance=0;
                        userInfo.withdrawCount++;
                        userInfo.lastWithdrawDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                        updateUserInfo(null, 0);
                        if(referrals!=null){
                            if(referrals.size() > 0) saveReferrals(referrals);
                        }
                        if(cb!=null) cb.onResult(true, null, "", reqCode);
                    }
                }
            });
            return true;
        }catch (Exception ex){
            Logger.logException(ex);
            if(cb!=null) cb.onResult(false, null, "", reqCode);
            return false;
        }
    }
    /**
     * Checks that the installer's package name starts with the Play Store package. An app with no
     * recorded installer gives null and returns false.
     */
    public static boolean isInstalledFromPlayStore(Context context) {
        // The package name of the app that installed this one; null when it was not installed by a store
        String installerPackageName = context.getPackageManager()
                .getInstallerPackageName(context.getPackageName());

        return (installerPackageName != null && installerPackageName.startsWith("com.android.vending"));
    }
    public String getLocalIp(Context context) {

        String ipaddress = "0.0.0.0";
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if(wm==null) return ipaddress;
        if(wm.isWifiEnabled()) {
            int ip = wm.getConnectionInfo().getIpAddress();
            ipaddress = (ip & 0xFF) + "." +
                    ((ip >> 8) & 0xFF) + "." +
                    ((ip >> 16) & 0xFF) + "." +
                    (ip >> 24 & 0xFF );
        }
        else {
            // get local ip address from the network interfaces
            try {
                // The label lets the inner break leave both loops at the first match. That address
                // may be IPv6, because the address family is not checked.
                search:
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            ipaddress = inetAddress.getHostAddress();
                            break search;
                        }
                    }
                }
            } catch (SocketException ex) {

            }
        }
        return  ipaddress;
    }
}
