/*
 * A FrameLayout that shows a native ad. When built from XML attributes, it inflates the layout
 * given by the gnt_template_type attribute into itself, falling back to native_template_view.
 * After inflation finishes, onFinishInflate looks up the child views and keeps them in fields.
 * setNativeAd then fills those views from a NativeAd, registers them as assets on the NativeAdView
 * and finally hands the ad over. destroyNativeAd releases the ad stored by the latest setNativeAd
 * call.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;

public class TemplateView extends FrameLayout {
    private static final String SMALL_TEMPLATE = "small_template";
    private static final String MEDIUM_TEMPLATE = "medium_template";

    /**
     * Holds the layout resource id read in initView, which is then inflated as this view's
     * content.
     */
    private int templateType;
    private ConstraintLayout background;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    private TextView primaryView;
    private TextView tertiaryView;
    private TextView secondaryView;
    private RatingBar ratingBar;
    private MaterialButton callToActionView;
    private ImageView iconView;
    private MediaView mediaView;
    /**
     * This card wraps the icon and is hidden when the ad carries video.
     */
    private CardView mContainerIcon;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Depends on the fields bound in onFinishInflate, so the view must have been inflated from XML
     * before this is called.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;

        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();
        MediaContent mediaContent = nativeAd.getMediaContent();

        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);
        nativeAdView.setMediaView(mediaView);

        // Chooses the secondary line. A non-empty store with an empty advertiser registers the
        // store view. Otherwise a non-empty advertiser is shown and registered as the advertiser
        // view, and if neither applies the text is empty. For example, store "A" with advertiser
        // "B" shows "B".
        secondaryView.setVisibility(View.VISIBLE);
          if (adHasOnlyStore(nativeAd)) {
            nativeAdView.setStoreView(secondaryView);
          } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(secondaryView);
            store = advertiser;
          }else {
              store = "";
          }

        // Set the text views.
        primaryView.setText(headline);
        callToActionView.setText(cta);

        // A positive rating replaces the secondary line with the rating bar out of 5, so 4.5 shows
        // four and a half stars. A null or zero rating shows the text line instead and hides the
        // bar.
        if (starRating!= null && starRating > 0) {
            secondaryView.setVisibility(View.GONE);
            ratingBar.setVisibility(VISIBLE);
            ratingBar.setMax(5);
            ratingBar.setEnabled(true);
            ratingBar.setRating(starRating.floatValue());
            nativeAdView.setStarRatingView(ratingBar);
        }
        else {
            secondaryView.setText(store);
            secondaryView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(GONE);
        }
        // For video, the icon card is hidden, the media view is shown, and the call-to-action is
        // re-anchored below the media view. The body text uses INVISIBLE, so it keeps its space,
        // and it is still filled and registered below.
        if (mediaContent.hasVideoContent()){
            mContainerIcon.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setMediaContent(mediaContent);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) callToActionView.getLayoutParams();
            layoutParams.topToBottom = mediaView.getId();
            if (tertiaryView != null)
                tertiaryView.setVisibility(INVISIBLE);
        }else {
            // Without video, the ad icon is used. If there is no icon, the main image is shown
            // centre-cropped, and if there is neither, iconView keeps its previous content.
            mContainerIcon.setVisibility(View.VISIBLE);
            if (icon != null) {
                iconView.setImageDrawable(icon.getDrawable());
            } else {
                if (mediaContent.getMainImage() != null) {
                    iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iconView.setImageDrawable(mediaContent.getMainImage());
                }
            }
        }

        if (tertiaryView != null) {
            tertiaryView.setText(body);
            nativeAdView.setBodyView(tertiaryView);
        }

        // The ad is passed to the NativeAdView last, after every asset view above has been
        // registered on it.
        nativeAdView.setNativeAd(nativeAd);


    }

    private boolean adHasOnlyStore(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        // TextUtils.isEmpty treats null as empty, so a null advertiser counts as absent.
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    public void destroyNativeAd(){
        // Expects setNativeAd to have run first, because nativeAd is null until then.
        nativeAd.destroy();
    }


    private void initView(Context context, AttributeSet attributeSet) {
        TypedArray attributes =
                context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.TemplateView, 0, 0);
        try {
            // An attribute that is missing falls back to native_template_view. The finally block
            // recycles the TypedArray even if reading it throws.
            templateType = attributes.getResourceId(R.styleable.TemplateView_gnt_template_type, R.layout.native_template_view);

        } finally {
            attributes.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout directly as this view's child.
        inflater.inflate(templateType, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        nativeAdView = findViewById(R.id.native_ad_view);
        primaryView = findViewById(R.id.primary);
        secondaryView = findViewById(R.id.secondary);
        tertiaryView = findViewById(R.id.ter);
        ratingBar = findViewById(R.id.rating_bar);

        // The rating bar stays disabled until setNativeAd finds a positive rating.
        ratingBar.setEnabled(false);

        int primary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        // The rounded-corner shape is tinted with the primary colour and used as the background of
        // the ad label.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.gnt_rounded_corners_shape));
        DrawableCompat.setTint(drawable, primary);
        TextView adNofiticationView = findViewById(R.id.ad_notification_view);
        adNofiticationView.setBackground(drawable);

        callToActionView = findViewById(R.id.cta);
        iconView = findViewById(R.id.icon);
        mediaView = findViewById(R.id.media_view);
        mContainerIcon = findViewById(R.id.card_icon_ads);
   }

    private int resolveColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }
}
