/*
 * Keeps two registries of hover-effect targets and keeps their positions current as layouts
 * change. The first is a flat list built from a parent's children or from an explicit view list;
 * it is used by the parent/hover-view constructors. The second is a map from parent view to target
 * list; it is filled through the add, update and clear methods and is meant for the decor
 * constructor, after setDecor has attached a decor view. Layout changes are debounced: each global
 * layout listener cancels its pending runnable and posts it again 17 ms later, so a burst of
 * layout passes ends in one refresh. Every refresh ends with the subclass's
 * updateHoverEffectRegion, then checkPosition. Subclasses supply those two hooks and the pointer
 * and hover handlers.
 */
package com.vivo.widget.hover.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewTreeObserver;

import com.vivo.widget.hover.scene.SegmentScene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util.BbkTitleUtils;
import util.EffectUtils;
import util.HoverLog;
import util.MaterialStyleUtils;

/**
 * 不同的空间，不同的效果的事件分发控制基类
 * <p>
 * 1.效果作用对象设定setEffectTargets
 * 2.Target变换系数设定setTargetMoveCoefficientX、setTargetScaleCoefficient等
 * 3.光圈（效果）绘制HoverView类
 */
public abstract class HoverEventHelper {

    /**
     * mDecorOverlay is taken from the decor in setDecor, and mOverlay from mParent in initView;
     * each stays null until its view is supplied.
     */
    protected ViewGroupOverlay mDecorOverlay;
    protected ViewGroupOverlay mOverlay;

    /**
     * Only these two states are defined, and mHoverState starts OUTSIDE; setHoverState itself
     * accepts any int without a range check.
     */
    public static final int HOVER_STATE_OUTSIDE = 0;
    public static final int HOVER_STATE_INSIDE = 1;

    protected ViewGroup mParent;
    protected Context mContext;
    protected HoverView mHoverView;
    /**
     * Radius, paddings and sizes hold pixel values, because every setter below passes its dp
     * argument through dpToPx first.
     */
    protected int radius;
    protected int paddingStart;
    protected int paddingEnd;
    protected int paddingTop;
    protected int paddingBottom;
    protected int mWidth;
    protected int mHeight;
    /**
     * Flat target list for simple mode. It is final, so setEffectTargets clears and refills it in
     * place rather than replacing it.
     */
    protected final List<TargetView> mTargets = new ArrayList<>();
    /**
     * Not assigned in this class. refreshCurrentTargetParent returns early while it is null.
     */
    protected TargetView mCurrentTarget;
    /**
     * Defaults of 1.0 scale and 0 move. The single-value setters store here and also push the
     * value to each entry currently in mTargets.
     */
    protected float mScaleCoefficient = 1.0f;
    protected float mMoveCoefficientX = 0.0f;
    protected float mMoveCoefficientY = 0.0f;

    protected int mCurrentX;
    protected int mCurrentY;
    private int mHoverState = HOVER_STATE_OUTSIDE;
    /**
     * Explicit effect views copied from the constructor. When this list is empty, initView falls
     * back to every child of mParent.
     */
    protected List<View> mEffectView = new ArrayList<>();
    /**
     * Milliseconds. setMoveDuration only replaces it with a positive value.
     */
    protected long mMoveDuration = 150;
    /**
     * Shadow surface size in px, passed to EffectUtils.updateEffectRegion together with mTargets.
     */
    protected int mShadowWidth;
    protected int mShadowHeight;

    protected ViewGroup mDecor;
    /**
     * Replaced by whichever setup runs last: a SimpleTargetHelper in initView, a
     * CallbackTargetHelper in setDecor, or any helper through setTargetView.
     */
    protected TargetHelper mTargetHelper;
    /**
     * True only for the decor constructor. destroy reads it to decide whether a listener must be
     * removed from mParent.
     */
    private final boolean isDecorStyle;

    protected TargetView mOutTarget;
    protected TargetView mInTarget;

    // 添加BbkTitleView、VivoTitleView、VToolbar和NavigationTitle时，需要为其标题栏图标添加TargetView
    private int mIconSize;
    /**
     * The icon size and radius are set only by the decor constructor; with the other constructors
     * both stay 0. They are already pixel values, so the title-bar methods use them without
     * dpToPx.
     */
    private int mIconRadius;

    /**
     * Maps a parent view to its targets. A ConcurrentHashMap rejects null keys, so the methods
     * below check for null before calling containsKey. Each add method refuses a key that is
     * already present, and each update method requires one.
     */
    protected final Map<View, List<TargetView>> mTargetInformation = new ConcurrentHashMap<>();

    /**
     * Passes a null effect list, so initView registers every child of parent as a target.
     */
    public HoverEventHelper(Context context, ViewGroup parent, HoverView hoverView) {
        this(context, parent, hoverView, null);
    }

    /**
     * Simple mode. Targets are built here from effectView, or from all children of parent, before
     * any coefficient or size setter can run.
     */
    public HoverEventHelper(Context context, ViewGroup parent, HoverView view, List<View> effectView) {
        isDecorStyle = false;
        mContext = context;
        mParent = parent;
        mHoverView = view;
        if (effectView != null) {
            mEffectView.addAll(effectView);
        }
        initView();
    }

    /**
     * Decor mode needs no parent: mParent stays null, initView is not called and mTargets starts
     * empty. context must be non-null because dpToPx reads its display density; at density 2.0 the
     * icon becomes 72 px with a 16 px radius.
     */
    public HoverEventHelper(Context context, HoverView view) {
        isDecorStyle = true;
        mContext = context;
        mHoverView = view;
        mIconSize = dpToPx(36);
        mIconRadius = dpToPx(8);
    }

