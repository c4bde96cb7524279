/*
 * Holds the extra styling state for a list preference item: card grouping, card position padding
 * and dividers, content margins, icon size, click flags and text colors. The style loader is the
 * entry point: it first reads platform attributes through the array resolved once in the static
 * initializer, then reads the VPreference styleable, consults manifest meta-data for the two click
 * flags and derives card settings through setCardType. Later setters, updateRadius and the color
 * helpers adjust that state; updateRadius and the title color fallback depend on the Context the
 * loader stores. Hidden VListBase methods for margins and widget alpha are reached by reflection,
 * with exceptions caught.
 */
package androidx.preference;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.DensityUtils;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.SystemPropertyUtils;
import com.torviria.widget.listitem.VListBase;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.listitem.VListHeading;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Standalone state holder with no superclass; almost all fields are protected so preference
 * subclasses can read them while binding views, and the static fields are shared by every
 * instance.
 */
public class VPreference {

    /**
     * Set from the vIsItemClick attribute OR'd with the manifest flag by the style loader, so a
     * true manifest value cannot be switched off by the attribute.
     */
    protected boolean mIsItemClick;
    protected boolean mIsNeedSelectedBackground;
    protected boolean mIsEditTextCache;
    protected boolean mShowBadge;
    protected boolean mDisableReuse;
    /**
     * Starts true; the platform showDivider attribute may replace it, and vshowDivider replaces
     * that only when the layout actually sets it.
     */
    protected boolean mShowDivider = true;
    /**
     * Filled from the platform styleable; becomes the subtitle when vsubtitle is absent and this
     * text is non-empty.
     */
    protected CharSequence mSummaryEx;
    protected View mWidgetView;
    //拿到的list item content
    protected VListContent mListContent;
    //拿到的list item heading
    protected VListHeading mListHeading;
    //等待的loading监听器
    protected Object mMoveButtonWaitListener;
    protected boolean isLoadFragment;
    //是否为卡片分组样式
    private boolean mIsCardGroup;
    //标题和副标题
    protected CharSequence mSubtitle;
    protected TextView mTitleView;
    protected TextView mSubtitleView;
    //Category、Preference、CheckBoxPreference等的content margin
    protected int mListContentSAEMargin = -1;
    /**
     * -1 is the unset marker in these margin fields, the same value setMarginStartAndEnd refuses
     * to apply to bound views.
     */
    protected int mListContentEndMargin = -1;
    //Category的heading margin
    protected int mListHeadingSAEMargin = -1;
    //list item click backgroud
    protected int mItemClickBackground = 0;
    protected ViewListener mViewListener;
    protected int mCardBackground = 0;
    protected int mCardDividerColor = 0;
    /**
     * Starting at true makes getAccessClickable return at once without reading the manifest.
     */
    protected boolean mAccessClickable = true;
    //清单文件是否打开点击item可操作全部
    protected static boolean sIsManifestItemClick;
    //等于1时，代表已读取过清单文件且其中没有有效的点击item标记
    protected static int sManifestItemClickTAG = -1;
    protected Drawable mCustomDrawable;
    protected int mCustomWidgetLayout;
    protected boolean mHasCustomWidget;
    protected boolean mFollowSystemColor;
    protected boolean mShowArrow;
    protected boolean mShowIcon;
    protected boolean mFrequentRefresh;
    protected boolean mShowLoading;
    protected boolean mShowWidget;
    /**
     * Stays -1 unless vAppIconSize or setIconSize supplies a value; the ICON_SIZE_ constants below
     * are the named sizes callers can pass.
     */
    protected int mAppIconSize = -1;
    protected boolean mIsVos60;
    //是否禁用焦点下的分割线效果
    protected boolean vDisFocusDivider;
    protected boolean vIsAlertDialog;
    //系统版本是否不低于OS5(15.0)
    protected boolean mIsOverOS5;
    //是否是星环的seekbar
    protected boolean vIsGearSeekbar;
    //是否支持振幅马达
    protected boolean isSupportAmplitudeMotor = "1".equals(SystemPropertyUtils.get("persist.vivo.support.lra", "0"));
    //是否是出海手机
    protected boolean isOverSeas = ReflectionUtils.isOverSeas();
    //当前系统的语言Locale
    protected String vLocaleLanguage;
    //是否折叠
    protected boolean mIsCollapsed;

