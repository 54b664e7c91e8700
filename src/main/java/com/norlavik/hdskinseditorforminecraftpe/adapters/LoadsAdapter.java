/*
 * Lists saved packs by name and date as single-choice radio rows, and getSelectedFileName reports
 * the chosen pack's name or null. Each row can also share or delete the matching ".se128" file in
 * the "Save" folder under the app's external Downloads directory. Sharing sends a content URI
 * built through the app's FileProvider authority. Deleting asks for confirmation, then removes the
 * file and the list entry and shifts the remembered selection so it stays on the same pack.
 */
package com.norlavik.hdskinseditorforminecraftpe.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.model.LoadsType;
import com.norlavik.hdskinseditorforminecraftpe.viewholders.LoadsViewHolder;

import java.io.File;
import java.util.ArrayList;

public class LoadsAdapter extends RecyclerView.Adapter<LoadsViewHolder> {

    private ArrayList<LoadsType> mData;
    /**
     * -1 means nothing is selected; any other value is an index into mData and is kept in step
     * when rows are removed.
     */
    private int lastCheckedPosition = -1;
    /**
     * This holds the row most recently inflated; its context is used to start the share chooser
     * and to build the dialog text.
     */
    private View view;
    private Context mContext;

    public LoadsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public LoadsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loads_items, parent, false);
        return new LoadsViewHolder(view, new LoadsViewHolder.ViewHolderClicks() {

            @Override
            public void onClickRadio(int position) {
                // Every row is redrawn so the previously checked radio is cleared in
                // onBindViewHolder, leaving a single checked row.
                lastCheckedPosition = position;
                notifyDataSetChanged();
            }

            @Override
            public void onClickShare(int position) {

                File root = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                root.mkdirs();
                // The file path is <external Downloads>/Save/<name>.se128, e.g. a pack named
                // "castle" maps to Save/castle.se128.
                File saveDir = new File(root, "Save");
                File gpxfile = new File(saveDir, mData.get(position).name + ".se128");
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/*");
                // The authority must match a provider declared for the app.
                // FileProvider.getUriForFile throws IllegalArgumentException for a file outside
                // its configured paths.
                final  Uri uri = FileProvider.getUriForFile(mContext, "com.norlavik.hdskinseditorforminecraftpe.provider", gpxfile);
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);

                view.getContext().startActivity(Intent.createChooser(whatsappIntent, "Share Pack"));
            }

            @Override
            public void onClickTrash(int position) {

                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.delete_pack)
                        .setMessage(view.getContext().getString(R.string.sure_delete_pack) + " " + mData.get(position).name + "?")
                        .setPositiveButton(R.string.edit_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                File root = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                                root.mkdirs();
                                File saveDir = new File(root, "Save");
                                // The file is rebuilt from the position captured when the trash
                                // icon was tapped, using the same path rule as sharing.
                                File gpxfile = new File(saveDir, mData.get(position).name + ".se128");
                                Log.e("FILE NAME", mData.get(position).name + ".se128");
                                gpxfile.delete();
                                notifyItemRemoved(position);
                                mData.remove(position);
                                // This keeps the selection on the same pack. With selection 3,
                                // deleting row 1 moves it to 2, deleting row 3 clears it to -1,
                                // and deleting row 5 leaves it at 3.
                                if (position == lastCheckedPosition) {
                                    lastCheckedPosition = -1;
                                } else if (position < lastCheckedPosition) {
                                    lastCheckedPosition--;
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.edit_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull LoadsViewHolder holder, int position) {
        holder.radio.setText(mData.get(position).name);
        holder.date.setText(mData.get(position).date);
        // Only the row equal to lastCheckedPosition is checked, so the radios act as a single
        // group across recycled holders.
        holder.radio.setChecked(position == lastCheckedPosition);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<LoadsType> data) {
        // Only the list is replaced; lastCheckedPosition is kept as it was.
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * This returns the pack name without the ".se128" suffix, or null while no row is selected.
     */
    public String getSelectedFileName() {
        if (lastCheckedPosition == -1) {
            return null;
        } else {
            return mData.get(lastCheckedPosition).name;
        }
    }


    @Override
    public int getItemCount() {
        if (mData != null)
            return mData.size();
        return 0;
    }

}