    /**
     * Both mode setters are forwarded only when a hover view exists; a null hover view makes them
     * no-ops.
     */
    public void setUseDarkMode(boolean isDark) {
        if (mHoverView != null) {
            mHoverView.setUseDarkMode(isDark);
        }
    }

    public void setUseLightMode(boolean isLight) {
        if (mHoverView != null) {
            mHoverView.setUseLightMode(isLight);
        }
    }

    /**
     * No null check here, so mHoverView must be set before this is called.
     */
    public void setBackgroundColor(int color) {
        mHoverView.setBackgroundColor(color);
    }

    /**
     * Only positive values are applied, so passing 0 for any argument keeps that axis's current
     * coefficient. Target values go to each current mTargets entry, but the stored
     * mMoveCoefficientX and mMoveCoefficientY fields are left unchanged.
     */
    public void setMoveCoefficient(float targetCofX, float targetCofY, float hoverCofX, float hoverCofY) {
        if (hoverCofX > 0) {
            mHoverView.setMoveCoefficientX(hoverCofX);
        }
        if (hoverCofY > 0) {
            mHoverView.setMoveCoefficientY(hoverCofY);
        }
        if (targetCofX > 0) {
            for (TargetView target : mTargets) {
                target.setMoveCoefficientX(targetCofX);
            }
        }
        if (targetCofY > 0) {
            for (TargetView target : mTargets) {
                target.setMoveCoefficientY(targetCofY);
            }
        }
    }

    /**
     * Hook for subclasses; the base class ignores pointer press changes.
     */
    public void resetPointer(boolean pressed) {
        // 默认不做任何事情
    }

    /**
     * Zero or negative durations are ignored; for example, 0 keeps the previous value of 150 ms.
     */
    public void setMoveDuration(long duration) {
        if (duration > 0) {
            mMoveDuration = duration;
        }
    }

    /**
     * 作用的每个view的的范围padding
     */
    public void setEffectPadding(int start, int top, int end, int bottom) {
        // Each side is converted separately; at density 3.0, a start of 8 dp becomes 24 px.
        paddingStart = dpToPx(start);
        paddingTop = dpToPx(top);
        paddingEnd = dpToPx(end);
        paddingBottom = dpToPx(bottom);
    }

    public void setEffectPadding(int padding) {
        // Chained assignment gives all four sides the same converted pixel value.
        paddingStart = paddingTop = paddingEnd = paddingBottom = dpToPx(padding);
    }

    /**
     * 效果作用的每个view的默认大小
     */
    public void setEffectDimension(int width, int height) {
        mWidth = dpToPx(width);
        mHeight = dpToPx(height);
    }

    /**
     * view绘制的阴影的surface大小
     */
    public void setShadowDimension(int width, int height) {
        mShadowWidth = dpToPx(width);
        mShadowHeight = dpToPx(height);
    }

    /**
     * view的圆角
     */
    public void setEffectRadius(int radius) {
        this.radius = dpToPx(radius);
    }

    /**
     * The old targets' views are restored to their stored alpha and translations before the list
     * is cleared; otherwise views left mid-effect would keep their displaced state. A null or
     * empty list leaves mTargets empty and returns before the region update and checkPosition run.
     */
    public void setEffectTargets(List<View> targets) {
        resetTargetViews();
        mTargets.clear();
        if (targets == null || targets.isEmpty()) {
            return;
        }
        for (View target : targets) {
            mTargets.add(new TargetView(target));
        }
        HoverLog.info("add target size = " + mTargets.size());
        EffectUtils.updateEffectRegion(mParent, mTargets, mShadowWidth, mShadowHeight);
        updateHoverEffectRegion();
        checkPosition();
    }

    /**
     * Accepts only the same object as mParent, compared by reference; any other group is ignored
     * without logging. Child order becomes target order.
     */
    public void setEffectTargets(ViewGroup viewGroup) {
        if (viewGroup != mParent) {
            return;
        }
        List<View> targetViews = new ArrayList<>();
        for (int i = 0, N = viewGroup.getChildCount(); i < N; i++) {
            targetViews.add(viewGroup.getChildAt(i));
        }
        setEffectTargets(targetViews);
    }

    /**
     * Bound to the main looper, so the debounced runnables below always run on the UI thread,
     * whichever thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Decor-mode refresh: updates every map entry without animation.
     */
    private Runnable doComputePosition = new Runnable() {
        @Override
        public void run() {
            HoverLog.info("doComputePosition");
            refreshTargets(MSG_ALL_TARGETS, null, false);
        }
    };
    /**
     * Debounce for decor layouts. For example, three layout passes 5 ms apart each cancel the
     * pending run, so doComputePosition runs once, about 17 ms after the last pass.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mPositionChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            HoverLog.info("Global layout changed");
            mainHandler.removeCallbacks(doComputePosition);
            mainHandler.postDelayed(doComputePosition, 17);
        }
    };

    /**
     * Simple-mode counterpart: recomputes the regions of mTargets against mParent, then lets the
     * subclass redraw.
     */
    private Runnable doUpdateHoverEffectRegion = new Runnable() {
        @Override
        public void run() {
            HoverLog.info("doUpdateHoverEffectRegion");
            EffectUtils.updateEffectRegion(mParent, mTargets, mShadowWidth, mShadowHeight);
            updateHoverEffectRegion();
        }
    };
    /**
     * Same cancel-then-post debounce as mPositionChangeListener, but attached to mParent in
     * initView.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mainHandler.removeCallbacks(doUpdateHoverEffectRegion);
            mainHandler.postDelayed(doUpdateHoverEffectRegion, 17);
        }
    };

    /**
     * Runs from the simple-mode constructor. It appends to mTargets without clearing it. When
     * mParent is null it does nothing, and mTargetHelper and mOverlay stay null.
     */
    public void initView() {
        if (mParent != null) {
            mOverlay = mParent.getOverlay();
            if (mEffectView.size() == 0) {
                for (int i = 0; i < mParent.getChildCount(); i++) {
                    View childView = mParent.getChildAt(i);
                    TargetView targetView = new TargetView(childView);
                    mTargets.add(targetView);
                    HoverLog.info("add target = " + childView);
                }
            } else {
                for (int i = 0; i < mEffectView.size(); i++) {
                    View targetView = mEffectView.get(i);
                    TargetView target = new TargetView(targetView);
                    mTargets.add(target);
                }
            }

            HoverLog.info("target size = " + mTargets.size());
            mTargetHelper = new SimpleTargetHelper();
            mParent.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }

    }

