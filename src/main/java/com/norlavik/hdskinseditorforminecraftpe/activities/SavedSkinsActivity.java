/*
 * Lists the user's saved skins from the local database and lets them open, multi-select, delete,
 * export and import them, with banner and interstitial ads around the list. On first creation the
 * rows load through an async database session; after that, EventBus events posted from the card
 * and import fragments refresh, update or remove rows while the activity is started. A long press
 * starts a contextual action mode; selectedIds, isMultiSelect and actionMode then move together
 * until onDestroyActionMode resets all three. Export, whether of every skin from the options menu
 * or of the selection from the action mode, writes the rows as JSON to a file, offers it through a
 * share chooser and posts a notification.
 */
package com.norlavik.hdskinseditorforminecraftpe.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.adapters.ArtistAdapter;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyAds;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyDeleteItems;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyLoadsSkins;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifySavedItems;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.RefreshPositionMySkins;
import com.norlavik.hdskinseditorforminecraftpe.fragments.CardSkinMySkinsItems;
import com.norlavik.hdskinseditorforminecraftpe.fragments.LoadsFragment;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2Dao;
import com.norlavik.hdskinseditorforminecraftpe.utils.MakeVibration;
import com.norlavik.hdskinseditorforminecraftpe.utils.MyConfig;
import com.norlavik.hdskinseditorforminecraftpe.utils.RecyclerItemClickListener;
import com.norlavik.hdskinseditorforminecraftpe.utils.RequestPermission;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.livefront.bridge.Bridge;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

public class SavedSkinsActivity extends AppCompatActivity implements ActionMode.Callback {
    /**
     * Notification channel id used for export notifications; on Android O and later the channel is
     * created under this id before each notify.
     */
    private String CHANNEL = "skins_editor_3";
    private RecyclerView mRecycleView;
    private ArtistAdapter mArtistAdapter;
    private modelSkins2Dao mModelSkins;
    /**
     * True while the contextual action mode is running; it decides whether a tap toggles selection
     * or opens the skin card.
     */
    private boolean isMultiSelect = false;
    /**
     * Database ids of the selected skins, narrowed from Long to int; it is replaced by a new list,
     * not cleared, each time a selection session starts or ends.
     */
    ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * Non-null only while the contextual action mode is shown; multiSelect does nothing while it
     * is null.
     */
    private ActionMode actionMode;
    /**
     * Holds a loaded interstitial until it is shown or fails to show; null means a new load is
     * needed.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * The rows the adapter shows, kept here so taps can map a position to a skin id and save
     * events can replace rows.
     */
    ArrayList<modelSkins2> mItems = new ArrayList<>();
    private MenuItem mSavedItem, mImportItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores any state Bridge kept for this activity before the views are built from it.
        Bridge.restoreInstanceState(this, savedInstanceState);
        setContentView(R.layout.activity_saved_skins);

