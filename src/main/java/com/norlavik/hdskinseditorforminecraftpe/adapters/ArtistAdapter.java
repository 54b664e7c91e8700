/*
 * Shows saved skin records as cards, each with a name, a "Steve" or "Alex" label taken from the
 * type flag, an optional last-update text and a rendered preview. Previews are looked up in an
 * image cache by the record's icon hash. On a miss, the adapter gives the record a fresh
 * 14-character hash, marks the position as in progress in the cache, and renders the skin from its
 * Base64 text in a background task. When that task succeeds, it stores the bitmap under the new
 * hash, writes the record through the DAO and rebinds the row, which then finds the cache entry.
 */
package com.norlavik.hdskinseditorforminecraftpe.adapters;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.managers.CacheImages;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinRender;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2Dao;
import com.norlavik.hdskinseditorforminecraftpe.utils.Base64Util;
import com.norlavik.hdskinseditorforminecraftpe.utils.GeneratorHashIcon;
import com.norlavik.hdskinseditorforminecraftpe.viewholders.ArtistViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistViewHolder> {

    private List<modelSkins2> mParse;

    private FragmentActivity mContext;

    private CacheImages mCacheImages;
    private modelSkins2Dao mSkinDao;
    /**
     * Ids of records drawn with a highlighted stroke. It starts empty, so nothing is highlighted
     * until setSelectedIds replaces the whole list.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    public ArtistAdapter(List<modelSkins2> lista, FragmentActivity mContext) {
        mParse = lista;
        this.mContext=mContext;
        mCacheImages = new CacheImages(mContext);
        mSkinDao = MyApp.getDaoSession().getModelSkins2Dao();
    }


    @NonNull
    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_my_skins, parent, false);
        return new ArtistViewHolder(vista);
    }


    @Override
    public void onBindViewHolder(@NonNull ArtistViewHolder holder, int position) {

        // The id is narrowed to int so it can be looked up in the Integer list of selections.
        int currentId = mParse.get(position).getId().intValue();
        if(selectedIds.contains(currentId)){
            //if user clicks and ID is in selectedIds
            holder.cardView.setStrokeColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else {
            //if user just scrolls and ID is not in selectedIds
            holder.cardView.setStrokeColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        }
        holder.artistName.setText(mParse.get(position).getName());
        // A false type flag shows "Steve" and true shows "Alex"; the same flag picks the body
        // shape in the renderer.
        if(!mParse.get(position).getType()){
            holder.artistGenres.setText("Steve");
        }else{
            holder.artistGenres.setText("Alex");
        }
            // A null result means this record's hash has no cached bitmap yet, so a render is
            // needed.
            Bitmap bm = mCacheImages.getBitmapFromKey(mParse.get(position).getHashIcon());
            // The transition name is unique per record, e.g. id 7 gives "trans_image7".
            holder.artistPreview.setTransitionName("trans_image" + mParse.get(position).getId());
            if (bm != null) {
                holder.artistPreview.setImageBitmap(bm);
            } else {
                // The guard is keyed by position, so rebinding the same row while its task runs
                // does not start a second render.
                if(!mCacheImages.ifAlreadyDoingBitmap(position)) {
                    mCacheImages.setAlreadyDoingBitmap(position);
                    // The image is cleared so a recycled holder does not keep showing another
                    // record's preview.
                    holder.artistPreview.setImageBitmap(null);
                    // The new hash is set on the in-memory record before the task starts, because
                    // the task uses it as the cache key. It reaches the database only when the
                    // render succeeds.
                    String hash = GeneratorHashIcon.CreateHash(14);
                    mParse.get(position).setHashIcon(hash);
                    // The thread pool executor lets several previews render in parallel instead of
                    // one after another on the default serial executor.
                    new CargarImagen(position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mParse.get(position).getB64());
                }
            }
        if(mParse.get(position).getLastUpdate() != null){
            holder.lastUpdate.setText(mParse.get(position).getLastUpdate());
        }
    }

    /**
     * Only the reference is swapped; the caller must notify the adapter itself.
     */
    public void setItems(List<modelSkins2> lista) {
        mParse = lista;
    }

    /**
     * The list reference is kept as given, and every row is redrawn so stroke colors match the new
     * selection.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedIds(List<Integer> selections){
        selectedIds = selections;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mParse != null)
            return mParse.size();
        return 0;
    }


    public modelSkins2 getItem(int position) {
        return mParse.get(position);
    }

    /**
     * Only the first record with a matching id is removed, and the adapter is not notified here.
     */
    public void deleteItem(modelSkins2 model){
        // by id: after a re-creation the list holds restored copies, not the session's rows
        for (int i = 0; i < mParse.size(); i++) {
            if (mParse.get(i).getId().equals(model.getId())) {
                mParse.remove(i);
                return;
            }
        }
    }

    /**
     * The record is captured when the task is built, so the render and the DAO update use that
     * object. mPos is only used to mark and refresh the row.
     */
    private class CargarImagen extends AsyncTask<String, String, Bitmap> {

        int mPos;
        modelSkins2 mSkin;

        CargarImagen(int pos) {
            mPos = pos;
            mSkin = mParse.get(pos);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {

            Bitmap finalBitmap = Base64Util.decodeBase64WithoutSubString(args[0]);
            // When decoding yields a bitmap, the front and back views are rendered with the
            // record's type and overlaid into one preview. Otherwise null is passed on.
            if (finalBitmap != null) {

                Bitmap front = SkinRender.renderBodyFront(finalBitmap, mSkin.getType());
                Bitmap back = SkinRender.renderBackFront(finalBitmap, mSkin.getType());
                finalBitmap = SkinRender.overlay(front, back);

            }
            mCacheImages.saveBitmapToDiskCache(mSkin.getHashIcon(), finalBitmap);
            return finalBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap finalBitmap) {
            // Only a successful render persists the new hash, marks the position done and rebinds
            // the row so the cache lookup hits.
            if (finalBitmap != null) {
                mSkinDao.update(mSkin);
                mCacheImages.setAlreadyDoneBitmap(mPos);
                notifyItemChanged(mPos);
            }
            super.onPostExecute(finalBitmap);
        }
    }
}