    /**
     * Can be called in either mode, and replaces any helper set earlier with a callback helper.
     * mHoverView must be non-null because the decor is passed straight to it. A null decor changes
     * nothing.
     */
    public void setDecor(ViewGroup decor) {
        mDecor = decor;
        if (mDecor != null) {
            mDecor.getViewTreeObserver().addOnGlobalLayoutListener(mPositionChangeListener);
            mDecorOverlay = mDecor.getOverlay();
            mHoverView.setDecor(mDecor);

            CallbackTargetHelper targetHelper = new CallbackTargetHelper();
            mTargetHelper = targetHelper;
            targetHelper.setPositionCallback(new TargetHelper.PositionCallback() {
                @Override
                public void onPositionChanged() {
                    // Re-lays out the current target's sibling group with animation, then runs
                    // checkPosition; refreshTargets has already called checkPosition once, so the
                    // hook can run twice per callback.
                    refreshCurrentTargetParent();
                    checkPosition();
                }
            });
        }
    }

    public void setHoverView(HoverView view) {
        mHoverView = view;
    }

    /**
     * Despite its name, this replaces the target helper, overriding whatever initView or setDecor
     * installed.
     */
    public void setTargetView(TargetHelper helper) {
        mTargetHelper = helper;
    }

    /**
     * Does the same work as doUpdateHoverEffectRegion, but runs immediately instead of after the
     * 17 ms delay.
     */
    public void updateAllTargetsPositionDefault() {
        EffectUtils.updateEffectRegion(mParent, mTargets, mShadowWidth, mShadowHeight);
        updateHoverEffectRegion();
    }

    public abstract void updateHoverEffectRegion();

    /**
     * Rounds to the nearest pixel: 36 dp at density 2.75 gives 99 px. A negative dp gives a
     * negative px.
     */
    public final int dpToPx(int dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return Math.round(scale * dp);
    }

    /**
     * Hook for subclasses; runs after every refresh and after setEffectTargets.
     */
    public void checkPosition() {
        // 默认不做任何事情
    }

    /**
     * Forwarded only when a hover view exists.
     */
    public void setHoverViewAlpha(float firstAlpha, float secondAlpha, float thirdAlpha, float fourthAlpha) {
        if (mHoverView != null) {
            mHoverView.setAlpha(firstAlpha, secondAlpha, thirdAlpha, fourthAlpha);
        }
    }

    /**
     * move效果作用的view移动的系数
     */
    public void setTargetMoveCoefficient(float coefficient) {
        // Applies one coefficient to both axes through the two setters, so both stored fields and
        // every current target are updated.
        setTargetMoveCoefficientX(coefficient);
        setTargetMoveCoefficientY(coefficient);
    }

    /**
     * X轴move效果作用的view移动的系数
     */
    public void setTargetMoveCoefficientX(float moveCoefficientX) {
        // Only mTargets entries receive the value; targets held in mTargetInformation are not
        // touched.
        mMoveCoefficientX = moveCoefficientX;
        for (TargetView targetView : mTargets) {
            targetView.setMoveCoefficientX(moveCoefficientX);
        }
    }

    /**
     * Y轴move效果作用的view移动的系数
     */
    public void setTargetMoveCoefficientY(float moveCoefficientY) {
        mMoveCoefficientY = moveCoefficientY;
        for (TargetView targetView : mTargets) {
            targetView.setMoveCoefficientY(moveCoefficientY);
        }
    }

    /**
     * move效果作用的view移动的系数, 依次对每个mTargets作用
     */
    public void setTargetMoveCoefficient(float[] coefficient) {
        // Pairs coefficients with targets by index. Extras on either side are ignored: with 3
        // targets and 5 values, only the first 3 values are used. A null array throws.
        int length = Math.min(mTargets.size(), coefficient.length);
        for (int i = 0; i < length; i++) {
            mTargets.get(i).setMoveCoefficientX(coefficient[i]);
            mTargets.get(i).setMoveCoefficientY(coefficient[i]);
        }
    }

    /**
     * 效果作用的view的缩放系数
     */
    public void setTargetScaleCoefficient(float scaleCoefficient) {
        // Stored for later reads and pushed to each current mTargets entry; map targets are not
        // touched.
        mScaleCoefficient = scaleCoefficient;
        for (TargetView targetView : mTargets) {
            targetView.setScaleCoefficient(scaleCoefficient);
        }
    }

    /**
     * 效果作用的view的缩放系数, 依次对每个mTargets作用
     */
    public void setTargetScaleCoefficient(float[] coefficient) {
        // Same index pairing as the move-array variant; the shorter length wins.
        int length = Math.min(mTargets.size(), coefficient.length);
        for (int i = 0; i < length; i++) {
            mTargets.get(i).setScaleCoefficient(coefficient[i]);
        }
    }

