/*
 * Checks the data rules under the screens against the app's own classes run under Robolectric.
 * These are the earn rate chosen from claimed amount and click count, the local SQLite settings
 * and table columns, how the Firebase listeners map stored records onto AdConfig, UserInfo,
 * Downline and ClickStats, and the claim-time summary. Each loader test starts a read, calls
 * idle() so the database callbacks run, then checks what a Calls recorder saw. The order of the
 * recorded "success:code" strings shows which request answered and whether it failed.
 */
package com.oblario.ethgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.ViewGroup;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.oblario.callback.RequestCallback;
import com.oblario.model.AdConfig;
import com.oblario.model.ClickStats;
import com.oblario.model.Downline;
import com.oblario.model.UserInfo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: earn tiers, local settings, the listeners' mapping, claim summary. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest extends AppTestBase {
    /**
     * Application context from Robolectric, used by the local database helper and by loadUserInfo.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records each onResult as "success:code" and keeps the last result. */
    static class Calls implements RequestCallback {
        /**
         * One entry per callback in arrival order, so a test can compare the whole list and see
         * both the outcome and which request code answered.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Overwritten on every call, so after several loads it holds only the latest result; the
         * cancelled-read test expects it to stay null.
         */
        Object result;

        @Override public void onResult(boolean success, Object result, String msg, int code) {
            seen.add(success + ":" + code);
            this.result = result;
        }

        @Override public void showProgress(int code) { }
    }

    private static TransactionLoader loader(String name) {
        TransactionLoader loader = new TransactionLoader();
        loader.setUserName(name + "@example.com");
        return loader;
    }

    @Test
    public void earnRateFollowsDayTiersCappedByClickTier() {
        // The earn computation lives on MainActivity and reads both the session loader and the
        // game view's score, so the full screen is built first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TransactionLoader session = MainApplication.getSessionData();
        AdConfig s = new AdConfig();
        s.rate1 = 100; s.rate2 = 80; s.rate3 = 60; s.rate4 = 40;
        s.threshold1 = 50; s.threshold2 = 100; s.threshold3 = 200;
        s.minScore = 30;
        // These settings replace whatever start-up loaded, so the expected rates depend only on
        // the numbers set here.
        session.settings = s;
        session.dayInfo = new ClickStats();
        ((MainView) ((ViewGroup) main.findViewById(R.id.viewGame)).getChildAt(0)).game.score = 30;
        // The thresholds are running click counts: A = 50*30*100 = 150000,
        // B = A + (100-50)*30*80 = 270000, C = B + (200-100)*30*60 = 450000.
        int[][] claimedToRate = {{0, 100}, {149999, 100}, {150000, 80}, {269999, 80},
                {270000, 60}, {449999, 60}, {450000, 40}};
        // Each pair is a claimed amount and its expected rate; checking one below and exactly at
        // each boundary shows that reaching a threshold already moves to the next, lower rate.
        for (int[] c : claimedToRate) {
            session.dayInfo.claimAmount = c[0];
            // The earn amount is score times rate, so 30 points at rate 80 give 2400, compared
            // with no tolerance.
            assertEquals("claimed " + c[0], 30.0 * c[1], main.computeEarnAmount(), 0);
        }
        session.dayInfo.claimAmount = 0;
        // With nothing claimed the click count picks a tier too: 49 clicks is under threshold1 and
        // keeps rate1, 30*100 = 3000.
        session.dayInfo.totalClicks = 49;
        assertEquals(3000.0, main.computeEarnAmount(), 0);
        // 400 clicks is past threshold3, so rate4 applies even though the claimed amount alone
        // would allow rate1: 30*40 = 1200.
        session.dayInfo.totalClicks = 400;
        assertEquals(1200.0, main.computeEarnAmount(), 0);
    }

    @Test
    public void localSettingsDefaultAndUpsertOneRow() {
        DatabaseHelper db = new DatabaseHelper(context);
        StringBuilder got = new StringBuilder();
        // A name never stored falls back to the given default.
        assertEquals("dflt", db.getSetting("Missing", "dflt"));
        // A stored empty value is also answered with the default rather than the stored text.
        db.insertSetting("Empty", "");
        assertEquals("dflt", db.getSetting("Empty", "dflt"));
        // Writing the same name twice must update in place, which the row count below confirms as
        // exactly one row.
        db.upsertSetting("Key", "1");
        assertEquals("1", db.getSetting("Key", "dflt"));
        db.upsertSetting("Key", "2");
        assertEquals("2", db.getSetting("Key", "dflt"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "setting", "name=?",
                new String[]{"Key"}));
        // Column names come from an unfiltered query, so the check works on empty tables; withdraw
        // has one extra status column.
        for (String table : new String[]{"history", "withdraw"}) {
            Cursor columns = db.getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
            got.append(Arrays.toString(columns.getColumnNames()));
            columns.close();
        }
        assertEquals("[id, amount, date, time][id, amount, date, time, status]", got.toString());
    }

    @Test
    public void appSettingsMapSeedOntoAdConfig() {
        TransactionLoader loader = new TransactionLoader();
        Calls calls = new Calls();
        // The code 7 must come back unchanged with success, which is how a caller tells its
        // requests apart.
        loader.loadAppSetting(calls, 7);
        idle();
        assertEquals(List.of("true:7"), calls.seen);
        AdConfig s = loader.settings;
        // These are the same rates and thresholds the earn-rate test sets by hand.
        double[] rates = {s.rate1, s.rate2, s.rate3, s.rate4};
        assertEquals("[100.0, 80.0, 60.0, 40.0]", Arrays.toString(rates));
        int[] ints = {s.threshold1, s.threshold2, s.threshold3, s.minScore, s.minCashout,
                s.fee, s.regBonus};
        assertEquals("[50, 100, 200, 30, 15000, 1000, 500]", Arrays.toString(ints));
    }

    @Test
    public void storedUserRecordMapsBackWithEveryField() throws Exception {
        UserInfo saved = new UserInfo();
        saved.userName = "carol";
        saved.balance = 1;
        saved.adsClicks = 2;
        saved.totalBalance = 3;
        saved.withdrawCount = 4;
        // Above the int range, so a value squeezed through 32 bits would not survive the round
        // trip.
        saved.lastUpdate = 5_000_000_000L;
        saved.status = "Blocked";
        saved.lastActDate = "2024-01-02 03:04:05";
        saved.lastWithdrawDate = "2024-01-01";
        saved.payAddress = "carol@mail.com";
        saved.currPrice = "100.0";
        saved.upline = "dave";
        saved.referralEarn = 6;
        saved.addressType = "Coinbase user ID";
        // A non-default network is used, since a missing one reads back as Admob.
        saved.adNetwork = Logger.AdNetwork.Chartboost;
        TransactionLoader writer = loader("carol");
        writer.userInfo = saved;
        // A null callback is accepted when no result is needed; idle() then lets the write land.
        writer.updateUserInfo(null, 0);
        idle();
        // A fresh loader for the same user, so every value must come from the stored record and
        // not from the writer's memory.
        TransactionLoader reader = loader("carol");
        Calls calls = new Calls();
        reader.loadUserInfo(calls, 3, context);
        idle();
        assertEquals(List.of("true:3"), calls.seen);
        // Every public field is compared by reflection, so a field added to UserInfo without being
        // mapped fails under its own name.
        for (Field f : UserInfo.class.getFields()) {
            assertEquals(f.getName(), f.get(saved), f.get(reader.userInfo));
        }
    }

    @Test
    public void textUserRecordIsReadFieldByField() {
        Map<String, Object> raw = new HashMap<>();
        // Every numeric field is stored as text rather than as a number.
        for (String key : new String[]{"Balance", "TotalAdsClick", "TotalBalance", "WidthDrawCnt",
                "lastClaimTime", "ReferalEarn"}) raw.put(key, "7");
        DatabaseReference record = FirebaseDatabase.getInstance().getReference().child("users/erin");
        record.setValue(raw);
        TransactionLoader reader = loader("erin");
        Calls calls = new Calls();
        reader.loadUserInfo(calls, 1, context);
        idle();
        // The text is parsed into the int balance, and the absent network field reads as Admob.
        assertEquals(7, reader.userInfo.balance);
        assertEquals(Logger.AdNetwork.Admob, reader.userInfo.adNetwork);
        record.child("Balance").setValue("8");
        reader.loadUserInfo(calls, 2, context);
        idle();
        assertEquals(8, reader.userInfo.balance);
        // A fractional text cannot be read as the integer balance, so the third load reports
        // failure with its code and leaves userInfo null.
        record.child("Balance").setValue("8.5");
        reader.loadUserInfo(calls, 3, context);
        idle();
        assertEquals(List.of("true:1", "true:2", "false:3"), calls.seen);
        assertNull(reader.userInfo);
    }

    @Test
    public void refEarnReadsDownlinesFiledByCommission() {
        // Each downline files a commission for upline dave: 70 for bob and 90 for cid.
        for (String name : new String[]{"bob", "cid"}) {
            TransactionLoader downline = loader(name);
            downline.userInfo = new UserInfo();
            downline.userInfo.userName = name;
            downline.userInfo.upline = "dave";
            downline.setUplineCommission(name.equals("bob") ? 70 : 90);
        }
        TransactionLoader dave = loader("dave");
        Calls calls = new Calls();
        // dave reads the entries filed under RefferalInfo/dave.
        dave.loadRefEarn(calls, 3);
        idle();
        assertEquals(List.of("true:3"), calls.seen);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        StringBuilder got = new StringBuilder();
        // Name, earning and registration date are joined per downline, so the expected string pins
        // the values and the order, bob then cid.
        for (Downline d : dave.referrals) got.append(d.userName).append(d.earning).append(d.regDate).append(' ');
        assertEquals("bob70" + today + " cid90" + today + " ", got.toString());
        // Removing one Earning child makes the whole read fail rather than skip cid.
        FirebaseDatabase.getInstance().getReference().child("RefferalInfo/dave/cid/Earning").setValue(null);
        dave.loadRefEarn(calls, 4);
        idle();
        assertEquals(List.of("true:3", "false:4"), calls.seen);
    }

    @Test
    public void claimHistoryAnswersEachCallWithItsCodeAndFailsOnBadRecord() {
        TransactionLoader loader = loader("player");
        loader.userInfo = new UserInfo();
        loader.dayInfo = new ClickStats();
        // Saves today's empty day record so the history holds exactly one entry.
        loader.saveDayInfo();
        Calls calls = new Calls();
        // Two requests are made before idle(), and each must answer with its own code: true:1,
        // then true:2.
        loader.loadClaimHistory(calls, 1);
        loader.loadClaimHistory(calls, 2);
        idle();
        assertEquals(1, ((List<?>) calls.result).size());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A non-numeric TotalClick in today's record makes the next load fail.
        FirebaseDatabase.getInstance().getReference().child("DayInfo/player/" + today + "/TotalClick")
                .setValue("many");
        loader.loadClaimHistory(calls, 3);
        idle();
        assertEquals(List.of("true:1", "true:2", "false:3"), calls.seen);
    }

    @Test
    public void serverTimeSyncReadsServerTimeBack() {
        TransactionLoader loader = loader("player");
        loader.syncServerTime();
        idle();
        // The synced server time must fall on today's date.
        assertTrue(loader.isServerDateToday());
    }

    @Test
    public void cancelledReadsReportFailure() {
        TransactionLoader loader = loader("player");
        Calls calls = new Calls();
        // RefEarnLoadListener takes the code before the callback, unlike the other three.
        ValueEventListener[] listeners = {new AppSettingLoadListener(calls, 1, loader),
                new UserInfoLoadListener(calls, 2, loader), new RefEarnLoadListener(3, calls, loader),
                new DayInfoLoader(calls, 4, loader)};
        // onCancelled is called directly with no database read, so only each listener's error path
        // runs.
        for (ValueEventListener listener : listeners) listener.onCancelled(new DatabaseError("x", "y"));
        assertEquals(List.of("false:1", "false:2", "false:3", "false:4"), calls.seen);
        assertNull(calls.result);
    }

    @Test
    public void claimSummaryCountsEntriesAndAveragesIntervals() {
        // The activity is only created, not set up, because the two summary methods need just the
        // instance.
        CashoutActivity cashout = Robolectric.buildActivity(CashoutActivity.class).get();
        ClickStats day = new ClickStats();
        // Entries are split on |, so three pieces count as 3 whatever their text.
        day.claimTime = "a|b|c";
        assertEquals(3, cashout.countEntries(day));
        // Times 1:00, 1:30 and 2:30 leave gaps of 30 and 60, which average to 45.
        day.claimTime = "1:00|1:30|2:30";
        assertEquals(45, cashout.averageInterval(day));
        // A single entry has no gap to average and is answered with -1.
        day.claimTime = "1:00";
        assertEquals(-1, cashout.averageInterval(day));
        // A time that does not parse also gives -1 instead of an exception.
        day.claimTime = "1:00|x:30";
        assertEquals(-1, cashout.averageInterval(day));
        // A missing claim-time string counts as -1 entries, not 0.
        day.claimTime = null;
        assertEquals(-1, cashout.countEntries(day));
    }
}
