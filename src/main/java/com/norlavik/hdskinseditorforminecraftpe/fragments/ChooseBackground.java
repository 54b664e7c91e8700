/*
 * Shows a full-screen dialog where the user picks a background image and sets several editor
 * options, each stored in the app's shared preferences. A ViewPager holds seven child pages.
 * Position 0 is the current background, positions 1 to 5 are built-in images, and position 6 is a
 * slot for a picture from the device. The page-change listener sets the title and, on the last
 * page, wires up the picker. The picked image's Uri is kept in yourSelectedImage: onActivityResult
 * sets it and the instance state carries it across recreation. The apply button writes the chosen
 * image to the disk cache through SaveFileInToDisk and then dismisses.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenPurchase;
import com.norlavik.hdskinseditorforminecraftpe.skineditornew.ColorPickerDialog;
import com.norlavik.hdskinseditorforminecraftpe.utils.AnimatorScale;
import com.norlavik.hdskinseditorforminecraftpe.utils.BitmapFromAssets;
import com.norlavik.hdskinseditorforminecraftpe.utils.CircleIndicator;
import com.norlavik.hdskinseditorforminecraftpe.utils.MyConfig;
import com.norlavik.hdskinseditorforminecraftpe.utils.SaveFileInToDisk;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseBackground extends AppCompatDialogFragment {
    private ImageView guideMove;
    private ViewPager pager;
    /**
     * Number of pager pages, positions 0 to 6; the page listener and the apply button treat 0 and
     * 6 as special and 1 to 5 as built-in backgrounds.
     */
    private int PAGE_COUNT = 7;
    private MyFragmentPagerAdapter pagerAdapter;
    private CircleIndicator indicator;
    /**
     * Request code that links the chooser started on page 6 to the branch in onActivityResult.
     */
    private static final int SELECT_PHOTO = 1;
    /**
     * Uri of the picture the user chose, or null if none; it is saved under the key "bitmap" and
     * restored in onCreate.
     */
    Uri yourSelectedImage;
    /**
     * Only set for backgrounds read from assets, so that onDestroy can recycle it.
     */
    private Bitmap bitmap;
    View rootView;
    private RelativeLayout borderColor;
    private RelativeLayout relativeCutOut;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the picked Uri before onCreateView runs, so the page 6 thumbnail and the apply
        // button still see it after recreation.
        if (savedInstanceState != null) {
            yourSelectedImage = savedInstanceState.getParcelable("bitmap");
        }
        this.setStyle(STYLE_NO_TITLE, R.style.ContainerMoreSkins);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to while the dialog
        // is visible; a sticky event posted earlier is delivered at registration.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AppCompatDialog dialog = (AppCompatDialog) super.onCreateDialog(savedInstanceState);
        // Makes the dialog window fill the screen with a transparent background, so the inflated
        // layout draws all of the visible content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.choose_background, container, false);

        pager = rootView.findViewById(R.id.pager);
        // Uses the child fragment manager so the page fragments belong to this dialog and are
        // removed with it.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        indicator = rootView.findViewById(R.id.indicator);
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        // The outer layout acts as a back area: tapping it closes the dialog without saving
        // anything.
        final RelativeLayout backButton = rootView.findViewById(R.id.choose_main);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        relativeCutOut = rootView.findViewById(R.id.panel_cutout);
        // The cutout panel stays hidden unless "enable_cutout_check" has been set elsewhere.
        if (MyApp.getSharedPreferences().getBoolean("enable_cutout_check", false)) {
            relativeCutOut.setVisibility(View.VISIBLE);
        }
        final androidx.appcompat.widget.SwitchCompat switchCutOutPanel =
                rootView.findViewById(R.id.switch_cutout);
        // Each switch gets its listener before setChecked is called, so that setChecked call fires
        // the listener and writes the shown value back, including the default when the key is
        // absent.
        switchCutOutPanel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                final SharedPreferences preferences = MyApp.getSharedPreferences();
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("enable_cutout_move_panel", isChecked);
                editor.apply();
            }
        });
        // Defaults to true, so on first open this writes true for "enable_cutout_move_panel".
        switchCutOutPanel.setChecked(MyApp.getSharedPreferences().getBoolean("enable_cutout_move_panel",
                true));
        final androidx.appcompat.widget.SwitchCompat switchRotate =
                rootView.findViewById(R.id.switch_rotate);
        switchRotate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                final SharedPreferences preferences = MyApp.getSharedPreferences();
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("rotate_mode_new", isChecked);
                editor.apply();
            }
        });
        switchRotate.setChecked(MyApp.getSharedPreferences().getBoolean("rotate_mode_new", false));
        final androidx.appcompat.widget.SwitchCompat switchDuplicateMode =
                rootView.findViewById(R.id.switch_dc);
        switchDuplicateMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                final SharedPreferences preferences = MyApp.getSharedPreferences();
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("duplicate_mode_panel", isChecked);
                editor.apply();
            }
        });
        switchDuplicateMode.setChecked(MyApp.getSharedPreferences().getBoolean("duplicate_mode_panel",
                false));
        final NestedScrollView scrollView = rootView.findViewById(R.id.scrollNested);
        // A no-op click listener makes the scroll view clickable, so taps on it are consumed here.
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
        final TextView title = rootView.findViewById(R.id.backgroundTitile);
        if (savedInstanceState != null && PAGE_COUNT == 6 && yourSelectedImage != null) {
            final ImageView button = rootView.findViewWithTag("tb6");
            Picasso.get().load(yourSelectedImage).memoryPolicy(MemoryPolicy.NO_STORE,
                    MemoryPolicy.NO_CACHE).fit().centerCrop().into(button);
        }
        // Shows the pulsing swipe hint only until the user has changed page once; guideMove is
        // assigned only in this branch.
        if (!MyApp.getSharedPreferences().getBoolean("guide_move", false)) {
            guideMove = rootView.findViewById(R.id.guideMove);
            guideMove.setVisibility(View.VISIBLE);
            AnimatorScale.setScaleLoopAnim(guideMove, 1000);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Same preference test as when the view was built, so guideMove is non-null
                // whenever this branch runs; it records the hint as seen and stops and hides the
                // animation.
                if (!MyApp.getSharedPreferences().getBoolean("guide_move", false)) {
                    final SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                    editor.putBoolean("guide_move", true);
                    editor.apply();
                    guideMove.getAnimation().reset();
                    guideMove.getAnimation().cancel();
                    guideMove.clearAnimation();
                    guideMove.setAnimation(null);
                    guideMove.setVisibility(View.GONE);
                }
                if (position == 0) {
                    title.setText(getString(R.string.background_title_current));
                } else if (position == 6) {
                    title.setText(getString(R.string.background_title_select));
                    // The "tb6" ImageView lives in the page 6 child fragment and is found by tag
                    // through the whole view tree, so it exists only once that page has been
                    // created.
                    final ImageView selectImage = rootView.findViewWithTag("tb6");
                    if (yourSelectedImage != null) {
                        // NO_STORE and NO_CACHE skip Picasso's memory cache, so a newly picked
                        // image is always decoded again rather than served from a cached copy.
                        Picasso.get().load(yourSelectedImage).memoryPolicy(MemoryPolicy.NO_STORE,
                                MemoryPolicy.NO_CACHE).fit().centerCrop().into(selectImage);
                    } else {
                        selectImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.get_image));
                    }
                    // The listener is reattached every time page 6 is selected, and each tap opens
                    // a system chooser for any image through ACTION_GET_CONTENT.
                    selectImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final Intent photoPickerIntent = new Intent();
                            photoPickerIntent.setType("image/*");
                            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_PHOTO);
                        }
                    });
                    // The dot indicator is hidden on the picker page and shown again on pages 1 to
                    // 5; page 0 leaves its visibility unchanged.
                    indicator.setVisibility(View.GONE);
                } else {
                    title.setText(getString(R.string.background_title));
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
        borderColor = rootView.findViewById(R.id.chooseColorBorder);
        // The border swatch's background is assumed to be a GradientDrawable; its fill shows the
        // stored "border_key" color, default "#666666".
        final GradientDrawable drawable = (GradientDrawable) borderColor.getBackground();
        drawable.setColor(Color.parseColor(MyApp.getSharedPreferences().getString("border_key",
                "#666666")));
        borderColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(),
                        Color.parseColor(MyApp.getSharedPreferences().getString("border_key", "#666666")), new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(final int color) {
                        drawable.setColor(color);
                        // Keeps only the RGB bits, so the alpha is dropped: for example 0x80336699
                        // is stored as "#336699" and reads back fully opaque.
                        final String hex = String.format("#%06X", (0xFFFFFF & color));
                        final SharedPreferences preferences = MyApp.getSharedPreferences();
                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("border_key", hex);
                        editor.apply();
                    }
                });
                colorPickerDialog.show();
            }
        });
        final androidx.appcompat.widget.SwitchCompat switchBorder =
                rootView.findViewById(R.id.switch1);
        switchBorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                final SharedPreferences preferences = MyApp.getSharedPreferences();
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("border_enabled", isChecked);
                editor.apply();
            }
        });
        // setChecked is only called when the stored value is true, so the listener fires only in
        // that case.
        if (MyApp.getSharedPreferences().getBoolean("border_enabled", false)) {
            switchBorder.setChecked(true);
        }
        final androidx.appcompat.widget.SwitchCompat switchNavBar = rootView.findViewById(R.id.switch_nav);
        switchNavBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                // isPressed is true only for a user tap, so the programmatic setChecked below
                // neither rewrites "disable_nav_bar" nor hides or shows the navigation bar.
                if (compoundButton.isPressed()) {
                    final SharedPreferences preferences = MyApp.getSharedPreferences();
                    final SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("disable_nav_bar", b);
                    edit.apply();
                    if (b) {
                        MyConfig.hideNavigationBar(getActivity().getWindow());
                    } else {
                        MyConfig.showNavigationBar(getActivity().getWindow());
                    }
                    Log.e("Checked", "true");
                }
            }
        });
        // Defaults to true when "disable_nav_bar" has never been stored.
        switchNavBar.setChecked(MyApp.getSharedPreferences().getBoolean("disable_nav_bar",
                true));


        final CardView button = rootView.findViewById(R.id.buttonAppleColorPick);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // On page 0 and page 6 no built-in image is written; pages 1 to 5 each map to one
                // image.
                if (pager.getCurrentItem() != 0 && pager.getCurrentItem() != 6) {
                    // Page 4 is decoded from the drawable back4; the other pages load from assets
                    // by index, for example page 3 reads "Images/back3.jpg".
                    if (pager.getCurrentItem() == 4) {
                        SaveFileInToDisk.putBitmapInDiskCache(getContext(),
                                BitmapFactory.decodeResource(getContext().getResources(), R.drawable.back4));
                    } else {
                        bitmap = BitmapFromAssets.getAssetImage(getContext(),
                                "Images/back" + pager.getCurrentItem() + ".jpg");
                        SaveFileInToDisk.putBitmapInDiskCache(getContext(), bitmap);
                    }

                }
                // Save the image the user picked, if any, when its page is the one shown
                if (yourSelectedImage != null && pager.getCurrentItem() == 6) {
                    // A failed read shows an error toast and the dialog still closes.
                    try {
                        SaveFileInToDisk.putBitmapInDiskCache(getContext(), MediaStore.Images.Media.getBitmap(
                                getActivity().getContentResolver(), yourSelectedImage));
                    } catch (final IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                    }
                }
                // The saved toast appears only if something was written: a picked image on page 6,
                // or the current page is 1 to 5.
                if (yourSelectedImage != null && pager.getCurrentItem() == 6
                        || pager.getCurrentItem() != 0 && pager.getCurrentItem() != 6) {
                    Toast.makeText(getContext(), R.string.edit_saved, Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
        final RelativeLayout relativeLayout = rootView.findViewById(R.id.npa_ads_button);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Checks the "set_age" tag first, so repeated taps do not stack several age
                // dialogs; commitAllowingStateLoss lets the add go through even after the activity
                // state is saved.
                if (getActivity().getSupportFragmentManager().findFragmentByTag("set_age") == null) {
                    final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    SetAgeDialog setAgeDialog = new SetAgeDialog();
                    fragmentTransaction.add(setAgeDialog, "set_age");
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });
        final androidx.appcompat.widget.SwitchCompat switchJoystick = rootView.findViewById(R.id.switch4);
        switchJoystick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                final SharedPreferences preferences = MyApp.getSharedPreferences();
                final SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("enable_joystick", b);
                edit.apply();
            }
        });
        switchJoystick.setChecked(MyApp.getSharedPreferences().getBoolean("enable_joystick", false));


        final androidx.appcompat.widget.SwitchCompat switchNotification =
                rootView.findViewById(R.id.switch5);
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                final SharedPreferences preferences = MyApp.getSharedPreferences();
                final SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("enable_notification", b);
                edit.apply();
            }
        });
        switchNotification.setChecked(MyApp.getSharedPreferences().getBoolean("enable_notification", false));
        return rootView;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputStream imageStream = null;
        switch (requestCode) {
            case SELECT_PHOTO:
                // Only a successful pick updates the selection; a cancelled chooser leaves the
                // previous Uri and thumbnail in place.
                if (resultCode == Activity.RESULT_OK) {
                    final Uri selectedImage = data.getData();
                    try {
                        imageStream = getActivity().getContentResolver().openInputStream(selectedImage);
                        imageStream.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                    final ImageView selectImage = rootView.findViewWithTag("tb6");
                    // Stores the Uri rather than a decoded bitmap; the apply button decodes it
                    // through MediaStore when saving.
                    yourSelectedImage = selectedImage;
                    Picasso.get().load(yourSelectedImage).memoryPolicy(MemoryPolicy.NO_STORE,
                            MemoryPolicy.NO_CACHE).fit().centerCrop().into(selectImage);
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the asset bitmap from the last apply, if any and not already recycled, to
        // release its pixel memory.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when an image was picked, so onCreate finds null under "bitmap" otherwise.
        if (yourSelectedImage != null) {
            outState.putParcelable("bitmap", yourSelectedImage);
        }
    }

    /**
     * Builds one PageFragment per position from 0 to PAGE_COUNT - 1; the state adapter may destroy
     * off-screen pages and rebuild them from their position.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int position) {
            return PageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The handler only removes the sticky NotifyWhenPurchase event it receives, so the event is
     * not redelivered when this dialog registers again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final NotifyWhenPurchase whenPurchase) {
        EventBus.getDefault().removeStickyEvent(whenPurchase);
    }

}