    /**
     * 重置targets的位置
     */
    public final void resetTargetViews() {
        // Restores each view from the origin values recorded in its TargetView. Only flat-list
        // targets are reset, not those in mTargetInformation.
        for (TargetView target : mTargets) {
            View targetView = target.getTargetView();
            targetView.setAlpha(target.getOriginAlpha());
            targetView.setTranslationX(target.getOriginTranslationX());
            targetView.setTranslationY(target.getOriginTranslationY());
        }
    }

    /**
     * Input entry points implemented by subclasses; the move variants also receive the change
     * since the previous event.
     */
    public abstract void handleActionDown(float x, float y);

    public abstract void handleActionMove(float x, float y, float deltaX, float deltaY);

    public abstract void handleActionUp(float x, float y);

    public abstract void handleHoverMove(float x, float y, float deltaX, float deltaY);

    public abstract void handleHoverEnter(float x, float y);

    public abstract void handleHoverExit(float x, float y);

    /**
     * Not validated: any int is stored, although only the two HOVER_STATE constants are defined.
     */
    public void setHoverState(int hoverState) {
        this.mHoverState = hoverState;
    }

    public int getHoverState() {
        return mHoverState;
    }

    /**
     * Only MSG_TARGETS is tested explicitly. MSG_ALL_TARGETS, like any other value, falls into the
     * default branch of refreshTargets.
     */
    private static final int MSG_TARGETS = 0x01;
    private static final int MSG_ALL_TARGETS = 0x02;

    /**
     * 确定刷新对象，并执行刷新
     *
     * @param options          刷新类型，MSG_TARGETS或MSG_ALL_TARGETS
     * @param targetViewParent 当options=MSG_TARGETS时，targetViewParent表示执行刷新的父View节点
     * @param shouldAnimate    是否进行动画
     */
    public final void refreshTargets(int options, View targetViewParent, boolean shouldAnimate) {
        // Both branches pass mDecor, which stays null unless setDecor was called. After either
        // update, the subclass redraws and then checkPosition runs, so callers never need to call
        // them separately.
        switch (options) {
            case MSG_TARGETS:
                EffectUtils.updateTargets(mDecor, targetViewParent, mTargetInformation, shouldAnimate);
                break;
            default:
                // 更新所有target的位置
                EffectUtils.updateAllTargets(mDecor, mTargetInformation);
                break;
        }
        updateHoverEffectRegion();
        checkPosition();
    }

    /**
     * 刷新当前target所在父View下的targets
     */
    public final void refreshCurrentTargetParent() {
        // Each guard makes the refresh a no-op: no current target, a target without a parent, or a
        // parent not registered in the map.
        if (mCurrentTarget == null) {
            return;
        }
        View parent = mCurrentTarget.getParent();
        if (parent == null || !mTargetInformation.containsKey(parent)) {
            return;
        }
        // The map is concurrent, so the entry can disappear between containsKey and get; the null
        // check covers that window.
        List<TargetView> targetInformation = mTargetInformation.get(parent);
        if (targetInformation == null) {
            return;
        }
        refreshTargets(MSG_TARGETS, parent, true);
    }

    /**
     * 更新光效区域
     *
     * @param candidate 父View
     * @param hide      是否隐藏
     */
    public void updateTargetsPosition(View candidate, boolean hide) {
        // Unregistered or null parents are refused with a warning. hide=true turns off animation,
        // because shouldAnimate is passed as !hide.
        if (candidate == null || !mTargetInformation.containsKey(candidate)) {
            HoverLog.warn("update targets position failed, illegal params!");
            return;
        }
        HoverLog.debug("update targets position = " + candidate + ", hide = " + hide);
        refreshTargets(MSG_TARGETS, candidate, !hide);
    }

    /**
     * Same checks as the two-argument form, but always animates.
     */
    public void updateTargetsPosition(View candidate) {
        if (candidate == null || !mTargetInformation.containsKey(candidate)) {
            HoverLog.warn("update targets position failed, illegal params!");
            return;
        }
        HoverLog.debug("update target = " + candidate);
        refreshTargets(MSG_TARGETS, candidate, true);
    }

    /**
     * 更新所有的光效节点
     */
    public void updateAllTargetsPosition() {
        // Refreshes every registered group without animation, the same work the decor layout
        // listener schedules.
        HoverLog.info("update all target's position");
        refreshTargets(MSG_ALL_TARGETS, null, false);
    }

