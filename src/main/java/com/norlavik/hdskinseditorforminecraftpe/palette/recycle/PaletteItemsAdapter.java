/*
 * Lists the saved colour palettes and turns row actions into database writes, dialogs and fragment
 * changes. Each row shows the palette name and one small swatch per stored colour. The view holder
 * reports card taps and menu picks by adapter position, and each handler below reads the palette
 * from mParse at that position. Handlers either edit the palette in place (rename), rewrite mParse
 * (copy and delete) and refresh the rows, or post an EventBus event and close the picker dialogs.
 * Colours are stored as strings and converted with Color.parseColor each time they are shown or
 * exported.
 */
package com.norlavik.hdskinseditorforminecraftpe.palette.recycle;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyMoveColorsToPanel;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyPaletteModeEnabled;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenCreateCopyPalette;
import com.norlavik.hdskinseditorforminecraftpe.fragments.AdvancedColorPicker;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.fragments.PaletteFragment;
import com.norlavik.hdskinseditorforminecraftpe.palette.fragments.PaletteItems;
import com.norlavik.hdskinseditorforminecraftpe.utils.RoundedCornerLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PaletteItemsAdapter extends RecyclerView.Adapter<PaletteItemsViewHolder> {

    /**
     * Backing list of palettes. Copy replaces it with a fresh loadAll result, delete removes from
     * it in place, and setItems swaps it without refreshing the rows.
     */
    private List<PaletteDb> mParse;
    private PaletteDbDao mPaletteDao;
    private PaletteColorsDao mColorsDao;
    /**
     * Size and margin for every swatch. Each onCreateViewHolder replaces it, and onBindViewHolder
     * hands the current instance to every swatch it adds.
     */
    private LinearLayoutCompat.LayoutParams mLayoutParams;
    private FragmentActivity mContext;
    private Fragment mFragment;

    public PaletteItemsAdapter(List<PaletteDb> parse, FragmentActivity context, Fragment fragment) {
        mParse = parse;
        mPaletteDao = MyApp.getDaoSession().getPaletteDbDao();
        mColorsDao = MyApp.getDaoSession().getPaletteColorsDao();
        mContext = context;
        mFragment = fragment;
    }

    /**
     * Converts with the system display density and truncates: 24 dp at density 1.5 gives 36 px,
     * and 8 dp at density 2.625 gives 21 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    @Override
    public PaletteItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.element_palette, parent, false);
        // Swatches are 24 dp squares with an 8 dp gap to their right, so they sit in a row inside
        // the colour strip.
        int pixel = dpToPx(24);
        mLayoutParams = new LinearLayoutCompat.LayoutParams(pixel, pixel);
        mLayoutParams.setMargins(0, 0, dpToPx(8), 0);
        return new PaletteItemsViewHolder(view, new PaletteItemsViewHolder.PaletteHolderClicks() {

            @Override
            public void onClickCreateCopy(int position) {
                if (position == RecyclerView.NO_POSITION) return;
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.menu_create_copy))
                        .setMessage(mContext.getString(R.string.from_palette) + ": " + mParse.get(position).getName())
                        .setIcon(R.drawable.ic_content_copy_grey_24dp)
                        .setCancelable(false)
                        .setPositiveButton(R.string.edit_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The insert gives tempDb its generated id, which the
                                        // following lines read as the parent id of every copied
                                        // colour, so the palette must be inserted before its
                                        // colours.
                                        PaletteDb tempDb = new PaletteDb();
                                        tempDb.setName(mParse.get(position).getName() + " - " + mContext.getString(R.string.create_copy_text));
                                        mPaletteDao.insert(tempDb);
                                        List<PaletteColors> mList = new ArrayList<>();
                                        long idx = tempDb.getId();
                                        int size = mParse.get(position).getColors().size();
                                        for (int a = 0; a < size; a++) {
                                            String color = mParse.get(position).getColors().get(a).getColor();
                                            if (color != null) {
                                                // The null first argument leaves the id of the new
                                                // colour row for the database to assign, so the
                                                // source rows are not overwritten.
                                                mList.add(new PaletteColors(null, idx, color));
                                            }
                                        }
                                        mColorsDao.insertOrReplaceInTx(mList);
                                        // The whole list is reloaded so the copy appears in the
                                        // order the store returns, not simply at the end.
                                        mParse = mPaletteDao.loadAll();
                                        notifyDataSetChanged();
                                        EventBus.getDefault().post(new NotifyWhenCreateCopyPalette(1));
                                    }
                                })
                        .setNegativeButton(R.string.edit_no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void onClickColorsToMain(int position) {
                if (position == RecyclerView.NO_POSITION) return;
                FragmentManager manager = mFragment.getParentFragmentManager();
                PaletteItems parentFragments = (PaletteItems) manager.findFragmentByTag("palette_items");
                if (parentFragments != null) {
                    ArrayList<Integer> colors = new ArrayList<>();
                    // Only non-null colour strings are converted; Color.parseColor throws
                    // IllegalArgumentException on a string it cannot read.
                    for (int a = 0; a < mParse.get(position).getColors().size(); a++) {
                        if (mParse.get(position).getColors().get(a).getColor() != null) {
                            colors.add(Color.parseColor(mParse.get(position).getColors().get(a).getColor()));
                        }
                    }
                    // the palette editor's empty "add" slot may sit in the list: count real colours
                    if (colors.isEmpty()) {
                        Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Subscribers receive the colours as ints. Both dialogs are then closed so the
                    // user returns to the main screen.
                    EventBus.getDefault().post(new NotifyMoveColorsToPanel(colors));
                    // The picker is this fragment's parent fragment. If there is no parent, only
                    // the palette list dialog is closed.
                    final AdvancedColorPicker advancedColorPicker = (AdvancedColorPicker) mFragment.getParentFragment();
                    if (advancedColorPicker != null) {
                        advancedColorPicker.dismiss();
                    }
                    parentFragments.dismiss();
                }
            }

            @Override
            public void onClickCard(int position) {
                if (position == RecyclerView.NO_POSITION) return;
                FragmentManager manager = mFragment.getParentFragmentManager();
                Fragment fragment = manager.findFragmentByTag("palette_edit_colors");
                // The tag check keeps a second tap from stacking another editor on top of one that
                // is already open.
                if (fragment == null) {
                    FragmentTransaction transaction = mFragment.getParentFragmentManager().beginTransaction();
                    transaction.add(PaletteFragment.newInstance(mParse.get(position).getId().intValue()), "palette_edit_colors");
                    // Allowing state loss lets the commit go through even after the activity has
                    // saved its state. The editor may then be missing after a restore.
                    transaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onClickRename(int position) {
                if (position == RecyclerView.NO_POSITION) return;
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final EditText input = new EditText(mContext);
                input.setSingleLine(true);

                builder.setTitle(mContext.getString(R.string.rename_palette));
                builder.setMessage(mContext.getString(R.string.current_name) + ": " + mParse.get(position).getName());
                builder.setView(input);
                builder.setPositiveButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty name shows a centred error toast and changes nothing.
                                // Only the length is checked, so a name of spaces is accepted.
                                if (input.getText().toString().length() < 1) {
                                    Toast toast = Toast.makeText(mContext, mContext.getString(R.string.alert_error), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return;
                                }
                                String name = input.getText().toString();
                                // The entity in the list is changed and written back, so only this
                                // row needs a refresh.
                                mParse.get(position).setName(name);
                                mPaletteDao.update(mParse.get(position));
                                notifyItemChanged(position);
                            }
                        });
                builder.setNegativeButton(mContext.getString(R.string.cancel_options),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.show();
            }

            @Override
            public void onClickRemove(int position) {
                if (position == RecyclerView.NO_POSITION) return;
                // The palette with id 1 is the default one and cannot be deleted. The Long id is
                // unboxed for the comparison.
                if (mParse.get(position).getId() == 1) {
                    Toast.makeText(mContext, mContext.getString(R.string.error_delete_default_palette), Toast.LENGTH_SHORT).show();
                    return;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.palette_delete))
                        .setMessage(mParse.get(position).getName())
                        .setIcon(R.drawable.ic_trash)
                        .setCancelable(false)
                        .setPositiveButton(R.string.edit_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (mParse.get(position).getColors().size() != 0) {
                                            List<PaletteColors> colors = mParse.get(position).getColors();
                                            // Each colour row is deleted before its palette.
                                            // Entries whose palette id is null are skipped.
                                            for (int a = 0; a < colors.size(); a++) {
                                                if (colors.get(a).getPaletteId() != null) {
                                                    mColorsDao.delete(colors.get(a));
                                                }
                                            }
                                        }
                                        // Clears the palette's cached colour list so it no longer
                                        // refers to the deleted rows.
                                        mParse.get(position).resetColors();
                                        // If the deleted palette is the one used by palette mode,
                                        // the stored id is removed, the mode is switched off, and
                                        // a sticky event with -1 is posted, so subscribers that
                                        // register later also see the change.
                                        if(MyApp.getSharedPreferences().getInt("id_palette_mode", -1) == mParse.get(position).getId()){
                                            SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                                            editor.remove("id_palette_mode");
                                            editor.putBoolean("enabled_palette_mode", false);
                                            editor.apply();
                                            EventBus.getDefault().postSticky(new NotifyPaletteModeEnabled(-1));
                                        }
                                        mPaletteDao.delete(mParse.get(position));
                                        mParse.remove(position);
                                        notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(R.string.edit_no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    @Override
    public void onBindViewHolder(PaletteItemsViewHolder holder, int position) {
        holder.mName.setText(mParse.get(position).getName());
        // A recycled holder still holds the previous palette's swatches, so they are cleared
        // before new ones are added.
        holder.mLayoutCompat.removeAllViews();
        for (int a = 0; a < mParse.get(position).getColors().size(); a++) {
            if (mParse.get(position).getColors().get(a).getColor() != null) {
                RoundedCornerLayout cornerLayout = new RoundedCornerLayout(holder.mLayoutCompat.getContext());
                cornerLayout.setLayoutParams(mLayoutParams);
                cornerLayout.setBackgroundColor(Color.parseColor(mParse.get(position).getColors().get(a).getColor()));
                holder.mLayoutCompat.addView(cornerLayout);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mParse != null) {
            return mParse.size();
        } else return 0;
    }

    /**
     * Does not notify the adapter; the caller has to refresh the list after swapping it.
     */
    public void setItems(List<PaletteDb> parse) {
        mParse = parse;
    }

    /**
     * Returns the palette count, but never less than 1: a null or empty list gives 1, and three
     * palettes give 3.
     */
    public int getItems() {
        if (mParse == null) return 1;
        if (mParse.size() == 0) return 1;
        return mParse.size();
    }

    /**
     * Returns the live backing list, so changes made through it also change the adapter's data.
     */
    public List<PaletteDb> getItemsInsta() {
        return mParse;
    }

}