    //卡片类型
    private int mCardType = -1;
    //上一个display的item属于哪种类型卡片
    protected int mLastCardType = -1;
    //Preference下的卡片margin
    protected int mCardMargin = -1;
    //卡片间距默认值
    private static final int DEFAULT_TITLE_CARD_PADDING = DeviceUtils.isPad() ? DensityUtils.dpToPx(12f) : DensityUtils.dpToPx(8f);
    /**
     * Fallback for mCardSpacing when vCardSpacing is absent; the title spacing from the same
     * attribute falls back to DEFAULT_TITLE_CARD_PADDING instead, 12dp on tablets and 8dp
     * elsewhere.
     */
    private static final int DEFAULT_NO_TITLE_CARD_PADDING = DensityUtils.dpToPx(16f);
    protected int mCardSpacing;
    protected int mTitleCardSpacing;
    /**
     * Edge padding that setCardType gives to the outer side of single, top and bottom cards.
     */
    protected static final int DEFAULT_CARD_PADDING =  DensityUtils.dpToPx(4f);
    //卡片四边圆角角度
    protected static final int DEFAULT_CARD_RADIUS = DensityUtils.dpToPx(12f);
    /**
     * Must stay declared before mCardRadius: field initializers run in order, so mCardRadius
     * copies 12dp from here. updateRadius treats a default radius still equal to
     * DEFAULT_CARD_RADIUS as meaning no custom radius was set.
     */
    protected int mDefaultCardRadius = DEFAULT_CARD_RADIUS;
    protected int mCardRadius = mDefaultCardRadius;
    /**
     * These levels match the cases in updateRadius: 0 gives 4dp, 2 gives 17dp, 3 gives 24dp, and
     * any other level, such as 1, falls to 12dp.
     */
    protected  static final int CORNER_RADIUS_SMALL_LEVEL = 0;
    protected  static final int CORNER_RADIUS_MEDIUM_LEVEL = 2;
    protected  static final int CORNER_RADIUS_LARGE_LEVEL = 3;
    public static final int ICON_SIZE_24 = 24;
    public static final int ICON_SIZE_28 = 28;
    public static final int ICON_SIZE_30 = 30;
    public static final int ICON_SIZE_36 = 36;
    public static final int ICON_SIZE_48 = 48;
    public static final int ICON_SIZE_64 = 64;
    /**
     * mShowDividerLine is written by setCardType, setCardCardDividerShow and showDividerLine, so
     * the last of them to run decides isCardDividerShow; mHalfDividerLine is written only by
     * showDividerLine.
     */
    protected boolean mShowDividerLine = true;
    protected boolean mHalfDividerLine = true;

    private static final String TAG = "vandroidxpreference_5.1.1.1_VPreference";

    /**
     * Resolved by the static block; while null or empty the platform-attribute step reads nothing.
     */
    private static int[] sAttrPreferenceID;
    /**
     * Indexes into sAttrPreferenceID for the summaryEx and showDivider entries, used with the
     * TypedArray obtained from that array.
     */
    private static int sAttrPreferenceSummaryExID;
    private static int sAttrPreferenceShowDividerID;
    /**
     * Compared with the merged ROM version: for example 14.0 leaves mIsOverOS5 false, while 15.0
     * or above sets it true.
     */
    public static final float OS5 = 15.0f;
    static {
        // Reads the attribute array and two index fields from a platform-internal styleable class
        // by reflection. If the class or a field is missing, the exception is logged and the
        // fields not yet reached keep their defaults.
        if(sAttrPreferenceID == null || (sAttrPreferenceID != null && sAttrPreferenceID.length == 0)) {
            try {
                Class clsPlatform = Class.forName("com.vivo.internal.R$styleable");
                Field fieldID = clsPlatform.getDeclaredField("Preference");
                fieldID.setAccessible(true);
                //获取厂商的jar包里的属性
                sAttrPreferenceID = (int[]) fieldID.get(null);
                Field fieldSummaryID = clsPlatform.getDeclaredField("Preference_summaryEx");
                fieldSummaryID.setAccessible(true);
                //获取summary对应的int值
                sAttrPreferenceSummaryExID = (int) fieldSummaryID.get(null);
                Field fieldDividerID = clsPlatform.getDeclaredField("Preference_showDivider");
                fieldDividerID.setAccessible(true);
                //获取预留的属性，控制是否显示分割线
                sAttrPreferenceShowDividerID = (int) fieldDividerID.get(null);
            } catch (Exception e) {
                LogUtils2.debug(TAG, "setUpVivoAttrs Exception:" + e);
            }
        }
    }

