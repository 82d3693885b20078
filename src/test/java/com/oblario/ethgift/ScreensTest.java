/*
 * Opens each secondary screen as the player would, through MainActivity's menu, and checks what it
 * shows and what it writes to Firebase. start() builds the main screen and keeps the application's
 * session loader, which the cashout tests change before opening a screen. player() adds other
 * users to the database so the downline, ranking and withdraw lists hold more than one person.
 * Every action is followed by idle() so database callbacks land before the asserts.
 */
package com.oblario.ethgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test per screen job, with the screens opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {
    private MainActivity main;
    /**
     * The application's shared loader, the same object the screens read, so setting fields on it
     * changes what they see.
     */
    private TransactionLoader session;

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        session = MainApplication.getSessionData();
    }

    /**
     * Checks that the menu item launches the expected class, then builds that activity from the
     * very same intent so its extras arrive too.
     */
    private <T extends Activity> T open(int menuId, Class<T> type) {
        ShadowActivity shadow = shadowOf(main);
        // Each getNextStartedActivity call removes one queued intent; emptying the queue first
        // makes the next read this click's intent.
        while (shadow.getNextStartedActivity() != null) { }
        shadow.clickMenuItem(menuId);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Another player's first start, installed from upline's invitation (or none). */
    private static TransactionLoader player(String name, String upline, int totalBalance) {
        // Set for the loader made below and cleared at the end, so the main test user is back
        // afterwards.
        System.setProperty("ethgift.email", name + "@example.com");
        Context context = RuntimeEnvironment.getApplication();
        String key = context.getString(R.string.install_referrer);
        // commit() writes at once, so the referrer is in place before initializeUser runs; the
        // pref file and the key both use the install_referrer string.
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, upline).commit();
        TransactionLoader loader = new TransactionLoader();
        // The read must finish under idle() before initializeUser, which sets up the record for a
        // first start.
        loader.loadUserInfo(null, 0, context);
        idle();
        loader.initializeUser(null, 0, context);
        // totalBalance is set after initialization so rankings can be tested, and the update
        // stores it.
        loader.userInfo.totalBalance = totalBalance;
        loader.updateUserInfo(null, 0);
        idle();
        // Clearing the referrer keeps one player's upline from leaking into the next.
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().clear().commit();
        System.clearProperty("ethgift.email");
        return loader;
    }

    private static RecyclerView rows(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // A detached RecyclerView creates no rows until it is measured and laid out; 4000 px of
        // height leaves room for every row these tests expect.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String latestDialogText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog);
        // Null when the latest dialog has no text_dialog view, such as a plain alert.
        return message == null ? null : message.getText().toString();
    }

    private void withdraw(int balance) {
        session.userInfo.balance = balance;
        // Sets the balance locally, then files a withdraw request from the main screen with an
        // empty last argument.
        session.requestWithdraw(null, 0, main, "");
        idle();
    }

    @Test
    public void accountSavesAddressAndItsType() {
        start();
        AccountActivity account = open(R.id.AccountSetting, AccountActivity.class);
        ((EditText) account.findViewById(R.id.txtBitAdd)).setText(" me@mail.com ");
        ((Spinner) account.findViewById(R.id.spinner)).setSelection(1);
        account.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("me@mail.com", read("users/player/PaymentAdd"));
        assertEquals("Coinbase user ID", read("users/player/AddressType"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountFilesFriendsReferralCode() {
        start();
        AccountActivity account = open(R.id.AccountSetting, AccountActivity.class);
        account.findViewById(R.id.btnInputRefCode).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("friend");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Filing a code sets the player's Upline and files the player under RefferalInfo/friend.
        assertEquals("friend", read("users/player/Upline"));
        Map<?, ?> filed = (Map<?, ?>) read("RefferalInfo/friend/player");
        assertNotNull(filed);
        assertEquals("player", filed.get("DownLineName"));
    }

    @Test
    public void accountListsDownlines() {
        start();
        // bob starts with player as his upline, so player's account screen lists him.
        player("bob", "player", 0);
        AccountActivity account = open(R.id.AccountSetting, AccountActivity.class);
        TableLayout table = account.findViewById(R.id.main_table);
        assertEquals(1, table.getChildCount());
        assertEquals("bob", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("Your downlines: 1", text(account.getWindow().getDecorView(), R.id.txtYourDownline));
    }

    @Test
    public void inviteShowsAndSharesReferralCode() {
        start();
        InviteFriendActivity invite = open(R.id.InviteFriend, InviteFriendActivity.class);
        assertTrue(text(invite.getWindow().getDecorView(), R.id.txtRefCode).contains("player"));
        invite.findViewById(R.id.btnShareInvite).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text carries the code, which is the player's name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("code: player"));
    }

    @Test
    public void cashoutRefusesMissingAddressAndLowBalance() {
        start();
        CashoutActivity cashout = open(R.id.Withdraw, CashoutActivity.class);
        View button = cashout.findViewById(R.id.btnCashout);
        button.performClick();
        // Without an address the request stops at the first check.
        assertTrue(latestDialogText().startsWith("You need enter your coinbase user ID"));
        session.userInfo.payAddress = "me@mail.com";
        button.performClick();
        idle();
        // With an address the balance is checked next: the 15000 minimum minus the 500 bonus
        // leaves 14500 still needed, and no withdraw request is written.
        assertEquals("You need collect 14500 Gwei to cashout", latestDialogText());
        assertNull(read("withDraws"));
    }

    @Test
    public void cashoutSendsRequestAndZeroesBalance() {
        start();
        session.userInfo.payAddress = "me@mail.com";
        // 20000 clears the 15000 minimum; updateUserInfo stores it so the cashout screen reads the
        // same value.
        session.userInfo.balance = 20000;
        session.updateUserInfo(null, 0);
        idle();
        CashoutActivity cashout = open(R.id.Withdraw, CashoutActivity.class);
        cashout.findViewById(R.id.btnCashout).performClick();
        idle();
        Map<?, ?> requests = (Map<?, ?>) read("withDraws");
        assertEquals(1, requests.size());
        Map<?, ?> request = (Map<?, ?>) requests.values().iterator().next();
        assertEquals("Wait", request.get("ReqStatus"));
        assertEquals("player", request.get("userName"));
        // The amount is stored as text, while the balance reset to 0 is stored as a number.
        assertEquals("20000", request.get("ReqAmount"));
        assertEquals(0L, read("users/player/Balance"));
        assertTrue(latestDialogText().startsWith("Request widthdraw successful"));
    }

    @Test
    public void historyListsOwnRequestsAndTellsPendingState() {
        start();
        withdraw(16000);
        withdraw(18000);
        Map<?, ?> requests = (Map<?, ?>) read("withDraws");
        // The second request key is marked OK; bob's own request is added below so the history
        // must filter by user.
        String paid = (String) requests.keySet().toArray()[1];
        FirebaseDatabase.getInstance().getReference().child("withDraws").child(paid)
                .child("ReqStatus").setValue("OK");
        TransactionLoader bob = player("bob", null, 0);
        bob.userInfo.balance = 17000;
        bob.requestWithdraw(null, 0, main, "");
        idle();
        TransactionActivity history = open(R.id.TransactionHis, TransactionActivity.class);
        RecyclerView rv = rows(history, R.id.rvTrans);
        // Only player's two requests become rows; bob's 17000 is left out.
        assertEquals(2, rv.getChildCount());
        assertEquals("16000", text(rv.getChildAt(0), R.id.txtAmount));
        rv.getChildAt(0).performClick();
        // Tapping a row shows its status followed by an explanatory line.
        assertEquals("Wait\nPlease wait", latestDialogText());

        // A recycled row keeps no earlier transaction id; a tap on a row with no position is ignored.
        MatchCardAdapter adapter = (MatchCardAdapter) rv.getAdapter();
        // The holder is built by hand so the same instance can be bound to two positions in turn.
        MatchCardAdapter.MatchCardHolder holder = adapter.onCreateViewHolder(rv, 0);
        adapter.onBindViewHolder(holder, 1);
        assertTrue(holder.transId.getText().length() > 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("", holder.transId.getText().toString());
        holder.itemView.performClick();

        // A failed load shows the retry button.
        history.onResult(false, null, "", 0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.btnErrTrans).getVisibility());
    }

    @Test
    public void top50RanksByTotalBalanceAndRetries() {
        // Opened directly with no players stored, so the first load fails and shows the retry
        // view.
        CompetionActivity top = Robolectric.buildActivity(CompetionActivity.class).setup().get();
        idle();
        View retry = top.findViewById(R.id.ErrorMsg);
        assertEquals(View.VISIBLE, retry.getVisibility());
        player("ann", null, 300);
        player("bob", null, 900);
        player("cid", null, 600);
        // Retry reloads once three players exist; rows are sorted by total balance, highest first,
        // and numbered from 1.
        retry.performClick();
        idle();
        RecyclerView rv = rows(top, R.id.rvComp);
        assertEquals(3, rv.getChildCount());
        assertEquals("1.bob", text(rv.getChildAt(0), R.id.txtCompUserName));
        assertEquals("900", text(rv.getChildAt(0), R.id.txtCompTotalAmount));
        assertEquals("2.cid", text(rv.getChildAt(1), R.id.txtCompUserName));
        assertEquals("3.ann", text(rv.getChildAt(2), R.id.txtCompUserName));
        // A successful load hides the retry view again.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void recentProofListsOnlyCompletedPayouts() {
        start();
        withdraw(16000);
        withdraw(18000);
        Map<?, ?> requests = (Map<?, ?>) read("withDraws");
        // Only the first request becomes Complete; the other stays in Wait and is left out of the
        // list.
        String first = (String) requests.keySet().iterator().next();
        FirebaseDatabase.getInstance().getReference().child("withDraws").child(first)
                .child("ReqStatus").setValue("Complete");
        RecentProofActivity proof = Robolectric.buildActivity(RecentProofActivity.class).setup().get();
        idle();
        RecyclerView rv = rows(proof, R.id.rvTrans);
        assertEquals(1, rv.getChildCount());
        assertEquals("Complete", text(rv.getChildAt(0), R.id.txtWithDrawStatus));
        assertEquals("16000", text(rv.getChildAt(0), R.id.txtAmount));
        // The user name is shown in the txtFee field.
        assertEquals("player", text(rv.getChildAt(0), R.id.txtFee));
        proof.onResult(false, null, "", 0);
        assertEquals(View.VISIBLE, proof.findViewById(R.id.btnErrTrans).getVisibility());
        assertEquals(View.VISIBLE, proof.findViewById(R.id.txtMsgTrans).getVisibility());
    }

    @Test
    public void aboutShowsAboutText() {
        start();
        AboutActivity about = open(R.id.About, AboutActivity.class);
        ViewGroup content = about.findViewById(android.R.id.content);
        TextView body = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The about screen's body is the first child of its content root and shows the about_text
        // string.
        assertEquals(about.getString(R.string.about_text), body.getText().toString());
    }

    @Test
    public void mathsCheckClosesOnlyOnRightAnswers() {
        CalcMathActivity check = Robolectric.buildActivity(CalcMathActivity.class).setup().get();
        EditText sum = check.findViewById(R.id.txtCalcUserAnswer);
        EditText product = check.findViewById(R.id.txtCalcUserAnswer2);
        // Each answer field keeps its right answer in its tag; a right sum with a product off by
        // one still fails.
        sum.setText(sum.getTag().toString());
        product.setText(Integer.toString((Integer) product.getTag() + 1));
        check.findViewById(R.id.btnCalcUserPressAns).performClick();
        assertEquals("Fail, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        product.setText(product.getTag().toString());
        check.findViewById(R.id.btnCalcUserPressAns).performClick();
        // With both answers right the screen closes.
        assertTrue(check.isFinishing());
    }
}
