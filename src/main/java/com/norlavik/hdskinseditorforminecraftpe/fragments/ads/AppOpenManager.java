package com.norlavik.hdskinseditorforminecraftpe.fragments.ads;

import android.app.Activity;
import android.util.Log;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.utils.MyConfig;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

/** Prepares, loads, and shows app open ads. */
public class AppOpenManager {


  private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
  private static final String LOG_TAG = "AppOpenManager";

  private AppOpenAd appOpenAd = null;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  private final MyApp myApplication;

  private static boolean isShowingAd = false;

  /** Constructor. */
  public AppOpenManager(MyApp myApplication) {
    this.myApplication = myApplication;
  }

  /** Shows the ad if one is loaded, otherwise requests one. */
  public void showAdIfAvailable(final Activity activity, boolean portrait) {
    // If the app open ad is already showing, do not show the ad again.
    if (isShowingAd||!isAdAvailable()) {
      Log.e("CHECK SHOWEN", "No");
      if (!isShowingAd) {
        fetchAd(activity, portrait);
      }
      return;
    }


        Log.e("CHECK SHOWEN", "YES");
    FullScreenContentCallback fullScreenContentCallback =
        new FullScreenContentCallback() {

          @Override
          public void onAdDismissedFullScreenContent() {
            // Set the reference to null so isAdAvailable() returns false.
            appOpenAd = null;

            if (!activity.isFinishing() && MyApp.getSharedPreferences().getBoolean("disable_nav_bar", false)) {
              MyConfig.hideNavigationBar(activity.getWindow());
            }
          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError) {}

          @Override
          public void onAdShowedFullScreenContent() {
            isShowingAd = true;
          }
        };
    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
    appOpenAd.show(activity);
        isShowingAd=true;

  }

  /** Request an ad. */
  public void fetchAd(final Activity activity, boolean portrait) {
    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
      return;
    }

    loadCallback =
        new AppOpenAd.AppOpenAdLoadCallback() {
          /**
           * Called when an app open ad has loaded.
           *
           * @param ad the loaded app open ad.
           */
          @Override
          public void onAdLoaded(AppOpenAd ad) {
            super.onAdLoaded(ad);
            appOpenAd = ad;

            if (activity instanceof SkinEditor&&!activity.isFinishing()) {
              showAdIfAvailable(activity, portrait);
            }

          }

        };
    AdRequest request = MyConfig.getAds(myApplication.getApplicationContext());
    if (portrait) {
      AppOpenAd.load(
          myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }
    else {
      AppOpenAd.load(
              myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, loadCallback);
    }
  }

  public boolean isAdAvailable() {
    return appOpenAd != null ;
  }

  public void destroyAds(){
        isShowingAd=false;
    appOpenAd = null;

      Log.e("CHECK SHOWEN", "Destroy");

  }

}
