/*
 * Draws a vertical index bar (header bitmaps, text items, footer bitmaps) into one cached bitmap
 * that the ImageView shows, and maps touch, hover and accessibility input back to item indices.
 * onMeasure picks a row height from density, rotation and font metrics. When auto switch is on and
 * the rows do not fit, it enters simplified mode, where rebuildAlphabet folds runs of plain items
 * into "." placeholders and records where each drawn row starts in the full list. onLayout and
 * onDraw both go through updateLayout, which recomputes topOffset and repaints the cache only when
 * needUpdate or hoverChanged is set. alphabetBackup holds the list given to setAlphabet or
 * setAlphabetContent, while alphabet holds what is drawn, so positions passed to SlideListener
 * index the full list.
 */
package com.torviria.widget.components.indexbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.MaterialStyleUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.TypefaceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.IndexItem;

public class VThumbSelector extends ImageView {
    private static final String TAG = "vindexbar_5.1.1.1_VThumbSelector";
    /**
     * Contents that isSpecialItem treats as special, so in simplified mode they keep a row of
     * their own instead of being merged, as long as there is room.
     */
    public static final List SPECIAL_SYMBOLS = Arrays.asList("#", "#", "A", "a", "Z", "z");
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height of one row in pixels, set by updateMetrics as the larger of the text height and a
     * density-based minimum; every mapping between an index and a Y coordinate multiplies or
     * divides by it.
     */
    public float itemHeight = 0;
    /**
     * Row width, set to the padded view width in updateLayout just before the cache is repainted.
     */
    public float itemWidth = 0;
    /**
     * Size passed to the previous updateLayout call; when either value differs, needUpdate is
     * forced.
     */
    public float lastWidth = 0;
    public float lastHeight = 0;
    public float textHeight = 0;
    /**
     * Size and corner radius of the rounded block drawn behind the selected row; the constructor
     * truncates the attribute dimensions to whole pixels.
     */
    public float activeWidth = 0;
    public float activeHeight = 0;
    public float activeRadius = 0;
    /**
     * Rows currently drawn as text: the same items as alphabetBackup outside simplified mode,
     * special items plus "." placeholders inside it.
     */
    public List<IndexItem> alphabet = new ArrayList<>();
    /**
     * Filled only by the simplified branch of rebuildAlphabet: the alphabetBackup index at which
     * each drawn row begins. Used to convert touched rows into full-list indices and currentIndex
     * back into rows.
     */
    public List<Integer> alphabetPositions = new ArrayList<>();
    public List<IndexItem> alphabetBackup = new ArrayList<>();
    /**
     * Bitmaps drawn as rows before and after the text items; they count toward both getItemCount
     * and getTotalCount.
     */
    public List<Bitmap> header = new ArrayList<Bitmap>();
    public List<Bitmap> footer = new ArrayList<Bitmap>();
    /**
     * Off-screen bitmap the whole bar is painted into and handed to setImageBitmap; it is reused
     * until its size changes or needRecreateBitmap is set.
     */
    public Bitmap cacheBitmap;
    public Canvas cacheCanvas;
    public int cacheHeight;
    public int cacheWidth;
    /**
     * Set whenever content, selection, gravity or size changes; updateLayout repaints the cache
     * only when this or hoverChanged is true, then clears it.
     */
    public boolean needUpdate = true;
    public boolean hoverChanged = false;
    /**
     * True while rows are folded; switched from onMeasure through setSimpledMode or
     * updateSimpledMode, and reset to false by setAlphabet and setAlphabetContent without a
     * rebuild.
     */
    public boolean simpledMode = false;
    public boolean enableAutoSwitchMode = false;
    /**
     * Selected index in alphabetBackup, -1 for none; in simplified mode touches and setActiveIndex
     * set it to a group start taken from alphabetPositions.
     */
    public int currentIndex = -1;
    /**
     * Index exposed to accessibility and moved by scroll actions; in simplified mode it can point
     * inside a merged group, unlike currentIndex.
     */
    public int accessibilityIndex = -1;
    public int hoverIndex = -1;
    /**
     * Space between the top padding and the first row, derived from gravity in updateLayout and
     * clamped to 0 when the rows are taller than the padded area.
     */
    public float topOffset = 0;
    public Context context = null;
    public boolean hapticFeedbackEnabled = false;
    public SlideListener slideListener = null;
    /**
     * Measured height that rebuildAlphabet divides by itemHeight to find how many rows fit; 0
     * turns folding off.
     */
    public float simpledModeHeight = 0f;
    public boolean hasDefaultState = true;
    public boolean isTouching = false;
    public float touchDownY = 0;
    public int toastBgColor = 0;
    public boolean toastBgColorSet = false;
    public float customHeight;
    public boolean simpledModeAllowed;
    /**
     * With auto switch on, any measured height below this selects simplified mode; the attribute
     * default is 1000dp.
     */
    public int autoSwitchHeight;
    public boolean autoAdaptNightMode = true;
    public int gravity = 1; // 0-top,1-center_vertical,2-bottom
    /**
     * Reflected SystemProperties.get, looked up on first use and then reused by getSystemProperty.
     */
    public static Method systemPropertiesGetMethod = null;
    public boolean isNightMode;
    public int orientation;
    public float romVersion;
    public Vibrator vibrator;
    /**
     * Static, so the system property read in each constructor applies to every instance; vibrate
     * is only called when it is true.
     */
    public static boolean isLraSupported;
    /**
     * Defaults come from VThemeIconUtils unless the attributes set them; read by updateSystemColor
     * and updateThumbRadius.
     */
    public boolean followColor;
    public boolean followRadius;

    public boolean isTalkBack;