    /**
     * Refused when the container is already registered; replacing its targets is done by
     * updateTargetsByGroup. Null children are skipped, so the list can be shorter than the child
     * count. Registering does not refresh positions; updateTargetsPosition does that.
     */
    public void addTargetsByGroup(ViewGroup container, Scene scene, int w, int h, int r) {
        if (container == null || scene == null || mTargetInformation.containsKey(container)) {
            HoverLog.warn("add targets failed, illegal params!");
            return;
        }
        List<TargetView> mTargetViews = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view == null) {
                continue;
            }
            mTargetViews.add(new TargetView(view, dpToPx(w), dpToPx(h), dpToPx(r), scene, container));
        }
        mTargetInformation.put(container, mTargetViews);
        HoverLog.info("add targets = " + container + ", size = " + mTargetViews.size() + ", scene = " + scene);
    }

    /**
     * Sizes are per child, in child order. Both lists must match the child count, or the call
     * throws; for example, 3 children with 3 widths and 2 heights fails. Skipped null children
     * still use index i, so sizes stay aligned with their views.
     */
    public void addTargetsByGroup(ViewGroup container, Scene scene, List<Integer> w, List<Integer> h, int r) {
        if (container == null || scene == null || w == null || w.isEmpty() || h == null || h.isEmpty()
                || mTargetInformation.containsKey(container)) {
            HoverLog.warn("add targets failed, illegal params!");
            return;
        }
        int childCount = container.getChildCount();
        if (w.size() != h.size() || w.size() != childCount) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> mTargetViews = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (view == null) {
                continue;
            }
            mTargetViews.add(
                    new TargetView(view, dpToPx(w.get(i)), dpToPx(h.get(i)), dpToPx(r), scene, container));
        }
        mTargetInformation.put(container, mTargetViews);
        HoverLog.info("add targets = " + container + ", size = " + mTargetViews.size() + ", scene = " + scene);
    }

    /**
     * Each view gets the same size and radius, and the given parent becomes the map key, whether
     * or not the views are its children. The log counts the input list, so skipped nulls are
     * included in the logged size.
     */
    public void addTargetsByList(List<View> targetViews, View parent, Scene scene, int w, int h, int r) {
        if (targetViews == null || targetViews.isEmpty() || scene == null || parent == null
                || mTargetInformation.containsKey(parent)) {
            HoverLog.warn("add targets failed, illegal params!");
            return;
        }

        List<TargetView> mTargetViews = new ArrayList<>();
        for (View view : targetViews) {
            if (view == null) {
                continue;
            }
            mTargetViews.add(new TargetView(view, dpToPx(w), dpToPx(h), dpToPx(r), scene, parent));
        }
        mTargetInformation.put(parent, mTargetViews);
        HoverLog.info("add targets = " + parent + ", size = " + targetViews.size() + ", scene = " + scene);
    }

    /**
     * The width and height lists must match targetViews.size(), nulls included; an entry at index
     * i always takes w.get(i) and h.get(i).
     */
    public void addTargetsByList(List<View> targetViews, View parent, Scene scene,
                                 List<Integer> w, List<Integer> h, int r) {
        if (targetViews == null || targetViews.isEmpty() || parent == null || scene == null
                || w == null || w.isEmpty() || h == null || h.isEmpty() || mTargetInformation.containsKey(parent)) {
            HoverLog.warn("add targets failed, illegal params!");
            return;
        }
        int childCount = targetViews.size();
        if (w.size() != h.size() || w.size() != childCount) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }

        List<TargetView> mTargetViews = new ArrayList<>();
        for (int i = 0; i < targetViews.size(); i++) {
            View view = targetViews.get(i);
            if (view == null) {
                continue;
            }
            mTargetViews.add(
                    new TargetView(view, dpToPx(w.get(i)), dpToPx(h.get(i)), dpToPx(r), scene, parent));
        }
        mTargetInformation.put(parent, mTargetViews);
        HoverLog.info("add targets = " + parent + ", size = " + targetViews.size() + ", scene = " + scene);
    }

    /**
     * Like the previous overload, but also passes s into each TargetView. Unlike w, h and r, s is
     * not converted by dpToPx.
     */
    public void addTargetsByList(List<View> targetViews, View parent, Scene scene,
                                 List<Integer> w, List<Integer> h, int r, float s) {
        if (targetViews == null || targetViews.isEmpty() || parent == null || scene == null
                || w == null || w.isEmpty() || h == null || h.isEmpty() || mTargetInformation.containsKey(parent)) {
            HoverLog.warn("add targets failed, illegal params!");
            return;
        }
        int childCount = targetViews.size();
        if (w.size() != h.size() || w.size() != childCount) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }

        List<TargetView> mTargetViews = new ArrayList<>();
        for (int i = 0; i < targetViews.size(); i++) {
            View view = targetViews.get(i);
            if (view == null) {
                continue;
            }
            mTargetViews.add(
                    new TargetView(view, dpToPx(w.get(i)), dpToPx(h.get(i)), dpToPx(r), s, scene, parent));
        }
        mTargetInformation.put(parent, mTargetViews);
        HoverLog.info("add targets = " + parent + ", size = " + targetViews.size() + ", scene = " + scene);
    }

    /**
     * Calls clearTarget on each target before removing the key, so the views' state is cleared
     * before they are forgotten. The remove methods for title bars and removeParentGroup only drop
     * the key.
     */
    public void clearTargetsByParent(View parent) {
        if (parent == null || !mTargetInformation.containsKey(parent)) {
            HoverLog.warn("remove targets failed, illegal params!");
            return;
        }
        List<TargetView> mTargetViews = mTargetInformation.get(parent);
        if (mTargetViews != null && mTargetViews.size() > 0) {
            for (TargetView target : mTargetViews) {
                target.clearTarget();
            }
        }
        mTargetInformation.remove(parent);
        HoverLog.debug("remove target = " + parent);
    }

    /**
     * Requires an existing key, then replaces the whole list with newly built targets from the
     * container's current children. The previous TargetViews are not cleared here.
     */
    public void updateTargetsByGroup(ViewGroup container, Scene scene, int w, int h, int r) {
        if (container == null || scene == null || !mTargetInformation.containsKey(container)) {
            HoverLog.warn("update targets failed, illegal params!");
            return;
        }
        List<TargetView> mTargetViews = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view == null) {
                continue;
            }
            mTargetViews.add(new TargetView(view, dpToPx(w), dpToPx(h), dpToPx(r), scene, container));
        }
        mTargetInformation.put(container, mTargetViews);
        HoverLog.info("update targets = " + container + ", size = " + mTargetViews.size());
    }

    /**
     * Same size-matching rule as the add variant: both lists must equal the current child count,
     * or the call throws.
     */
    public void updateTargetsByGroup(ViewGroup container, Scene scene, List<Integer> w, List<Integer> h, int r) {
        if (container == null || scene == null || w == null || w.isEmpty() || h == null || h.isEmpty()
                || !mTargetInformation.containsKey(container)) {
            HoverLog.warn("update targets failed, illegal params!");
            return;
        }
        int childCount = container.getChildCount();
        if (w.size() != h.size() || w.size() != childCount) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> mTargetViews = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (view == null) {
                continue;
            }
            mTargetViews.add(
                    new TargetView(view, dpToPx(w.get(i)), dpToPx(h.get(i)), dpToPx(r), scene, container));
        }
        mTargetInformation.put(container, mTargetViews);
        HoverLog.info("update targets = " + container + ", size = " + mTargetViews.size());
    }

    /**
     * Uniform size plus s, which is passed through without dp conversion.
     */
    public void updateTargetsByGroup(ViewGroup container, Scene scene, int w, int h, int r, float s) {
        if (container == null || scene == null || !mTargetInformation.containsKey(container)) {
            HoverLog.warn("update targets failed, illegal params!");
            return;
        }
        List<TargetView> mTargetViews = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view == null) {
                continue;
            }
            mTargetViews.add(
                    new TargetView(view, dpToPx(w), dpToPx(h), dpToPx(r), s, scene, container));
        }
        mTargetInformation.put(container, mTargetViews);
        HoverLog.info("update targets = " + container + ", size = " + mTargetViews.size());
    }

    /**
     * Per-child sizes with a shared radius and s. The lists must match the child count, or the
     * call throws.
     */
    public void updateTargetsByGroup(ViewGroup container, Scene scene, List<Integer> w, List<Integer> h, int r,
                                     float s) {
        if (container == null || scene == null || w == null || w.isEmpty() || h == null || h.isEmpty()
                || !mTargetInformation.containsKey(container)) {
            HoverLog.warn("update targets failed, illegal params!");
            return;
        }
        int childCount = container.getChildCount();
        if (w.size() != h.size() || w.size() != childCount) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> mTargetViews = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (view == null) {
                continue;
            }
            mTargetViews.add(
                    new TargetView(view, dpToPx(w.get(i)), dpToPx(h.get(i)), dpToPx(r), s, scene, container));
        }
        mTargetInformation.put(container, mTargetViews);
        HoverLog.info("update targets = " + container + ", size = " + mTargetViews.size());
    }

    /**
     * 添加VivoTitleView的目标对象
     *
     * @param parent 父View
     */
    public void addVivoTitleView(ViewGroup parent) {
        // Registers the back icon first, then each child of the title container in order. All of
        // them share one SegmentScene and use the title view itself as their parent. If several
        // children qualify, the loop keeps the last match. Without a container, only the back
        // icon, if any, is registered.
        if (!MaterialStyleUtils.isVivoTitleView(parent) || mTargetInformation.containsKey(parent)) {
            HoverLog.warn("add targets failed, illegal params, isVivoTitleView = "
                    + MaterialStyleUtils.isVivoTitleView(parent) + ", containsKey = "
                    + mTargetInformation.containsKey(parent));
            return;
        }
        List<TargetView> mTargetViews = new ArrayList<>();
        View backView = null;
        ViewGroup titleContainer = null;
        SegmentScene scene = new SegmentScene();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            if (MaterialStyleUtils.isBackIcon(childView)) {
                backView = childView;
            }
            if (MaterialStyleUtils.isVivoTitleContainer(childView)) {
                titleContainer = (ViewGroup) childView;
            }
        }

        if (backView != null) {
            mTargetViews.add(new TargetView(backView, mIconSize, mIconSize, mIconRadius, scene, parent));
        }
        if (titleContainer != null) {
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View childView = titleContainer.getChildAt(i);
                mTargetViews.add(new TargetView(childView, mIconSize, mIconSize, mIconRadius, scene, parent));
            }
        }
        mTargetInformation.put(parent, mTargetViews);
        HoverLog.info("add VivoTitleView = " + parent + ", size = " + mTargetViews.size());
    }

    /**
     * Searches only the direct children of propParent and uses the first title view found. Returns
     * true only when a new entry was registered, and false when none is found or it is already
     * registered.
     */
    public boolean addVivoTitleViewByUser(ViewGroup propParent) {
        if (propParent == null) {
            HoverLog.warn("add targets failed, illegal params!");
            return false;
        }

        ViewGroup parent = null;
        for (int i = 0; i < propParent.getChildCount(); i++) {
            View childView = propParent.getChildAt(i);
            if (MaterialStyleUtils.isVivoTitleView(childView)) {
                parent = (ViewGroup) childView;
                break;
            }
        }

        if (parent == null || mTargetInformation.containsKey(parent)) {
            return false;
        }
        List<TargetView> mTargetViews = new ArrayList<>();
        View backView = null;
        ViewGroup titleContainer = null;
        SegmentScene scene = new SegmentScene();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            if (MaterialStyleUtils.isBackIcon(childView)) {
                backView = childView;
            }
            if (MaterialStyleUtils.isVivoTitleContainer(childView)) {
                titleContainer = (ViewGroup) childView;
            }
        }

        if (backView != null) {
            mTargetViews.add(new TargetView(backView, mIconSize, mIconSize, mIconRadius, scene, parent));
        }
        if (titleContainer != null) {
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View childView = titleContainer.getChildAt(i);
                mTargetViews.add(new TargetView(childView, mIconSize, mIconSize, mIconRadius, scene, parent));
            }
        }
        mTargetInformation.put(parent, mTargetViews);
        HoverLog.info("addVivoTitleViewByUser = " + propParent + ", size = " + mTargetViews.size());
        return true;
    }

    /**
     * Same scan and ordering as addVivoTitleView, but it recognises the container with
     * isVToolbarContainer.
     */
    public void addVToolbar(ViewGroup parent) {
        if (!MaterialStyleUtils.isVToolbar(parent) || mTargetInformation.containsKey(parent)) {
            HoverLog.warn("add targets failed, illegal params, isVivoTitleView = "
                    + MaterialStyleUtils.isVToolbar(parent) + ", containsKey = "
                    + mTargetInformation.containsKey(parent));
            return;
        }
        List<TargetView> mTargetViews = new ArrayList<>();
        View backView = null;
        ViewGroup titleContainer = null;
        SegmentScene scene = new SegmentScene();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            if (MaterialStyleUtils.isBackIcon(childView)) {
                backView = childView;
            }
            if (MaterialStyleUtils.isVToolbarContainer(childView)) {
                titleContainer = (ViewGroup) childView;
            }
        }

        if (backView != null) {
            mTargetViews.add(new TargetView(backView, mIconSize, mIconSize, mIconRadius, scene, parent));
        }
        if (titleContainer != null) {
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View childView = titleContainer.getChildAt(i);
                mTargetViews.add(new TargetView(childView, mIconSize, mIconSize, mIconRadius, scene, parent));
            }
        }
        mTargetInformation.put(parent, mTargetViews);
        HoverLog.info("add VToolbar = " + parent + ", size = " + mTargetViews.size());
    }

    /**
     * Navigation title
     *
     * @param parent 父View
     */
    public void addNavigationTitle(ViewGroup parent) {
        // Same back-icon-then-container ordering. The container is held as a View and cast to
        // ViewGroup only when it is found.
        if (!MaterialStyleUtils.isNavigationTitle(parent) || mTargetInformation.containsKey(parent)) {
            HoverLog.warn("add targets failed, params error, isVivoTitleView=" + MaterialStyleUtils
                    .isNavigationTitle(parent)
                    + ", containsKey=" + mTargetInformation.containsKey(parent));
            return;
        }
        List<TargetView> targetViews = new ArrayList<>();
        View backView = null;
        View titleContainer = null;
        SegmentScene scene = new SegmentScene();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (MaterialStyleUtils.isBackIcon(view)) {
                backView = view;
            }
            if (MaterialStyleUtils.isNavigationContainer(view)) {
                titleContainer = view;
            }
        }
        if (backView != null) {
            targetViews.add(new TargetView(backView, mIconSize, mIconSize, mIconRadius, scene, parent));
        }
        if (titleContainer != null) {
            ViewGroup viewGroup = (ViewGroup) titleContainer;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                targetViews.add(new TargetView(view, mIconSize, mIconSize, mIconRadius, scene, parent));
            }
        }
        mTargetInformation.put(parent, targetViews);
        HoverLog.info("add Navigation title = " + parent + ", size = " + targetViews.size());
    }

    /**
     * Drops the entry without calling clearTarget on its targets. Non-matching or unregistered
     * views are ignored without logging.
     */
    public void removeVToolBar(ViewGroup parent) {
        if (!MaterialStyleUtils.isVToolbar(parent)
                || !mTargetInformation.containsKey(parent)) {
            return;
        }
        mTargetInformation.remove(parent);
        HoverLog.info("remove removeVToolBar = " + parent);
    }

    /**
     * prepare runs before any child is read. Targets come from the ViewGroups at child indexes 1
     * and 2: start children first, then end children. getChildAt returns null for a missing index,
     * so that side is skipped; a child there that is not a ViewGroup makes the cast throw.
     */
    public void addBbkTitleView(ViewGroup parent) {
        if (!MaterialStyleUtils.isBbkTitleView(parent) || mTargetInformation.containsKey(parent)) {
            HoverLog.warn("add BbkTitleView failed, illegal params, isBbkTitleView = "
                    + MaterialStyleUtils.isBbkTitleView(parent) + ", containsKey = "
                    + mTargetInformation.containsKey(parent));
            return;
        }
        BbkTitleUtils.prepare(parent);
        List<TargetView> mTargetViews = new ArrayList<>();

        SegmentScene scene = new SegmentScene();
        ViewGroup startView = (ViewGroup) parent.getChildAt(1);
        ViewGroup endView = (ViewGroup) parent.getChildAt(2);
        if (startView != null) {
            for (int i = 0; i < startView.getChildCount(); i++) {
                View childView = startView.getChildAt(i);
                mTargetViews.add(new TargetView(childView, mIconSize, mIconSize, mIconRadius, scene, parent));
            }
        }
        if (endView != null) {
            for (int i = 0; i < endView.getChildCount(); i++) {
                View childView = endView.getChildAt(i);
                mTargetViews.add(new TargetView(childView, mIconSize, mIconSize, mIconRadius, scene, parent));
            }
        }
        mTargetInformation.put(parent, mTargetViews);
        HoverLog.info("add BbkTitleView = " + parent + ", size = " + mTargetViews.size());
    }

    /**
     * 移除BbkTitleView的目标对象
     *
     * @param parent 父View
     */
    public void removeBbkTitleView(ViewGroup parent) {
        // Removes only the map entry; the targets are not cleared.
        if (!MaterialStyleUtils.isBbkTitleView(parent) || !mTargetInformation.containsKey(parent)) {
            return;
        }
        mTargetInformation.remove(parent);
        HoverLog.info("remove BbkTitleView = " + parent);
    }

    /**
     * 移除Navigation title
     *
     * @param parent 父View
     */
    public void removeNavigationTitle(ViewGroup parent) {
        if (!MaterialStyleUtils.isNavigationTitle(parent) || !mTargetInformation.containsKey(parent)) {
            return;
        }
        mTargetInformation.remove(parent);
        HoverLog.info("remove removeNavigationTitle = " + parent);
    }

    /**
     * 刷新光效区域
     *
     * @param parent 父View
     */
    public void updateVivoTitleView(View parent) {
        // EffectUtils first rebuilds the map entry for this title view, then the group is
        // refreshed with animation. The other two update methods follow the same two steps.
        EffectUtils.updateVivoTitleTargets(parent, mTargetInformation);
        refreshTargets(MSG_TARGETS, parent, true);
    }

    public void updateVToolbar(View parent) {
        EffectUtils.updateVToolbarTargets(parent, mTargetInformation);
        refreshTargets(MSG_TARGETS, parent, true);
    }

    public void updateNavigationTitle(View parent) {
        EffectUtils.updateNavigationTargets(parent, mTargetInformation);
        refreshTargets(MSG_TARGETS, parent, true);
    }

    /**
     * parent must be non-null, because ConcurrentHashMap.containsKey throws on a null key. Targets
     * are dropped without clearTarget.
     */
    public void removeParentGroup(ViewGroup parent) {
        if (mTargetInformation.containsKey(parent)) {
            mTargetInformation.remove(parent);
        }
    }

    /**
     * 添加单个View作为目标对象
     *
     * @param parent 目标View，同时作为其父节点
     * @param scene  Scene
     */
    public void addTarget(View parent, Scene scene, int w, int h, int r) {
        // The single view is both the target and its own map key, so clearTargetsByParent or
        // updateTargetsPosition with the same view affects it.
        if (parent == null || scene == null || mTargetInformation.containsKey(parent)) {
            HoverLog.warn("add targets failed, illegal params!");
            return;
        }
        List<TargetView> mTargetViews = new ArrayList<>();
        mTargetViews.add(new TargetView(parent, dpToPx(w), dpToPx(h), dpToPx(r), scene, parent));
        mTargetInformation.put(parent, mTargetViews);
        HoverLog.info("add target = " + parent + ", scene = " + scene);
    }

    /**
     * 设置指定View的尺寸
     *
     * @param parent 父View
     * @param w      宽
     * @param h      高
     */
    public void setTargetsDimension(View parent, int w, int h) {
        // parent must be non-null for the same ConcurrentHashMap reason. Every target in the group
        // gets the same converted size.
        if (!mTargetInformation.containsKey(parent)) {
            return;
        }
        List<TargetView> mTargetViews = mTargetInformation.get(parent);
        if (mTargetViews == null) {
            return;
        }
        for (TargetView target : mTargetViews) {
            target.setWidth(dpToPx(w));
            target.setHeight(dpToPx(h));
        }
    }

    /**
     * The lists must match the number of registered targets, which can be less than the child
     * count if null children were skipped when adding. A mismatch throws.
     */
    public void setTargetsDimension(View parent, List<Integer> w, List<Integer> h) {
        if (parent == null || w == null || w.isEmpty() || h == null || h.isEmpty()
                || !mTargetInformation.containsKey(parent)) {
            return;
        }
        List<TargetView> mTargetViews = mTargetInformation.get(parent);
        if (mTargetViews == null || mTargetViews.isEmpty()) {
            return;
        }
        int childCount = mTargetViews.size();
        if (w.size() != h.size() || w.size() != childCount) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        for (int i = 0; i < childCount; i++) {
            TargetView target = mTargetViews.get(i);
            if (target == null) {
                continue;
            }
            target.setWidth(dpToPx(w.get(i)));
            target.setHeight(dpToPx(h.get(i)));
        }
    }

    /**
     * 以父View当前的位移更新targets的原始位移
     */
    public void updateTargetOriginTranslation(View parent) {
        // Copies the parent's current translation into each target's stored origin, so later
        // resets use where the parent sits now rather than where it sat at registration.
        if (parent == null || !mTargetInformation.containsKey(parent)) {
            HoverLog.warn("updateTargetOriginTranslation update targets origin transX failed, illegal params!");
            return;
        }

        HoverLog.info("updateTargetOriginTranslation update target origin translationX = " + parent);
        List<TargetView> targetViews = mTargetInformation.get(parent);
        if (targetViews == null || targetViews.isEmpty()) {
            HoverLog.info("updateTargetOriginTranslation The collection of " + mTargetInformation + " is empty!");
            return;
        }
        for (TargetView target : targetViews) {
            target.setOriginTranslationX(parent.getTranslationX());
            target.setOriginTranslationY(parent.getTranslationY());
            HoverLog.info(target.getTargetView() + "updateTargetOriginTranslation shouldn't show, reset position!");
        }
    }

    /**
     * 控制是否禁止动画
     */
    public void forbidTargetAnim(View view, boolean forbid) {
        // Sets the forbid flag on every target registered under view; unregistered or null views
        // only log a warning.
        if (view == null || !mTargetInformation.containsKey(view)) {
            HoverLog.warn("forbidTargetAnim update targets origin transX failed, illegal params!");
            return;
        }
        HoverLog.info("forbidTargetAnim update target origin translationX = " + view);
        List<TargetView> targetViews = mTargetInformation.get(view);
        if (targetViews == null || targetViews.isEmpty()) {
            HoverLog.debug("forbidTargetAnim The collection of " + mTargetInformation + " is empty!");
            return;
        }
        for (TargetView target : targetViews) {
            target.setForbidAnim(forbid);
        }
    }

    /**
     * Removes mPositionChangeListener from mDecor whenever a decor was set, and in simple mode also
     * removes mGlobalLayoutListener from mParent. A view that was never set is skipped.
     */
    public void destroy() {
        if (mDecor != null) {
            ViewTreeObserver viewTreeObserver = mDecor.getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(mPositionChangeListener);
        }
        if (!isDecorStyle && mParent != null) {
            ViewTreeObserver viewTreeObserver = mParent.getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }
}
