/*
 * Shows skin search as a bottom sheet dialog: a submitted query goes to SearchViewModel, and its
 * LiveData results fill a grid that a RecyclerView fast scroller can drive. Popular queries from
 * the view model become chips, and tapping a chip submits that text as a query. A second adapter
 * adds loading cells after the results, and scrolling to the end of the loaded page asks for the
 * next page. Dragging the sheet fully open or back down swaps the header between its rounded and
 * flat looks, and the currentState flag records which one is showing. That flag, the query and the
 * toast flag are saved so a recreated view comes back the same way.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.utils.ColorUtils;
import com.norlavik.hdskinseditorforminecraftpe.utils.GetScreenXY;
import com.norlavik.hdskinseditorforminecraftpe.utils.RecyclerViewFastScroller;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Locale;

public class SearchFragment extends BottomSheetDialogFragment {

    /**
     * Duration in milliseconds shared by every header, constraint, alpha and status bar animation,
     * so all the parts of the header move together.
     */
    private static final long ANIM_TIME = 600;
    private BottomSheetBehavior bottomSheetBehavior;
    private GradientDrawable drawable;
    /**
     * True while the sheet is fully expanded and the header is flat. It keeps expandeTopView and
     * colapseTopView from running again while the sheet stays in the same state.
     */
    private boolean currentState;

    /**
     * Total match count from the last result, as opposed to how many items are loaded. The scroll
     * listener compares it against the loaded count to decide whether more pages remain.
     */
    private int mSearchCount;
    private String mCurrentQuery = "";
    /**
     * Time in milliseconds of the last accepted submit, read by availableUpdate.
     */
    private long mCheckFlood = 0;
    /**
     * Once true, showToast stays silent and the list is not scrolled back to the top. A new submit
     * resets it, so each search shows one message and later pages keep the scroll position.
     */
    private boolean mNeedShowMessage;
    private MotionLayout mInnerLayout;
    private SearchAdapter mAdapter;
    private SearchLoaderAdapter mLoadedAdapter;
    private SearchViewModel mSearchViewModel;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;

    private ConstraintLayout mSearchConstraint;
    private AppCompatTextView mEmptyTextView;

    private LinearLayoutCompat mShadowLayout;
    private AppCompatImageView mEmptyImageView;
    private AppCompatImageButton mArrowBack;
    private SearchView mSearchView;
    private AppCompatAutoCompleteTextView et;
    private MaterialCardView mSearchViewContainer;
    private int mColor;
    private int mDarkColor;

    private ChipGroup mChipGroup;

    private RelativeLayout mTitleLayout;

    private float toRadius;

    private ContentLoadingProgressBar mLoader;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("show", mNeedShowMessage);
        outState.putBoolean("state", currentState);
        outState.putString("query", mCurrentQuery);
        // The cast works because GridLayoutManager extends LinearLayoutManager.
        outState.putInt("pos", ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NO_TITLE, R.style.ContainerMoreSkins);
        // Read once here and used as the full top corner radius in the static setup and in both
        // header animations.
        toRadius = getResources().getDimension(R.dimen.corner_radios_top);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }


    private float convertDpToPixel(float dp) {
        // Scales by densityDpi relative to the 160 dpi baseline. For example, 8 dp at 480 dpi
        // gives 8 * 3 = 24 px.
        return dp * ((float) getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @SuppressLint("FragmentLiveDataObserve")
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.search_fragment, container, false);

        // Restores the flags and query written in onSaveInstanceState. This lets the code below
        // rebuild the expanded look without animation and avoid repeating the result toast.
        if (savedInstanceState != null) {
            currentState = savedInstanceState.getBoolean("state");
            mCurrentQuery = savedInstanceState.getString("query");
            mNeedShowMessage = savedInstanceState.getBoolean("show");
        }

        mColor = ContextCompat.getColor(requireContext(), R.color.accent);

        mSearchConstraint = v.findViewById(R.id.search_view_constraint);
        mInnerLayout = v.findViewById(R.id.motion);

        mTitleLayout = v.findViewById(R.id.titile_layout);

        mShadowLayout = v.findViewById(R.id.shadow_tops_skins);

        mArrowBack = v.findViewById(R.id.my_skins_arrow_back);

        mSearchViewContainer = v.findViewById(R.id.material_card_view_container_search);

        mSearchView = v.findViewById(R.id.search_view_skins);

        mRecyclerView = v.findViewById(R.id.recyclve_tops);

        mLoader = v.findViewById(R.id.main_loader_top);

        mEmptyImageView = v.findViewById(R.id.search_skins_imageview);
        mEmptyTextView = v.findViewById(R.id.search_skins_textview);

        mChipGroup = v.findViewById(R.id.search_chip_group);

        mEmptyImageView.getDrawable().setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);

        mEmptyTextView.setTextColor(mColor);

        // A 20 percent darker accent is used for the status bar while the sheet is expanded.
        mDarkColor = ColorUtils.darken(mColor, 0.2);

        mSearchViewContainer.setStrokeColor(Color.WHITE);
        // The hint is upper-cased before the span is built, so the span covers exactly the hint's
        // characters.
        String searchText = getString(R.string.search).toUpperCase();
        SpannableString string = new SpannableString(searchText);
        int textSize = (int) getResources().getDimension(R.dimen.search_hint_size);
        // Draws the hint with its own text size, slightly raised from the baseline
        string.setSpan(new ReplacementSpan(){
            public void draw(Canvas canvas, CharSequence text,
                             int start, int end, float x, int top, int y, int bottom, Paint paint) {
                paint.setTextSize(textSize);
                // Shifts the baseline up by a tenth of the size. For example, a 40 px size draws 4
                // px higher.
                canvas.drawText(text, start, end, x, y - textSize/10, paint);
            }
            public int getSize(Paint paint, CharSequence text,
                               int start, int end, Paint.FontMetricsInt fm) {
                return 0;
            }
        },0, searchText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mSearchView.setQueryHint(string);

        // The SearchView's inner text field is looked up by the AppCompat id. The filters are
        // installed only if the field is found.
        et = mSearchView.findViewById(R.id.search_src_text);
        if (et != null) {
            // Rejects input containing anything other than letters, digits and a few symbols
            InputFilter filter = (source, start, end, dest, dstart, dend) -> {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i)) &&
                            !String.valueOf(source.charAt(i)).equals(" ") &&
                            !String.valueOf(source.charAt(i)).equals("_") &&
                            !String.valueOf(source.charAt(i)).equals("#") &&
                            !String.valueOf(source.charAt(i)).equals("&") &&
                            !String.valueOf(source.charAt(i)).equals("$") &&
                            !String.valueOf(source.charAt(i)).equals("?") &&
                            !String.valueOf(source.charAt(i)).equals("*") &&
                            !String.valueOf(source.charAt(i)).equals(")") &&
                            !String.valueOf(source.charAt(i)).equals("(") &&
                            !String.valueOf(source.charAt(i)).equals("+") &&
                            !String.valueOf(source.charAt(i)).equals("-") &&
                            !String.valueOf(source.charAt(i)).equals(".")) {
                        return "";
                    }
                }
                return null;
            };
            // Both filters run, and the length filter caps the query at 30 characters.
            et.setFilters(new InputFilter[] {filter, new InputFilter.LengthFilter(30)});
        }

        mLoader.getIndeterminateDrawable().setColorFilter(mColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        // A high Z keeps the loader drawn above the list and the empty state.
        ViewCompat.setZ(mLoader, 999);
        mLoader.invalidate();

        drawable = ((GradientDrawable) mTitleLayout.getBackground());
        drawable.setColor(mColor);

        // Puts the restored query back into the field without submitting it.
        if (mCurrentQuery != null) {
            mSearchView.setQuery(mCurrentQuery, false);
        }

        final RecyclerViewFastScroller recyclerViewFastScroller = v.findViewById(R.id.fast_scroller);
        // The grid has four columns in landscape and two in portrait.
        final int spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;

        // After each layout, this decides whether the fast scroller is worth showing. An empty
        // list (first visible -1) hides it. When the top row is in view, it shows only if the
        // adapter holds more items than fit on screen. For example, with items 0 to 5 visible and
        // 40 loaded, 40 > 6 makes it visible. Once the user has scrolled past the top, the
        // visibility is left as it was.
        mLayoutManager = new GridLayoutManager(getContext(), spanCount) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                final int firstVisibleItemPosition = findFirstVisibleItemPosition();
                if (firstVisibleItemPosition != 0) {
                    if (firstVisibleItemPosition == -1) {
                        recyclerViewFastScroller.setVisibility(View.GONE);
                    }
                    return;
                }
                final int lastVisibleItemPosition = findLastVisibleItemPosition();
                final int visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                // Counts only the search results, not the loader cells from the second adapter.
                final int totalItemCount = mAdapter.getItemCount();
                recyclerViewFastScroller.setVisibility(totalItemCount > visibleItemCount ? View.VISIBLE : View.GONE);
            }
        };
        mRecyclerView.setLayoutManager(mLayoutManager);

        recyclerViewFastScroller.setRecyclerView(mRecyclerView);
        recyclerViewFastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle, mColor);

        recyclerViewFastScroller.setActions(new RecyclerViewFastScroller.BubbleTextGetter() {
            @Override
            public String getTextToShowInBubble(int pos) {
                // The bubble shows a one-based position, so item 0 reads "1".
                return String.valueOf(pos + 1);
            }

            @Override
            public void whenActionStart() {
                // The MyApp calls bracket a fast-scroll drag. When the drag ends, the list is
                // fully rebound so every visible cell updates.
                MyApp.onPicassoHolderLocker();
            }

            @Override
            public void whenActionEnd() {
                MyApp.offPicassoHolderLocker();
                mAdapter.notifyDataSetChanged();
            }
        });

        // The empty state shows until the first results arrive.
        showEmpty();

        mAdapter = new SearchAdapter(getActivity());
        mLoadedAdapter = new SearchLoaderAdapter();

        // The loader cells come after the results, so while loading they appear at the end of the
        // grid.
        final ConcatAdapter concatAdapter = new ConcatAdapter(mAdapter, mLoadedAdapter);
        mRecyclerView.setAdapter(concatAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging starts only after a search has returned a non-zero count. When the loaded
                // item count equals that total, nothing remains to fetch.
                if (mSearchCount > 0) {
                    final int itemCount = recyclerView.getLayoutManager().getItemCount();
                    if (mSearchCount == itemCount) return;
                    // Fires when the last visible position is the final item of the loaded page.
                    // For example, with offsetSearch at 20, it fires when position 19 comes into
                    // view. The isLoading check stops repeated scroll events from asking twice.
                    if (mLayoutManager.findLastVisibleItemPosition() == mSearchViewModel.offsetSearch - 1) {
                        if (!mLoadedAdapter.isLoading()) {
                            mLoadedAdapter.setVisibleLoad();
                            final Handler handler = new Handler(Looper.getMainLooper());
                            // The next page is requested 100 ms after the loader cells appear. The
                            // isAdded check skips the request if the fragment was removed in the
                            // meantime.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        mSearchViewModel.searchSkinsNext(mCurrentQuery);
                                    }
                                }
                            }, 100);
                        }
                    }
                }
            }
        });


        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The dialog's sheet view exists only after layout, which is why the behavior is
                // wired here and not directly in onCreateView.
                final View sheetInternal = getDialog().findViewById(R.id.design_bottom_sheet);
                bottomSheetBehavior = BottomSheetBehavior.from(sheetInternal);
                // Peek height is two thirds of the screen height. For example, a 1920 px screen
                // gives 1280 px.
                bottomSheetBehavior.setPeekHeight((int) (GetScreenXY.getHeight(getActivity()) / 1.5));
                bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Reaching full expansion flattens the header once, and currentState
                        // blocks repeats.
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            if (!currentState) {
                                expandeTopView();
                                currentState = true;
                            }
                        }
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        // The header switches back to rounded as soon as the sheet drops below 88
                        // percent of its slide range. It does not wait for the sheet to settle.
                        if (slideOffset < 0.88) {
                            if (currentState) {
                                colapseTopView();
                                currentState = false;
                            }
                        }
                    }
                });

                // The listener removes itself so the callback is added only once, even though
                // global layout fires many times.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().setNavigationBarColor(mColor);
        }

        // Recreated while expanded: this applies the flat header, visible arrow and shadow, dark
        // status bar, motion end state and empty-image position at once. The transition duration
        // of 0 makes the motion layout jump to its end state without animating.
        if (currentState) {
            drawable.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
            mArrowBack.setAlpha(1f);
            mShadowLayout.setAlpha(1f);
            mArrowBack.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getDialog().getWindow().setStatusBarColor(mDarkColor);
            }

            mInnerLayout.setTransitionDuration(0);
            mInnerLayout.transitionToEnd();

            final int newTop = (int) (getResources().getDimension(R.dimen.search_view_height));

            ConstraintSet set = new ConstraintSet();
            set.clone(mSearchConstraint);
            set.clear(mEmptyImageView.getId(), ConstraintSet.TOP);
            set.connect(mEmptyImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(mEmptyImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, newTop);
            set.applyTo(mSearchConstraint);

        } else {
            // Opens the search field and keyboard only on a fresh start, not after recreation.
            if (savedInstanceState == null) {
                mSearchView.onActionViewExpanded();
                mSearchView.requestFocus();
            }
            // Only the first four values, the top-left and top-right radii, are rounded, so the
            // bottom corners stay square.
            drawable.setCornerRadii(new float[]{toRadius, toRadius, toRadius, toRadius, 0f, 0f, 0f, 0f});
        }

        mArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        ViewCompat.setZ(recyclerViewFastScroller, 1000);
        recyclerViewFastScroller.invalidate();

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query is ignored. A query equal to the current one, compared in lower
                // case, only hides the keyboard. A new query is throttled by availableUpdate: if
                // the last search was at t=1000 ms, a submit at t=2200 ms gives 1200, which is not
                // over 1500, so a toast is shown instead.
                if (!TextUtils.isEmpty(query)) {
                    if (!mCurrentQuery.equals(query.toLowerCase())) {
                        if (availableUpdate()) {
                            // Before the new query is sent, this clears the old results,
                            // re-enables the single result message and records the submit time.
                            mAdapter.setItems(null);
                            mNeedShowMessage = false;
                            mCheckFlood = System.currentTimeMillis();
                            hideEmpty();
                            mCurrentQuery = query.toLowerCase();
                            mLoader.setVisibility(View.VISIBLE);
                            mSearchViewModel.doSearch(mCurrentQuery);
                            mSearchView.clearFocus();
                        } else {
                            Toast.makeText(getContext(), R.string.try_later_extra, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mSearchView.clearFocus();
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });


        // The view model is scoped to this fragment, so it survives configuration changes together
        // with it.
        mSearchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        mSearchViewModel.init();

        mSearchViewModel.getTopQueries().observe(this, new Observer<ArrayList<SearchTopQuery>>() {
            @Override
            public void onChanged(ArrayList<SearchTopQuery> topQueries) {
                if (topQueries != null) {
                    for (SearchTopQuery searchTopQuery : topQueries) {
                        // Each popular query becomes a lower-cased chip.
                        mChipGroup.addView(addChip(searchTopQuery.queries.toLowerCase()));
                    }
                }
            }
        });

        // Each update pairs a total count with a list of items. A count of 0 means nothing was
        // found. A non-zero count updates the results, the paging total and the message. A pair
        // with no count but a list replaces only the items. In every case the main loader is
        // hidden afterwards.
        mSearchViewModel.getDataSearch().observe(this, new Observer<Pair<Integer, ArrayList<SearchQuery>>>() {
            @Override
            public void onChanged(Pair<Integer, ArrayList<SearchQuery>> data) {
                if (data.first != null && data.second != null) {
                    if (data.first == 0) {
                        showEmpty();
                        mAdapter.setItems(null);
                        showToast(getString(R.string.not_found_search));
                        mLoadedAdapter.clearVisibleLoad();
                    } else {
                        hideEmpty();
                        mLoadedAdapter.clearVisibleLoad();
                        Log.e("Check count search", String.valueOf(data.second.size()));
                        mAdapter.setItems(data.second);
                        mSearchCount = data.first;
                        final long searchCount = data.first;
                        if (!mNeedShowMessage) {
                            mRecyclerView.scrollToPosition(0);
                        }
                        // For Russian, the message picks its word form from the count. Counts
                        // whose last two digits fall in 5 to 20 keep the default ending, for
                        // example 12. Otherwise a last digit of 1 uses the second string with no
                        // suffix, for example 21. A last digit of 2 to 4 adds the shorter suffix,
                        // for example 3. Anything else keeps the default, for example 7.
                        if (Locale.getDefault().getLanguage().equals("ru")) {
                            // Russian plural endings for the found count
                            String word = getString(R.string.found_search);
                            String sumword = "ов";
                            if (searchCount % 100 >= 5 && searchCount % 100 <= 20) {
                            } else {
                                if (searchCount % 10 == 1) {
                                    word = getString(R.string.found_search_2);
                                    sumword = "";
                                } else if (searchCount % 10 >= 2 && searchCount % 10 <= 4) {
                                    sumword = "а";
                                }
                            }
                            showToast(word + " " + String.valueOf(data.first) + " " + getString(R.string.skins_card_title) + sumword);
                        } else {
                            showToast(getString(R.string.found_search) + " " + String.valueOf(data.first) + " " + getString(R.string.skins_card_title));
                        }
                    }
                } else if (data.first == null && data.second != null) {
                    hideEmpty();
                    mAdapter.setItems(data.second);
                }
                mLoader.setVisibility(View.INVISIBLE);
            }
        });

        return v;
    }


    /**
     * Shows at most one toast until mNeedShowMessage is reset by a new submit.
     */
    private void showToast(final String text) {
        if (!mNeedShowMessage) {
            mNeedShowMessage = true;
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    private void hideEmpty() {
        mEmptyImageView.setVisibility(View.INVISIBLE);
        mEmptyTextView.setVisibility(View.INVISIBLE);
    }

    private void showEmpty() {
        mEmptyImageView.setVisibility(View.VISIBLE);
        mEmptyTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the header back to its rounded look. The top corner radius grows from 0 to
     * toRadius, the motion layout returns to its start state, and the empty image moves to a fixed
     * offset from the top. The shadow and back arrow fade out, and the status bar fades from dark
     * to transparent. All of these run over ANIM_TIME.
     */
    private void colapseTopView() {

        final ValueAnimator customAnim = ValueAnimator.ofFloat(0f, toRadius);
        customAnim.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animation can outlive the fragment, so updates are ignored once it
                        // is detached.
                        if (isAdded()) {
                            float value = (float) animation.getAnimatedValue();
                            drawable.setCornerRadii(new float[]{value, value, value, value, 0f, 0f, 0f, 0f});
                        }
                    }
                });

        customAnim.start();


        mInnerLayout.setTransitionDuration((int) ANIM_TIME);
        mInnerLayout.transitionToStart();

        final int newTop = (int) (getResources().getDimension(R.dimen.size_of_search_empty));


        ConstraintSet set = new ConstraintSet();
        set.clone(mSearchConstraint);
        set.clear(mEmptyImageView.getId(), ConstraintSet.TOP);
        set.clear(mEmptyImageView.getId(), ConstraintSet.BOTTOM);
        set.connect(mEmptyImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, newTop);

        AutoTransition transition = new AutoTransition();
        transition.setDuration(ANIM_TIME);
        transition.setInterpolator(new DecelerateInterpolator());


        // Starting the delayed transition before applying the constraints lets the constraint
        // change animate.
        TransitionManager.beginDelayedTransition(mSearchConstraint, transition);

        set.applyTo(mSearchConstraint);


        mShadowLayout.animate().alpha(0f).setDuration(ANIM_TIME);

        mArrowBack.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isAdded()) {
                    // The arrow is disabled only after it has fully faded, so it cannot be tapped
                    // while invisible.
                    mArrowBack.setEnabled(false);
                }
            }
        }).
                alpha(0f).setDuration(ANIM_TIME);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ValueAnimator statusBarAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    mDarkColor, ContextCompat.getColor(getContext(), android.R.color.transparent));
            statusBarAnimator.setDuration(ANIM_TIME);
            statusBarAnimator.addUpdateListener(new CompainAnimatorSearchFragment());
            statusBarAnimator.start();
        }


    }

    /**
     * Mirror of colapseTopView. The corners flatten from toRadius to 0, the motion layout goes to
     * its end state, and the empty image is placed below the search bar. The shadow and back arrow
     * fade in, and the status bar fades from transparent to dark.
     */
    private void expandeTopView() {

        final ValueAnimator customAnim = ValueAnimator.ofFloat(toRadius, 0f);
        customAnim.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (isAdded()) {
                            float value = (float) animation.getAnimatedValue();
                            drawable.setCornerRadii(new float[]{value, value, value, value, 0f, 0f, 0f, 0f});
                        }
                    }
                });
        customAnim.start();


        mInnerLayout.setTransitionDuration((int) ANIM_TIME);
        mInnerLayout.transitionToEnd();

        final int newTop = (int) (getResources().getDimension(R.dimen.search_view_height));

        ConstraintSet set = new ConstraintSet();
        set.clone(mSearchConstraint);
        set.clear(mEmptyImageView.getId(), ConstraintSet.TOP);
        set.connect(mEmptyImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(mEmptyImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, newTop);

        AutoTransition transition = new AutoTransition();
        transition.setDuration(ANIM_TIME);
        transition.setInterpolator(new DecelerateInterpolator());


        set.applyTo(mSearchConstraint);
        TransitionManager.beginDelayedTransition(mSearchConstraint, transition);

        mShadowLayout.animate().alpha(1f).setDuration(ANIM_TIME);

        mArrowBack.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isAdded()) {
                    // The arrow becomes tappable only once it is fully visible.
                    mArrowBack.setEnabled(true);
                }
            }
        }).
                alpha(1f).setDuration(ANIM_TIME);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ValueAnimator statusBarAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    ContextCompat.getColor(getContext(), android.R.color.transparent), mDarkColor);
            statusBarAnimator.setDuration(ANIM_TIME);
            statusBarAnimator.addUpdateListener(new NormalAnimatorSearchFragment());
            statusBarAnimator.start();
        }


    }

    /**
     * Resolves a theme attribute on the activity theme and returns its raw data value.
     */
    private int resolveColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }


    /**
     * The chip uses the query as both label and tag. Tapping it calls setQuery with submit set to
     * true, so it follows the same throttled path as a typed query.
     */
    private Chip addChip(final String name) {

        Chip chip = new Chip(requireContext());
        chip.setText(name);
        chip.setTag(name);
        chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.color_chip)));
        chip.setCloseIconVisible(false);
        chip.setTextColor(mColor);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setQuery(v.getTag().toString(), true);
            }
        });
        return chip;
    }


    /**
     * Pushes each interpolated ARGB value to the dialog window's status bar, while the fragment is
     * still attached.
     */
    private class NormalAnimatorSearchFragment implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (isAdded()) {
                getDialog().getWindow().setStatusBarColor((Integer) animation.getAnimatedValue());
            }
        }
    }

    /**
     * Same status bar update as NormalAnimatorSearchFragment, used for the collapse animation.
     */
    private class CompainAnimatorSearchFragment implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (isAdded()) {
                getDialog().getWindow().setStatusBarColor((Integer) animation.getAnimatedValue());
            }
        }
    }

    // Allows a new search only after 1.5 seconds since the previous one
    private boolean availableUpdate() {
        long timeCurrent = System.currentTimeMillis();
        // Strictly greater than, so a submit exactly 1500 ms after the last one is still refused.
        return timeCurrent - mCheckFlood > 1500;
    }

    /**
     * Holds either zero or two progress cells with no data to bind. Its count acts as the loading
     * flag that the scroll listener checks before asking for the next page.
     */
    private static class SearchLoaderAdapter extends RecyclerView.Adapter<SearchLoaderAdapter.ItemViewHolder> {

        private int mItem = 0;

        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_progress_bar, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return mItem;
        }


        public void setVisibleLoad() {
            // Two cells are appended, and a full refresh makes them appear immediately.
            mItem = 2;
            notifyDataSetChanged();
        }

        public boolean isLoading() {
            return mItem == 2;
        }

        public void clearVisibleLoad() {
            // Called when each result arrives, which removes the loader cells and makes the next
            // page request possible again.
            mItem = 0;
            notifyDataSetChanged();
        }
    }

}