    /**
     * 辅助功能播报
     *
     * @param index 所选中的item的index
     */
    public final void announceItem(int index) {
        // Any speech in progress is interrupted first so quick slides do not queue up
        // announcements. An index outside alphabetBackup throws inside the try and is only logged;
        // the listener and vibration below still run.
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            accessibilityManager.interrupt();
            String text = getAlphabetBackup().get(index).getContent();
            // "#" is spoken as a localized description instead of the bare symbol.
            String selectStr = "#".equals(text) ?
                    ResourceUtils.getString(context, R$string.torviria_vindex_selected_special_symbols) :
                    text;
            String content = ResourceUtils.getFormattedString(context, R$string.torviria_vindex_selected, selectStr);
            announceForAccessibility(content);
        } catch (Exception e) {
            LogUtils2.error(TAG, "accessibilityAction exception = " + e.getMessage());
        }
        // The listener is notified here, which is why the move branch of onTouchEvent skips its
        // own onSlide and vibration when it announces.
        if (slideListener != null) {
            slideListener.onSlide(this, index);
        }
        if (isLraSupported && hapticFeedbackEnabled) {
            vibrate();
        }
    }

    /**
     * When false, getCurrentDensity uses the display's initial density, so sizes ignore changes to
     * the display density setting.
     */
    public boolean followSystemScaling = true;

    /**
     * Custom accessibility role text; when empty, onInitializeAccessibilityNodeInfo uses a string
     * resource.
     */
    public String roleDescription;

    /**
     * onSlideStart fires on ACTION_DOWN, onSlide each time the touched index changes during a move
     * and on every accessibility scroll step, onSlideEnd on ACTION_UP or ACTION_CANCEL; positions
     * index alphabetBackup.
     */
    public interface SlideListener {

        void onSlideStart(View view, int selectedPosition);

        void onSlide(View view, int selectedPosition);

        void onSlideEnd(View view);
    }

    public interface SimpledChangedListener {
    }

    /**
     * The minimum is 15dp in landscape (rotation 1 or 3) and 18dp otherwise in normal mode, and
     * 16dp in simplified mode. When simpledModeAllowed is true, normal mode uses customHeight
     * instead. Example: density 3 in portrait, normal mode, text height 40px gives itemHeight
     * max(54, 40) = 54.
     */
    public final void updateMetrics() {
        float density = getCurrentDensity();
        Paint.FontMetrics px = textPaint.getFontMetrics();
        // Ascent is negative, so leading is added before taking the absolute value; the sum is
        // truncated to whole pixels.
        textHeight = (int) (
                     Math.abs(px.leading + px.ascent) +
                     px.descent);

        float itemMinHeight;

        Context applicationContext = context.getApplicationContext();
        // Falls back to the view's own context when there is no application context.
        Display defaultDisplay = ((WindowManager) (applicationContext != null ? applicationContext : context).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();
        if (rotation == 1 || rotation == 3) {
            if (simpledMode) {
                itemMinHeight = 16 * density;
            } else {
                itemMinHeight = 15 * density;
            }
        } else {
            if (simpledMode) {
                itemMinHeight = 16 * density;
            } else {
                itemMinHeight = 18 * density;
            }
        }

        // customHeight replaces the density minimum only in normal mode; while it is 0, itemHeight
        // falls back to textHeight.
        if (isSimpledModeEnabled()) {
            if (simpledMode) {
                itemMinHeight = 16 * density;
            } else {
                itemMinHeight = getCustomHeight();
            }
        }
        itemHeight = Math.max(itemMinHeight, textHeight);
    }


    public VThumbSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the style attributes, picks default colours by ROM version and device type, then runs
     * updateMetrics so itemHeight is valid before the first measure.
     */
    public VThumbSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ReflectionUtils.setViewNightMode(this, View.SYSTEM_UI_FLAG_VISIBLE);
        this.context = context;
        LogUtils2.info(TAG, "init");
        isNightMode = VThemeIconUtils.isNightMode(context);
        Configuration configuration = getResources().getConfiguration();
        orientation = configuration.orientation;
        float currentDensity = getCurrentDensity();
        TypedArray array = context.obtainStyledAttributes(attrs,
                R$styleable.VThumbSelector, defStyle,
                R$style.Vigour_Widget_VThumbSelector);
        // Because the default is 1000dp, auto switch selects simplified mode for any measured
        // height below that unless an attribute lowers it.
        autoSwitchHeight = (int) array.getDimension(R$styleable.VThumbSelector_autoSwitchHeight, currentDensity * 1000);
        float textSize = (array.getDimension(R$styleable.VThumbSelector_thumbSelectorTextSize, 12 * currentDensity));
        textPaint.setTextSize(textSize);
        // 兼容低版本ROM
        romVersion = RomVersionUtils.getMergedRomVersion(context);
        int resourceId;
        // Older ROMs use a different default text colour resource; an explicit attribute overrides
        // either default.
        if (RomVersionUtils.isRomVersionLow(romVersion)) {
            resourceId = array.getResourceId(R$styleable.VThumbSelector_thumbSelectorTextColor, R$color.torviria_vindexbar_text_color);
        } else {
            resourceId = array.getResourceId(R$styleable.VThumbSelector_thumbSelectorTextColor, R$color.torviria_vindexbar_text_color_rom15_0);
        }
        textPaint.setColor(ResourceUtils.getColor2(context, resourceId));

        // From ROM 13 on, the text uses a system typeface; the sized variant receives the text
        // size converted back to dp.
        if (romVersion >= 13) {
            Typeface typeface = TypefaceUtils.supportsSizedTypeface() ? TypefaceUtils.getSizedTypeface(50, (int) (textSize / currentDensity)) : TypefaceUtils.getTypeface(60);
            textPaint.setTypeface(typeface);
        }
        textPaint.setAntiAlias(true);
        activeHeight = (int) array.getDimension(R$styleable.VThumbSelector_thumbSelectorActiveHeight, 16 * currentDensity);
        activeWidth = (int) array.getDimension(R$styleable.VThumbSelector_thumbSelectorActiveWidth, 16 * currentDensity);
        activeRadius = (int) array.getDimension(R$styleable.VThumbSelector_thumbSelectorActiveRadius, 3 * currentDensity);
        //定义悬停hover色的默认值
        int hoverColorId = R$color.torviria_vindexbar_hover_color_rom14_0;
        // The hover and active colours read the same attribute, so setting it colours both; only
        // their defaults differ.
        int resourceId1 = array.getResourceId(R$styleable.VThumbSelector_thumbSelectorActiveColor, hoverColorId);
        // 点击active色的默认值
        int color;
        if (RomVersionUtils.isRomVersionLow(romVersion)) {
            color = R$color.torviria_vindexbar_active_color_rom14_0;
        } else if (DeviceUtils.isPad()) {
            color = R$color.torviria_vindexbar_active_color_pad_rom15_0;
        } else {
            color = R$color.torviria_vindexbar_active_color_rom15_0;
        }
        int activeColorId = array.getResourceId(R$styleable.VThumbSelector_thumbSelectorActiveColor, color);
        activePaint.setColor(ResourceUtils.getColor2(context, activeColorId));
        hoverPaint.setColor(ResourceUtils.getColor2(context, resourceId1));
        followColor = array.getBoolean(R$styleable.VThumbSelector_thumbSelectorFollowColor, VThemeIconUtils.isFollowSystemColor());
        followRadius = array.getBoolean(R$styleable.VThumbSelector_thumbSelectorFollowRadius, VThemeIconUtils.getDefaultFollowRadius());
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        isLraSupported = "1".equals(getSystemProperty("persist.vivo.support.lra", "0"));
        array.recycle();

        // Must run after the text size and typeface are set, because it reads textPaint's font
        // metrics.
        updateMetrics();

        setFocusableInTouchMode(true);
        setFocusable(true);
        MaterialStyleUtils.setVersionTag(this, "5.1.1.1");
    }

    /**
     * 获取当前密度，不跟随系统缩放时使用屏幕初始密度
     *
     * @return 当前density
     */
    public float getCurrentDensity() {
        // If the initial density lookup fails, this returns 0 and every dp-based size derived from
        // it becomes 0.
        float density = context.getResources().getDisplayMetrics().density;
        if (!followSystemScaling) {
            density = getDefaultDisplayDensity();
            LogUtils2.debug(TAG, "default density = " + density);
        }
        return density;
    }

    private float getDefaultDisplayDensity() {
        float density = 0;
        try {
            // Gets the initial density in dpi through reflection on WindowManagerGlobal and
            // divides by the 160 dpi baseline, so 480 dpi gives 3.0; a 0 result is left as density
            // 0.
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerService = windowManagerGlobalClass.getMethod("getWindowManagerService");
            getWindowManagerService.setAccessible(true);
            Object wms = getWindowManagerService.invoke(windowManagerGlobalClass);
            Method method = wms.getClass().getMethod("getInitialDisplayDensity", int.class);
            method.setAccessible(true);
            int current = (int) method.invoke(wms, Display.DEFAULT_DISPLAY);
            if (current != 0) {
                density = current / 160.0f;
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "getDefaultDisplayDensity," + e.getMessage());
        }
        return density;
    }

    /**
     * 刷新视图
     */
    public void requestRefresh() {
        // While the view is not VISIBLE, neither needUpdate nor a layout request is set.
        if (getVisibility() == View.VISIBLE) {
            needUpdate = true;
            requestLayout();
        }
    }

    public void setOnSimpleChangedListener(SimpledChangedListener listener) {

    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * With touch exploration on, hover events go straight to the framework's accessibility
     * handling. Otherwise the Y position is mapped to a row, clamped to the first and last, then
     * through getSimpledModePosition to a full-list index. Enter and move repaint only when that
     * index changes; exit clears the hover highlight.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        isTalkBack = isTalkBackEnabled();
        if (isTalkBack) {
            LogUtils2.debug(TAG, "In talkback mode, custom hover events are not executed");
            return super.dispatchHoverEvent(event);
        }
        float top = topOffset + getPaddingTop();
        if (getItemCount() > 0 && itemHeight > 0) {
            //减去top之后除以itemHeight 确定了悬停位于第几个item中
            int pos = (int) ((event.getY() - top) / itemHeight);
            if (pos < 0) {
                pos = 0;
            }
            if (pos >= getItemCount()) {
                pos = getItemCount() - 1;
            }
            //获取简化模式的当前悬停item索引，hoverPos[0]表示索引位置，hoverPos[1]表示简化模式下的位置
            final int[] hoverPos = this.getSimpledModePosition(event, pos, top);
            boolean changed = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    // Negative results, including -1000 from getSimpledModePosition, never start a
                    // hover.
                    changed = hoverPos[0] >= 0 && hoverPos[0] != hoverIndex;
                    if (changed) {
                        hoverIndex = hoverPos[0];
                        hoverChanged = true;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    changed = hoverPos[0] >= 0 && hoverPos[0] != hoverIndex;
                    if (changed) {
                        hoverChanged = true;
                        invalidate();
                        hoverIndex = hoverPos[0];
                    }
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    // needUpdate makes updateLayout redraw the cache with only the active block,
                    // since hoverChanged is now false.
                    needUpdate = true;
                    hoverChanged = false;
                    hoverIndex = -1;
                    invalidate();
                    break;
                default:
                    if (LogUtils2.isDebug) {
                        LogUtils2.debug(TAG, "event.getAction() nothing");
                    }
                    break;
            }
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stops the parent from intercepting the gesture from down until up, so vertical slides
        // stay on the bar.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void updateSystemColor() {
        // Passes a callback whose four methods forward to the overridable thumb colour hooks and
        // to setViewDefaultColor2.
        VThemeIconUtils.applySystemColor(getContext(), followColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                setThumbSystemColorByDayModeRom14(colors);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                setThumbSystemColorNightModeRom14(colors);
            }

            @Override
            public void setSystemColorRom13AndLess(float colorValue) {
                setThumbSystemColorRom13AndLess(colorValue);
            }

            @Override
            public void setViewDefaultColor() {
                setViewDefaultColor2();
            }
        });
    }

    public void updateThumbRadius() {
        // Passes 1 when radius following is off, otherwise the system fillet level, to the
        // overridable setThumbRadius hook.
        setThumbRadius(!followRadius ? 1 : VThemeIconUtils.getSystemFilletLevel());
    }

    /**
     * Repaints the whole cache: the active block (plus the hover block while hoverChanged is set)
     * first so text lies on top, then header bitmaps, text items and footer bitmaps as consecutive
     * rows starting at topOffset plus top padding. Row positions use itemWidth and itemHeight as
     * they were on entry, captured before updateMetrics runs.
     */
    public final Bitmap createDrawableBitmap(int width, int height) {
        if (cacheBitmap == null || cacheHeight != height
                || cacheWidth != width || needRecreateBitmap) {
            LogUtils2.debug(TAG, "create drawableBitmap");
            needRecreateBitmap = false;
            cacheBitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
            cacheHeight = height;
            cacheWidth = width;
            cacheCanvas = new Canvas(cacheBitmap);
            ReflectionUtils.setCanvasNightMode(cacheCanvas, View.SYSTEM_UI_FLAG_VISIBLE);
        }
        // CLEAR mode wipes every pixel, so rows that moved or were removed leave nothing behind.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float newItemWidth = itemWidth;
        float newItemHeight = itemHeight;
        updateMetrics();
        // Highlight blocks are centred horizontally on half the drawable width.
        int currentWidth = width / 2;
        if (hoverChanged) {
            drawActiveHover(currentWidth, cacheCanvas);
        } else {
            drawActive(currentWidth, cacheCanvas);
        }

        int top = (int) (topOffset + getPaddingTop());
        int index = 0;
        for (Bitmap bitmap : header) {
            Rect oldRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            float left = 0;
            //如果属性宽度大于头尾元素的宽度，则将left设置为偏移量以居中drawable，否则left为0。
            if (newItemWidth > bitmap.getWidth()) {
                left = (newItemWidth - bitmap.getWidth()) / 2;
            }

            // Each header row is one itemHeight tall; the bitmap is scaled into the rectangle from
            // left to the row's right edge.
            Rect rect = new Rect(
                    (int) left,
                    (int) (index * newItemHeight + top),
                    (int) newItemWidth,
                    (int) (index * newItemHeight + top + newItemHeight));

            cacheCanvas.drawBitmap(bitmap,
                    oldRect,
                    rect, textPaint);
            index = index + 1;
        }

        int alphabetSize = alphabet.size();
        for (int i = 0; i < alphabetSize; i++) {
            IndexItem indexItem = alphabet.get(i);
            String text = "";
            if (indexItem != null) {
                if (!TextUtils.isEmpty(indexItem.getContent())) {
                    text = indexItem.getContent();
                }
            }
            float left = 0f;
            // Text narrower than the row is centred; wider text starts at x 0 and may be clipped.
            if (newItemWidth > textPaint.measureText(text)) {
                left = (newItemWidth - textPaint.measureText(text)) / 2f;
            }
            float field;
            // The baseline centres the text box in the row: row top, plus half the spare height,
            // plus textHeight, minus descent. Example: row 2, itemHeight 54, textHeight 40,
            // descent 9 gives 108 + 7 + 40 - 9 = 146. A "." placeholder is raised a further
            // quarter of textHeight.
            if (".".equals(text)) {
                field = index * newItemHeight + (newItemHeight - textHeight) / 2 + textHeight - Math.abs(fm.descent) - textHeight / 4;
            } else {
                field = index * newItemHeight + (newItemHeight - textHeight) / 2 + textHeight - Math.abs(fm.descent);
            }
            // field is measured from the first row, so top is added here.
            cacheCanvas.drawText(
                    text,
                    left,
                    top + field,
                    textPaint);
            index = index + 1;
        }

        // Footers continue the row index after the text items.
        for (Bitmap bitmap : footer) {
            Rect oldRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            //居中footer元素
            float left = 0;
            if (newItemWidth > bitmap.getWidth()) {
                left = (newItemWidth - bitmap.getWidth()) / 2;
            }

            Rect rect = new Rect(
                    (int) left,
                    (int) (index * newItemHeight + top),
                    (int) newItemWidth,
                    (int) (index * newItemHeight + top + newItemHeight));

            cacheCanvas.drawBitmap(bitmap,
                    oldRect,
                    rect, textPaint);
            index = index + 1;
        }
        return cacheBitmap;
    }

    /**
     * @return 显示active色点击活动块的目标位置
     */
    public int getActiveCenterY() {
        // In simplified mode currentIndex is a full-list index and is converted to its drawn row
        // with indexOf, which gives -1 when absent. Any row at or below 0, including -1 for no
        // selection, maps to the centre of the first row. Example: top 10, itemHeight 20, row 3
        // gives 10 + 60 + 10 = 80.
        int pos = (int) (topOffset + getPaddingTop());
        int currentIndexInPositions;
        if (simpledMode) {
            currentIndexInPositions = 0;
            try {
                currentIndexInPositions = alphabetPositions.indexOf(currentIndex);
            } catch (Exception e) {
            }
        } else {
            currentIndexInPositions = currentIndex;
        }
        if (currentIndexInPositions <= 0) {
            return (int) (pos + itemHeight / 2);
        }
        return (int) (pos + currentIndexInPositions * itemHeight + itemHeight / 2);
    }

    /**
     * @return 显示hover色点击活动块的目标位置
     */
    public int getActiveHoverCenterY() {
        // Same mapping as getActiveCenterY, applied to hoverIndex.
        int pos = (int) (topOffset + getPaddingTop());
        int hoverIndexInPositions;
        if (simpledMode) {
            hoverIndexInPositions = 0;
            try {
                hoverIndexInPositions = alphabetPositions.indexOf(hoverIndex);
            } catch (Exception e) {
            }
        } else {
            hoverIndexInPositions = hoverIndex;
        }
        if (hoverIndexInPositions <= 0) {
            return (int) (pos + itemHeight / 2);
        }
        return (int) (pos + hoverIndexInPositions * itemHeight + itemHeight / 2);
    }

    public List<IndexItem> getAlphabet() {
        return alphabet;
    }

    public List<IndexItem> getAlphabetBackup() {
        return alphabetBackup;
    }

    public int getAutoSwitchHeight() {
        return autoSwitchHeight;
    }

    public float getCustomHeight() {
        return customHeight;
    }

    public float getDrawHeight() {
        // Normal mode counts every item of the full list; simplified mode counts only the drawn
        // rows.
        float height = itemHeight * getTotalCount() + getPaddingTop() + getPaddingBottom();
        return simpledMode ? itemHeight * getItemCount() + getPaddingTop() + getPaddingBottom() : height;
    }

    public List<Bitmap> getFooter() {
        return footer;
    }

    public List<Bitmap> getHeader() {
        return header;
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    /**
     * Forces createDrawableBitmap to allocate a new bitmap even when the size is unchanged; set
     * when the orientation changes.
     */
    public boolean needRecreateBitmap = false;

    /**
     * 更新整个视图的布局，包括项目的大小、位置、顶部偏移量以及绘制区域。
     *
     * @param layoutWidth  视图的总宽度，用于计算项目的宽度和布局。
     * @param layoutHeight 视图的总高度，用于计算项目的高度和布局。
     * @param action       调用来源，为1时优先使用已测量的宽高。
     */
    public final void updateLayout(int layoutWidth, int layoutHeight, int action) {
        int width = layoutWidth;
        int height = layoutHeight;

        // When called with action 1 from onDraw, the canvas size is replaced by the measured size
        // whenever that is positive and different.
        if (action == 1) {
            int measuredHeight = getMeasuredHeight();
            if (measuredHeight > 0 && measuredHeight != height) {
                height = measuredHeight;
            }
            int measuredWidth = getMeasuredWidth();
            if (measuredWidth > 0 && measuredWidth != width) {
                width = measuredWidth;
            }
        }

        int paddingWidth = width - getPaddingLeft() - getPaddingRight();
        int paddingHeight = height - getPaddingTop() - getPaddingBottom();

        // 如果padding后的宽度或高度小于或等于0，则不执行任何操作
        if (paddingWidth <= 0 || paddingHeight <= 0) {
            return;
        }

        // 如果宽度或高度与上次测量值不同，标记需要更新并重置
        if (lastWidth != width || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;
            needUpdate = true;
        }

        // 如果需要更新布局且存在项目，重新计算并设置布局及画布
        if (needUpdate && getItemCount() > 0) {
            itemWidth = paddingWidth;
            // 根据gravity设置项目顶部的偏移量
            switch (gravity) {
                case 0:
                    topOffset = 0f;
                    break;
                case 2: // 对齐底部
                    topOffset = paddingHeight - getItemCount() * itemHeight;
                    break;
                default:
                    topOffset = (paddingHeight - getItemCount() * itemHeight) / 2f;
                    break;
            }
            topOffset = topOffset > 0 ? topOffset : 0;

            // The bitmap covers only the padded area, not the full view.
            Bitmap drawableBitmap = createDrawableBitmap(paddingWidth, paddingHeight);
            setImageBitmap(drawableBitmap);
            needUpdate = false;
        }

        // 如果悬停状态改变，重新计算并设置布局及画布
        if (hoverChanged && getItemCount() > 0) {
            itemWidth = paddingWidth;

            switch (gravity) {
                case 0:
                    topOffset = 0f;
                    break;
                case 2:
                    topOffset = paddingHeight - getItemCount() * itemHeight;
                    break;
                default:
                    topOffset = (paddingHeight - getItemCount() * itemHeight) / 2f;
                    break;
            }

            topOffset = topOffset > 0 ? topOffset : 0;

            Bitmap drawableBitmap = createDrawableBitmap(paddingWidth, paddingHeight);
            setImageBitmap(drawableBitmap);
            // Clearing the flag means later repaints draw only the active block until a hover
            // change sets it again.
            hoverChanged = false;
        }
    }


    /**
     * 画点击活动区块，先于字母绘制，位于字母下方
     *
     * @param currentWidth 当前宽度
     * @param cacheCanvas  activeRect画板
     */
    public final void drawActive(int currentWidth, Canvas cacheCanvas) {
        int currentIndexY = getActiveCenterY();
        //点击块样式
        RectF activeRect = new RectF(currentWidth - activeWidth / 2, currentIndexY - activeHeight / 2, currentWidth + activeWidth / 2, currentIndexY + activeHeight / 2);
        cacheCanvas.drawRoundRect(activeRect, activeRadius, activeRadius, activePaint);
    }

    /**
     * 画点击悬停事件，同理
     *
     * @param currentWidth 当前宽度
     * @param cacheCanvas  hoverRect画板
     */
    public final void drawActiveHover(int currentWidth, Canvas cacheCanvas) {
        int currentIndexY = getActiveCenterY();
        // The active block is drawn first and the hover block over it, so hoverPaint wins where
        // they overlap.
        RectF activeRect = new RectF(currentWidth - activeWidth / 2, currentIndexY - activeHeight / 2, currentWidth + activeWidth / 2, currentIndexY + activeHeight / 2);
        cacheCanvas.drawRoundRect(activeRect, activeRadius, activeRadius, activePaint);

        int hoverY = getActiveHoverCenterY();
        RectF hoverRect = new RectF(currentWidth - activeWidth / 2, hoverY - activeHeight / 2, currentWidth + activeWidth / 2, hoverY + activeHeight / 2);
        cacheCanvas.drawRoundRect(hoverRect, activeRadius, activeRadius, hoverPaint);
    }

    /**
     * 获取触摸位置对应的索引。非简化模式下两项均为pos；简化模式下arrPos[0]为所在显示项在完整列表中的起始位置，
     * arrPos[1]为细分到合并项内部的位置。
     *
     * @param event   事件
     * @param pos     根据算法计算出来的处于单item的的pos
     * @param newTopY 绘制内容的顶部位置
     * @return arrPos数组
     */
    public final int[] getSimpledModePosition(MotionEvent event, int pos, float newTopY) {
        int[] arrPos = new int[]{0, 0};
        if (!simpledMode) {
            arrPos[0] = pos;
            arrPos[1] = pos;
            return arrPos;
        }

        float offsetY = event.getY() -newTopY;
        // Touches at or above the content top snap to index 0.
        if (offsetY <= 0) {
            arrPos[0] = 0;
            arrPos[1] = 0;
            return arrPos;
        }

        // Offsets past the view height return -1000, which onTouchEvent treats as a slide off the
        // bar and hover ignores because it is negative.
        if (offsetY >= getHeight()) {
            arrPos[0] = -1000;
            arrPos[1] = -1000;
            return arrPos;
        }
        try {
            //显示项在完整列表中的起始位置
            int position = (int) alphabetPositions.get(pos);
            arrPos[0] = position;
            try {
                //合并项内部按触摸偏移细分
                List<IndexItem> contain = alphabet.get(pos).getPlacedContent();
                if (contain != null && contain.size() > 0) {
                    //简化模式索引
                    int newPos = (int) ((offsetY - (itemHeight * pos)) / (itemHeight / contain.size()));
                    position += newPos;
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, "getSimpledModePosition ex, ex=", e);
            }
            arrPos[1] = position;
        } catch (Exception e) {
            arrPos[0] = -1000;
            arrPos[1] = -1000;
        }
        return arrPos;
    }


    /**
     * 是否使用自定义item高度
     *
     * @return 为true时item高度取自定义高度
     */
    public boolean isSimpledModeEnabled() {
        return simpledModeAllowed;
    }

    /**
     * 配置变化时刷新，屏幕方向变化时重建位图
     *
     * @param newConfig 新的配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change invalidates the cache; colours and radius are re-applied on
        // every configuration change.
        if (orientation != newConfig.orientation) {
            needRecreateBitmap = true;
            needUpdate = true;
            invalidate();
            orientation = newConfig.orientation;
        }
        updateSystemColor();
        updateThumbRadius();
    }

    /**
     * 画布绘制方法，在绘制画布时处理布局更新
     *
     * @param canvas 用于绘制内容的画布
     */
    @Override
    public void onDraw(Canvas canvas) {
        ReflectionUtils.setCanvasNightMode(canvas, View.SYSTEM_UI_FLAG_VISIBLE);
        super.onDraw(canvas);
        // The ImageView has already drawn its current bitmap by now, so a cache repainted here is
        // shown on a later draw pass.
        updateLayout(canvas.getWidth(), canvas.getHeight(), 1);
    }

    /**
     * 填充无障碍节点信息
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        //无障碍显示item的内容
        String text = "";

        // accessibilityIndex is clamped into range and written back; an empty list gives an empty
        // description.
        if (alphabetBackup != null && alphabetBackup.size() > 0) {
            if (accessibilityIndex < 0) {
                accessibilityIndex = 0;
            }
            if (accessibilityIndex >= alphabetBackup.size()) {
                accessibilityIndex = alphabetBackup.size() - 1;
            }
            text = alphabetBackup.get(accessibilityIndex).getContent();
            //无障碍模式中#特殊字符返回一个字符描述符
            if ("#".equals(text)) {
                text = ResourceUtils.getString(context, R$string.torviria_vindex_selected_special_symbols);
            }
        }

        info.setContentDescription(text);
        info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                TextUtils.isEmpty(roleDescription) ? getResources().getString(R$string.torviria_vindex_role_description_rom13_5) : roleDescription);
        // Presented as a scrollable SeekBar so services offer scroll gestures. Backward and
        // forward are handled in performAccessibilityAction; long click falls through to the
        // default handling.
        info.setScrollable(true);
        info.setClassName(SeekBar.class.getName());
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
    }

    /**
     * 调用onLayout方法来重新调整和设置该视图在父视图中的位置和大小。
     *
     * @param changed 是否改变
     * @param l       左
     * @param t       上
     * @param r       右
     * @param b       下
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Action 2 uses the layout size exactly as given.
        updateLayout(r - l, b - t, 2);
    }

    /**
     * 测量View的大小
     *
     * @param widthMeasureSpec  宽度规范
     * @param heightMeasureSpec 高度规范
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // Refreshes itemHeight for the current mode before the sizes are compared.
        updateMetrics();

        boolean newSimpledMode = false;
        // Row height for normal mode, used to test whether the whole list fits unfolded.
        float newItemHeight = computeItemHeight(newSimpledMode);
        // With auto switch on: a zero height leaves normal mode; a height below autoSwitchHeight,
        // or below all rows plus padding, enters simplified mode, rebuilding even when only the
        // height changed; otherwise normal mode. Example: 28 items at 54px plus 20px of padding
        // need 1532px, so a 1200px height folds.
        if (enableAutoSwitchMode) {
            if (measuredHeight <= 0) {
                simpledModeHeight = 0;
                setSimpledMode(false);
            } else if (autoSwitchHeight > 0 && measuredHeight < autoSwitchHeight) {
                newSimpledMode = true;
                boolean simpledHeightChanged = measuredHeight != simpledModeHeight;
                simpledModeHeight = measuredHeight;
                updateSimpledMode(newSimpledMode, simpledHeightChanged);
            } else if (measuredHeight < (getTotalCount() * newItemHeight) + getPaddingTop() + getPaddingBottom()) {
                newSimpledMode = true;
                boolean simpledHeightChanged = measuredHeight != simpledModeHeight;
                simpledModeHeight = measuredHeight;
                updateSimpledMode(newSimpledMode, simpledHeightChanged);
            } else {
                newSimpledMode = false;
                simpledModeHeight = 0f;
                setSimpledMode(newSimpledMode);
            }
        } else {
            // Without auto switch the bar never folds; instead the height grows to fit every row.
            simpledModeHeight = 0f;
            setSimpledMode(false);
            //setSimpledMode方法后itemheight值可能变化，重新计算新的高度，使真实高度不能小于ItemHeight
            if (measuredHeight < (getTotalCount() * newItemHeight) + getPaddingTop() + getPaddingBottom()) {
                measuredHeight = (int) ((getTotalCount() * newItemHeight) + getPaddingTop() + getPaddingBottom());
            }
        }

        // Unless the width is exact, uses the widest item text or the active block, whichever is
        // wider, plus horizontal padding, but never less than the framework's measurement.
        if (widthMode != MeasureSpec.EXACTLY) {
            int maxWidth = 0;
            for (IndexItem item : alphabet) {
                String text = "";
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getContent())) {
                        text = item.getContent();
                    }
                }
                if (maxWidth < (int) textPaint.measureText(text)) {
                    maxWidth = (int) textPaint.measureText(text);
                }
            }
            if (maxWidth < activeWidth) {
                maxWidth = (int) activeWidth;
            }
            maxWidth += getPaddingLeft() + getPaddingRight();
            if (maxWidth <= measuredWidth) {
                maxWidth = measuredWidth;
            }
            measuredWidth = maxWidth;
        }

        // Only when the height is not exact and still 0: all rows times itemHeight plus padding,
        // clamped between getMinimumHeight and getMaxHeight.
        if (heightMode != MeasureSpec.EXACTLY && measuredHeight == 0) {
            measuredHeight = (int) ((getTotalCount() * itemHeight) + getPaddingTop() + getPaddingBottom());
            if (measuredHeight > getMaxHeight()) {
                measuredHeight = getMaxHeight();
            } else if (measuredHeight < getMinimumHeight()) {
                measuredHeight = getMinimumHeight();
            }
        }
        // Fixes the final size by measuring again with both values as EXACTLY.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    /**
     * 对Box进行滑动操作
     *
     * @param event 相应的事件
     * @return 始终返回true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down outside the drawn rows returns false so the gesture is not taken; otherwise every
        // event returns true. Each event maps to a row and a full-list index; down and index
        // changes during a move notify the listener and vibrate, and up or cancel end the slide
        // and repaint. onTouchSlide receives every event while there are rows.
        final int actionMasked = event.getAction();
        if (actionMasked == MotionEvent.ACTION_DOWN ) {
            float top = topOffset + getPaddingTop();
            //event的<top或者>itemCount*itemHeight，不执行onTouchEvent方法。
            if (event.getY() < top) {
                return false;
            }
            // The bottom limit is top plus getItemCount times itemHeight.
            if (event.getY() > top + (getItemCount() - 1) * itemHeight + itemHeight) {
                return false;
            }
        }

        float top = topOffset + getPaddingTop();
        if (getItemCount() > 0 && itemHeight > 0) {
            //计算触摸点所在的item
            int pos = (int) ((event.getY() - top) / itemHeight);
            if (pos < 0) {
                pos = 0;
            }
            if (pos >= getItemCount()) {
                pos = getItemCount() - 1;
            }
            // Centre Y of the touched row, passed on to onTouchSlide.
            final float newTopY = pos <= 0 ? (top + itemHeight / 2) : (top + pos * itemHeight + itemHeight / 2);
            final int[] arrSimpledPos = this.getSimpledModePosition(event, pos, top);
            final int arrPosIndex = arrSimpledPos[0];
            final int arrPosSimpled = arrSimpledPos[1];

            //记录当前触摸的Y坐标
            this.touchDownY = event.getY();

            if (arrPosIndex == -1000 || (arrPosIndex < 0 && event.getAction() == MotionEvent.ACTION_DOWN)) {
                // 字母滑动异常，比如滑到左右两边
            } else {
                boolean changed = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: 
                        // The haptic setting is re-read from system settings on each down,
                        // defaulting to enabled when it is absent.
                        hapticFeedbackEnabled = Settings.System.getInt(context.getContentResolver(), "haptic_feedback_enabled", 1) != 0;
                        if (isLraSupported && hapticFeedbackEnabled) {
                            vibrate();
                        }
                        if (slideListener != null) {
                            slideListener.onSlideStart(VThumbSelector.this, arrPosSimpled);
                        }
                        // On down the selection jumps to the touched group start at once, while
                        // accessibilityIndex takes the finer position inside the group.
                        if (arrPosIndex >= 0 && arrPosIndex != currentIndex) {
                            currentIndex = arrPosIndex;
                            accessibilityIndex = arrPosSimpled;
                            needUpdate = true;
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // isTouching makes setActivePostion ignore outside selection updates while
                        // the finger is down.
                        isTouching = true;
                        if (arrPosIndex >= 0 && arrPosIndex != currentIndex) {
                            needUpdate = true;
                            invalidate();
                        }
                        // Counts as a change when either the group start or the finer position
                        // moved, so sliding inside a merged row still reports.
                        changed = (arrPosIndex >= 0 && arrPosIndex != currentIndex) || (arrPosSimpled >= 0 && arrPosSimpled != accessibilityIndex);
                        if (slideListener != null && changed) {
                            // 如果设置了importantForAccessibility不想要滚动广播
                            boolean announced = getImportantForAccessibility() != IMPORTANT_FOR_ACCESSIBILITY_NO && isTalkBackEnabled();
                            if (announced) {
                                announceItem(arrPosSimpled);
                            } else {
                                slideListener.onSlide(VThumbSelector.this, arrPosSimpled);
                            }
                            currentIndex = arrPosIndex;
                            accessibilityIndex = arrPosSimpled;
                            if (!announced && isLraSupported && hapticFeedbackEnabled) {
                                vibrate();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Up and cancel clear isTouching and repaint so the bar shows the final
                        // selection.
                        isTouching = false;
                        needUpdate = true;
                        invalidate();
                        if (slideListener != null) {
                            slideListener.onSlideEnd(VThumbSelector.this);
                        }
                        break;
                    default:
                        if (LogUtils2.isDebug) {
                            LogUtils2.debug(TAG, "event.getAction() nothing");
                        }
                        break;
                }
            }
            onTouchSlide(event, arrPosIndex, arrPosSimpled, newTopY);
        }
        return true;
    }

    /**
     * 触摸滑动时的回调，默认空实现，由子类实现
     *
     * @param event       触摸事件
     * @param pos         当前显示项对应的索引
     * @param arrayPos    简化模式下细分后的索引
     * @param posYOnBlock 当前item中心的Y坐标
     */
    public void onTouchSlide(MotionEvent event,final int pos,final int arrayPos,final float posYOnBlock) {
        
    }

    public final boolean isSpecialItem(int position, int size, IndexItem item) {
        // Empty or null items are never special; otherwise the first and last positions always
        // are, then items in SPECIAL_SYMBOLS, then the item's own flag. Example: in a list of 28,
        // indices 0 and 27 are special.
        if (item == null || TextUtils.isEmpty(item.getContent())) {
            return false;
        }
        if (position == 0 || position == size - 1)
            return true;
        if (SPECIAL_SYMBOLS.contains(item.getContent()))
            return true;
        return item.isSpecial();
    }

    /**
     * VThumbSelector的对无障碍的action的滚动的支持
     *
     * @param action 动作名
     * @param arguments 参数
     * @return result
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Scroll backward moves one item later in the full list and scroll forward one item
        // earlier, stopping at the ends; each step updates the selection (unless a touch is in
        // progress), announces it and notifies the listener. Both actions report handled even when
        // already at an end.
        if (!isEnabled()) {
            return false;
        }
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            // 注意减1，避免accessibilityIndex越界
            int maxLevel = alphabetBackup.size() - 1;
            if (accessibilityIndex < maxLevel) {
                int nextLevel = accessibilityIndex + 1;
                if (LogUtils2.isDebug) {
                    LogUtils2.debug(TAG, "ACTION_SCROLL_BACKWARD");
                }
                setActivePostion(nextLevel);
                announceItem(nextLevel);
                // Written after setActivePostion because setActiveIndex may have snapped it to a
                // group start in simplified mode.
                accessibilityIndex = nextLevel;
            }
            return true;
        } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            int minLevel = 0;
            if (accessibilityIndex > minLevel) {
                int prevLevel = accessibilityIndex - 1;
                if (LogUtils2.isDebug) {
                    LogUtils2.debug(TAG, "ACTION_SCROLL_FORWARD");
                }
                setActivePostion(prevLevel);
                announceItem(prevLevel);
                accessibilityIndex = prevLevel;
            }
            return true;
        }
        return super.performAccessibilityAction(action, arguments);
    }

    /**
     * 检查是否启动talkback模式
     *
     * @return 是否启动
     */
    public boolean isTalkBackEnabled() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // TalkBack counts as on only when accessibility and touch exploration are both enabled.
        return accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }

    public void setActiveColor(int selectIndexColor) {
        activePaint.setColor(selectIndexColor);
        requestRefresh();
    }

    public void setActiveHeight(int selectBlockHeight) {
        activeHeight = selectBlockHeight;
        requestRefresh();
    }

    public void setActivePostion(int activePos) {
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, "setActivePostion=" + activePos + ", isTouching=" + isTouching);
        }
        // Outside selection changes are ignored while the user is sliding, so they do not fight
        // the finger.
        if (isTouching) {
            return;
        }
        setActiveIndex(activePos);
    }

    public void setActiveRadius(int radius) {
        activeRadius = radius;
        requestRefresh();
    }

    public void setActiveWidth(int selectBlockWidth) {
        activeWidth = selectBlockWidth;
        requestRefresh();
    }

    public void setActiveIndex(int activePos) {
        // Out-of-range positions become -1 and are then ignored. In simplified mode a position
        // inside a merged group snaps to that group's start: with starts [0, 3, 6], 4 becomes 3
        // and anything past 6 becomes 6. Only an actual change updates both indices and requests
        // layout.
        int totalCount = getTotalCount();
        int pos = activePos;
        if (pos >= totalCount || pos < 0) {
            pos = -1;
        }
        if (simpledMode && !alphabetPositions.contains(pos)) {
            int positionsSize = alphabetPositions.size();
            for (int index = 0; index < positionsSize; index++) {
                if (pos > alphabetPositions.get(index) && (index == positionsSize - 1 || pos < alphabetPositions.get(index + 1))) {
                    pos = alphabetPositions.get(index);
                }
            }
        }
        if (pos >= 0 && pos != currentIndex) {
            currentIndex = pos;
            accessibilityIndex = pos;
            needUpdate = true;
            requestLayout();
        }
    }

    public void setAlphabet(List<String> list) {
        // Wraps each string in an IndexItem, flags special items and puts the same objects into
        // both lists. simpledMode is reset without a rebuild, so the measure requested by
        // requestRefresh decides folding again.
        alphabet.clear();
        alphabetBackup.clear();
        if (list != null) {
            int size = list.size();
            for (int index = 0; index < size; index++) {
                IndexItem item = new IndexItem(list.get(index), false);
                item.setSpecial(isSpecialItem(index, size, item));
                alphabet.add(item);
                alphabetBackup.add(item);
            }
        }
        simpledMode = false;
        requestRefresh();
    }

    public void setAlphabetContent(List<IndexItem> list) {
        // Same as setAlphabet but keeps the caller's IndexItem objects and overwrites their
        // special flag; elements must be non-null because setSpecial is called on each.
        alphabet.clear();
        alphabetBackup.clear();
        if (list != null) {
            int size = list.size();
            for (int index = 0; index < size; index++) {
                IndexItem item = list.get(index);
                item.setSpecial(isSpecialItem(index, size, item));
                alphabet.add(item);
                alphabetBackup.add(item);
            }
        }
        simpledMode = false;
        requestRefresh();
    }

    public void setAutoAdaptNightMode(boolean autoAdapt) {
        autoAdaptNightMode = autoAdapt;
    }

    public void setAutoSwitchHeight(int height) {
        this.autoSwitchHeight = height;
    }

    public int adaptColor(Context context, int color) {
        // Returns the night variant only when auto adaptation is on and the context is currently
        // in night mode.
        return autoAdaptNightMode && VThemeIconUtils.isNightMode(context) ? VThemeIconUtils.getNightModeColor(color) : color;
    }

    public void setCusRolDes(String roleDescription) {
        this.roleDescription = roleDescription;
    }

    public void setEnableAutoSwitchMode(boolean enable) {
        enableAutoSwitchMode = enable;
    }

    /**
     * 设置视图是否跟随颜色变化，并在设置后更新系统颜色。
     * 此方法用于响应动态颜色设置，允许视图根据某些条件（如系统主题变化）更改其颜色。
     *
     * @param followColor 是否跟随颜色变化的标志。true 表示跟随，false 表示不跟随。
     */
    public void setFollowColor(boolean followColor) {
        this.followColor = followColor; // 更新 followColor 字段以反映新的颜色跟随状态
        updateSystemColor(); // 触发系统颜色更新，以应用颜色变化
    }

    public void setFollowRadius(boolean followRadius) {
        this.followRadius = followRadius;
        updateThumbRadius();
    }

    public void setFollowSystemScaling(boolean followSystemScaling) {
        this.followSystemScaling = followSystemScaling;
    }

    public void setGravity(int gravity) {
        // Repaints only while visible; 0 top, 2 bottom, any other value centres.
        this.gravity = gravity;
        if (getVisibility() == VISIBLE) {
            needUpdate = true;
            requestLayout();
        }
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setSimpledMode(boolean simpled) {
        // Rebuilds only on an actual mode change; updateMetrics runs first because the rebuild
        // divides simpledModeHeight by the new itemHeight.
        if (alphabetBackup == null) {
            return;
        }
        if (simpledMode != simpled) {
            simpledMode = simpled;
            updateMetrics();
            rebuildAlphabet(simpled);
        }
    }

    /**
     * 根据是否处于简化模式来重新构建Alphabet，适用于不同的显示需求和模式切换。
     *
     * @param isSimpledMode 简化模式标记，当处于简化模式时，会按照特殊简单规则构建显示内容
     */
    public final void rebuildAlphabet(boolean isSimpledMode) {
        // 对alphabetBackup中的每个IndexItem进行处理，标记特殊项
        int backupSize = alphabetBackup.size();
        // Special flags are set again from position and SPECIAL_SYMBOLS before each rebuild; any
        // other item keeps the flag it already has.
        for (int i = 0; i < backupSize; i++) {
            IndexItem item = alphabetBackup.get(i);
            item.setSpecial(isSpecialItem(i, backupSize, item));
        }

        // 复制alphabetBackup到temp，用于后续操作，避免直接修改alphabetBackup
        List<IndexItem> temp = new ArrayList<IndexItem>(alphabetBackup);
        // 清空alphabet，准备根据新的简化模式重新构建
        alphabet.clear();
        alphabetPositions.clear();
        // Folding needs a known height; without one the full list is shown as is.
        if (isSimpledMode && simpledModeHeight > 0) {

            // Rows that fit, e.g. 600px / 48px = 12.
            int count = (int) (simpledModeHeight / itemHeight);
            if (LogUtils2.isDebug) {
                LogUtils2.debug(TAG, "limitedCount=" + count);
            }

            // 设置可见性，根据可显示的项目数量来决定是否可见
            setVisibility(count > 3 ? View.VISIBLE : View.INVISIBLE);
            // 计算特殊项的数量
            int specialNumber = header.size() + footer.size();
            // Header, footer and special rows are counted until they reach count; later specials
            // are demoted so they can be merged like plain items.
            for (IndexItem item : temp) {
                if (item.isSpecial()){
                    if (specialNumber >= count){
                        item.setSpecial(false);
                    } else {
                        specialNumber ++;
                    }
                }
            }
            if (LogUtils2.isDebug) {
                LogUtils2.debug(TAG, "specialNumber=" + specialNumber);
            }

            // 设置可见性，根据可显示的项目数量来决定是否可见
            setVisibility(specialNumber < count ? View.VISIBLE : View.INVISIBLE);

            // 计算array的长度
            int arraySize = temp.size() - specialNumber + header.size() + footer.size();

            // 计算需要被跳过的数组单元
            int skipSize = (count - specialNumber - 1) / 2;

            // 每组合并的item数量，放不下时再加1
            int step = (arraySize - skipSize) / (skipSize + 1);
            // If the layout with step items per group would still be taller than
            // simpledModeHeight, groups take one more item. Example: arraySize 24, skipSize 3,
            // itemHeight 48, height 600: step = 21 / 4 = 5; 4 + ((24 - 5) / 6 + 1) * 2 - 1 = 11
            // rows, 528px fits, so step stays 5.
            int nextStep = step + 1;
            if ((specialNumber + ((arraySize - step) / nextStep + 1) * 2 - 1) * itemHeight > simpledModeHeight) {
                step = nextStep;
            }
            // A step of 1 is raised to 2 so each placeholder covers at least two items.
            int groupSize = 2;
            if (step != 1) {
                groupSize = step;
            }
            List<IndexItem> currentGroup = new ArrayList<>();
            int currentCount = 0;
            // Plain items start or extend a group; its first index goes to alphabetPositions, and
            // once it holds groupSize items it becomes one "." placeholder. A special item, or a
            // plain item after a full group, gets its own row and resets the count.
            for (int j = 0; j < temp.size(); j++) {
                IndexItem item = temp.get(j);
                if (!item.isSpecial() && currentCount != groupSize) {
                    if (currentCount == 0) {
                        alphabetPositions.add(j);
                    }
                    currentGroup.add(item);
                    if (currentCount == groupSize - 1) {
                        // 用占位项代表合并的一组
                        IndexItem emptyItem = new IndexItem(".", false);
                        emptyItem.setPlaceHolder(true);
                        emptyItem.addPlacedContent(currentGroup, true);
                        alphabet.add(emptyItem);
                    }
                    currentCount++;
                } else if (currentCount == groupSize && j < temp.size() - 1 && temp.get(j + 1).isSpecial() && !item.isSpecial()) {
                    if (item.isSpecial()){
                        alphabet.add(item);
                        alphabetPositions.add(j);
                    } else {
                        int alphabetSize = alphabet.size();
                        currentGroup.add(item);
                        alphabet.get(alphabetSize - 1).addPlacedContent(currentGroup, true);
                    }
                } else {
                    // When the list ends while a group is incomplete and the item before the last
                    // is plain, two position entries and the last drawn row are removed and the
                    // pending items are appended to the placed content of the row now at the end;
                    // failures are only logged.
                    if (currentCount < groupSize && j == temp.size() - 1) {
                        int prev = j - 1;
                        if (!temp.get(prev).isSpecial()) {
                            try{
                                alphabetPositions.remove(alphabetPositions.size() - 1);
                                alphabetPositions.remove(alphabetPositions.size() - 1);
                                alphabet.remove(alphabet.size() - 1);
                                for (int i1 = prev - currentCount; i1 < j; i1++) {
                                    alphabet.get(alphabet.size() - 1).getPlacedContent().add(temp.get(i1));
                                }
                            } catch (Exception e){
                                LogUtils2.error(TAG, e.getMessage());
                            }
                        }
                    }

                    // Clears the group for the next run and gives this item its own row at index
                    // j.
                    currentGroup.clear();
                    alphabet.add(item);
                    alphabetPositions.add(j);
                    currentCount = 0;
                }
            }
        } else {
            // Outside simplified mode the drawn list is the full list and alphabetPositions stays
            // empty.
            alphabet.addAll(temp);
            setVisibility(View.VISIBLE);
        }
        requestRefresh();
    }


    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        requestRefresh();
    }

    public void setTextSize(float textsize) {
        // updateMetrics recomputes itemHeight because the text height may change with the size.
        textPaint.setTextSize(textsize);
        updateMetrics();
        requestRefresh();
    }

    /**
     * Overridable hook with no effect in this class; updateThumbRadius passes 1 or the system
     * fillet level.
     */
    public void setThumbRadius(int radius) {
    }

    /**
     * Overridable hook with no effect in this class, reached through updateSystemColor.
     */
    public void setThumbSystemColorRom13AndLess(float colorValue) {
    }

    /**
     * 日间模式下的系统颜色回调，默认空实现，由子类实现
     *
     * @param thumbSystemColorsByDayMode 系统颜色
     */
    public void setThumbSystemColorByDayModeRom14(int[] thumbSystemColorsByDayMode) {
        
    }

    /**
     * Overridable hook with no effect in this class, reached through updateSystemColor.
     */
    public void setThumbSystemColorNightModeRom14(int[] thumbSystemColorsByNightMode) {
    }

    public void setToastBgColor(int toastbgcolor) {
        // Stores the colour, marks it as set explicitly and re-applies the system colours.
        toastBgColor = toastbgcolor;
        toastBgColorSet = true;
        updateSystemColor();
    }

    public void setTypeface(Typeface tf) {
        textPaint.setTypeface(tf);
        updateMetrics();
        requestRefresh();
    }

    /**
     * 根据是否启用简化模式更新视图的简化模式标志，通常不经常使用
     *
     * @param simpled         是否启用简化模式
     * @param simpledHeightChg 是否因简化模式变化导致高度变化
     */
    public final void updateSimpledMode(boolean simpled,  boolean simpledHeightChg) {
        if (alphabetBackup == null) {
            return;
        }
        // Unlike setSimpledMode, also rebuilds when only the measured height changed, so the
        // number of folded rows follows resizes.
        if (simpledMode != simpled || simpledHeightChg) {
            simpledMode = simpled;
            updateMetrics();
            rebuildAlphabet(simpled);
        }
    }

    /**
     * 设置默认状态颜色
     */
    public void setViewDefaultColor2() {
        // Resets paints to the default resources only when isNightMode, which is read once in the
        // constructor, is true; the hover paint gets the active colour here.
        if (isNightMode) {
            int textColor = R$color.torviria_vindexbar_text_color;
            int activeColor = R$color.torviria_vindexbar_active_color_rom14_0;
            textPaint.setColor(ResourceUtils.getColor2(context, textColor));
            activePaint.setColor(ResourceUtils.getColor2(context, activeColor));
            hoverPaint.setColor(ResourceUtils.getColor2(context, activeColor));
        }
    }

    public int getItemCount() {
        // Rows actually drawn, which is fewer than getTotalCount while folded.
        return alphabet.size() + header.size() + footer.size();
    }

    public final int getTotalCount() {
        // Rows the full list would need if nothing were folded.
        return alphabetBackup.size() + header.size() + footer.size();
    }

    public final float computeItemHeight(boolean isSimpled) {
        // Same rules as updateMetrics but for the requested mode and without touching fields, so
        // onMeasure can test the unfolded height while simplified.
        float density = getCurrentDensity();
        Paint.FontMetrics px = textPaint.getFontMetrics();
        float textHeight = (int) (
                Math.abs(px.leading + px.ascent) +
                        px.descent);

        float itemMinHeight;

        Context applicationContext = context.getApplicationContext();
        Display defaultDisplay = ((WindowManager) (applicationContext != null ? applicationContext : context).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();
        if (rotation == 1 || rotation == 3) {
            if (isSimpled) {
                itemMinHeight = 16 * density;
            } else {
                itemMinHeight = 15 * density;
            }
        } else {
            if (isSimpled) {
                itemMinHeight = 16 * density;
            } else {
                itemMinHeight = 18 * density;
            }
        }

        if (isSimpledModeEnabled()) {
            if (isSimpled) {
                itemMinHeight = 16 * density;
            } else {
                itemMinHeight = getCustomHeight();
            }
        }
        return Math.max(itemMinHeight, textHeight);
    }

    public final void vibrate() {
        // Looks up a method named vibratorPro declared on the vibrator's runtime class and invokes
        // it with fixed arguments; when the method is absent or the call fails, the exception is
        // logged and nothing vibrates.
        if (vibrator == null) return;
        Class<? extends Vibrator> vibratorClass = vibrator.getClass();
        Class<?>[] clsArr = {Integer.TYPE, Long.TYPE, Integer.TYPE};
        try {
            Method method = vibratorClass.getDeclaredMethod("vibratorPro", clsArr);
            if (method != null) {
                Long valueOf = (Long) method.invoke(vibrator, new Object[]{112, -1, -1});
                valueOf.longValue();
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "vibrate exception = " + e.getMessage());
        }
    }

    public static String getSystemProperty(String key, String defaultValue) {
        // Reads android.os.SystemProperties through reflection, caching the Method in a static
        // field; any failure returns defaultValue.
        try {
            if (systemPropertiesGetMethod == null) {
                systemPropertiesGetMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            }
            return (String) systemPropertiesGetMethod.invoke(null, key, defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

}