        mRecycleView = findViewById(R.id.recycle);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.my_skins));

        // The adapter starts with no items; rows arrive later from the async load or, on
        // recreation, from mItems.
        mArtistAdapter = new ArtistAdapter(null, this);
        mRecycleView.setAdapter(mArtistAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecycleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AppCompatImageView iv, int position) {
                // Touch events can arrive for a row that is no longer bound to a position, so
                // those are ignored.
                if (position == RecyclerView.NO_POSITION)
                    return;
                if (isMultiSelect) {
                    multiSelect(position);
                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Opens the card fragment above the list for the tapped skin, passing its
                    // database id narrowed to int and its list position so that later events can
                    // refer back to that row.
                    transaction.add(CardSkinMySkinsItems.newInstance(mItems.get(position).getId().intValue(), position), "card_skins");
                    // Links the tapped thumbnail to the card's shared element transition through
                    // its transition name.
                    transaction.addSharedElement(iv, ViewCompat.getTransitionName(iv));
                    if (iv == null) {
                        Log.e("IMAGE VIEW NULL", "NO");
                    } else {
                        Log.e("IMAGE VIEW NULL", "YES");
                    }
                    // Commits even if state has already been saved, so a late tap does not throw;
                    // the card may then be lost if the activity is recreated.
                    transaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (position == RecyclerView.NO_POSITION)
                    return;
                if (!isMultiSelect) {
                    // A long press outside selection mode starts a fresh selection list, so ids
                    // from an earlier session cannot carry over.
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;
                    if (actionMode == null) {
                        actionMode = startSupportActionMode(SavedSkinsActivity.this); //show ActionMode.
                    }
                }
                // Toggles the long-pressed row, so the first long press both starts the mode and
                // selects that row.
                multiSelect(position);
            }
        }));
        // The fall-down animation is set only on first creation, so recreating the activity does
        // not replay it.
        if (savedInstanceState == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
            mRecycleView.setLayoutAnimation(controller);
        }
        mModelSkins = MyApp.getDaoSession().getModelSkins2Dao();

        mAdView = findViewById(R.id.adViewEdit3d_saved);

        AdRequest adRequest = MyConfig.getAds(this);
        mAdView.loadAd(adRequest);
        loadInterstitial();
        // The banner is loaded before this listener is set; the listener only reacts to later
        // callbacks.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible once an ad arrives; its layout params are replaced
                // after the next layout pass.
                mAdView.setVisibility(View.VISIBLE);
                ViewTreeObserver viewTreeObserver = mAdView.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the params are replaced only once
                        // per loaded ad and setting them does not trigger it again.
                        mAdView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Keeps the current width but wraps the height, centers the banner
                        // horizontally and adds 5 pixel margins above and below.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mAdView.getLayoutParams().width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        params.setMargins(0, 5, 0, 5);
                        mAdView.setLayoutParams(params);
                    }
                });
            }

            @Override
            public void onAdOpened() {

            }
        });
        if (savedInstanceState == null) {
            // The session comes from MyApp, and setListener replaces any listener on it, so this
            // callback receives the result of loadAll below and of any later operation run on that
            // session.
            final AsyncSession asyncSession = MyApp.getAsyncSession();
            asyncSession.setListener(new AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(final AsyncOperation operation) {
                    // The listener may run off the main thread, so the adapter is updated inside
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result of loadAll is the list of every stored skin; it replaces
                            // mItems so taps and events see the same rows as the adapter.
                            mItems = (ArrayList) operation.getResult();
                            mArtistAdapter.setItems(mItems);
                            // If the user long-pressed rows before the load finished, the
                            // selection is pushed to the adapter and the action mode is started
                            // with the count as title.
                            if (selectedIds.size() > 0) {
                                mArtistAdapter.setSelectedIds(selectedIds);
                                isMultiSelect = true;
                                if (actionMode == null) {
                                    actionMode = startSupportActionMode(SavedSkinsActivity.this); //show ActionMode.
                                    actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                                }
                            } else {
                                mArtistAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            // Started after the listener is set, so the completion callback is in place before the
            // query can finish.
            asyncSession.loadAll(modelSkins2.class);
        } else {
            // On recreation no query runs; the adapter is given mItems as it stands and any
            // selection is shown again.
            mArtistAdapter.setItems(mItems);
            if (selectedIds.size() > 0) {
                mArtistAdapter.setSelectedIds(selectedIds);
                isMultiSelect = true;
                if (actionMode == null) {
                    actionMode = startSupportActionMode(SavedSkinsActivity.this); //show ActionMode.
                    actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                }
            } else {
                mArtistAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribing between onStart and onStop means events are only handled while the activity
        // is visible; the sticky NotifySavedItems is delivered as soon as registration happens.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void loadInterstitial() {
        // Skips loading while an ad is already held, so repeated requests do not replace a ready
        // ad.
        if (mInterstitialAd == null) {
            InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", MyConfig.getAds(this), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    // Every end of the full-screen lifecycle clears the field, so the next
                    // NotifyAds event starts a new load instead of showing a spent ad.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            mInterstitialAd = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // A failed load leaves the field null; nothing retries until loadInterstitial
                    // is called again.
                    mInterstitialAd = null;
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Both items come from the shared menu resource; their click listeners are set here rather
        // than in onOptionsItemSelected.
        mSavedItem = menu.findItem(R.id.action_export);
        mImportItem = menu.findItem(R.id.action_import);


        mSavedItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Exports only when the database has at least one skin; otherwise an error toast
                // is shown and no dialog opens.
                if (mModelSkins.loadAll().size() != 0) {
                    Gson gson = new Gson();
                    // Serializes every stored skin with Gson; this JSON is written as the file
                    // content below.
                    String json = gson.toJson(mModelSkins.loadAll());
                    AlertDialog.Builder builder = new AlertDialog.Builder(SavedSkinsActivity.this);
                    final EditText edittext = new EditText(SavedSkinsActivity.this);
                    edittext.setSingleLine(true);
                    builder.setTitle(getString(R.string.export_skins));
                    builder.setMessage(getString(R.string.info_export));
                    builder.setView(edittext);
                    builder.setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // An empty file name shows a centered error toast; the dialog still
                            // closes because AlertDialog buttons dismiss it, so the user must
                            // start again.
                            if (edittext.getText().toString().length() < 1) {
                                Toast toast = Toast.makeText(SavedSkinsActivity.this, R.string.alert_error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                String filename = edittext.getText().toString();
                                File file = null;

                                try {
                                    // The file goes in the app's own external Downloads directory,
                                    // under a Save folder, as the typed name plus the .se128
                                    // extension; for a name "mine" the file is Save/mine.se128.
                                    File root = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                                    //noinspection ResultOfMethodCallIgnored
                                    root.mkdirs();
                                    File gpxfile = new File(root, "Save");
                                    //noinspection ResultOfMethodCallIgnored
                                    gpxfile.mkdirs();
                                    file = new File(gpxfile, filename + ".se128");
                                    //noinspection ResultOfMethodCallIgnored
                                    file.createNewFile();
                                    FileWriter writer = new FileWriter(file);
                                    writer.append(json);
                                    writer.flush();
                                    writer.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(SavedSkinsActivity.this, R.string.alert_error, Toast.LENGTH_SHORT).show();
                                    // Any I/O failure shows an error toast and returns before
                                    // sharing or notifying, so no notification claims success.
                                    return;
                                }
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("*/*");
                                // The authority string has to match a FileProvider declared for
                                // the app, or getUriForFile throws; the content URI lets the
                                // receiving app read a file in private storage.
                                Uri fileURI = FileProvider.getUriForFile(SavedSkinsActivity.this, "com.norlavik.hdskinseditorforminecraftpe.provider", file);
                                share.putExtra(Intent.EXTRA_STREAM, fileURI);
                                startActivity(Intent.createChooser(share, getString(R.string.share_skins)));

                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // Notification channels exist only from Android O; recreating an
                                // existing channel with the same id leaves it as it is, so calling
                                // this on each export is allowed.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL, getString(R.string.app_name), importance);
                                    // The channel has no sound, so export notifications appear
                                    // silently.
                                    notificationChannel.setSound(null, null);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(SavedSkinsActivity.this, CHANNEL);
                                mBuilder
                                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save_black_24dp))
                                        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                        .setContentTitle(getString(R.string.successful_export))
                                        .setContentText(getString(R.string.content_export) + " " + filename + ".se128");
                                // A fixed notification id means a new export replaces the previous
                                // export notification instead of stacking.
                                notificationManager.notify(2443, mBuilder.build());
                                Toast.makeText(SavedSkinsActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(SavedSkinsActivity.this, R.string.alert_error, Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the click unconsumed, so the normal options item handling
                // still runs after this listener.
                return false;
            }
        });
        mImportItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Import is handled inside LoadsFragment, added by tag; when it finishes it is
                // expected to post NotifyLoadsSkins so the list reloads.
                transaction.add(new LoadsFragment(), "loadsskins");
                transaction.commitAllowingStateLoss();
                return false;
            }
        });
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates, so results still reach fragments through the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the write permission request code is handled; other codes fall through without
            // any action or super call.
            case RequestPermission.REQUEST_WRITE_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A single granted result counts as success; an empty array, from a cancelled
                    // request, takes the failure path.
                    Toast.makeText(this, "Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Fail", Toast.LENGTH_SHORT).show();
                    // The base class is called only on the failure path.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final NotifyLoadsSkins event) {
        // Message 1 means skins were imported; the whole table is reloaded synchronously, shown,
        // and the list scrolls to its last row.
        if (event.message == 1) {
            mItems = (ArrayList<modelSkins2>) mModelSkins.loadAll();
            mArtistAdapter.setItems(mItems);
            mArtistAdapter.notifyDataSetChanged();
            mRecycleView.scrollToPosition(mArtistAdapter.getItemCount() - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final RefreshPositionMySkins event) {
        // A position of -1 means the card had no list position, so no row is redrawn.
        if (event.pos != -1) {
            mArtistAdapter.notifyItemChanged(event.pos);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final NotifyDeleteItems event) {
        if (event.pos != -1) {
            // The adapter is told about the removal at the reported position, then the item is
            // removed by object from both mItems and the adapter's list.
            mArtistAdapter.notifyItemRemoved(event.pos);
            mItems.remove(event.item);
            mArtistAdapter.deleteItem(event.item);
        }
    }

    /**
     * Sticky, so a save posted while this activity was stopped is still applied once it registers
     * in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final NotifySavedItems event) {
        if (event.message != null) {
            // Every row whose id equals the saved skin's id is replaced by the new object, so
            // edits show without reloading the table.
            long id = event.message.getId();
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).getId() == id) {
                    mItems.set(i, event.message);
                }
            }
            mArtistAdapter.setItems(mItems);
            mArtistAdapter.notifyDataSetChanged();
            // Clears every sticky event on the default bus, not just this one, so the same save is
            // not applied again on the next registration.
            EventBus.getDefault().removeAllStickyEvents();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final NotifyAds event) {
        // Message 1 asks for an interstitial: a ready one is shown, otherwise a load is started
        // and nothing is shown this time.
        if (event.message == 1) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            } else {
                loadInterstitial();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Toggles the tapped skin's id in selectedIds and keeps the action mode title equal to the
     * count; when the last id is removed the mode is finished, which resets selection state in
     * onDestroyActionMode.
     */
    private void multiSelect(int position) {
        modelSkins2 data = mArtistAdapter.getItem(position);
        if (data != null) {
            if (actionMode != null) {
                // The int index is passed to remove, so the element at that index is removed
                // rather than an Integer matched by value; with ids [3, 7], toggling id 7 removes
                // index 1 and leaves [3] with title "1".
                if (selectedIds.contains(data.getId().intValue()))
                    selectedIds.remove(selectedIds.indexOf(data.getId().intValue()));
                else {
                    // Vibration is only triggered when an item is added to the selection, not when
                    // removed.
                    MakeVibration.make(this);
                    selectedIds.add(data.getId().intValue());
                }

                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                else {
                    actionMode.setTitle(""); //remove item count from action mode.
                    // Finishing here calls onDestroyActionMode, so selectedIds is replaced by a
                    // new empty list right after.
                    actionMode.finish(); //hide action mode.
                }
                // The adapter receives the same list object after each change and uses it to mark
                // selected rows.
                mArtistAdapter.setSelectedIds(selectedIds);
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_select, menu);
        // Returning true lets the action mode start with the delete and save actions.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed, so nothing is redrawn on prepare.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete: {
                // The confirmation shows how many skins are selected; nothing is deleted unless
                // the user confirms.
                new AlertDialog.Builder(SavedSkinsActivity.this)
                        .setMessage(getString(R.string.selected_items_delete) + ": " + String.valueOf(selectedIds.size()))
                        .setTitle(getString(R.string.deleted_skins))
                        .setPositiveButton(R.string.edit_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                List<modelSkins2> delete = new ArrayList<>();
                                // Every stored row is scanned and those whose narrowed id is
                                // selected are collected and taken out of the adapter.
                                for (modelSkins2 item : mModelSkins.loadAll()) {
                                    if (selectedIds.contains(item.getId().intValue())) {
                                        delete.add(item);
                                        mArtistAdapter.deleteItem(item);
                                    }
                                }
                                mArtistAdapter.notifyDataSetChanged();
                                // All selected rows are deleted from the database in one
                                // transaction after the adapter has been updated.
                                mModelSkins.deleteInTx(delete);
                                Toast.makeText(SavedSkinsActivity.this, getString(R.string.deleted_items), Toast.LENGTH_SHORT).show();
                                // Finishing the action mode also clears the selection through
                                // onDestroyActionMode.
                                if (actionMode != null)
                                    actionMode.finish();
                                arg0.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.edit_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        })
                        .show();
                break;
            }


            // Exports only the selected skins, using the same file, share and notification steps
            // as the full export; with three selected ids the dialog title ends in " - 3".
            case R.id.action_save: {
                if (selectedIds.size() != 0) {
                    List<modelSkins2> toExport = new ArrayList<>();
                    // Rows are read fresh from the database and filtered by the selected ids, so
                    // the JSON holds stored values rather than adapter copies.
                    for (modelSkins2 skin : mModelSkins.loadAll()) {
                        if (selectedIds.contains(skin.getId().intValue())) {
                            toExport.add(skin);
                        }
                    }
                    Gson gson = new Gson();
                    // Final so the dialog's click handler can write it after this method has
                    // returned.
                    final String json = gson.toJson(toExport);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final EditText edittext = new EditText(this);
                    builder.setTitle(getString(R.string.export_skins) + " - " + String.valueOf(toExport.size()));
                    builder.setMessage(getString(R.string.info_export_custom));
                    builder.setView(edittext);
                    builder.setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (edittext.getText().toString().length() < 1) {
                                Toast toast = Toast.makeText(SavedSkinsActivity.this, R.string.alert_error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                String filename = edittext.getText().toString();
                                File file = null;

                                try {
                                    File root = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                                    //noinspection ResultOfMethodCallIgnored
                                    root.mkdirs();
                                    File gpxfile = new File(root, "Save");
                                    //noinspection ResultOfMethodCallIgnored
                                    gpxfile.mkdirs();
                                    file = new File(gpxfile, filename + ".se128");
                                    //noinspection ResultOfMethodCallIgnored
                                    file.createNewFile();
                                    FileWriter writer = new FileWriter(file);
                                    writer.append(json);
                                    writer.flush();
                                    writer.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(SavedSkinsActivity.this, R.string.alert_error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("*/*");
                                Uri fileURI = FileProvider.getUriForFile(SavedSkinsActivity.this, "com.norlavik.hdskinseditorforminecraftpe.provider", file);
                                share.putExtra(Intent.EXTRA_STREAM, fileURI);
                                startActivity(Intent.createChooser(share, getString(R.string.share_skins)));

                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL, getString(R.string.app_name), importance);
                                    notificationChannel.setSound(null, null);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(SavedSkinsActivity.this, CHANNEL);
                                mBuilder
                                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save_black_24dp))
                                        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                        .setContentTitle(getString(R.string.successful_export))
                                        .setContentText(getString(R.string.content_export) + " " + filename + ".se128");
                                notificationManager.notify(2443, mBuilder.build());
                                Toast.makeText(SavedSkinsActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
                                // The action mode ends only after a successful export; on an empty
                                // name, a write error or cancel the selection stays.
                                if (actionMode != null) {
                                    actionMode.setTitle(""); //remove item count from action mode.
                                    actionMode.finish(); //hide action mode.
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    // With nothing selected an error toast is shown and no dialog opens.
                    Toast.makeText(this, R.string.alert_error, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                // Unknown actions return false so the framework can handle them elsewhere.
                return false;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        // The adapter gets a new empty list, so all selected highlights are cleared.
        mArtistAdapter.setSelectedIds(new ArrayList<Integer>());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever Bridge holds for this instance once the activity is destroyed.
        Bridge.clear(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bridge stores the activity's state after the base class has saved its own, for onCreate
        // to restore.
        Bridge.saveInstanceState(this, outState);
    }
}