    public VPreference() {
    }

    public int getCardType() {
        return mCardType;
    }

    /**
     * Only applies under PreferenceGroupAdapter.isCardStyle. Maps a card position to edge padding
     * and divider: 1 (single) pads top and bottom by 4dp with no divider; 2 (top) pads the top and
     * shows the divider; 3 (bottom) pads the bottom with no divider; 4 (middle) has no padding and
     * shows the divider; any other value, including -1, gets no padding and no divider.
     */
    public void setCardType(int cardType) {
        if(PreferenceGroupAdapter.isCardStyle) {
            mCardType = cardType;
            if (cardType == 1) {//单卡
                increasePaddingTop(DEFAULT_CARD_PADDING);
                increasePaddingBottom(DEFAULT_CARD_PADDING);
                setCardCardDividerShow(false);
            } else if (cardType == 2) {//上卡
                increasePaddingTop(DEFAULT_CARD_PADDING);
                increasePaddingBottom(0);
                setCardCardDividerShow(true);
            } else if (cardType == 3) {//下卡
                increasePaddingTop(0);
                increasePaddingBottom(DEFAULT_CARD_PADDING);
                setCardCardDividerShow(false);
            } else {//中卡或未取到有效值
                increasePaddingTop(0);
                increasePaddingBottom(0);
                if (cardType == 4) {//中卡
                    setCardCardDividerShow(true);
                } else {
                    setCardCardDividerShow(false);
                }
            }
        }
    }

    //记录要预留的padding值
    protected int mItemIncreasePaddingTop;
    protected int mItemIncreasePaddingBottom;

    /**
     * Both padding setters replace the stored value rather than add to it, so the last setCardType
     * call decides the padding.
     */
    public void increasePaddingTop(int px) {
        mItemIncreasePaddingTop = px;
    }

    public void increasePaddingBottom(int px) {
        mItemIncreasePaddingBottom = px;
    }

    /**
     * Gives both spacings one value, dropping the separate title and no-title defaults that the
     * style loader picked.
     */
    public void setCardSpacing(int cardSpacing) {
        mTitleCardSpacing = mCardSpacing = cardSpacing;
    }

    /**
     * Also moves mDefaultCardRadius, so any radius other than 12dp makes updateRadius return early
     * and keep it.
     */
    public void setCardRadius(int cardRadius) {
        mDefaultCardRadius = mCardRadius = cardRadius;
    }

    /**
     * Ignored outside card style, so it only takes effect once PreferenceGroupAdapter.isCardStyle
     * is on.
     */
    public void setCardMargin(int cardMargin) {
        if(PreferenceGroupAdapter.isCardStyle) {
            mCardMargin = cardMargin;
        }
    }

    public boolean isCardGroup() {
        return mIsCardGroup;
    }

    /**
     * Outside card style the call is dropped and the value computed by the style loader stays.
     */
    public void setCardGroup(boolean cardGroup) {
        if(PreferenceGroupAdapter.isCardStyle) {
            mIsCardGroup = cardGroup;
        }
    }

    public int getLastCardType() {
        return mLastCardType;
    }

    /**
     * view prepared for value change.
     */
    public void refreshText() {

    }

    public View getCustomWidgetView() {
        return mWidgetView;
    }

    /**
     * Callback that receives a title view for setup by outside code; setViewListener stores it in
     * mViewListener.
     */
    public interface ViewListener {
        /**
         * for outer view init.
         */
        void viewInit(View titleView);
    }

    public boolean isAlertDialog() {
        return vIsAlertDialog;
    }

    /**
     * 是否是星环的seekbar
     */
    public boolean isGearSeekbar() {
        return vIsGearSeekbar;
    }

    public VListContent getListContent() {
        return mListContent;
    }
    public VListHeading getListHeading() {
        return mListHeading;
    }

    public Object getWaitListener() {
        return mMoveButtonWaitListener;
    }

    public boolean getCustomWidget() {
        return mHasCustomWidget;
    }

    public void setCustomWidget(boolean hasCustomWidget) {
        mHasCustomWidget = hasCustomWidget;
    }

