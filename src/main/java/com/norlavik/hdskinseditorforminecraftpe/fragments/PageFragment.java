/*
 * Shows one full-screen background image for a pager page, picked by the page number that
 * newInstance stores in the arguments and onCreate reads back before onCreateView uses it.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PageFragment extends Fragment {
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";

    int pageNumber;

    static PageFragment newInstance(int page) {
        PageFragment pageFragment = new PageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page number must come from the arguments, so the fragment has to be created through
        // newInstance.
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // The root is null, so the layout is inflated without a parent to apply its layout
        // parameters.
        View view = inflater.inflate(R.layout.items_background, null);
        ImageView imageView = view.findViewById(R.id.backPager);
        // Page 0 shows background.jpg from the app cache directory. Memory caching is turned off
        // both ways so that Picasso reloads the file and any replacement shows up.
        if (pageNumber == 0) {
            File file = new File(getContext().getCacheDir().toString(), "background.jpg");
            Picasso.get()
                    .load(file).
                    fit().
                    centerCrop().
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                    into(imageView);

        } else if(pageNumber != 6){
                if (pageNumber == 4)
                    Picasso.get().load(R.drawable.back4).fit().centerCrop().into(imageView);
                else
                    Picasso.get().load("file:///android_asset/Images/back" + this.pageNumber + ".jpg").fit().centerCrop().into(imageView);
        }
        // The tag lets other code find this page's image by the tag, for example "tb2" for page 2.
        imageView.setTag("tb" + pageNumber);
        return view;
    }

    private Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The bitmap is scaled to exactly width by height. Filtering is off, so pixels are sampled
        // without smoothing.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    private void setBackgroundBitmap(View view, Bitmap bitmap) {
        // The BitmapDrawable is built with the fragment's resources so that it takes their display
        // density.
        view.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

}
