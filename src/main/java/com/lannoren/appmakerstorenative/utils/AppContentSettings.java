/*
 * Holds the app's appearance settings for the whole process: one lazily created instance keeps a
 * detached copy of the stored RealmAppContent and exposes its fonts, colors, images, alignment and
 * formats. init loads the first stored content and configures Calligraphy; update swaps in new
 * content and recomputes both the font and the derived color palette. Most getters read
 * mAppContent directly, so callers check isContentReady first. The color getters return white and
 * gray defaults until detectCurrentTheme has run, which happens in update or on the first
 * getCurrentTheme call.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.realm.Banner;
import com.lannoren.appmakerstorenative.data.realm.Photo;
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent;

import io.realm.Realm;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AppContentSettings {
    public static final String FONT_TIMES_NEW_ROMAN = "Times New Roman";
    public static final String FONT_B_YEKAN = "B yekan";

    public static final String FONT_COURIER_NEW = "Courier New";
    public static final String FONT_HELVETICA = "Helvetica";
    public static final String FONT_VERDANA = "Verdana";
    public static final String FONT_GEORGIA = "Georgia";

    public static final String DATE_FORMAT_EUROPE = "european";
    public static final String DATE_FORMAT_AMERICA = "american";

    /**
     * Zero means the theme has not been detected yet, and getCurrentTheme uses that to compute it
     * lazily.
     */
    private int mCurrentTheme;
    /**
     * Defaults used until detectCurrentTheme parses the configured colors. When a color is
     * configured, its secondary and tertiary shades are derived from it rather than read from the
     * content.
     */
    private int mBackgroundColor = Color.WHITE;
    private int mMainBackgroundColor = Color.WHITE;
    private int mSecondaryMainBackgroundColor = Color.LTGRAY;
    private int mSecondaryBackgroundColor = Color.LTGRAY;
    private int mTertiaryMainBackgroundColor = Color.DKGRAY;
    private int mTertiaryBackgroundColor = Color.DKGRAY;
    private boolean mIsLight = true;
    private boolean mMainIsLight = true;

    private static AppContentSettings sInstance;

    private RealmAppContent mAppContent;

    private AppContentSettings() {
    }

    public static AppContentSettings getInstance() {
        if (sInstance == null) {
            sInstance = new AppContentSettings();
            sInstance.init();
        }

        return sInstance;
    }

    private void init() {

        Realm realm = Realm.getDefaultInstance();
        RealmAppContent appContent = realm.where(RealmAppContent.class).findFirst();

        if (appContent != null) {
            // A detached copy is kept so the settings stay readable after the realm is closed
            // below. If no content row exists, mAppContent stays null and isContentReady is false.
            mAppContent = realm.copyFromRealm(appContent);
        }

        realm.close();

        initCalligraphy();
    }

    public void update(RealmAppContent appContent) {
        mAppContent = appContent;
        initCalligraphy();
        detectCurrentTheme();
    }

    private void initCalligraphy() {

        // Nothing to configure until content exists; update calls this again once it does.
        if (!isContentReady()) {
            return;
        }

        String fontFileName = null;

        // Maps the configured font name to a file under the fonts asset folder. An unrecognized
        // name leaves fontFileName null, so Calligraphy is configured without a default font.
        switch (getFont()) {
            case FONT_TIMES_NEW_ROMAN:
                fontFileName = "times.ttf";
                break;
            case FONT_COURIER_NEW:
                fontFileName = "cour.ttf";
                break;
            case FONT_B_YEKAN:
                fontFileName = "byekan.ttf";
                break;
            case FONT_HELVETICA:
                fontFileName = "helvetica.ttf";
                break;
            case FONT_VERDANA:
                fontFileName = "verdana.ttf";
                break;
            case FONT_GEORGIA:
                fontFileName = "georgia.ttf";
                break;
        }

        CalligraphyConfig.Builder builder = new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath);

        if (fontFileName != null) {
            builder.setDefaultFontPath("fonts/" + fontFileName);
        }

        CalligraphyConfig.initDefault(builder.build());
    }

    public String getName() {
        return mAppContent.getName();
    }

    public boolean isEuropeanFormat() {
        return DATE_FORMAT_EUROPE.equals(mAppContent.getDateFormat());
    }

    public boolean isContentReady() {
        return mAppContent != null;
    }

    public int getMainBackgroundColor() {
        return mMainBackgroundColor;
    }

    public int getSecondaryMainBackgroundColor() {
        return mSecondaryMainBackgroundColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getSecondaryBackgroundColor() {
        return mSecondaryBackgroundColor;
    }

    public int getTertiaryBackgroundColor() {
        return mTertiaryBackgroundColor;
    }

    public int getTertiaryMainBackgroundColor() {
        return mTertiaryMainBackgroundColor;
    }

    public Photo getBackgroundImage(Context context) {
        Photo backgroundImage = mAppContent.getBackgroundImage();
        Photo tabletImage = mAppContent.getTabletBackgroundImage();
        // The tablet image is used only when one exists and the isLand resource is true; otherwise
        // the regular background image is returned.
        if (tabletImage == null) {
            return backgroundImage;
        } else {
            return context.getResources().getBoolean(R.bool.isLand)
                    ? tabletImage
                    : backgroundImage;
        }
    }

    public Photo getLogo() {
        return mAppContent.getLogo();
    }

    public Photo getPhoto() {
        return mAppContent.getPhoto();
    }

    public String getVerticalAlign() {
        return mAppContent.getVerticalAlign();
    }

    private Shader.TileMode getShaderTileMode(int mode) {
        // Modes 1 and 3 tile by repeating; 2 and any other value clamp the edge pixels.
        switch (mode) {
            case 1:
                return Shader.TileMode.REPEAT;
            case 3:
                return Shader.TileMode.REPEAT;
            case 2:
            default:
                return Shader.TileMode.CLAMP;
        }
    }

    private int getHorizontalGravity(String alignment) {
        // Alignment strings must not be null, because switching on a null String throws. Unknown
        // values fall back to centered.
        switch (alignment) {
            case "left":
                return Gravity.LEFT;
            case "right":
                return Gravity.RIGHT;
            case "center":
            default:
                return Gravity.CENTER_HORIZONTAL;
        }
    }

    private int getVerticalGravity(String alignment) {
        switch (alignment) {
            case "top":
                return Gravity.TOP;
            case "bottom":
                return Gravity.BOTTOM;
            case "center":
            default:
                return Gravity.CENTER_VERTICAL;
        }
    }

    public int getGravity() {

        // Horizontal and vertical flags are OR-ed into one gravity, so for example left and top
        // give Gravity.LEFT | Gravity.TOP.
        return getHorizontalGravity(mAppContent.getHorizontalAlign()) |
                getVerticalGravity(mAppContent.getVerticalAlign());
    }

    public String getHorizontalAlign() {
        return mAppContent.getHorizontalAlign();
    }

    public int getCurrentTheme() {
        if (mCurrentTheme == 0) {
            detectCurrentTheme();
        }

        return mCurrentTheme;
    }

    private void detectCurrentTheme() {

        // Starts from the light theme so that an empty main color keeps it.
        mCurrentTheme = R.style.AppTheme_Light_Translucent;

        String mainColor = mAppContent.getMainBackgroundColor();

        if (!TextUtils.isEmpty(mainColor)) {
            this.mMainBackgroundColor = getParsedColor(mainColor);

            // A color whose ColorUtils.luminance exceeds 0.8 counts as light. A light color picks
            // the light theme and darker shades for the secondary (default step) and tertiary
            // (0.5) colors. A darker color picks the dark theme and lighter shades.
            mMainIsLight = ColorUtils.luminance(mMainBackgroundColor) > 0.8;

            if (mMainIsLight) {
                mCurrentTheme = R.style.AppTheme_Light_Translucent;
                mSecondaryMainBackgroundColor = ColorUtils.darker(mMainBackgroundColor);
                mTertiaryMainBackgroundColor = ColorUtils.darker(mMainBackgroundColor, 0.5);
            } else {
                mCurrentTheme = R.style.AppTheme_Dark_Translucent;
                mSecondaryMainBackgroundColor = ColorUtils.lighter(mMainBackgroundColor);
                mTertiaryMainBackgroundColor = ColorUtils.lighter(mMainBackgroundColor, 0.5);
            }
        }

        String secondColor = mAppContent.getBackgroundColor();

        // The plain background is judged the same way, but it only sets mIsLight and its own
        // shades; the theme depends on the main color alone.
        if (!TextUtils.isEmpty(secondColor)) {
            this.mBackgroundColor = getParsedColor(secondColor);

            mIsLight = ColorUtils.luminance(mBackgroundColor) > 0.8;

            if (mIsLight) {
                mSecondaryBackgroundColor = ColorUtils.darker(mBackgroundColor);
                mTertiaryBackgroundColor = ColorUtils.darker(mBackgroundColor, 0.5);
            } else {
                mSecondaryBackgroundColor = ColorUtils.lighter(mBackgroundColor);
                mTertiaryBackgroundColor = ColorUtils.lighter(mBackgroundColor, 0.5);
            }
        }
    }

    private int getParsedColor(String colorString) {
        try {
            // Content stores hex without the hash, so FF0000 becomes #FF0000, which is red. Any
            // unparsable string yields black instead of throwing.
            return Color.parseColor("#" + colorString);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    public boolean isMainLight() {
        return mMainIsLight;
    }

    public boolean isLight() {
        return mIsLight;
    }

    public String getTimezone() {
        return mAppContent.getTimezone();
    }

    @NotNull
    public String getMobileTheme() {
        // Falls back to hong_kong when no mobile theme is stored.
        return mAppContent.getMobileTheme() == null ? "hong_kong" : mAppContent.getMobileTheme();
    }

    public float getBackgroundOpacity() {
        return mAppContent.getBackgroundOpacity();
    }

    public int getBackgroundOverlay() {
        float backgroundOpacity = getBackgroundOpacity();
        int defaultColor = Color.WHITE;
        // Alpha is the inverse of the opacity over white. Opacity 0.25 gives (1 - 0.25) * 255 =
        // 191.25, which is cast to 191, and opacity 1 gives a fully transparent overlay.
        return Color.argb((int) ((1f - backgroundOpacity) * 255f), Color.red(defaultColor),
                Color.green(defaultColor), Color.blue(defaultColor));
    }

    @Nullable
    public List<Banner> getBanners() {
        // Returns null when mobile banners are switched off, whatever banners are stored.
        if (!mAppContent.isMobileBanner()) {
            return null;
        }

        return mAppContent.getBanners();
    }

    public String getFont() {
        return mAppContent.getFont();
    }

    public boolean isTransparentColors() {
        return mAppContent.isTransparentColors();
    }

    public boolean isSharedTAPoints() {
        return mAppContent.isSharedTAPoints();
    }

}
