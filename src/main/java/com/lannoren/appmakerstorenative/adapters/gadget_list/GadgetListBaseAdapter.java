/*
 * Base for RecyclerView adapters that show a list of RealmGadget rows. It holds the data list,
 * optional header and footer views and an item-click listener, and gives subclasses helpers that
 * style rows from the app theme. The constructor reads theme colours and the light and
 * transparency flags once from the AppContentSettings singleton, so an existing adapter does not
 * see later theme changes. Subclasses supply view-holder creation and binding and can call the
 * protected helpers while binding.
 */
package com.lannoren.appmakerstorenative.adapters.gadget_list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.realm.RealmGadget;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.AppThemeUtils;
import com.lannoren.appmakerstorenative.utils.svg.SvgDecoder;
import com.lannoren.appmakerstorenative.utils.svg.SvgDrawableTranscoder;
import com.lannoren.appmakerstorenative.utils.svg.SvgSoftwareLayerSetter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.util.List;

public abstract class GadgetListBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public final static int ALPHA = 150;
    /**
     * Colour for a pressed row, taken from the theme's secondary main background; normalColor is
     * the plain main background.
     */
    protected int pressedColor;
    protected int normalColor;
    /**
     * True when the main theme is light; text then gets black with a white shadow, otherwise white
     * with a black shadow.
     */
    protected boolean isLight;
    protected boolean isTransparentColors;

    private Context mContext;
    private OnGadgetItemClickListener mOnGadgetItemClickListener;
    private List<RealmGadget> mData;
    private View headerView;
    private View footerView;

    public GadgetListBaseAdapter(Context context) {
        this.mContext = context;

        AppContentSettings themeSettings = AppContentSettings.getInstance();

        this.pressedColor = themeSettings.getSecondaryMainBackgroundColor();
        this.normalColor = themeSettings.getMainBackgroundColor();
        this.isLight = themeSettings.isMainLight();
        this.isTransparentColors = themeSettings.isTransparentColors();
    }

    /**
     * Keeps the caller's list reference and redraws every row; passing null makes getItemCount
     * return 0, so the list shows empty.
     */
    public void setData(List<RealmGadget> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /**
     * Has no bounds or null check: data must have been set, and position must lie in
     * 0..getItemCount()-1.
     */
    public RealmGadget getItem(int position) {
        return mData.get(position);
    }

    public void setOnGadgetItemClickListener(OnGadgetItemClickListener onGadgetItemClickListener) {
        this.mOnGadgetItemClickListener = onGadgetItemClickListener;
    }

    /**
     * Views get 0.9 alpha when the theme asks for transparent colours and stay fully opaque
     * otherwise; a null view is ignored.
     */
    protected void applyTransparency(View v) {
        if (v != null)
            v.setAlpha(isTransparentColors ? 0.9f : 1f);
    }

    @Override
    public int getItemCount() {
       return mData == null ? 0 : mData.size();
    }

    /**
     * Hands the clicked gadget to the listener if one is set; with no listener a click does
     * nothing.
     */
    protected void onItemClicked(RealmGadget gadget) {
        if (mOnGadgetItemClickListener != null)
            mOnGadgetItemClickListener.onGadgetClicked(gadget);
    }

    protected void setTextViewStyle(TextView view) {
        if (isLight) {
            view.setTextColor(Color.BLACK);
            view.setShadowLayer(1, 1, 1, Color.WHITE);
        } else {
            view.setTextColor(Color.WHITE);
            view.setShadowLayer(1, 1, 1, Color.BLACK);
        }
    }

    protected void loadIcon(final RealmGadget gadget, ImageView iconImageView) {
        String icon = gadget.getOriginalIcon();

        // Dynamic SVG icons use a custom Glide pipeline: the Uri is opened as a stream, decoded to
        // an SVG and turned into a PictureDrawable, then faded in. The source bytes are cached on
        // disk, and the file cache decoder re-reads them through the same SVG decoder.
        if (gadget.isIconDynamicSVG()) {

            Glide.with(mContext)
                    .using(Glide.buildStreamModelLoader(Uri.class, mContext), InputStream.class)
                    .from(Uri.class)
                    .as(SVG.class)
                    .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                    .sourceEncoder(new StreamEncoder())
                    .cacheDecoder(new FileToStreamDecoder<>(new SvgDecoder()))
                    .decoder(new SvgDecoder())
                    .animate(android.R.anim.fade_in)
                    .listener(new SvgSoftwareLayerSetter<Uri>())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .load(Uri.parse(icon))
                    .into(iconImageView);

        } else {

            // Other icons go through Glide's default loader with the icon string passed as given.
            Glide.with(mContext)
                    .load(icon)
                    .into(iconImageView);
        }
    }

    protected void setEventsCounter(RealmGadget gadget, TextView textView) {
        // Hidden first so a recycled view never keeps an old badge; only the gadget keyed "events"
        // can show it again.
        textView.setVisibility(View.GONE);

        if ("events".equals(gadget.getKey())) {

            if (isLight) {
                textView.setTextColor(Color.BLACK);
            } else {
                textView.setTextColor(Color.WHITE);
            }

            textView.setBackground(AppThemeUtils.INSTANCE.getBadgeDrawable(getContext()));

            long counter = gadget.getEventsCount();

            // Shown only for a positive count: 0 keeps the badge hidden, while 7 shows "7".
            if (counter > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(counter));
            }
        }
    }

    protected Context getContext() {
        return mContext;
    }
}
