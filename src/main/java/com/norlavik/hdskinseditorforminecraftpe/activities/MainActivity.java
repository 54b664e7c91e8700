/*
 * The launcher screen. Its buttons open the app's top-level screens: the online catalog, a new skin
 * from a template, the saved skins and the settings. On the first start it asks for the age and ad
 * consent (SetAgeDialog, which cannot be cancelled), it counts launches in "count_launch" for the
 * rate dialog of the editor, and it offers an interstitial when the catalog asks for one.
 */
package com.norlavik.hdskinseditorforminecraftpe.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyShowAdsInMainActivity;
import com.norlavik.hdskinseditorforminecraftpe.fragments.ChooseBackground;
import com.norlavik.hdskinseditorforminecraftpe.fragments.ChooseBlank;
import com.norlavik.hdskinseditorforminecraftpe.fragments.ContainerMoreSkins;
import com.norlavik.hdskinseditorforminecraftpe.fragments.SetAgeDialog;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.hdskinseditorforminecraftpe.utils.MyConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * The twelve colours a new palette starts with, in this order.
     */
    private static final String[] DEFAULT_PALETTE = {"#000000", "#FFFFFF", "#7F7F7F", "#F84343", "#FF9800",
            "#FFEB3B", "#4CAF50", "#2196F3", "#3F51B5", "#9C27B0", "#795548", "#F5CBA7"};
    /**
     * The ready interstitial, or null while none is loaded; a show or a failed load clears it, and
     * a new load follows every show and every acceptedAge call.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Builds a fresh list with one PaletteColors per default colour, in array order, all tied to
     * paletteId; nothing is stored here.
     */
    public static List<PaletteColors> createDefaultPalette(long paletteId) {
        List<PaletteColors> colors = new ArrayList<>();
        for (String color : DEFAULT_PALETTE) {
            colors.add(new PaletteColors(null, paletteId, color));
        }
        return colors;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences preferences = MyApp.getSharedPreferences();
        // Only on a fresh start: on a recreation such as a rotation the counter would otherwise
        // climb again and the age dialog would be re-added.
        if (savedInstanceState == null) {
            preferences.edit().putInt("count_launch", preferences.getInt("count_launch", 0) + 1).apply();
            // The flag defaults to true, so the dialog appears on each launch until false is
            // stored under age_dialog.
            if (preferences.getBoolean("age_dialog", true)) {
                show(new SetAgeDialog(), "set_age");
            }
        }
        findViewById(R.id.main_button_catalog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(new ContainerMoreSkins(), "more_skins");
            }
        });
        findViewById(R.id.main_button_new_skin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] types = {getString(R.string.steve_6_px_arm), getString(R.string.alex_4_px_arm)};
                new AlertDialog.Builder(MainActivity.this).setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ChooseBlank gets true for the first list item and false for the second.
                        show(ChooseBlank.newInstance(which == 0), "choose_blank");
                    }
                }).show();
            }
        });
        findViewById(R.id.main_button_my_skins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SavedSkinsActivity.class));
            }
        });
        findViewById(R.id.main_button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(new ChooseBackground(), "choose_background");
            }
        });
        // Starts the first ad load at once; the result arrives later in a callback and lands in
        // mInterstitialAd.
        loadInterstitial();
    }

    /**
     * Adds the dialog only if none with this tag is attached, so a double tap opens a single copy;
     * committing with state loss allowed keeps a tap that arrives after state saving from
     * throwing.
     */
    private void show(DialogFragment fragment, String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Called by SetAgeDialog once the age and the ad consent are stored: the next ad request is
     * made with them.
     */
    public void acceptedAge(int age) {
        // Drops any ad loaded before the choice was stored, so the next one shown comes from a
        // request built afterwards.
        mInterstitialAd = null;
        loadInterstitial();
    }

    private void loadInterstitial() {
        // Both callbacks only set the field; a failed load is not retried here, and the next try
        // comes with the next show or acceptedAge.
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", MyConfig.getAds(this),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyShowAdsInMainActivity event) {
        // With no ad ready the catalog's request is simply dropped; otherwise the ad is shown
        // once, forgotten, and a replacement starts loading.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            mInterstitialAd = null;
            loadInterstitial();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop, so a request posted while the screen is
        // hidden is not received; the calls are paired because registering the same object twice
        // throws.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