    /**
     * 设置margin的差异值
     * @param diffMargin
     */
    public void setMarginEndDiff(int diffMargin) {

    }

    /**
     * Always true in this class.
     */
    public boolean isAllowNotify() {
        return true;
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    public boolean isCardDividerShow() {
        return mShowDividerLine;
    }

    /**
     * Writes the same flag as showDividerLine, and setCardType calls it for every card type.
     */
    public void setCardCardDividerShow(boolean shouldShow) {
        mShowDividerLine = shouldShow;
    }

    //是否禁止复用
    public void setDisableReuse(boolean disableReuse) {
        mDisableReuse = disableReuse;
    }

    public void setIconSize(int iconSize) {
        mAppIconSize = iconSize;
    }

    public boolean isDisableReuse() {
        return mDisableReuse;
    }

    public void setItemClick(boolean itemClick) {
        mIsItemClick = itemClick;
    }

    /**
     * The static tag turns 1 only when the meta-data holds no usable flag; later calls then return
     * the cached static value without a lookup. A non-empty value is parsed with
     * Boolean.parseBoolean, so anything but a case-insensitive true gives false, and is returned
     * while the tag stays -1, so later calls read the meta-data again. If the lookup throws, the
     * tag also stays -1 and the current static value is returned.
     */
    private boolean getIsItemClick(Context context) {
        if (sManifestItemClickTAG != -1) {
            return sIsManifestItemClick;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                Object isItemClick = metaData.get("torviria.checkboxPreference.itemClick");
                if (isItemClick != null) {
                    String data = isItemClick.toString();
                    if( !TextUtils.isEmpty(data)){
                        sIsManifestItemClick = Boolean.parseBoolean(data);
                        LogUtils2.info("getIsItemClick mIsItemClick : " + sIsManifestItemClick);
                        return sIsManifestItemClick;
                    }
                }
            }
            sManifestItemClickTAG = 1;
        } catch (Exception e) {
            if (LogUtils2.isDebug) {
                LogUtils2.error(TAG, "getIsItemClick error = ", e);
            }
        }
        return sIsManifestItemClick;
    }

