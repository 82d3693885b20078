/*
 * Hosts a tile-merging game view and turns its score into a balance that is credited after the
 * player sees an ad. onCreate builds the MainView and makes this activity the game's listener.
 * onResume loads session data through TransactionLoader, restores the board from the default
 * SharedPreferences and fetches user, setting, day and referral data before preparing the current
 * ad network. Score reported to onProgress triggers interstitials past multiples of minScore. Ad
 * close callbacks from AdMob, Chartboost and Unity Ads lead to collectWithAds, which reloads
 * server data and then credits earnings and zeroes the score. The flows share gameData,
 * progressDialog and gameView.game.
 */
package com.oblario.ethgift;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.oblario.callback.ActionCallback;
import com.oblario.callback.RequestCallback;
import com.oblario.model.Downline;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives game events through ActionCallback, request results through RequestCallback, and AdMob
 * rewarded-video and Unity Ads events by registering itself as their listener, so most ad outcomes
 * arrive as methods of this class.
 */
public class MainActivity extends AppCompatActivity
    implements ActionCallback, RequestCallback, RewardedVideoAdListener, IUnityAdsExtendedListener {

  private MainView gameView;
  private LinearLayout gameContainer;
  /**
   * Taken from MainApplication.getSessionData() in onResume, or newly created there when that
   * returns null; getMinScore, the ad methods and the earning math read its userInfo, settings and
   * dayInfo directly.
   */
  private TransactionLoader gameData;
  /**
   * One shared dialog field reused by every loading flow; each flow replaces it, so
   * dismissProgressDialog closes only the dialog created most recently.
   */
  private ProgressDialog progressDialog;
  private InterstitialAd transitionAd;
  private InterstitialAd newGameAd;
  private InterstitialAd loadingAd;
  /**
   * Armed by onBackPressed for 3500 ms; a second back press inside that window leaves the
   * activity.
   */
  private boolean backPressedOnce = false;
  /**
   * Passed to loadServerTime in loadUserData; onResult matches it to reload day info.
   */
  private final int requestCodeOne = 8888;
  /**
   * Matched in onResult to reload IP info.
   */
  private final int requestCodeTwo = 8889;
  /**
   * Created lazily by loadRewardedVideo, so the lifecycle methods check for null before pausing,
   * resuming or destroying it.
   */
  private RewardedVideoAd rewardedVideoAd = null;
  /**
   * Weak reference to this activity handed to UnityAds as listener and as the activity that shows
   * the ad.
   */
  final WeakReference<MainActivity> activityRef;

  /**
   * Banner bound by ButterKnife in onCreate, requested again in every onResume, and made visible
   * only once an ad has loaded.
   */
  @BindView(R.id.adViewWebDetail) AdView adView;

  /**
   * Builds the weak reference as soon as the instance exists, so it is ready before any ad
   * callback can use it.
   */
  public MainActivity() {
    activityRef = new WeakReference<MainActivity>(this);
  }

  /**
   * ButterKnife.bind must run before adView is touched, and the game listener must point here
   * before any move can report progress.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);

    gameContainer = findViewById(R.id.viewGame);
    gameView = new MainView(this);
    // Both the view and its game call back into this activity for ads, progress and minimum score.
    gameView.activity = this;
    gameView.game.setListener(this);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Copies the "save_state" preference, false when never set, into the view.
    gameView.saveState = prefs.getBoolean("save_state", false);

    // The bundle holds only a "hasState" flag written by onSaveInstanceState; the board itself
    // comes from SharedPreferences, and onResume restores it again in any case.
    if (savedInstanceState != null) {
      if (savedInstanceState.getBoolean("hasState")) {
        restoreGameState();
      }
    }

    // Add the custom view to the container.
    gameContainer.addView(gameView);

    // Load failures are only logged, so the banner keeps whatever visibility the layout gave it.
    adView.setAdListener(new AdListener() {
      @Override public void onAdLoaded() {
        super.onAdLoaded();
        adView.setVisibility(View.VISIBLE);
        Logger.logMessage("AdView: onAdLoaded");
      }

      @Override public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Logger.logFormatted("AdView load fail: %d", errorCode);
      }
    });

    initChartboost();

    // isFirstLaunch marks the welcome flag as it checks it, so the About screen opens only on the
    // first launch.
    if (isFirstLaunch()) {
      startActivity(new Intent(this, AboutActivity.class));
    }

    // The accumulated progress in "TotalScore" starts over each time the activity is created.
    resetTotalScore();
  }

  /**
   * Any database failure is logged and swallowed, so the reset is best-effort.
   */
  protected void resetTotalScore() {
    try {
      DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
      databaseHelper.upsertSetting("TotalScore", "0");
      databaseHelper.close();
    } catch (Exception ex) {
      Logger.logException(ex);
    }
  }

  /**
   * Shows a non-cancelable "Loading..." dialog while an interstitial loads. On load the ad is
   * shown; on failure Chartboost is tried and then collection runs directly; on close collection
   * runs. Each call builds a new dialog and a new InterstitialAd, and onProgress calls this on
   * every report once the score reaches 2.5 times minScore.
   */
  protected void showLoadingInterstitial() {
    // Create the progressDialog
    progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage("Loading...");
    progressDialog.setCancelable(false);
    loadingAd = new InterstitialAd(this);
    loadingAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
    loadingAd.setAdListener(new AdListener() {
      @Override public void onAdLoaded() {
        super.onAdLoaded();
        try {
          // The dialog check means the ad appears only if no other flow has already dismissed the
          // shared dialog.
          if (progressDialog != null && progressDialog.isShowing()) {
            dismissProgressDialog();
            loadingAd.show();
          }
        } catch (Exception ex) {
          Logger.logException(ex);
        }
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Logger.logFormatted("AdWhenfree load fail: %d", errorCode);
        if (progressDialog != null && progressDialog.isShowing()) {
          dismissProgressDialog();
        }
        // Fallback order is Chartboost rewarded video, then Chartboost interstitial, then
        // collecting with no ad; the Chartboost delegate's close callbacks also end in
        // collectWithAds.
        if (Chartboost.hasRewardedVideo("Default")) {
          Chartboost.showRewardedVideo("Default");
        } else if (Chartboost.hasInterstitial("Default")) {
          Chartboost.showInterstitial("Default");
        } else {
          collectWithAds();
        }
      }

      // Closing the ad is what starts collection on this path.
      @Override public void onAdClosed() {
        collectWithAds();
      }
    });

    AdRequest adRequest = new AdRequest.Builder().build();
    loadingAd.loadAd(adRequest);
    progressDialog.show();
  }

  /**
   * Once the interstitial loads, a "Working..." dialog stays up for 3000 ms before the ad is
   * shown; closing the ad starts collection and a load failure just dismisses the dialog.
   */
  protected void loadTransitionAd() {
    transitionAd = new InterstitialAd(this);
    transitionAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
    transitionAd.setAdListener(new AdListener() {
      @Override public void onAdClosed() {
        collectWithAds();
      }

      @Override public void onAdLoaded() {
        super.onAdLoaded();
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
          // This runs on the Timer's own thread, so the show call is posted to the UI thread
          // instead of running here.
          @Override public void run() {
            dismissProgressDialog();
            runOnUiThread(new Runnable() {
              @Override public void run() {
                transitionAd.show();
              }
            });
          }
        };
        timer.schedule(timerTask, 3000);
        progressDialog.show();
        Logger.logMessage("InitTransitionAds: onAdLoaded");
      }

      @Override public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        dismissProgressDialog();
        Logger.logFormatted("InitTransitionAds: FailedToLoad %d", errorCode);
      }
    });

    AdRequest adRequest = new AdRequest.Builder().build();
    transitionAd.loadAd(adRequest);
  }

  /**
   * MobileAds hands back one shared rewarded instance; because this activity is its listener,
   * load, close and failure events arrive at the onRewardedVideo methods below.
   */
  protected void loadRewardedVideo() {
    if (rewardedVideoAd == null) {
      rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
    }
    rewardedVideoAd.setRewardedVideoAdListener(this);
    rewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_UNIT_ID", new AdRequest.Builder().build());
  }

  /**
   * Closing this ad does nothing; showNewGameAd displays it only once loaded and reloadNewGameAd
   * requests a new one.
   */
  protected void loadNewGameAd() {
    newGameAd = new InterstitialAd(this);
    newGameAd.setAdUnitId("YOUR_ADMOB_NEW_GAME_UNIT_ID");
    newGameAd.setAdListener(new AdListener() {
      @Override public void onAdClosed() {
      }

      @Override public void onAdLoaded() {
        super.onAdLoaded();
        Logger.logMessage("mNewGameAd: onAdLoaded");
      }

      @Override public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Logger.logFormatted("mNewGameAd: FailedToLoad %d", errorCode);
      }
    });
    AdRequest adRequest = new AdRequest.Builder().build();
    newGameAd.loadAd(adRequest);
  }

  /**
   * Cancels and then dismisses the current dialog, ignoring any exception; the field is not
   * cleared, so later calls reach the same dialog object again.
   */
  protected void dismissProgressDialog() {
    try {
      if (progressDialog != null) {
        progressDialog.cancel();
        progressDialog.dismiss();
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * D-pad keys map to game directions 0 up, 1 right, 2 down and 3 left; returning true consumes
   * the key, and the menu key is consumed so it does nothing.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      // Ignore menu.
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
      gameView.game.move(2);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
      gameView.game.move(0);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
      gameView.game.move(3);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      gameView.game.move(1);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Only a flag goes into the bundle; saveGameState writes the board to SharedPreferences, where
   * onCreate and onResume read it.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("hasState", true);
    saveGameState();

    super.onSaveInstanceState(outState);
  }

  /**
   * Does nothing when the ad is missing or not yet loaded.
   */
  @Override public void showNewGameAd() {
    if (newGameAd != null && newGameAd.isLoaded()) {
      newGameAd.show();
    }
  }

  /**
   * The transition and collection thresholds in onProgress and collectSatoshi are multiples of
   * this server setting.
   */
  @Override public int getMinScore() {
    return this.gameData.settings.minScore;
  }

  /**
   * Reuses the existing ad object when there is one; otherwise builds it with its listener.
   */
  @Override public void reloadNewGameAd() {
    if (newGameAd != null) {
      AdRequest adRequest = new AdRequest.Builder().build();
      newGameAd.loadAd(adRequest);
    } else {
      loadNewGameAd();
    }
  }

  /**
   * Reads "WellcomeScreen" with default "0" and writes "1" before comparing, so only the first
   * call ever returns true; every call consumes the check.
   */
  public boolean isFirstLaunch() {
    DatabaseHelper databaseHelper = new DatabaseHelper(this);
    String check = databaseHelper.getSetting("WellcomeScreen", "0");
    databaseHelper.upsertSetting("WellcomeScreen", "1");
    databaseHelper.close();
    if (check.equals("0")) {
      return true;
    }
    return false;
  }

  /**
   * Adds progress to the stored "TotalScore", then compares the live game score with 1.5 and 2.5
   * times minScore. With minScore 100 the limits are 150 and 250: a score of 200 loads a
   * transition ad, 250 matches the first branch because it is inclusive, and 300 starts
   * showLoadingInterstitial.
   */
  @Override public void onProgress(int progress) {
    DatabaseHelper databaseHelper = new DatabaseHelper(this);
    String savedScore = databaseHelper.getSetting("TotalScore", "0");
    // The stored value is always written back with Integer.toString, so it stays parseable.
    int resultScore = Integer.parseInt(savedScore) + progress;
    databaseHelper.upsertSetting("TotalScore", Integer.toString(resultScore));
    databaseHelper.close();
    // The casts truncate: minScore 101 gives 151.5, stored as 151.
    int transitionScore = (int) (getMinScore() * 1.5);
    int collectScore = (int) (getMinScore() * 2.5);
    if (gameView.game.score >= transitionScore && gameView.game.score <= collectScore) {
      if (transitionAd != null) {
        AdRequest adRequest = new AdRequest.Builder().build();
        transitionAd.loadAd(adRequest);
      } else {
        loadTransitionAd();
      }
    } else if (gameView.game.score >= collectScore) {
      showLoadingInterstitial();
    }
  }

  /**
   * Acts only when the server's adsType is 0. Applovin and Appdeal cache Chartboost ads, Admob
   * loads a rewarded video, and FaceBook and every other value, Chartboost included, start Unity
   * Ads; this matches what showAvailableAd shows for each value.
   */
  protected void updateAds() {
    Logger.logFormatted("Global ads type: %d, Current Ads type: %s", gameData.settings.adsType,
        gameData.userInfo.adNetwork.toString());
    if (gameData.settings.adsType == 0) {
      if (gameData.userInfo.adNetwork == Logger.AdNetwork.Applovin) {
        cacheChartboostAds();
      } else if (gameData.userInfo.adNetwork == Logger.AdNetwork.Admob) {
        loadRewardedVideo();
      } else if (gameData.userInfo.adNetwork == Logger.AdNetwork.Appdeal) {
        cacheChartboostAds();
      } else if (gameData.userInfo.adNetwork == Logger.AdNetwork.FaceBook) {
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", this);
      } else {
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", this);
      }
    }
  }

  /**
   * Tries to show an ad for the current network value and returns true when nothing could be
   * shown; collectSatoshi shows its follow-up dialog only on that result. An ad that does show
   * leads to collection through its close or finish callback.
   */
  boolean showAvailableAd() {
    boolean hasNoVideoAds = false;
    if (gameData.userInfo.adNetwork == Logger.AdNetwork.Applovin) {
      if (Chartboost.hasRewardedVideo("Default")) {
        Chartboost.showRewardedVideo("Default");
      } else if (Chartboost.hasInterstitial("Default")) {
        Chartboost.showInterstitial("Default");
      } else {
        hasNoVideoAds = true;
      }
    } else if (gameData.userInfo.adNetwork == Logger.AdNetwork.Admob) {
      if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
        rewardedVideoAd.show();
      } else {
        hasNoVideoAds = true;
      }
    } else if (gameData.userInfo.adNetwork == Logger.AdNetwork.Appdeal) {
      if (Chartboost.hasRewardedVideo("Default")) {
        Chartboost.showRewardedVideo("Default");
      } else if (Chartboost.hasInterstitial("Default")) {
        Chartboost.showInterstitial("Default");
      } else {
        hasNoVideoAds = true;
      }
    } else if (gameData.userInfo.adNetwork == Logger.AdNetwork.Chartboost) {
      // The listener is set again just before showing so that onUnityAdsFinish on this activity
      // receives the finish event.
      UnityAds.setListener(activityRef.get());
      if (UnityAds.isReady("rewardedVideo")) {
        UnityAds.show(activityRef.get(), "rewardedVideo");
      } else if (UnityAds.isReady("video")) {
        UnityAds.show(activityRef.get(), "video");
      } else {
        hasNoVideoAds = true;
      }
    } else if (gameData.userInfo.adNetwork == Logger.AdNetwork.FaceBook) {
      UnityAds.setListener(activityRef.get());
      if (UnityAds.isReady("rewardedVideo")) {
        UnityAds.show(activityRef.get(), "rewardedVideo");
      } else if (UnityAds.isReady("video")) {
        UnityAds.show(activityRef.get(), "video");
      } else {
        hasNoVideoAds = true;
      }
    }
    if (hasNoVideoAds) {
      Logger.logFormatted("Ads type %s not avaliable", gameData.userInfo.adNetwork.toString());
    }
    return hasNoVideoAds;
  }

  /**
   * With adsType 0 the network cycles Applovin, Chartboost, Admob, Appdeal, FaceBook and back to
   * Applovin, and any other value becomes Admob; any other adsType always gives Admob. addEarnings
   * calls this on each credit, so the next collection uses the next network.
   */
  protected void rotateAdsType() {
    if (gameData.settings.adsType == 0) {
      if (gameData.userInfo.adNetwork == Logger.AdNetwork.Applovin) {
        gameData.userInfo.adNetwork = Logger.AdNetwork.Chartboost;
      } else if (gameData.userInfo.adNetwork == Logger.AdNetwork.Chartboost) {
        gameData.userInfo.adNetwork = Logger.AdNetwork.Admob;
      } else if (gameData.userInfo.adNetwork == Logger.AdNetwork.Admob) {
        gameData.userInfo.adNetwork = Logger.AdNetwork.Appdeal;
      } else if (gameData.userInfo.adNetwork == Logger.AdNetwork.Appdeal) {
        gameData.userInfo.adNetwork = Logger.AdNetwork.FaceBook;
      } else if (gameData.userInfo.adNetwork == Logger.AdNetwork.FaceBook) {
        gameData.userInfo.adNetwork = Logger.AdNetwork.Applovin;
      } else {
        gameData.userInfo.adNetwork = Logger.AdNetwork.Admob;
      }
    } else {
      gameData.userInfo.adNetwork = Logger.AdNetwork.Admob;
    }
  }

  /**
   * Most callbacks only log; returning true lets Chartboost request and display ads, and closing
   * either an interstitial or a rewarded video starts collectWithAds.
   */
  public ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
    @Override public boolean shouldRequestInterstitial(String location) {
      Logger.logMessage("Should request interstitial at " + location + "?");
      return true;
    }

    @Override public boolean shouldDisplayInterstitial(String location) {
      Logger.logMessage("Should display interstitial at " + location + "?");
      return true;
    }

    @Override public void didCacheInterstitial(String location) {
      Logger.logMessage("Interstitial cached at " + location);
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
      Logger.logMessage("Interstitial failed to load at "
          + location
          + " with error: "
          + error.name());
    }

    @Override public void didDismissInterstitial(String location) {
      Logger.logMessage("Interstitial dismissed at " + location);
    }

    @Override public void didCloseInterstitial(String location) {
      Logger.logMessage("Interstitial closed at " + location);
      collectWithAds();
    }

    @Override public void didClickInterstitial(String location) {
      Logger.logMessage("Interstitial clicked at " + location);
    }

    @Override public void didDisplayInterstitial(String location) {
      Logger.logMessage("Interstitial displayed at " + location);
    }

    // The location may be null here, so it is printed as "null" rather than concatenated directly.
    @Override public void didFailToRecordClick(String location, CBError.CBClickError error) {
      Logger.logMessage("Failed to record click "
          + (location == null ? "null" : location)
          + ", error: "
          + error.name());
    }

    /* ChartboostDelegate callbacks for REWARDED VIDEO */
    @Override public boolean shouldDisplayRewardedVideo(String location) {
      Logger.logMessage("Should display rewarded video at " + location + "?");
      return true;
    }

    @Override public void didCacheRewardedVideo(String location) {
      Logger.logMessage("Did cache rewarded video " + location);
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
      Logger.logMessage("Rewarded Video failed to load at "
          + location
          + " with error: "
          + error.name());
    }

    @Override public void didDismissRewardedVideo(String location) {
      Logger.logMessage("Rewarded video dismissed at " + location);
    }

    // Chartboost reports a close whether or not the video was completed, and both lead to
    // collection.
    @Override public void didCloseRewardedVideo(String location) {
      Logger.logMessage("Rewarded video closed at " + location);
      collectWithAds();
    }

    @Override public void didClickRewardedVideo(String location) {
      Logger.logMessage("Rewarded video clicked at " + location);
    }

    // The reward value is only logged; the credit comes from the score computed in
    // computeEarnAmount.
    @Override public void didCompleteRewardedVideo(String location, int reward) {
      Logger.logMessage("Rewarded video completed at "
          + location
          + "for reward: "
          + Integer.toString(reward));
    }

    @Override public void didDisplayRewardedVideo(String location) {
      Logger.logMessage("Rewarded video displayed at " + location);
    }

    @Override public void willDisplayVideo(String location) {
      Logger.logMessage("Will display rewarded video at " + location);
    }

    /* ChartboostDelegate callbacks for IN PLAY */
    @Override public void didCacheInPlay(String location) {
      Logger.logMessage("In Play loaded at " + location);
    }

    @Override public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
      Logger.logMessage("In play failed to load at " + location + ", with error: " + error);
    }

    /* ChartboostDelegate general callback */
    @Override public void didInitialize() {
      Logger.logMessage("Chartboost SDK is initialized and ready!");
    }
  };

  /**
   * The SDK is started before its onCreate and delegate calls; the lifecycle methods below forward
   * onStart, onResume, onPause, onStop and onDestroy to it.
   */
  public void initChartboost() {
    String appId = "YOUR_CHARTBOOST_APP_ID";
    String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
    Chartboost.startWithAppId(this, appId, appSignature);
    Chartboost.onCreate(this);
    Chartboost.setDelegate(chartboostDelegate);
  }

  /**
   * The "Default" location cached here is the one every Chartboost show call checks.
   */
  protected void cacheChartboostAds() {
    Chartboost.setDelegate(chartboostDelegate);
    Chartboost.cacheRewardedVideo("Default");
    Chartboost.cacheInterstitial("Default");
  }

  /**
   * Failed results are ignored; on success the matching dataset reloads with no callback and call
   * code 0.
   */
  @Override public void onResult(boolean success, Object result, String errorMsg, int requestCode) {
    if (success) {
      if (requestCode == requestCodeOne) {
        gameData.loadDayInfo(null, 0);
      } else if (requestCode == requestCodeTwo) {
        gameData.updateIpInfo(null, 0);
      }
    }
  }

  @Override public void showProgress(int callIdCode) {

  }

  /**
   * A loaded rewarded video clears whatever shared dialog is up.
   */
  @Override public void onRewardedVideoAdLoaded() {
    dismissProgressDialog();
    Logger.logMessage("Admob: onRewardedVideoAdLoaded");
  }

  @Override public void onRewardedVideoAdOpened() {

  }

  @Override public void onRewardedVideoStarted() {

  }

  @Override public void onRewardedVideoAdLeftApplication() {

  }

  /**
   * Collection waits 1000 ms on a timer thread; collectWithAds posts its work to the UI thread, so
   * it can be called from there. A new rewarded ad is requested at once for the next round.
   */
  @Override public void onRewardedVideoAdClosed() {
    Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
      @Override public void run() {
        collectWithAds();
      }
    };
    timer.schedule(timerTask, 1000);
    rewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_RELOAD_UNIT_ID", new AdRequest.Builder().build());
  }

  /**
   * No credit happens here; earnings are granted when the ad closes.
   */
  @Override public void onRewarded(RewardItem rewardItem) {

  }

  /**
   * A failed load clears the shared dialog, and the failure is only logged.
   */
  @Override public void onRewardedVideoAdFailedToLoad(int i) {
    dismissProgressDialog();
    Logger.logFormatted("Admob: onRewardedVideoAdFailedToLoad, error code = %d", i);
  }

  @Override public void onUnityAdsReady(String s) {
    Logger.logFormatted("onUnityAdsReady: %s", s);
  }

  @Override public void onUnityAdsStart(String s) {

  }

  /**
   * Collection runs for every finish state, whether completed, skipped or errored.
   */
  @Override public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
    collectWithAds();
  }

  @Override public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
    Logger.logFormatted("onUnityAdsError: %s", s);
  }

  @Override
  public void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState placementState,
      UnityAds.PlacementState placementState1) {

  }

  @Override public void onUnityAdsClick(String s) {

  }

  /**
   * Session data is fetched before updateTitle, which returns early if it is still null; a blank
   * TransactionLoader is created only after that. The board is restored on every resume to pair
   * with the save in onPause, then user data loads and ads resume.
   */
  @Override protected void onResume() {
    super.onResume();

    if (gameData == null) {
      gameData = MainApplication.getSessionData();
    }
    updateTitle();
    if (gameData == null) {
      gameData = new TransactionLoader();
    }

    restoreGameState();
    loadUserData();

    if (rewardedVideoAd != null) {
      rewardedVideoAd.resume(this);
    }
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
    Chartboost.onResume(this);
  }

  /**
   * With user info and settings loaded, the title shows the balance when positive, e.g. 1200 gives
   * "Your balance: 1200Gwei"; otherwise it shows the app title. The instruction text is filled
   * with the current rate from getRate, which also reads dayInfo.
   */
  protected void updateTitle() {
    if (gameData == null) {
      return;
    }
    if (gameData.userInfo == null || gameData.settings == null) {
      setTitle(R.string.app_title);
      return;
    }

    if (gameData.userInfo.balance > 0) {
      String strCuType = "Gwei";
      setTitle(String.format("Your balance: %d", gameData.userInfo.balance) + strCuType);
    } else {
      setTitle(R.string.app_title);
    }
    gameView.instructionText =
        String.format(getResources().getString(R.string.instructions), Double.toString(getRate()));
  }

  @Override protected void onStart() {
    super.onStart();
    Chartboost.onStart(this);
  }

  /**
   * Saving on every pause keeps the board current for the restore in onResume and onCreate.
   */
  @Override protected void onPause() {
    super.onPause();
    saveGameState();

    if (rewardedVideoAd != null) {
      rewardedVideoAd.pause(this);
    }
    Chartboost.onPause(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (rewardedVideoAd != null) {
      rewardedVideoAd.destroy(this);
    }
    Chartboost.onDestroy(this);
  }

  @Override protected void onStop() {
    super.onStop();
    Chartboost.onStop(this);
  }

  /**
   * With a positive score the first press only warns and arms backPressedOnce for 3500 ms, and a
   * second press within that time exits; with score 0 the first press exits.
   */
  @Override public void onBackPressed() {
    if (gameView.game.score > 0) {
      if (backPressedOnce) {
        super.onBackPressed();
      } else {
        backPressedOnce = true;
        gameView.postDelayed(new Runnable() {
          @Override public void run() {
            backPressedOnce = false;
          }
        }, 3500);
        Toast.makeText(this,
            String.format(
                "Your score %d, will lost if you exit application, press one more time to ext",
                gameView.game.score), Toast.LENGTH_LONG).show();
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  /**
   * Every item opens its own activity except CollectSatoshi, which starts the in-place collection
   * flow; unmatched items fall through to the default handling.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.InviteFriend:
        Intent intentInviteFrient = new Intent(this, InviteFriendActivity.class);
        startActivity(intentInviteFrient);
        return true;
      case R.id.AccountSetting:
        Intent accountActivity = new Intent(this, AccountActivity.class);
        startActivity(accountActivity);
        return true;
      case R.id.TransactionHis:
        Intent transactionActivity = new Intent(this, TransactionActivity.class);
        startActivity(transactionActivity);
        return true;
      case R.id.Top50:
        Intent competionActivity = new Intent(this, CompetionActivity.class);
        startActivity(competionActivity);
        return true;
      case R.id.CollectSatoshi:
        collectSatoshi();
        return true;
      case R.id.Withdraw:
        Intent intentCashout = new Intent(this, CashoutActivity.class);
        startActivity(intentCashout);
        return true;
      case R.id.About:
        Intent intentAbout = new Intent(this, AboutActivity.class);
        startActivity(intentAbout);
        return true;
      default:
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Each cell is stored under "x y" and its undo copy under "Undox y", with 0 for an empty cell,
   * so a 4x4 grid writes 32 cell keys. field[0] gives the height, so the grid must have at least
   * one column, and the undo grid is indexed with the same bounds.
   */
  private void saveGameState() {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

    Tile[][] field = gameView.game.grid.tiles;
    Tile[][] undoField = gameView.game.grid.restoreTiles;

    editor.putInt("Width", field.length);
    editor.putInt("Height", field[0].length);

    for (int xx = 0; xx < field.length; xx++) {
      for (int yy = 0; yy < field[0].length; yy++) {
        if (field[xx][yy] != null) {
          editor.putInt(xx + " " + yy, field[xx][yy].getValue());
        } else {
          editor.putInt(xx + " " + yy, 0);
        }
        if (undoField[xx][yy] != null) {
          editor.putInt("Undo" + xx + " " + yy, undoField[xx][yy].getValue());
        } else {
          editor.putInt("Undo" + xx + " " + yy, 0);
        }
      }
    }

    editor.putLong("Score", gameView.game.score);
    editor.putLong("High score temp", gameView.game.bestScore);
    editor.putLong("Undo score", gameView.game.undoScore);
    editor.putBoolean("Can undo", gameView.game.undoUsed);
    editor.putInt("Game state", gameView.game.gameState);
    editor.putInt("Undo game state", gameView.game.undoGameState);

    // commit writes synchronously, so the state is on disk before onPause or onSaveInstanceState
    // returns.
    editor.commit();
  }

  /**
   * The loops follow the current grid's size rather than the saved Width and Height. A missing key
   * reads as -1 and leaves the cell untouched, 0 empties it, and a positive value creates a new
   * Tile. Each scalar falls back to its current value.
   */
  private void restoreGameState() {
    // Pending animations are cleared first so none refer to tiles about to be replaced.
    gameView.game.animator.clear();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    Tile[][] field = gameView.game.grid.tiles;
    Tile[][] undoField = gameView.game.grid.restoreTiles;
    for (int xx = 0; xx < field.length; xx++) {
      for (int yy = 0; yy < field[0].length; yy++) {
        int value = prefs.getInt(xx + " " + yy, -1);
        if (value > 0) {
          field[xx][yy] = new Tile(xx, yy, value);
        } else if (value == 0) {
          field[xx][yy] = null;
        }
        value = prefs.getInt("Undo" + xx + " " + yy, -1);
        if (value > 0) {
          undoField[xx][yy] = new Tile(xx, yy, value);
        } else if (value == 0) {
          undoField[xx][yy] = null;
        }
      }
    }

    gameView.game.score = prefs.getLong("Score", gameView.game.score);
    gameView.game.bestScore = prefs.getLong("High score temp", gameView.game.bestScore);
    gameView.game.undoScore = prefs.getLong("Undo score", gameView.game.undoScore);
    gameView.game.undoUsed = prefs.getBoolean("Can undo", gameView.game.undoUsed);
    gameView.game.gameState = prefs.getInt("Game state", gameView.game.gameState);
    gameView.game.undoGameState = prefs.getInt("Undo game state", gameView.game.undoGameState);
  }

  /**
   * Below minScore a dialog states the requirement, e.g. minScore 100 with score 80. Otherwise an
   * ad is tried; when none could be shown, a dialog says collection happens automatically at 2.5
   * times minScore, e.g. 250 points.
   */
  public void collectSatoshi() {
    if (gameView.game.score < gameData.settings.minScore) {
      String valueprogress =
          String.format("You need %d score to do collect ETH", gameData.settings.minScore);
      Logger.createDialog(this, valueprogress);
      return;
    }
    boolean isShowAds = showAvailableAd();
    if (isShowAds) {
      int miniScore = (int) (getMinScore() * 2.5);
      String caption = String.format(
          "Please contine paying game, the system will auto collect your satoshi, after %d point",
          miniScore);
      Logger.createDialog(this, caption);
    }
  }

  /**
   * IP, network operator and server time are refreshed first, and a stale server date triggers
   * loadServerTime with requestCodeOne. When user info and settings are already present only the
   * ads are prepared; otherwise four requests share one monitor behind a "Working..." dialog.
   */
  protected void loadUserData() {
    gameData.publicIp = gameData.getLocalIp(this);
    gameData.loadNetworkOperator(getApplicationContext());
    gameData.syncServerTime();
    if (!gameData.isServerDateToday()) {
      gameData.loadServerTime(this, requestCodeOne);
    }

    boolean loginRequired = false;
    if (gameData == null) {
      loginRequired = true;
    } else if (gameData.userInfo == null) {
      loginRequired = true;
    } else if (gameData.settings == null) {
      loginRequired = true;
    }
    if (!loginRequired) {
      updateAds();
      return;
    }
    Logger.logMessage("LoadUserSetting from onResume");
    // Create the progressDialog
    progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage("Working...");
    progressDialog.setCancelable(false);
    // Tracks completion by call code: showProgress records false and onResult records true, and
    // work is done when every recorded entry is true. The check covers only the codes recorded so
    // far.
    RequestCallback loadMonitor = new RequestCallback() {

      HashMap<Integer, Boolean> results = new HashMap<>();

      @Override public void onResult(boolean success, Object result, String errorMsg,
          int callIdCode) {
        // Check done or not
        results.put(callIdCode, true);
        // Code 3 carries the referral list; a non-empty list replaces referralEarn with the sum of
        // earnings, e.g. 5 and 7 give 12, while a null or empty list keeps the old value.
        if (callIdCode == 3) {
          if (result != null) {
            ArrayList<Downline> downlines = (ArrayList<Downline>) result;
            if (downlines.size() > 0) {
              gameData.userInfo.referralEarn = 0;
              for (int i = 0; i < downlines.size(); i++) {
                gameData.userInfo.referralEarn += downlines.get(i).earning;
              }
            }
          }
        }
        boolean isAllDone = true;
        for (boolean element : results.values()) {
          if (!element) {
            isAllDone = false;
            break;
          }
        }
        if (isAllDone) {
          // With no user after all requests, a new user is initialized and the method returns
          // without dismissing the dialog or preparing ads.
          if (gameData.userInfo == null) {
            gameData.initializeUser(this, 0, MainActivity.this);
            return;
          }
          dismissProgressDialog();
          gameView.instructionText = String.format(getResources().getString(R.string.instructions),
              Double.toString(getRate()));
          if (gameData.userInfo.balance > 0) {
            String strCuType = "Gwei";
            setTitle(String.format("Your balance: %d", gameData.userInfo.balance) + strCuType);
          } else {
            setTitle(R.string.app_title);
          }
          updateAds();
        }
      }

      @Override public void showProgress(int callIdCode) {
        results.put(callIdCode, false);
      }
    };

    // Codes 0 to 3 stand for user info, app settings, day info and referral earnings, and the
    // onResult above matches code 3.
    gameData.loadUserInfo(loadMonitor, 0, this);
    gameData.loadAppSetting(loadMonitor, 1);
    gameData.loadDayInfo(loadMonitor, 2);
    gameData.loadRefEarn(loadMonitor, 3);
    progressDialog.show();
  }

  /**
   * Everything runs on the UI thread, so ad callbacks on any thread can call this. It checks
   * minScore again, reloads the same four datasets with a fresh monitor and credits earnings once
   * all are done and a user exists; unlike loadUserData it never initializes a user.
   */
  public void collectWithAds() {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (gameView.game.score < gameData.settings.minScore) {
          String valueprogress =
              String.format("You need %d point to do collect XRP", gameData.settings.minScore);
          Logger.createDialog(MainActivity.this, valueprogress);
          return;
        }
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        RequestCallback loadMonitor = new RequestCallback() {
          HashMap<Integer, Boolean> results = new HashMap<>();

          @Override public void onResult(boolean success, Object result, String errorMsg,
              int callIdCode) {
            // Check done or not
            results.put(callIdCode, true);
            if (callIdCode == 3) {
              if (result != null) {
                ArrayList<Downline> downlines = (ArrayList<Downline>) result;
                if (downlines.size() > 0) {
                  gameData.userInfo.referralEarn = 0;
                  for (int i = 0; i < downlines.size(); i++) {
                    gameData.userInfo.referralEarn += downlines.get(i).earning;
                  }
                }
              }
            }
            boolean isAllDone = true;
            for (boolean element : results.values()) {
              if (!element) {
                isAllDone = false;
                break;
              }
            }
            if (isAllDone) {
              dismissProgressDialog();
              if (gameData.userInfo != null) {
                collectEarnings();
              }
            }
          }

          @Override public void showProgress(int callIdCode) {
            results.put(callIdCode, false);
          }
        };

        gameData.loadUserInfo(loadMonitor, 0, MainActivity.this);
        gameData.loadAppSetting(loadMonitor, 1);
        gameData.loadDayInfo(loadMonitor, 2);
        gameData.loadRefEarn(loadMonitor, 3);
        progressDialog.show();
      }
    });
  }

  /**
   * The double from computeEarnAmount is truncated to int before it is credited.
   */
  protected void collectEarnings() {
    runOnUiThread(new Runnable() {
      public void run() {
        int earnedNow = (int) computeEarnAmount();
        addEarnings(earnedNow);
      }
    });
  }

  /**
   * Rotates the ad network, resets "CurrTickCnt", adds the earned amount to balance and
   * totalBalance, counts one more ad click, and stamps local time and epoch milliseconds. It then
   * stores the balance locally, updates the title and pushes the user to the server; any exception
   * is logged.
   */
  protected void addEarnings(final int earnedNow) {
    try {
      rotateAdsType();
      DatabaseHelper databaseHelper = new DatabaseHelper(MainActivity.this);
      databaseHelper.upsertSetting("CurrTickCnt", Long.toString(0));
      Logger.logFormatted("Balance %d, Earn amount: %d", gameData.userInfo.balance, earnedNow);
      gameData.userInfo.balance += earnedNow;
      gameData.userInfo.totalBalance += earnedNow;
      gameData.userInfo.adsClicks += 1;
      Calendar c = Calendar.getInstance();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String strDate = sdf.format(c.getTime());
      gameData.userInfo.lastActDate = strDate;

      long nPause = System.currentTimeMillis();
      gameData.userInfo.lastUpdate = nPause;
      databaseHelper.upsertSetting("Balance", Integer.toString(gameData.userInfo.balance));
      databaseHelper.close();
      String strCuType = "Gwei";
      setTitle(String.format("Your balance: %d", gameData.userInfo.balance) + strCuType);
      // The price sent with the update is always rate1, whatever tier was used.
      gameData.userInfo.currPrice = Double.toString(gameData.settings.rate1);
      gameData.updateUserInfo(new RequestCallback() {
        @Override public void onResult(boolean success, Object result, String errorMsg,
            int callIdCode) {
          if (success) {
            // The score is reset only later, in recordHistoryAndReset, so this recomputation uses
            // the same score and day data as the credit.
            int earnedNow = (int) computeEarnAmount();
            Toast.makeText(MainActivity.this, String.format("You get %d %s", earnedNow, "Gwei"),
                Toast.LENGTH_LONG).show();
            recordHistoryAndReset();
            updateAds();
          } else {
            // On this path the local balance increase made above stays in place and result is cast
            // to a String message.
            Toast.makeText(MainActivity.this, (String) result, Toast.LENGTH_LONG).show();
          }
        }

        @Override public void showProgress(int callIdCode) {

        }
      }, 0);
    } catch (Exception ex) {
      Logger.logException(ex);
    }
  }

  /**
   * Picks the rate by today's claim count: with thresholds 10, 20 and 30, 15 clicks fall in the
   * second tier and give rate2, and 30 or more give rate4.
   */
  protected double getRate() {
    int clickCnt = gameData.dayInfo.totalClicks;
    double fmtRate = clickCnt < gameData.settings.threshold1 ? gameData.settings.rate1
        : clickCnt < gameData.settings.threshold2 ? gameData.settings.rate2
            : clickCnt < gameData.settings.threshold3 ? gameData.settings.rate3
                : gameData.settings.rate4;
    return fmtRate;
  }

  /**
   * Two tier rates are chosen, one by today's click count and one by today's claimed amount
   * against cumulative caps. The score is multiplied by the smaller rate. With thresholds 10, 20,
   * 30, minScore 100 and rates 1.0, 0.8, 0.5 and 0.2, the caps are 1000, 1800 and 2300. A
   * claimAmount of 1500 gives 0.8 and 25 clicks give 0.5, so a score of 300 earns 150.
   */
  protected double computeEarnAmount() {
    int clickCnt = gameData.dayInfo.totalClicks;
    double perClickAmt = clickCnt < gameData.settings.threshold1 ? gameData.settings.rate1
        : clickCnt < gameData.settings.threshold2
            ? gameData.settings.rate2
            : clickCnt < gameData.settings.threshold3 ? gameData.settings.rate3
                : gameData.settings.rate4;
    double amt1 = gameData.settings.threshold1 * gameData.settings.minScore * gameData.settings.rate1;
    double amt2 = (gameData.settings.threshold2 - gameData.settings.threshold1)
        * gameData.settings.minScore * gameData.settings.rate2;
    double amt3 = (gameData.settings.threshold3 - gameData.settings.threshold2)
        * gameData.settings.minScore * gameData.settings.rate3;
    double perAmt;
    // Each cumulative cap is truncated to int before it is compared with claimAmount.
    int A = (int) amt1;
    int B = (int) (amt1 + amt2);
    int C = (int) (amt1 + amt2 + amt3);
    if (A > gameData.dayInfo.claimAmount) {
      perAmt = gameData.settings.rate1;
    } else if (B > gameData.dayInfo.claimAmount) {
      perAmt = gameData.settings.rate2;
    } else if (C > gameData.dayInfo.claimAmount) {
      perAmt = gameData.settings.rate3;
    } else {
      perAmt = gameData.settings.rate4;
    }
    Logger.logFormatted("Earn Amount: %s, %s, %s: PerClick: %s, PerAmt: %s",
        Integer.toString(A), Integer.toString(B), Integer.toString(C),
        Double.toString(perClickAmt), Double.toString(perAmt));
    double earnedNow = perAmt > perClickAmt ? (int) (gameView.game.score * perClickAmt)
        : (int) (gameView.game.score * perAmt);
    return earnedNow;
  }

  /**
   * Appends "hour:minute:earned:TotalScore" to claimTime with "|" between entries, e.g.
   * "14:5:150:420" since %d does not pad. It then adds one claim, adds the amount, copies the
   * balance, saves day info and zeroes the score and "TotalScore". An exception stops the later
   * steps and is only logged.
   */
  protected void recordHistoryAndReset() {
    try {
      Calendar c = Calendar.getInstance(Locale.getDefault());
      // The amount is computed before totalClicks grows, so it uses the same click tier as the
      // credit.
      int earnedNow = (int) computeEarnAmount();
      DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
      String totalScore = databaseHelper.getSetting("TotalScore", "0");
      String content = String.format("%d:%d:%d:%s", c.get(Calendar.HOUR_OF_DAY),
          c.get(Calendar.MINUTE), earnedNow, totalScore);
      gameData.dayInfo.totalClicks += 1;
      if (gameData.dayInfo.claimTime.length() > 0) {
        gameData.dayInfo.claimTime = String.format("%s|%s", gameData.dayInfo.claimTime, content);
      } else {
        gameData.dayInfo.claimTime = String.format("%s", content);
      }
      gameData.dayInfo.deviceId = getMacAddress();
      gameData.dayInfo.claimAmount = gameData.dayInfo.claimAmount + earnedNow;
      gameData.dayInfo.balance = gameData.userInfo.balance;
      gameData.saveDayInfo();
      gameView.game.resetScore();
      databaseHelper.upsertSetting("TotalScore", "0");
      databaseHelper.close();
    } catch (Exception ex) {
      Logger.logException(ex);
    }
  }

  /**
   * Returns the Wi-Fi MAC address reported by WifiManager, "Invalid" when it is null or empty, and
   * "Error" if the lookup throws.
   */
  protected String getMacAddress() {
    try {
      Context context = getApplicationContext();
      WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo info = manager.getConnectionInfo();
      String address = info.getMacAddress();
      if (address == null || address.length() <= 0) {
        return "Invalid";
      } else {
        return address;
      }
    } catch (Exception ex) {
      Logger.logException(ex);
      return "Error";
    }
  }
}
