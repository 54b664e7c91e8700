/*
 * Shows search hits as preview cards and opens a tapped one in a dialog fragment. setItems
 * replaces the whole list and redraws everything; each bound card loads its preview by skin id.
 * The holder's click listener reads the position at tap time and passes it to openSkin, which adds
 * FullMoreSkinFragment under the tag preview unless one is already attached.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.fragments.FullMoreSkinFragment;
import com.norlavik.hdskinseditorforminecraftpe.utils.PicassoSkins;

import java.util.ArrayList;

/** The found skins, each shown by its preview; a tap opens the skin. */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchHolder> {

    /**
     * A FragmentActivity rather than a plain Context, because taps add fragments through its
     * support fragment manager.
     */
    private final FragmentActivity mContext;
    private ArrayList<SearchQuery> mItems = new ArrayList<>();

    public SearchAdapter(FragmentActivity context) {
        mContext = context;
    }

    public void setItems(ArrayList<SearchQuery> items) {
        // A null list counts as empty; a given list is kept as is, so changes the caller makes
        // later show only after another notify.
        mItems = items == null ? new ArrayList<SearchQuery>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_skin, parent, false);
        return new SearchHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHolder holder, int position) {
        PicassoSkins.loadPreview(mItems.get(position).id, holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private void openSkin(int position) {
        // A tap while the holder has no adapter position, as during a removal, is ignored.
        if (position == RecyclerView.NO_POSITION) return;
        // The tag check keeps a double tap from opening two previews.
        if (mContext.getSupportFragmentManager().findFragmentByTag("preview") == null) {
            FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
            ft.add(FullMoreSkinFragment.newInstance(mItems.get(position).id, true, false), "preview");
            ft.commitAllowingStateLoss();
        }
    }

    public class SearchHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView mImageView;

        SearchHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_skin);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not bind time, so it stays right after
                    // items move.
                    openSkin(getBindingAdapterPosition());
                }
            });
        }
    }
}