    /**
     * Returns true at once when the field is already true; only when it is false does it look up
     * the manifest meta-data flag and store the parsed value in the field. The style loader calls
     * it right after storing vAccessClickable, so the manifest is consulted only when that
     * attribute is false.
     */
    private boolean getAccessClickable(Context context) {
        if (mAccessClickable) {
            return mAccessClickable;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                Object isAccessClickable = metaData.get("torviria.checkboxPreference.accessClickable");
                if (isAccessClickable != null) {
                    String data = isAccessClickable.toString();
                    if( !TextUtils.isEmpty(data)){
                        mAccessClickable = Boolean.parseBoolean(data);
                        LogUtils2.info("getAccessClickable mAccessClickable : " + mAccessClickable);
                        return mAccessClickable;
                    }
                }
            }
        } catch (Exception e) {
            if (LogUtils2.isDebug) {
                LogUtils2.error(TAG, "getAccessClickable error = ", e);
            }
        }
        return mAccessClickable;
    }

    /**
     * 设置分割线颜色
     */
    public void setDividerLineColor(int coloId) {
        mCardDividerColor = coloId;
    }

    /**
     * list item click backgroud
     */
    public void setItemClickBackground(int coloId) {
        mItemClickBackground = coloId;
    }

    /**
     * 设置布局内的Content预留外边距Start和End
     *
     * @param margin
     */
    public void setMarginStartAndEnd(int margin) {
        LogUtils2.debug(TAG, "setMarginStartAndEnd margin=" + margin);
        // Before either list view is bound, the margin is cached for both content and heading, -1
        // included; after binding it is applied at once to each bound view through the hidden
        // VListBase method, and -1 is skipped. mListContentEndMargin is never touched here.
        if (mListContent == null && mListHeading == null) {
            mListContentSAEMargin = margin;
            mListHeadingSAEMargin = margin;
        } else {
            try {
                // getDeclaredMethod on VListBase with setAccessible reaches a non-public method;
                // invoking it on the content and heading views works because both inherit it.
                Method enableCustomWidgetAlpha = VListBase.class.getDeclaredMethod("setMarginStartAndEnd", int.class);
                enableCustomWidgetAlpha.setAccessible(true);
                if (mListContent != null && margin != -1) {
                    enableCustomWidgetAlpha.invoke(mListContent, margin);
                }
                if (mListHeading != null && margin != -1) {
                    enableCustomWidgetAlpha.invoke(mListHeading, margin);
                }
            } catch (Exception e) {
                if (LogUtils2.isDebug) {
                    LogUtils2.error(TAG, "setMarginStartAndEnd :", e);
                }
            }
        }
    }

    public void setCardBackground(int cardBackground) {
        mCardBackground = cardBackground;
    }

    /**
     * 设置是否显示分割线
     *
     * @param showDivider
     * @param halfDivider
     */
    public void showDividerLine(boolean showDivider, boolean halfDivider) {
        mShowDividerLine = showDivider;
        mHalfDividerLine = halfDivider;
    }

    //启用/禁用自定义View透明度
    public void enableCustomWidgetAlpha(View view, boolean enabled) {
        // Only VListContent views are handled; null and other views return without change.
        if (!(view instanceof VListContent)) {
            return;
        }
        try {
            Method enableCustomWidgetAlpha = VListBase.class.getDeclaredMethod("enableCustomWidgetAlpha", boolean.class);
            enableCustomWidgetAlpha.setAccessible(true);
            enableCustomWidgetAlpha.invoke((VListContent) view, enabled);
        } catch (Exception e) {
            if (LogUtils2.isDebug) {
                LogUtils2.error(TAG, "enableCustomWidgetAlpha :", e);
            }
        }
    }

    private Context mContext;

    /**
     * 获取vivo风格自定义属性
     *
     * @param context      上下文
     * @param attrs        自定义AttributeSet
     * @param defStyleAttr 默认style
     */
    public void setUpVivoAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Reads only when the static block resolved the platform array; otherwise mSummaryEx and
        // mShowDivider keep their values. showDivider defaults to true when the attribute is
        // absent, and any exception is caught with no log.
        try {
            if(sAttrPreferenceID != null && sAttrPreferenceID.length > 0) {
                TypedArray typedArray = context.obtainStyledAttributes(attrs, sAttrPreferenceID,
                        defStyleAttr, defStyleRes);
                //写入自定义属性sAttrPreferenceSummaryExID
                mSummaryEx = typedArray.getText(sAttrPreferenceSummaryExID);
                //写入自定义属性showDividerID（预留的）
                mShowDivider = typedArray.getBoolean(sAttrPreferenceShowDividerID, true);
                typedArray.recycle();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The only place mContext is set, so it must run before updateRadius. Order matters: platform
     * attributes first so mSummaryEx can back the subtitle, then the VPreference styleable,
     * manifest fallbacks for the click flags, card settings, and finally the locale and ROM
     * checks.
     */
    public void loadVivoStyleRes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        //解析上文写入的自定义属性，并进行相应赋值配置
        setUpVivoAttrs(context, attrs, defStyleAttr, defStyleRes);
        //获取context
        mContext = context;
        //获取VX布局中的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VPreference,
                defStyleAttr, defStyleRes);
        //vx布局是否设置了vsubtitle
        if (typedArray.hasValue(R.styleable.VPreference_vsubtitle)) {
            //设置preference子标题文字
            mSubtitle = typedArray.getText(R.styleable.VPreference_vsubtitle);
        } else {
            if (!TextUtils.isEmpty(mSummaryEx)) {
                //将上文读取的summaryEx赋值给副标题
                mSubtitle = mSummaryEx;
            }
        }
        //vx布局[vshowWidget]属性是否显示布局widget
        mShowWidget = typedArray.getBoolean(R.styleable.VPreference_vshowWidget, true);
        //vx布局[vshowBadge]属性是否显示红点
        mShowBadge = typedArray.getBoolean(R.styleable.VPreference_vshowBadge, false);
        //vx布局[vshowDivider]属性是否显示分割线
        if (typedArray.hasValue(R.styleable.VPreference_vshowDivider)) {
            // Only an explicit vshowDivider replaces the platform value; reading it
            // unconditionally would overwrite that value with the default true.
            mShowDivider = typedArray.getBoolean(R.styleable.VPreference_vshowDivider, true);
        }
        //vx布局[vAppIconSize]属性是否APP图标size
        mAppIconSize = typedArray.getInt(R.styleable.VPreference_vAppIconSize, -1);
        //vx布局[vshowLoading]属性是否显示loading
        mShowLoading = typedArray.getBoolean(R.styleable.VPreference_vshowLoading, false);
        //vx布局[vloadFragment]属性是否预加载fragment
        isLoadFragment = typedArray.getBoolean(R.styleable.VPreference_vloadFragment, false);
        //vx布局[vshowIcon]是否显示图标
        mShowIcon = typedArray.getBoolean(R.styleable.VPreference_vshowIcon, true);
        //vx布局[vshowArrow]是否显示箭头
        mShowArrow = typedArray.getBoolean(R.styleable.VPreference_vshowArrow, !isOverSeas);
        //vx布局[vIsItemClick]是否可操作点击全部
        mIsItemClick = typedArray.getBoolean(R.styleable.VPreference_vIsItemClick, false);
        //做下兼容处理
        mIsItemClick = (sIsManifestItemClick = getIsItemClick(mContext)) | mIsItemClick;
        //vx布局[vAccessClickable]设置复选框 CheckBox 可以响应点击事件
        mAccessClickable = typedArray.getBoolean(R.styleable.VPreference_vAccessClickable, true);
        // OR keeps true from either source: attribute false with manifest true gives true, and
        // attribute true skips the manifest entirely.
        mAccessClickable = mAccessClickable | getAccessClickable(mContext);
        LogUtils2.debug(TAG, "mIsItemClick=" + mIsItemClick + ",mAccessClickable=" + mAccessClickable);
        //vx布局[vIsEditTextCache]查询编辑输入框缓存的字符
        mIsEditTextCache = typedArray.getBoolean(R.styleable.VPreference_vIsEditTextCache, true);
        //vx布局[vIsNeedSelectedBackground]是否需要选中变色
        mIsNeedSelectedBackground = typedArray.getBoolean(R.styleable.VPreference_vIsNeedSelectedBackground, true);
        //vx布局[vDisableReuse]是否禁止复用
        mDisableReuse = typedArray.getBoolean(R.styleable.VPreference_vDisableReuse, false);
        //vx布局[vDisFocusDivider]禁止聚焦divider
        vDisFocusDivider = typedArray.getBoolean(R.styleable.VPreference_vDisFocusDivider, false);
        vIsAlertDialog = typedArray.getBoolean(R.styleable.VPreference_vIsAlertDialog, false);
        vIsGearSeekbar = typedArray.getBoolean(R.styleable.VPreference_vIsGearSeekbar, false);
        mFrequentRefresh = typedArray.getBoolean(R.styleable.VPreference_vFrequentRefresh, false);
        mIsOverOS5 = RomVersionUtils.getMergedRomVersion(context) >= OS5;
        //是否为卡片样式
        mIsCardGroup = typedArray.getBoolean(R.styleable.VPreference_vIsCardGroup, PreferenceGroupAdapter.isCardStyle) && mIsOverOS5 && !isOverSeas && VListBase.isLargeScreenVersion(context);
        //Category、Preference、CheckBoxPreference等的content margin
        mListContentSAEMargin = typedArray.getDimensionPixelOffset(R.styleable.VPreference_vCardPadding, mIsCardGroup ? DensityUtils.dpToPx(14)  : -1);//卡片padding(包括文字padding)
        // Card group requires all four conditions: vIsCardGroup (defaulting to the adapter's card
        // style), ROM 15.0 or later, isOverSeas false and VListBase.isLargeScreenVersion. Only
        // then does the content margin default to 14dp instead of -1 and the card fields below get
        // read.
        if (mIsCardGroup) {
            mCardMargin = typedArray.getDimensionPixelOffset(R.styleable.VPreference_vCardMargin, -1);//卡片margin
            mCardType = typedArray.getInt(R.styleable.VPreference_vCardType, -1);
            // vCardSpacing feeds both fields, so when set they are equal; when absent the spacing
            // falls back to 16dp and the title spacing to 12dp on tablets or 8dp otherwise.
            mCardSpacing = typedArray.getDimensionPixelOffset(R.styleable.VPreference_vCardSpacing, DEFAULT_NO_TITLE_CARD_PADDING);//卡片item间距
            mTitleCardSpacing = typedArray.getDimensionPixelOffset(R.styleable.VPreference_vCardSpacing, DEFAULT_TITLE_CARD_PADDING);//卡片item间距
            // Defaults to the current mCardRadius, 12dp unless setCardRadius ran earlier.
            mDefaultCardRadius = mCardRadius = typedArray.getDimensionPixelOffset(R.styleable.VPreference_vCardRadius, mCardRadius);
            // Applies the type's padding and divider now; this does nothing unless the adapter's
            // card style is on.
            setCardType(mCardType);
        }
        typedArray.recycle();
        //当前系统的语言
        vLocaleLanguage = context.getResources().getConfiguration().locale.getLanguage();
        //是不是vos60
        mIsVos60 = RomVersionUtils.getMergedRomVersion(context) > 5 && "vos".equalsIgnoreCase(RomVersionUtils.getOsName());
    }

    /**
     * Does nothing until mListContent has been assigned.
     */
    public void showCardListItemSelector() {
        if (mListContent != null) {
            mListContent.applySelector();
        }
    }

    /**
     * 设置是否跟随系统色
     *
     * @param followSystemColor true：跟随；false：不跟随
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        mFollowSystemColor = followSystemColor;
    }

    /**
     * Keeps a custom radius by returning when mDefaultCardRadius differs from 12dp. On ROM 15 or
     * above the radius comes from VThemeIconUtils.getFilletRadius and level is ignored; below
     * that, level picks 4, 17, 24 or 12dp. Reads mContext, so the style loader must already have
     * run.
     */
    public void updateRadius(int level) {

        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, "updateRadius level=" + level + ",VPixelUtils.dp2Px(12)=" + DensityUtils.dpToPx(12f));
        }

        if (mDefaultCardRadius != DEFAULT_CARD_RADIUS) {
            return;
        }


        if (RomVersionUtils.getMergedRomVersion(mContext) >= 15) {
            mCardRadius = VThemeIconUtils.getFilletRadius(mContext, 100, true);
        } else {
            switch (level) {
                case 0:
                    mCardRadius = DensityUtils.dpToPx(4f);
                    break;
                case 3:
                    mCardRadius = DensityUtils.dpToPx(24f);
                    break;
                case 2:
                    mCardRadius = DensityUtils.dpToPx(17f);
                    break;
                default:
                    mCardRadius = DensityUtils.dpToPx(12f);
                    break;
            }
        }
    }

    /**
     * No-op for a null view. Hands applySystemColor three callbacks: the day and night ones set
     * the system secondary color, and the default one sets the category title color resource,
     * logging any lookup error.
     */
    public void categoryFollowSystemColor(Context context, TextView iconView) {
        if (iconView == null) {
            return;
        }
        VThemeIconUtils.applySystemColor(context, VThemeIconUtils.isFollowSystemColor(),
                new VThemeIconUtils.ISystemColorRom14() {
                    @Override
                    public void setMyDynamicColor() {
                        iconView.setTextColor(VThemeIconUtils.getSystemColor(context, VThemeIconUtils.COLOR_TYPE_SYSTEM,
                                VThemeIconUtils.SECONDARY_COLOR_DAY));
                    }

                    @Override
                    public void setMyDynamicColorNightMode() {
                        iconView.setTextColor(VThemeIconUtils.getSystemColor(context, VThemeIconUtils.COLOR_TYPE_SYSTEM,
                                VThemeIconUtils.SECONDARY_COLOR_NIGHT));
                    }

                    @Override
                    public void setViewDefaultColor() {
                        try {
                            iconView.setTextColor(context.getResources().getColor(PreferenceResUtils.getCategoryTitleColorResID()));
                        } catch (Exception e) {
                            LogUtils2.error(TAG, iconView.getText() + " categoryFollowSystemColor title error:", e);
                        }
                    }
                });
    }

    /**
     * 是否需要显示选中背景
     *
     * @param enable true：显示；false：不显示
     */
    public void setNeedSelectedBackground(boolean enable) {
        mIsNeedSelectedBackground = enable;
    }

    /**
     * Returns at once unless ReflectionUtils.isOverSeas() is true, so in that case neither colors
     * nor alpha change.
     */
    public void prefrenceFollowSystemColor(Context context, TextView titleView, TextView subtitleView, boolean enable) {
        if(!ReflectionUtils.isOverSeas())
            return;
        VThemeIconUtils.applySystemColor(context, VThemeIconUtils.isFollowSystemColor(),
                new VThemeIconUtils.ISystemColorRom14() {
                    @Override
                    public void setMyDynamicColor() {
                        if (titleView != null) {
                            titleView.setTextColor(VThemeIconUtils.getSystemColor(context,
                                    VThemeIconUtils.COLOR_TYPE_SYSTEM,
                                    VThemeIconUtils.PRIMARY_COLOR_DAY));
                        }
                        if(subtitleView != null) {
                            subtitleView.setTextColor(VThemeIconUtils.getSystemColor(context,
                                    VThemeIconUtils.COLOR_TYPE_SYSTEM,
                                    VThemeIconUtils.SECONDARY_COLOR_DAY));
                        }
                    }

                    @Override
                    public void setMyDynamicColorNightMode() {
                        if (titleView != null) {
                            titleView.setTextColor(VThemeIconUtils.getSystemColor(context,
                                    VThemeIconUtils.COLOR_TYPE_SYSTEM,
                                    VThemeIconUtils.PRIMARY_COLOR_NIGHT));
                        }
                        if(subtitleView != null) {
                            subtitleView.setTextColor(VThemeIconUtils.getSystemColor(context,
                                    VThemeIconUtils.COLOR_TYPE_SYSTEM,
                                    VThemeIconUtils.SECONDARY_COLOR_NIGHT));
                        }
                    }

                    @Override
                    public void setViewDefaultColor() {
                        // Title uses the id given to setTitleColorResId when non-zero, else the
                        // PreferenceResUtils title color; the subtitle color resource depends on
                        // an OS-name flag set by the style loader. The debug blocks only log
                        // resource names.
                        if (titleView != null) {
                            try {
                                if(LogUtils2.isDebug) {
                                    if (PreferenceResUtils.getTitleColorResID() != 0) {
                                        LogUtils2.debug(TAG, titleView.getText() + " setViewDefaultColor getTitleColorResID:" + context.getResources().getResourceName(PreferenceResUtils.getTitleColorResID()));
                                    }
                                    if (mDefaultTitleResId != 0) {
                                        LogUtils2.debug(TAG, titleView.getText() + " setViewDefaultColor mDefaultTitleResId:" + context.getResources().getResourceName(mDefaultTitleResId));
                                    }
                                }
                                titleView.setTextColor(context.getResources().getColor(mDefaultTitleResId == 0 ? PreferenceResUtils.getTitleColorResID() : mDefaultTitleResId));
                            } catch (Exception e) {
                                LogUtils2.error(TAG, titleView.getText() + " setViewDefaultColor title error:", e);
                            }
                        }
                        if (subtitleView != null) {
                            try {
                                if(LogUtils2.isDebug) {
                                    if (PreferenceResUtils.getSubTitleColorResID(mIsVos60) != 0) {
                                        LogUtils2.debug(TAG, "setViewDefaultColor getSubTitleColorResID:" + context.getResources().getResourceName(PreferenceResUtils.getSubTitleColorResID(mIsVos60)));
                                    }
                                }
                                subtitleView.setTextColor(context.getResources().getColor(PreferenceResUtils.getSubTitleColorResID(mIsVos60)));
                            } catch (Exception e) {
                                LogUtils2.error(TAG, "setViewDefaultColor subtitleView error:", e);
                            }
                        }
                    }
                });

        // Disabled text dims to 0.4 alpha in night mode and 0.3 otherwise; enabled text is fully
        // opaque in both modes.
        boolean dark = VThemeIconUtils.isNightMode(context);
        if (dark) {
            float alpha = enable ? 1.0f : 0.4f;
            if (titleView != null) {
                titleView.setAlpha(alpha);
            }
            if (subtitleView != null) {
                subtitleView.setAlpha(alpha);
            }
        } else {
            float alpha = enable ? 1.0f : 0.3f;
            if (titleView != null) {
                titleView.setAlpha(alpha);
            }
            if (subtitleView != null) {
                subtitleView.setAlpha(enable ? 1.0f : 0.3f);
            }
        }
    }

    /**
     * 0 means no override, making the default-color callback fall back to the shared title color
     * resource.
     */
    protected int mDefaultTitleResId;
    public void setTitleColorResId(int colorResId) {
        mDefaultTitleResId = colorResId;
    }
}
