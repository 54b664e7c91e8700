/*
 * Shows a bottom-sheet dialog holding a grid of skins from MoreSkinsAdapter, with a header panel
 * that changes shape as the sheet moves. When the sheet reaches the expanded state the header
 * shrinks to action-bar height, loses its rounded top corners, shows the back and sort buttons and
 * colours the status bar; sliding back below 0.88 reverses all of this. currentState records which
 * header layout is showing and survives recreation, so onCreateView can rebuild the expanded
 * layout without animating. EventBus messages, received only between onStart and onStop, change
 * the adapter's item count, its top list or its sort mode.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.adapters.MoreSkinsAdapter;
import com.norlavik.hdskinseditorforminecraftpe.asyncs.GetCurrentHDSkins;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyChangedSort;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyCheckMoreSkins;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyUpdateTop;
import com.norlavik.hdskinseditorforminecraftpe.fragments.search.SearchFragment;
import com.norlavik.hdskinseditorforminecraftpe.managers.PreferencesManager;
import com.norlavik.hdskinseditorforminecraftpe.managers.SortBy;
import com.norlavik.hdskinseditorforminecraftpe.network.ControllerApi;
import com.norlavik.hdskinseditorforminecraftpe.utils.GetScreenXY;
import com.norlavik.hdskinseditorforminecraftpe.utils.PicassoSkins;
import com.norlavik.hdskinseditorforminecraftpe.utils.RecyclerViewFastScroller;
import com.norlavik.hdskinseditorforminecraftpe.utils.ShowOnMarket;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContainerMoreSkins extends BottomSheetDialogFragment {

    /**
     * Header background, mutated in onCreateView so that corner-radius changes do not reach other
     * views sharing the same drawable state.
     */
    private GradientDrawable drawable;

    private View rootView;
    /**
     * Taken from the dialog's design_bottom_sheet container in the first global layout pass,
     * because that container exists only once the dialog is laid out.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private MoreSkinsAdapter mAdapter;

    private AppCompatImageButton mArrowBack;
    private AppCompatImageButton mSort;
    private TextView mProvided;
    private TextView mName;
    private LinearLayoutCompat mShadowLayout;

    private RelativeLayout mRelativeTop;
    private ConstraintLayout mInnerLayout;
    private RecyclerView mRecyclerView;

    /**
     * Shared duration, in milliseconds, for every header animation, so the corner, height, layout,
     * fade and status-bar changes finish together.
     */
    private static final long ANIM_TIME = 600L;
    private int countAd;
    /**
     * Guard so that a collapse or expand started while another is running is ignored; it is
     * cleared from the corner-radius animation's update listener.
     */
    private boolean ifAnimated;
    /**
     * True while the header shows its expanded layout; stored under "state" and read back in
     * onCreate.
     */
    private boolean currentState;

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here means sticky NotifyCheckMoreSkins events posted while stopped are
        // delivered on the next start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Clears the Picasso skin cache when the dialog is cancelled by back or outside touch, the
        // same as the back-arrow path.
        PicassoSkins.clearCache();
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why it is done in onCreate
        // rather than in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.ContainerMoreSkins);
        if (savedInstanceState != null) {
            countAd = savedInstanceState.getInt("count_ad");
            currentState = savedInstanceState.getBoolean("state");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up and wired here; the bottom-sheet behaviour cannot be reached yet and
        // is attached later in the global layout listener.
        rootView = inflater.inflate(R.layout.container_more_skins, container, false);

        mRelativeTop = rootView.findViewById(R.id.nameofchoose);
        mInnerLayout = rootView.findViewById(R.id.helper_constraint_my_skins);
        mArrowBack = rootView.findViewById(R.id.my_skins_arrow_back);
        mSort = rootView.findViewById(R.id.my_skins_sort);
        mName = rootView.findViewById(R.id.nameBackground);
        mProvided = rootView.findViewById(R.id.provided_by);
        drawable = (GradientDrawable) mRelativeTop.getBackground().mutate();

        // Both header buttons start disabled and become usable only when the header is expanded,
        // either restored below or at the end of the expand fade.
        mArrowBack.setEnabled(false);
        mSort.setEnabled(false);

        mShadowLayout = rootView.findViewById(R.id.shadow_more_skins);

        mProvided.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for the package named in the string.
                ShowOnMarket.show(getContext(), "com.norlavik.skinsmasterforminecraft");
            }
        });

        // Restored expanded state: applies the end state of expandeTopView at once, with square
        // corners, full alpha, enabled buttons, dark status bar, action-bar header height, and the
        // title and credit text anchored to the right of the back arrow.
        if (currentState) {
            drawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f});//For expand top cornerRadios 0
            mArrowBack.setAlpha(1.0f);
            mSort.setAlpha(1.0f);
            mShadowLayout.setAlpha(1.0f);
            mArrowBack.setEnabled(true);
            mSort.setEnabled(true);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

            int sizePX = resolveAttr(R.attr.actionBarSize);
            ViewGroup.LayoutParams layoutParams = mRelativeTop.getLayoutParams();
            layoutParams.height = sizePX;
            mRelativeTop.setLayoutParams(layoutParams);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mInnerLayout);
            int marginPx = (int) getResources().getDimension(R.dimen.dp_16);
            constraintSet.clear(mName.getId(), ConstraintSet.LEFT);
            constraintSet.clear(mName.getId(), ConstraintSet.RIGHT);
            constraintSet.connect(mName.getId(), ConstraintSet.LEFT, mArrowBack.getId(), ConstraintSet.RIGHT, marginPx);
            constraintSet.connect(mName.getId(), ConstraintSet.BOTTOM, mProvided.getId(), ConstraintSet.TOP);
            constraintSet.clear(mProvided.getId(), ConstraintSet.LEFT);
            constraintSet.clear(mProvided.getId(), ConstraintSet.RIGHT);
            constraintSet.connect(mProvided.getId(), ConstraintSet.LEFT, mArrowBack.getId(), ConstraintSet.RIGHT, marginPx);
            constraintSet.applyTo(mInnerLayout);
            mProvided.setAlpha(1.0f);
        }

        mArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the Picasso skin cache before closing, matching onCancel.
                PicassoSkins.clearCache();
                dismiss();
            }
        });

        mSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment;
                // The tag lookup keeps repeated taps from adding a second SearchFragment while one
                // is already attached.
                if ((fragment = getChildFragmentManager().findFragmentByTag("search_fragment")) == null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    fragment = new SearchFragment();
                    transaction.add(fragment, "search_fragment");
                    // Allows the commit even after state has been saved; the transaction can then
                    // be lost if the fragment is recreated.
                    transaction.commitAllowingStateLoss();
                }
            }
        });

        mRecyclerView = rootView.findViewById(R.id.recycle_container_more);
        RecyclerViewFastScroller recyclerViewFastScroller = rootView.findViewById(R.id.fast_scroller);
        // The grid shows 4 columns in landscape and 2 otherwise.
        int span = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), span) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                int firstVisible = findFirstVisibleItemPosition();
                if (firstVisible == 0) {
                    int visibleItems = findLastVisibleItemPosition() - firstVisible + 1;
                    if (mAdapter.getItemCount() > visibleItems) {
                        recyclerViewFastScroller.setVisibility(View.VISIBLE);
                    } else {
                        recyclerViewFastScroller.setVisibility(View.GONE);
                    }
                } else if (firstVisible == RecyclerView.NO_POSITION) {
                    recyclerViewFastScroller.setVisibility(View.GONE);
                }
            }
        });

        recyclerViewFastScroller.setRecyclerView(mRecyclerView);
        recyclerViewFastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble,
                R.id.fastscroller_handle, ContextCompat.getColor(getContext(), R.color.accent));

        recyclerViewFastScroller.setActions(new RecyclerViewFastScroller.BubbleTextGetter() {

            @Override
            public String getTextToShowInBubble(int pos) {
                // Bubble labels are 1-based: adapter position 0 shows "1".
                return String.valueOf(pos + 1);
            }

            @Override
            public void whenActionStart() {
                // Sets the shared MyApp holder lock while the user drags the fast-scroller handle.
                MyApp.onPicassoHolderLocker();
            }

            @Override
            public void whenActionEnd() {
                // On release, clears the lock and rebinds every row, but only if the lock is still
                // set, so a release without a matching start does no rebind.
                if (MyApp.getPicassoHolderLocker()){
                    MyApp.offPicassoHolderLocker();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        int countSkins = PreferencesManager.getInstance().getCountSkins();
        // The adapter receives one less than the stored skin count; the event handlers below pass
        // the same count minus one when they reset the items.
        mAdapter = new MoreSkinsAdapter(getActivity(), countSkins - 1, SortBy.getCurrentMode());
        mRecyclerView.setAdapter(mAdapter);
        // The async task runs only on a fresh creation; after recreation the adapter is rebuilt
        // from stored preferences without starting it again.
        if (savedInstanceState == null) {
            GetCurrentHDSkins asyncEnableHd = new GetCurrentHDSkins();
            asyncEnableHd.execute();
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed at once so the bottom-sheet setup runs a single time, not on every later
                // layout pass.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View bottomSheetInternal = getDialog().findViewById(R.id.design_bottom_sheet);
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetInternal);
                // Peek height is two thirds of the screen height, e.g. a 1920 px screen gives
                // (int)(1920 / 1.5) = 1280 px.
                bottomSheetBehavior.setPeekHeight((int) (GetScreenXY.getHeight(getActivity()) / 1.5));
                bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Expands the header only on the first move to STATE_EXPANDED;
                        // currentState blocks repeats until a slide collapses it again.
                        if (newState == BottomSheetBehavior.STATE_EXPANDED && !currentState) {
                            expandeTopView();
                            currentState = true;
                        }
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            // Swiping the sheet fully down closes the dialog instead of leaving an
                            // invisible hidden sheet.
                            dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        // Offsets run from 0 at peek height to 1 when fully expanded, so the
                        // header collapses as soon as the sheet is dragged below 88% of the way,
                        // and only once per expansion.
                        if (slideOffset < 0.88 && currentState) {
                            colapseTopView();
                            currentState = false;
                        }
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(null);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(NotifyCheckMoreSkins event) {
        // Acts only when the reported count differs from the stored one: it saves the new count
        // and resets the adapter to that count minus one.
        if (event.message != PreferencesManager.getInstance().getCountSkins()) {
            PreferencesManager.getInstance().setCountSkins(event.message);
            mAdapter.setItems((event.message) - 1);
            mAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it from being delivered again on the next onStart
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyUpdateTop event) {
        // Reloads the top list from preferences only when the reported size differs from what the
        // adapter already holds.
        if (event.message != mAdapter.getCurrentTopItemsInAdapter().size()) {
            mAdapter.addItemsTop(PreferencesManager.getInstance().getTopSkins());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyChangedSort event) {

        // Mode 1 loads the stored top list and asks ControllerApi for fresh top likes; any other
        // mode restores the count-based list and restarts the HD skins task.
        if (event.message == 1) {
            mAdapter.addItemsTop(PreferencesManager.getInstance().getTopSkins());
            ControllerApi.getTopLikes();
        } else {
            mAdapter.setItems(PreferencesManager.getInstance().getCountSkins() - 1);
            GetCurrentHDSkins asyncEnableHD = new GetCurrentHDSkins();
            asyncEnableHD.execute();
        }
        // The mode is switched after the items are replaced, then the whole grid is rebound and
        // scrolled to the first item so the new order starts at the top.
        mAdapter.changeMode(event.message);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Reverses expandeTopView over ANIM_TIME: top corners grow from 0 to corner_radios_top, the
     * header grows from action-bar height to height_of_panel_my_skins, the title is centred in the
     * panel, the buttons, credit text and shadow fade out, and the status bar fades from dark to
     * transparent.
     */
    private void colapseTopView() {
        if (!ifAnimated) {

            ifAnimated = true;

            // Only the first four of the eight radii, the x and y pairs for the top-left and
            // top-right corners, are animated; the bottom corners stay square.
            ValueAnimator cornerRadios = ValueAnimator.ofFloat(0, getResources().getDimension(R.dimen.corner_radios_top));
            cornerRadios.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each update listener checks isAdded so frames arriving after the fragment is
                    // removed do not touch a gone dialog or resources.
                    if (isAdded()) {
                        float value = (float) animation.getAnimatedValue();
                        drawable.setCornerRadii(new float[]{value, value, value, value, 0.0f, 0.0f, 0.0f, 0.0f});
                        ifAnimated = false;
                    }
                }
            });
            cornerRadios.start();

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mInnerLayout);
            // Clearing the old horizontal and bottom anchors first keeps them from fighting the
            // new parent anchors, which centre the title on both axes.
            constraintSet.clear(mName.getId(), ConstraintSet.LEFT);
            constraintSet.clear(mName.getId(), ConstraintSet.RIGHT);
            constraintSet.clear(mName.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(mName.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(mName.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.connect(mName.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.connect(mName.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.clear(mProvided.getId(), ConstraintSet.LEFT);
            constraintSet.clear(mProvided.getId(), ConstraintSet.RIGHT);
            constraintSet.connect(mProvided.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(mProvided.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            AutoTransition autoTransition = new AutoTransition();
            autoTransition.setDuration(ANIM_TIME);
            // beginDelayedTransition must be called before applyTo so the constraint change is
            // animated instead of jumping.
            TransitionManager.beginDelayedTransition(mInnerLayout, autoTransition);
            constraintSet.applyTo(mInnerLayout);

            // Header height is driven through the layout params each frame, since the panel height
            // is a plain layout size and not an animatable view property.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(resolveAttr(R.attr.actionBarSize), (int) getResources().getDimension(R.dimen.height_of_panel_my_skins));
            valueAnimator.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isAdded()) {
                        int value = (int) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = mRelativeTop.getLayoutParams();
                        layoutParams.height = value;
                        mRelativeTop.setLayoutParams(layoutParams);
                    }
                }
            });
            valueAnimator.start();

            mArrowBack.animate().setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isAdded()) {
                        float value = (float) animation.getAnimatedValue();
                        // The button is disabled only when the fade's animated value reaches 1.0,
                        // so it stays tappable while it fades out.
                        if (value == 1.0f) {
                            mArrowBack.setEnabled(false);
                        }
                    }
                }
            }).alpha(0.0f).setDuration(ANIM_TIME);

            mSort.animate().setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isAdded()) {
                        float value = (float) animation.getAnimatedValue();
                        if (value == 1.0f) {
                            mSort.setEnabled(false);
                        }
                    }
                }
            }).alpha(0.0f).setDuration(ANIM_TIME);
            mProvided.animate().alpha(0.0f).setDuration(ANIM_TIME);
            mShadowLayout.animate().alpha(0.0f).setDuration(ANIM_TIME);

            int transparentColor = ContextCompat.getColor(getContext(), android.R.color.transparent);
            int primaryDark = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
            // ArgbEvaluator blends per channel, so the status bar passes through partly
            // transparent shades of the dark colour rather than jumping.
            ValueAnimator colorStatus = ValueAnimator.ofObject(new ArgbEvaluator(), primaryDark, transparentColor);
            colorStatus.setDuration(ANIM_TIME);
            colorStatus.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isAdded()) {
                        getDialog().getWindow().setStatusBarColor((Integer) animation.getAnimatedValue());
                    }
                }
            });
            colorStatus.start();
        }
    }

    /**
     * Turns the header into a toolbar over ANIM_TIME: square top corners, action-bar height, title
     * and credit text moved right of the back arrow, buttons, credit text and shadow faded in, and
     * a dark status bar.
     */
    private void expandeTopView() {
        if (!ifAnimated) {

            ifAnimated = true;

            // Corner radius runs from corner_radios_top down to 0, the opposite direction of
            // colapseTopView.
            ValueAnimator cornerRadios = ValueAnimator.ofFloat(getResources().getDimension(R.dimen.corner_radios_top), 0);
            cornerRadios.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isAdded()) {
                        float value = (float) animation.getAnimatedValue();
                        drawable.setCornerRadii(new float[]{value, value, value, value, 0.0f, 0.0f, 0.0f, 0.0f});
                        ifAnimated = false;
                    }
                }
            });
            cornerRadios.start();

            // The 16dp dimension is converted to pixels here because ConstraintSet margins are in
            // pixels.
            int marginPx = (int) getResources().getDimension(R.dimen.dp_16);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mInnerLayout);
            constraintSet.clear(mName.getId(), ConstraintSet.LEFT);
            constraintSet.clear(mName.getId(), ConstraintSet.RIGHT);
            constraintSet.connect(mName.getId(), ConstraintSet.LEFT, mArrowBack.getId(), ConstraintSet.RIGHT, marginPx);
            // The title is pinned above the credit text, so the two stack to the right of the back
            // arrow.
            constraintSet.connect(mName.getId(), ConstraintSet.BOTTOM, mProvided.getId(), ConstraintSet.TOP);
            constraintSet.clear(mProvided.getId(), ConstraintSet.LEFT);
            constraintSet.clear(mProvided.getId(), ConstraintSet.RIGHT);
            constraintSet.connect(mProvided.getId(), ConstraintSet.LEFT, mArrowBack.getId(), ConstraintSet.RIGHT, marginPx);
            AutoTransition autoTransition = new AutoTransition();
            autoTransition.setDuration(ANIM_TIME);
            // Only the expand transition decelerates; the collapse uses the default AutoTransition
            // interpolator.
            autoTransition.setInterpolator(new DecelerateInterpolator());
            TransitionManager.beginDelayedTransition(mInnerLayout, autoTransition);
            constraintSet.applyTo(mInnerLayout);
            mProvided.animate().alpha(1.0f).setDuration(ANIM_TIME);


            int sizePX = resolveAttr(R.attr.actionBarSize);

            ValueAnimator valueAnimator = ValueAnimator.ofInt((int) getResources().getDimension(R.dimen.height_of_panel_my_skins), sizePX);
            valueAnimator.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isAdded()) {
                        int value = (int) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = mRelativeTop.getLayoutParams();
                        layoutParams.height = value;
                        mRelativeTop.setLayoutParams(layoutParams);
                    }
                }
            });
            valueAnimator.start();

            mArrowBack.animate().setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isAdded()) {
                        float value = (float) animation.getAnimatedValue();
                        // The button is enabled only when the fade-in's animated value reaches
                        // 1.0, so it cannot be tapped while still fading in.
                        if (value == 1.0f) {
                            mArrowBack.setEnabled(true);
                        }
                    }
                }
            }).alpha(1.0f).setDuration(ANIM_TIME);

            mSort.animate().setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isAdded()) {
                        float value = (float) animation.getAnimatedValue();
                        if (value == 1.0f) {
                            mSort.setEnabled(true);
                        }
                    }
                }
            }).alpha(1.0f).setDuration(ANIM_TIME);
            mShadowLayout.animate().alpha(1.0f).setDuration(ANIM_TIME);

            int transparentColor = ContextCompat.getColor(getContext(), android.R.color.transparent);
            int primaryDark = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
            ValueAnimator colorStatus = ValueAnimator.ofObject(new ArgbEvaluator(), transparentColor, primaryDark);
            colorStatus.setDuration(ANIM_TIME);
            colorStatus.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isAdded()) {
                        getDialog().getWindow().setStatusBarColor((Integer) animation.getAnimatedValue());
                    }
                }
            });
            colorStatus.start();
        }
    }

    /**
     * Reads a dimension attribute, here the action-bar size, from the activity theme and returns
     * it in pixels, or -1 if the theme does not define it; the TypedArray is recycled before
     * returning.
     */
    private int resolveAttr(int id) {
        TypedValue typedValue = new TypedValue();
        int[] attribute = new int[]{id};
        TypedArray array = getActivity().getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
        int dimen = array.getDimensionPixelSize(0, -1);
        array.recycle();
        return dimen;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the header state so onCreate can restore it and onCreateView can rebuild the
        // expanded layout directly.
        outState.putInt("count_ad", countAd);
        outState.putBoolean("state", currentState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
