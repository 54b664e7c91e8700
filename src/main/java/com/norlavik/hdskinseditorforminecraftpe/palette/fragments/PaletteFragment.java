/*
 * A dialog fragment that shows one stored palette as a six-column grid of colors and lets the user
 * pick, edit, delete, copy, add and drag-reorder them, writing every change through the greenDAO
 * DAOs. Selection, edit and create results arrive as EventBus messages while the dialog is
 * started, and they update the shared list held by the adapter, the preview swatch and the
 * database. When the shown palette's id matches the "id_palette_mode" preference, each list change
 * also posts the non-null colors as NotifyColorsFromPalette. Palette id 1 is handled as read-only:
 * it has no dragging and no long-press, it does not pick up copied colors, and selecting a color
 * reveals only the copy button.
 */
package com.norlavik.hdskinseditorforminecraftpe.palette.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyColorsFromPalette;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyPaletteColor;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenChooseColor;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenCopyColorToItems;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenCreateColor;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenEditColor;
import com.norlavik.hdskinseditorforminecraftpe.fragments.AdvancedColorPicker;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.recycle.PaletteColorsAdapter;
import com.norlavik.hdskinseditorforminecraftpe.utils.MakeVibration;
import com.norlavik.hdskinseditorforminecraftpe.utils.RecyclerItemClickListener;
import com.norlavik.hdskinseditorforminecraftpe.utils.RoundedCornerLayout;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaletteFragment extends AppCompatDialogFragment {
    /**
     * Accepts a '#' followed by exactly six or three hex digits, in either case.
     */
    private final static String HEX_PATTERN = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";
    private static final long MAX_PALETTE_ITEMS = 30L;
    /**
     * Working list of the palette's color rows; several handlers replace it with the adapter's own
     * list and then mutate that list in place.
     */
    private List<PaletteColors> mParse;
    /**
     * Id of the palette row being shown, read from the "color" argument; the value 1 switches off
     * editing features throughout the class.
     */
    private int mId;
    private MaterialButton mAppleButton;
    private RoundedCornerLayout mPalettePreview;
    private RecyclerView mRecycleView;
    private PaletteColorsAdapter mAdapter;
    private TextView mCloseButton;
    private AppCompatImageButton mEditColor;
    private AppCompatImageButton mDeleteColor;
    private AppCompatImageButton mCopyColor;
    /**
     * Color entry currently chosen in the grid, or null when nothing is selected; it drives the
     * preview and the edit, delete and copy buttons.
     */
    private PaletteColors selectedItem;
    private int firstColor;
    /**
     * Palette row loaded in onCreate; its id is compared with the "id_palette_mode" preference
     * before colors are broadcast.
     */
    PaletteDb infoSkins;
    private PaletteColorsDao mColorsDao;
    private PaletteDbDao mPaletteDao;
    /**
     * Saved into and restored from the instance state under the key "item".
     */
    private int lastItem = -1;

    /**
     * The palette id is passed through the arguments bundle so the fragment can be recreated by
     * the framework and still find the palette in onCreate.
     */
    public static PaletteFragment newInstance(int paletteId) {
        PaletteFragment f = new PaletteFragment();
        Bundle args = new Bundle();
        args.putInt("color", paletteId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
        // The argument key is "color" but it holds the palette id, and firstColor starts out equal
        // to it.
        mId = getArguments().getInt("color");
        firstColor = mId;
        // Init all DAO and objects
        mPaletteDao = MyApp.getDaoSession().getPaletteDbDao();
        mColorsDao = MyApp.getDaoSession().getPaletteColorsDao();
        // unique() returns the single palette row with this id; resetColors() drops the cached
        // to-many list so getColors() reloads the color rows from the database.
        infoSkins = mPaletteDao.queryBuilder().where(PaletteDbDao.Properties.Id.eq(mId)).unique();
        infoSkins.resetColors();
        mParse = infoSkins.getColors();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps lastItem across recreation; onActivityCreated reads it back only when a saved
        // bundle exists.
        outState.putInt("item", lastItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
            lastItem = savedInstanceState.getInt("item");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.palette_fragment, container, false);
        // Initialize all views
        mAppleButton = view.findViewById(R.id.buttonApplePalette);
        mPalettePreview = view.findViewById(R.id.palettePreviewImage);
        mCloseButton = view.findViewById(R.id.paletteClose);
        mEditColor = view.findViewById(R.id.palette_item_color_edit);
        mDeleteColor = view.findViewById(R.id.palette_item_color_delete);
        mCopyColor = view.findViewById(R.id.palette_item_color_copy);
        // Delete asks for confirmation in a non-cancelable dialog, so the user has to press yes or
        // no.
        mDeleteColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedItem != null) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.palette_delete_color_title)).setMessage(getString(R.string.palette_delete_color_message))
                            .setIcon(R.drawable.ic_trash)
                            .setCancelable(false)
                            .setPositiveButton(R.string.edit_yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Edits the adapter's own list: the last entry is
                                            // dropped first, then the selected entry is removed by
                                            // equality.
                                            mParse = mAdapter.getItemsInsta();
                                            mParse.remove(mParse.size() - 1);
                                            mParse.remove(selectedItem);
                                            // Only the palette marked active in preferences pushes
                                            // its new color list out; entries without a color are
                                            // left out of that list.
                                            if (infoSkins.getId() == MyApp.getSharedPreferences().getInt("id_palette_mode", -1)) {
                                                ArrayList<String> items = new ArrayList<>();
                                                for (int i = 0; i < mParse.size(); i++) {
                                                    if (mParse.get(i).getColor() != null)
                                                        items.add(mParse.get(i).getColor());
                                                }
                                                EventBus.getDefault().post(new NotifyColorsFromPalette(items));
                                            }
                                            mAdapter.setItems(mParse);
                                            // The database row is deleted after the adapter
                                            // already has the shortened list.
                                            MyApp.getDaoSession().delete(selectedItem);
                                            // The selected index is kept, so the entry that moved
                                            // into that slot becomes the new selection; for
                                            // example, deleting C from [A, B, C, D] at index 2
                                            // selects D. If that slot holds no color, the
                                            // selection is cleared and the action buttons are
                                            // hidden.
                                            if (mAdapter.getItemsInsta().get(mAdapter.getSelectedItem()).getColor() != null) {
                                                selectedItem = mAdapter.getItemsInsta().get(mAdapter.getSelectedItem());
                                                mPalettePreview.setBackgroundColor(Color.parseColor(mAdapter.getItemsInsta().get(mAdapter.getSelectedItem()).getColor()));
                                            } else {
                                                selectedItem = null;
                                                mPalettePreview.setBackgroundColor(Color.TRANSPARENT);
                                                mDeleteColor.setVisibility(View.GONE);
                                                mEditColor.setVisibility(View.GONE);
                                                mCopyColor.setVisibility(View.GONE);
                                                mAdapter.setSelectedItem(-1);
                                            }
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    })
                            .setNegativeButton(R.string.edit_no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // Edit opens a PaletteColorPicker seeded with the selected color; the result comes back as
        // NotifyWhenEditColor.
        mEditColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (selectedItem != null && selectedItem.getColor() != null) {
                    // The tag check stops a second picker from being stacked when the button is
                    // tapped again before the first picker closes.
                    if (getChildFragmentManager().findFragmentByTag("palette_create_colors") == null) {
                        FragmentTransaction createColor = getChildFragmentManager().beginTransaction();
                        createColor.add(PaletteColorPicker.newInstance(0, Color.parseColor(selectedItem.getColor())), "palette_create_colors");
                        createColor.commitAllowingStateLoss();
                    }
                }
            }
        });

        mCopyColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (selectedItem != null && selectedItem.getColor() != null) {
                    ((SkinEditor) getActivity()).setClipboard(selectedItem.getColor());
                    // Puts the color on the clipboard, stores it as the pending "copy_color"
                    // preference and posts a sticky event so later subscribers still receive it.
                    // The dialog then closes.
                    MyApp.getSharedPreferences().edit().putString("copy_color", selectedItem.getColor()).apply();
                    EventBus.getDefault().postSticky(new NotifyWhenCopyColorToItems(1, Color.parseColor(selectedItem.getColor())));
                    dismiss();
                }
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Back presses and touches outside the dialog do not close it; only the close, apply and
        // copy buttons dismiss it.
        setCancelable(false);

        mRecycleView = view.findViewById(R.id.palette_colors_recycle);
        // The adapter receives the palette id and the child fragment manager and owns the list
        // that the handlers below read through getItemsInsta().
        mAdapter = new PaletteColorsAdapter(mParse, mId, getChildFragmentManager());
        mRecycleView.setAdapter(mAdapter);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 6);
        mRecycleView.setLayoutManager(mLayoutManager);

        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            // posFrom holds the start index of the whole drag gesture, posTo the latest target
            // index, and posSelected the selected entry's index before the drag; -1 means unset.
            int posFrom = -1, posTo = -1, posSelected = -1;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Entries with no color, and holders that have no adapter position, return zero
                // flags, so they can never be picked up.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return 0;
                if (mAdapter.getItemsInsta().get(position).getColor() == null)
                    return 0;
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                        dragFlags);
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Dropping onto an entry with no color is refused. onMove fires once for each slot
                // crossed, which is why posFrom is set only once per gesture while posTo follows
                // every step.
                if (mAdapter.getItemsInsta().get(target.getAdapterPosition()).getColor() == null) return false;
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();
                if (posFrom == -1) posFrom = fromPos;
                posTo = toPos;
                Log.e("POS FROM", String.valueOf(posFrom));

                // The selected index is captured before any swap changes it, and only once per
                // gesture.
                if (selectedItem != null && posSelected == -1) {
                    posSelected = mAdapter.getItemsInsta().indexOf(selectedItem);
                }
                Log.e("POS TO", String.valueOf(posTo));
                Log.e("POS SELECTED", String.valueOf(posSelected));
                // Adjacent swaps shift every item between the two positions by one slot, which
                // keeps the list consistent with notifyItemMoved.
                if (fromPos < toPos) {
                    //move item down
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(mAdapter.getItemsInsta(), i, i + 1);
                    }
                } else {
                    //move item up
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(mAdapter.getItemsInsta(), i, i - 1);
                    }
                }
                mAdapter.notifyItemMoved(fromPos, toPos);
                return true;
            }

            @Override
            public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
                // Vibrates on every slot crossed once a drag has started.
                if (posTo != -1 && posFrom != -1)
                    MakeVibration.make(getContext());
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Runs when the drag ends. Only a gesture that actually moved something (posFrom
                // set) is persisted.
                if (posTo != -1 && posFrom != -1) {

                    List<PaletteColors> colors = mAdapter.getItemsInsta();
                    // Reloads the palette's color rows from the database, then writes the colors
                    // onto them in their new on-screen order, so row ids keep their places while
                    // the colors move. For example, dragging A from 0 to 2 turns [A, B, C] into
                    // [B, C, A], and rows r0, r1 and r2 receive B, C and A.
                    infoSkins.resetColors();
                    mParse = infoSkins.getColors();
                    ArrayList<String> items = new ArrayList<>();
                    for (int i = 0; i < colors.size(); i++) {
                        if (colors.get(i).getColor() != null)
                            items.add(colors.get(i).getColor());
                    }
                    // Expects exactly one colored entry in the adapter for each stored row;
                    // items.get(i) is indexed by the row count.
                    for (int i = 0; i < mParse.size(); i++) {
                        mParse.get(i).setColor(items.get(i));
                    }
                    if (infoSkins.getId() == MyApp.getSharedPreferences().getInt("id_palette_mode", -1)) {
                        EventBus.getDefault().post(new NotifyColorsFromPalette(items));
                    }

                    MakeVibration.make(getActivity());
                    Log.e("END: ", "Succsess");
                    // Posted to the RecyclerView so that saving and resetting the adapter happen
                    // after the drag animation has finished with the list.
                    mRecycleView.post(new Runnable() {
                        @Override
                        public void run() {
                            mColorsDao.insertOrReplaceInTx(mParse);
                            mAdapter.setItems(mParse);
                            if (selectedItem != null) {
                                // If the dragged entry was the selected one, the selection follows
                                // it to posTo. Otherwise the selection moves by one slot when the
                                // drag crossed it.
                                if (mParse.get(posFrom) == selectedItem) {
                                    selectedItem = mAdapter.getItemsInsta().get(posTo);
                                    mAdapter.setSelectedItem(posTo);
                                } else {
                                    // Moving up across the selection pushes it down one slot: with
                                    // the selection at 2, a drag from 4 to 1 selects index 3. A
                                    // downward drag across it lowers it by one instead.
                                    if (posFrom >= posSelected && posSelected >= posTo) {
                                        selectedItem = mAdapter.getItemsInsta().get(mAdapter.getSelectedItem() + 1);
                                        mAdapter.setSelectedItem(mAdapter.getSelectedItem() + 1);
                                    }
                                    if (posSelected >= posFrom && posTo >= posSelected) {
                                        selectedItem = mAdapter.getItemsInsta().get(mAdapter.getSelectedItem() - 1);
                                        mAdapter.setSelectedItem(mAdapter.getSelectedItem() - 1);
                                    }
                                }
                            }
                            // Resets the gesture state so the next drag records a fresh start
                            // index and a fresh selected index.
                            posFrom = -1;
                            posSelected = -1;
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        ItemTouchHelper dragHelper = new ItemTouchHelper(callback);
        // Dragging and the long-press vibration are attached only for palettes other than id 1.
        if (mId != 1) {
            dragHelper.attachToRecyclerView(mRecycleView);
            mRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecycleView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, AppCompatImageView colorPickerBackground, int position) {
                }

                // Long-press only gives haptic feedback here; the drag helper performs the move
                // itself.
                @Override
                public void onItemLongClick(View view, int position) {
                    if (position == RecyclerView.NO_POSITION) return;
                    MakeVibration.make(getContext());
                }
            }));
        }

        mPalettePreview.setBackgroundColor(Color.TRANSPARENT);
        mAppleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview's background is always a ColorDrawable, because it is only ever set
                // through setBackgroundColor. A transparent preview means nothing was picked.
                ColorDrawable background = (ColorDrawable) mPalettePreview.getBackground();
                if (firstColor != background.getColor() && background.getColor() != Color.TRANSPARENT) {
                    EventBus.getDefault().post(new NotifyPaletteColor(background.getColor()));
                    // When a copied color is pending, applying closes only this dialog. Otherwise
                    // the parent picker's "palette_items" dialog is closed as well, and if it
                    // cannot be found a short error toast is shown instead.
                    if (MyApp.getSharedPreferences().getString("copy_color", null) != null) {
                        dismiss();
                        return;
                    }
                    PaletteItems dialogPaletteItems = (PaletteItems) ((AdvancedColorPicker) getParentFragment()).getChildFragmentManager().findFragmentByTag("palette_items");
                    if (dialogPaletteItems != null) {
                        dialogPaletteItems.dismiss();
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), "Error 10", Toast.LENGTH_SHORT).show();
                    }
                } else
                    dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        // Before detaching, tells the parent picker's "palette_items" dialog, if it is open, to
        // refresh its adapter so it shows the edits made here.
        AdvancedColorPicker pickerFragment = (AdvancedColorPicker) getParentFragment();
        if (pickerFragment != null) {
            PaletteItems paletteItems = (PaletteItems) pickerFragment.getChildFragmentManager().findFragmentByTag("palette_items");
            if (paletteItems != null) {
                paletteItems.notifyAdapter();
            }
        }
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so the subscriber methods run only while the
        // dialog is started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any pending copied color is appended once to an editable palette: the preference is
        // cleared, and a sticky NotifyWhenCopyColorToItems(0, -1) replaces the earlier copy event.
        EventBus.getDefault().register(this);
        if (mId != 1 && MyApp.getSharedPreferences().getString("copy_color", null) != null) {
            addCopyItems(MyApp.getSharedPreferences().getString("copy_color", null));
            MyApp.getSharedPreferences().edit().putString("copy_color", null).apply();
            EventBus.getDefault().postSticky(new NotifyWhenCopyColorToItems(0, -1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenChooseColor message) {
        // Selection messages carry the chosen entry, which must have a parseable color. The
        // read-only palette exposes only the copy button.
        selectedItem = message.item;
        mPalettePreview.setBackgroundColor(Color.parseColor(message.item.getColor()));
        if (mId == 1L) {
            mCopyColor.setVisibility(View.VISIBLE);
        } else {
            mDeleteColor.setVisibility(View.VISIBLE);
            mEditColor.setVisibility(View.VISIBLE);
            mCopyColor.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenEditColor message) {
        if (selectedItem != null) {
            // Finds the selected entry in mParse, sets the edited color on it, refreshes the grid
            // and preview, and then updates the database row.
            int index = mParse.indexOf(selectedItem);
            PaletteColors editItem = mParse.get(index);
            editItem.setColor(message.message);
            if (infoSkins.getId() == MyApp.getSharedPreferences().getInt("id_palette_mode", -1)) {
                ArrayList<String> items = new ArrayList<>();
                for (int i = 0; i < mParse.size(); i++) {
                    if (mParse.get(i).getColor() != null)
                        items.add(mParse.get(i).getColor());
                }
                EventBus.getDefault().post(new NotifyColorsFromPalette(items));
            }
            mAdapter.notifyDataSetChanged();
            mPalettePreview.setBackgroundColor(Color.parseColor(message.message));
            MyApp.getDaoSession().update(editItem);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenCreateColor message) {
        // Creating a color cancels any pending copied color before the new color is appended.
        if (MyApp.getSharedPreferences().getString("copy_color", null) != null) {
            MyApp.getSharedPreferences().edit().putString("copy_color", null).apply();
        }
        addCopyItems(message.message);
    }

    private void addCopyItems(String color) {
        // Like delete, this works on the adapter's own list and drops its last entry before
        // appending the new color at the end.
        mParse = mAdapter.getItemsInsta();
        mParse.remove(mParse.size() - 1);
        // A null id lets greenDAO assign the key on insert; the entry is linked to this palette
        // through mId.
        PaletteColors newColor = new PaletteColors(null, (long) mId, color);
        mParse.add(newColor);
        if (infoSkins.getId() == MyApp.getSharedPreferences().getInt("id_palette_mode", -1)) {
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i < mParse.size(); i++) {
                if (mParse.get(i).getColor() != null)
                    items.add(mParse.get(i).getColor());
            }
            EventBus.getDefault().post(new NotifyColorsFromPalette(items));
        }
        mAdapter.setItems(mParse);
        mAdapter.notifyDataSetChanged();
        // The row is inserted after the adapter shows it; the insert fills in the entity's
        // generated id.
        MyApp.getDaoSession().insert(newColor);
    }
}
