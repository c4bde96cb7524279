/*
 * Shows a tooltip-style popup whose bubble and arrow are drawn by a VTipsContainer and its
 * VTipsLayout, pointing at an anchor view. Callers fill it with setText or setTextContent, pick a
 * side with setArrowGravity, then call showPointToAdaptive, which measures the room around the
 * anchor, sets the arrow offset, width limits and shifts, and passes them to showPointTo;
 * showPointTo turns the gravity into drop-down offsets, may cap the scroll height, and calls
 * showAsDropDown. Showing registers a window-attach listener that takes the container's parent as
 * arrowView and starts the fade-and-scale animation 36 ms later. dismiss plays the reverse
 * animation and closes the window only when it ends. The animating and dismissing flags block a
 * new show while a transition runs, and arrowGravity and arrowOffset are shared by the layout,
 * offset and outline code.
 */
package lorvovio;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.VivoPhoneUtils;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.StatusBarUtils;
import com.torviria.core.utils.TextStyleUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.widget.tipspopupwindow.R;
import com.torviria.widget.tipspopupwindow.VTipsContainer;
import com.torviria.widget.tipspopupwindow.VTipsLayout;

import java.lang.reflect.Method;

public class LorvoVioWindow extends PopupWindow {
	private static final String TAG = "VLorvoVioWindow";
	/**
	 * Message code handled by dismissHandler; dismiss removes any pending one before it starts the
	 * close animation.
	 */
	private static final int DISMISS_MSG = 0;

	private final Context context;
	private VTipsContainer container = null;
	private VTipsLayout tipsLayout = null;
	/**
	 * Resolved gravity after setArrowGravity has mirrored START/END forms; read by
	 * computeArrowPosition, applyArrowOffset, the outline provider and both show methods. A value
	 * none of their cases handle gives an arrow at (0,0) and zero offsets.
	 */
	private int arrowGravity = Gravity.TOP;
	private RelativeLayout contentRoot = null;
	private ViewTreeObserver treeObserver = null;
	private ViewTreeObserver.OnWindowAttachListener attachListener = null;
	/**
	 * Set on each window attach to the container's parent view; this is the view that is faded,
	 * scaled and clipped to the outline. It is null until the first attach, and both animations do
	 * nothing while it is null.
	 */
	private View arrowView;
	/**
	 * animating is true from a show call until the show animation ends or is cancelled; dismissing
	 * is true from dismiss until the close animation finishes. Either flag makes showAsDropDown
	 * and showAtLocation return early.
	 */
	private boolean animating = false;
	private boolean dismissing = false;
	private boolean followSystemColor = true;
	private boolean followSystemRadius = true;
	/**
	 * -1 until content is set; setTextContent sets 0. The value 1 turns on the shadow listener,
	 * rounded outline, tinted background and the accessibility announcement.
	 */
	private int tipType = -1;
	/**
	 * -1 means no limit; any other value is applied to the text view and copied into textMaxWidth
	 * by setTextContent.
	 */
	private int maxWidth = -1;
	/**
	 * Distance from the popup's side edge to the arrow tip for corner gravities (28dp). It is
	 * static, so each constructor call rewrites it for every instance using that context's
	 * density.
	 */
	private static int edgeOffset;
	private TipsContents contents;
	private View.OnClickListener closeClickListener;
	/**
	 * 184dp cap on content height, used by showPointTo to bound the space above and below the
	 * anchor.
	 */
	private int contentMaxHeight;
	public boolean onSecondaryDisplay = false;
	public boolean skipAnimation = false;
	public boolean fixedLtr = false;
	public boolean forceLtr = false;
	public boolean hasStatusBar = false;
	/**
	 * Minimum gap kept between the popup's top and the window top when a side arrow forces the
	 * popup down in showPointToAdaptive.
	 */
	private int arrowMargin = ResourceUtils.toPx(10);
	/**
	 * Upper bound on the system fillet level in defaultArrowInset; also passed to the container in
	 * applyContentView.
	 */
	int maxFilletLevel = 2;
	/**
	 * When set, its x position in the window is subtracted from the anchor's left space in
	 * showPointToAdaptive.
	 */
	public View parentView = null;
	/**
	 * Margin kept from the window's left and right edges; 0 selects 24dp.
	 */
	public int edgeInset = 0;
	/**
	 * When true, showPointToAdaptive sets the popup width to the content width, and showPointTo's
	 * RTL shift uses the popup width instead of the anchor width.
	 */
	public boolean alignEnd = false;
	/**
	 * Added to every arrow offset that showPointToAdaptive sets.
	 */
	public int arrowShift = 0;
	/**
	 * When not -1, used directly as the corner radius in pixels by applyRoundedOutline, ahead of
	 * any system value.
	 */
	public int fixedArrowInset = -1;
	/**
	 * 是否启用回收时dismiss
	 */
	private boolean attachListenerEnabled = true;
	/**
	 * Last value passed to setArrowOffset; applyArrowOffset adds it to x for top/bottom arrows and
	 * to y for side arrows.
	 */
	int arrowOffset;
	/**
	 * 312dp, or 438dp on a pad; caps every popup width that showPointToAdaptive computes.
	 */
	private int popupMaxWidth;
	/**
	 * 为 false 时使用锚点的屏幕位置来定位箭头
	 */
	public boolean useScreenLocation = true;
	/**
	 * When true, showPointTo skips its RTL x adjustment.
	 */
	public boolean keepLayout = false;
	/**
	 * Checked by both the anchor detach listener and the window detach listener before closing
	 * without animation.
	 */
	public boolean dismissOnDetach = true;
	/**
	 * Added only for tipType 1 on API 34+. On each layout it sets the elevation (150 on a
	 * secondary display, else 208) and then calls View's setLightSourceGeometry and
	 * setLightSourceAlpha by reflection. If the lookup or a call throws, the catch overwrites that
	 * elevation with the dimension resource, sets a fixed spot-shadow colour and logs the error.
	 */
	private final View.OnLayoutChangeListener shadowLayoutListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			try {
				Class<?> cls = Class.forName("android.view.View");
				Method method = cls.getMethod("setLightSourceGeometry", float.class, float.class, float.class, float.class);
				Method method1 = cls.getMethod("setLightSourceAlpha", float.class, float.class);
				v.setElevation(onSecondaryDisplay ? 150.0F : 208.0F);
				method.setAccessible(true);
				method.invoke(v, 0.0F, 0.0F, 10000.0F, 2650.0F);
				method1.setAccessible(true);
				method1.invoke(v, 0.0F, 0.13F);
				v.invalidate();
			} catch (Exception e) {
				v.setElevation(ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vtipspopupwindow_elevation_rom14_0));
				v.setOutlineSpotShadowColor(Color.parseColor("#64000000"));
				LogUtils2.error(TAG, "setLightSourceGeometry: ", e);
			}

		}
	};
	/**
	 * Upper bound for the text view's max width in showPointToAdaptive; stays at Integer.MAX_VALUE
	 * unless maxWidth was given.
	 */
	private int textMaxWidth = Integer.MAX_VALUE;
	/**
	 * Attached to the anchor by showPointTo when attachListenerEnabled is true. On detach it
	 * removes itself, so it fires once, and closes the popup at once if dismissOnDetach is set.
	 */
	private final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View v) {
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			v.removeOnAttachStateChangeListener(this);
			if (dismissOnDetach) {
				dismissWithoutAnimation();
			}
		}
	};

	/**
	 * hideUntilShown keeps the bubble hidden until animateShow makes it visible. The -2 sizes are
	 * WRAP_CONTENT. The window is not focusable but does take outside touches. Animation style 0
	 * turns off the window animation so that only this class's animator runs.
	 */
	public LorvoVioWindow(Context context) {
		LogUtils2.debug("vtipspopupwindow_5.1.1.6", "new instance");
		this.context = context;
		onSecondaryDisplay = detectSecondaryDisplay(context);
		container = new VTipsContainer(context);
		tipsLayout = container.getVTips();
		contentRoot = container.getVTipsContent();
		tipsLayout.hideUntilShown();
		setHeight(-2);
		setWidth(-2);
		setOutsideTouchable(true);
		setFocusable(false);
		setContentView(container);
		setAnimationStyle(0);

		// At density 3 these are 84 px and 552 px.
		edgeOffset = dpToPx(context, 28);
		contentMaxHeight = dpToPx(context, 184);
		// The maximum width is 312dp, or 438dp when DeviceUtils.isPad() holds. At density 3 that is 936 or
		// 1314 px.
		float maxWidth2 = 312f;
		if (DeviceUtils.isPad()) {
			maxWidth2 = 438f;
		}
		popupMaxWidth = dpToPx(context, maxWidth2);
	}

	public LorvoVioWindow(Context context, int maxWidth2) {
		this(context);
		maxWidth = maxWidth2;
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel; e.g. 3dp at density 2.625 is 7.875
	 * + 0.5 = 8.375, giving 8 px.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * Does nothing below API 34. The corner radius is chosen once here, and the outline itself is
	 * rebuilt from the current arrowGravity and arrowOffset each time the framework asks for it.
	 */
	private void applyRoundedOutline(View targetView){
		if (!isSdk34OrLater()) {
			return;
		}
		if(tipType == 1){
			targetView.addOnLayoutChangeListener(shadowLayoutListener);
		}
		// A one-element array so the anonymous outline provider below can read the radius chosen
		// after it is created.
		final int[] cornerRadiusPx = new int[]{dpToPx(context, 12)};
		// fixedArrowInset overrides everything. Otherwise the radius is 12dp unless
		// followSystemRadius is set and RomVersionUtils.getMergedRomVersion(context) is at least 14.
		if (fixedArrowInset != -1) {
			cornerRadiusPx[0] = fixedArrowInset;
		} else {
			if (followSystemRadius && RomVersionUtils.getMergedRomVersion(context) >= 14.0f) {
				// ROM 15 and above asks VThemeIconUtils.getFilletRadius for the radius; ROM 14.x
				// uses the fillet-level table in defaultArrowInset.
				if (RomVersionUtils.getMergedRomVersion(context) >= 15.0f) {
					cornerRadiusPx[0] = VThemeIconUtils.getFilletRadius(context, 100, followSystemRadius, 2);
				} else {
					cornerRadiusPx[0] = defaultArrowInset();
				}
			}
		}
		// The outline is a rounded rectangle for the body, with the arrow strip left out, joined
		// with a triangle whose tip is the adjusted arrow point. The triangle's base sits 3 px
		// inside the body edge, so the two shapes overlap and the union forms one path.
		arrowView.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				PointF arrowPoint = getAdjustedArrowPointFor(view);
				Path bodyPath = new Path();
				Path path = new Path();
				switch (arrowGravity) {
					case Gravity.LEFT: {
						RectF leftToArrow = new RectF(getArrowHeight(), 0, view.getWidth(), view.getHeight());
						bodyPath.addRoundRect(leftToArrow, cornerRadiusPx[0], cornerRadiusPx[0], Path.Direction.CW);
						// 渲染左边小三角
						float x = getArrowHeight() + 3;
						path.moveTo(x, arrowPoint.y - getArrowWidth() / 2f);
						path.lineTo(arrowPoint.x, arrowPoint.y);
						path.lineTo(x, arrowPoint.y + getArrowWidth() / 2f);
						break;
					}
					case Gravity.RIGHT: {
						RectF shadowRect = new RectF(0, 0, view.getWidth() - getArrowHeight(), view.getHeight());
						bodyPath.addRoundRect(shadowRect, cornerRadiusPx[0], cornerRadiusPx[0], Path.Direction.CW);
						// 渲染右边小三角
						path.moveTo(view.getWidth() - getArrowHeight() - 3, arrowPoint.y - getArrowWidth() / 2f);
						path.lineTo(arrowPoint.x, arrowPoint.y);
						path.lineTo(view.getWidth() - getArrowHeight() - 3, arrowPoint.y + getArrowWidth() / 2f);
						break;
					}
					case Gravity.TOP:
					case Gravity.TOP | Gravity.LEFT:
					case Gravity.TOP | Gravity.RIGHT: {
						// 顶部箭头
						float centerY = getArrowHeight() + 3;
						RectF rectTop = new RectF(0, getArrowHeight(), view.getWidth(), view.getHeight());
						bodyPath.addRoundRect(rectTop, cornerRadiusPx[0], cornerRadiusPx[0], Path.Direction.CW);
						path.moveTo(arrowPoint.x - getArrowWidth() / 2f, centerY);
						path.lineTo(arrowPoint.x, arrowPoint.y);
						path.lineTo(arrowPoint.x + getArrowWidth() / 2f, centerY);
						break;
					}
					case Gravity.BOTTOM:
					case Gravity.BOTTOM | Gravity.LEFT:
					case Gravity.BOTTOM | Gravity.RIGHT: {
						// 底部箭头
						RectF rectTopToArrow = new RectF(0, 0, view.getWidth(), view.getHeight() - getArrowHeight());
						bodyPath.addRoundRect(rectTopToArrow, cornerRadiusPx[0], cornerRadiusPx[0], Path.Direction.CW);
						path.moveTo(arrowPoint.x - getArrowWidth() / 2f, arrowPoint.y - getArrowHeight() - 3);
						path.lineTo(arrowPoint.x, arrowPoint.y);
						path.lineTo(arrowPoint.x + getArrowWidth() / 2f, arrowPoint.y - getArrowHeight() - 3);
						break;
					}
					default:
						break;
				}
				path.close();
				// If no case matched, both paths are empty and so is the outline.
				bodyPath.op(path, Path.Op.UNION);
				outline.setPath(bodyPath);
			}
		});
		// Clips arrowView's drawing to the bubble-and-arrow shape, so the window's square corners
		// don't show.
		arrowView.setClipToOutline(true);
	}


	/**
	 * Calls PopupWindow.dismiss directly, bypassing the override: there is no animation, and the
	 * dismissing flag and pending handler messages are left as they are.
	 */
	public void dismissWithoutAnimation() {
		super.dismiss();
	}

	/**
	 * When the global animator duration scale is "0" or skipAnimation is set, the bubble is shown
	 * fully at once and announced. Otherwise a 300 ms animator runs from 0 to 1, scaling arrowView
	 * from 0.8 to 1 around the arrow tip and fading it and the content background in. At 0.5 the
	 * scale is 0.9 and the background alpha is (int)127.5 = 127.
	 */
	private void animateShow() {
		if (isAnimationDisabled() || skipAnimation) {
			animating = false;
			if (tipsLayout != null) {
				tipsLayout.setVisibility(View.VISIBLE);
			}
			if (arrowView != null) {
				arrowView.setAlpha(1.0F);
			}
			announceForAccessibilityNow();
			return;
		}
		if (arrowView != null) {
			dismissing = false;
			// Using the arrow tip as pivot makes the bubble grow out of the point it aims at.
			PointF arrowPoint = tipsLayout.getArrowTopPoint();
			arrowView.setPivotX(arrowPoint.x);
			arrowView.setPivotY(arrowPoint.y);
			ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(300);
			animator.setInterpolator(new PathInterpolator(0.28f, 0.85f, 0.3f, 1.0f));
			animator.setRepeatCount(0);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float alpha = (float) animation.getAnimatedValue();
					arrowView.setScaleX(0.8f + 0.2f * alpha);
					arrowView.setScaleY(0.8f + 0.2f * alpha);
					arrowView.setAlpha(alpha);
					Drawable rootDrawable = contentRoot.getBackground();
					rootDrawable.setAlpha((int) (alpha * 255f));
					rootDrawable.invalidateSelf();

				}
			});
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The layout becomes visible only when the animation starts, with alpha 0, so
					// the first frame is not drawn at full opacity.
					tipsLayout.setVisibility(View.VISIBLE);
					if (arrowView != null) {
						arrowView.setAlpha(0.0f);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The announcement comes only after a completed show; a cancel just clears the
					// flag.
					animating = false;
					announceForAccessibilityNow();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					animating = false;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			animator.start();
		}
	}

	/**
	 * The mirror of animateShow, from 1 to 0 with a different curve. skipAnimation does not affect
	 * this path; only the global setting closes the window without animating.
	 */
	private void animateDismiss() {
		if (isAnimationDisabled()) {
			super.dismiss();
			animating = false;
			dismissing = false;
			return;
		}
		if (arrowView != null) {
			PointF arrowPoint = tipsLayout.getArrowTopPoint();
			arrowView.setPivotX(arrowPoint.x);
			arrowView.setPivotY(arrowPoint.y);
			ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
			animator.setDuration(300);
			animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.00f));
			animator.setRepeatCount(0);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float alpha = (float) animation.getAnimatedValue();
					arrowView.setScaleX(0.8f + 0.2f * alpha);
					arrowView.setScaleY(0.8f + 0.2f * alpha);
					arrowView.setAlpha(alpha);
					Drawable rootDrawable = contentRoot.getBackground();
					rootDrawable.setAlpha((int) (alpha * 255f));
					rootDrawable.invalidateSelf();
				}
			});
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The window closes only at the end or on cancel, so it stays visible while
					// fading. Hiding tipsLayout afterwards makes the next show start invisible,
					// and clearing dismissing lets a show call through again.
					LorvoVioWindow.super.dismiss();
					tipsLayout.setVisibility(View.INVISIBLE);
					dismissing = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					LorvoVioWindow.super.dismiss();
					tipsLayout.setVisibility(View.INVISIBLE);
					dismissing = false;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			// animating is cleared when the close animation starts, so only dismissing blocks a
			// show during the fade-out.
			animating = false;
			animator.start();
		}
	}

	/**
	 * 0 when there is no layout; the same holds for getArrowWidth.
	 */
	public int getArrowHeight() {
		return tipsLayout != null ? tipsLayout.getArrowHeight() : 0;
	}

	/**
	 * Returns a new point each call: the gravity's base point on the view's bounds, shifted by
	 * arrowOffset.
	 */
	private PointF getAdjustedArrowPointFor(View shadow) {
		return applyArrowOffset(computeArrowPosition(shadow));
	}

	public int getArrowWidth() {
		return tipsLayout != null ? tipsLayout.getArrowWidth() : 0;
	}

	/**
	 * Copies the layout's measured content size into a new Size; returns null when there is no
	 * layout.
	 */
	public Size getContentSize() {
		if (tipsLayout != null) {
			Size size = tipsLayout.getContentSize();
			int height = size.getHeight();
			int width = size.getWidth();
			return new Size(width, height);
		}
		return null;
	}

	/**
	 * Unlike isRtlFlipped, this ignores fixedLtr and forceLtr; showPointTo checks forceLtr itself.
	 */
	private boolean isRtl(Context context) {
		if (context == null) return false;
		int direction = context.getResources().getConfiguration().getLayoutDirection();
		return direction == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * The system level is capped at maxFilletLevel (2 by default), so level 3 maps to 24dp only if
	 * that cap is raised. Levels 1, negative values and anything unlisted give 12dp. E.g. system
	 * level 3 with cap 2 gives 17dp, which is 51 px at density 3.
	 */
	private int defaultArrowInset(){
		int level = VThemeIconUtils.getSystemFilletLevel();
		if (level > maxFilletLevel) {
			level = maxFilletLevel;
		}
		float f = switch (level) {
			case 0 -> 4.0f;
			case 2 -> 17.0f;
			case 3 -> 24.0f;
			default -> 12.0f;
		};
		return dpToPx(context, f);
	}

	/**
	 * Compares the raw setting string exactly, so a stored "0.0" or a missing value counts as
	 * enabled.
	 */
	private boolean isAnimationDisabled() {
		// 相关动画开关设置到“关闭”，则全局动画关闭
		return TextUtils.equals(
			"0",
			Settings.Global.getString(
				context.getContentResolver(), "animator_duration_scale"));
	}

	/**
	 * Runs once in the constructor; the result chooses the elevation in the shadow listener.
	 * getDisplays(null) returns displays of every category.
	 */
	private boolean detectSecondaryDisplay(Context context) {
		try {
			DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			if(VivoPhoneUtils.isFoldDevice()){
				// This returns true only when VivoPhoneUtils.isFoldDevice() holds and the first display has id 1. Any
				// exception, including an empty display array, gives false.
				return displayManager.getDisplays(null)[0].getDisplayId() == 1;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Returns true only for an RTL layout direction when neither fixedLtr nor forceLtr is set;
	 * setArrowGravity mirrors sides only in that case.
	 */
	private boolean isRtlFlipped(Context context) {
		if (context == null) return false;
		if (fixedLtr || forceLtr) {
			return false;
		} else {
			int direction = context.getResources().getConfiguration().getLayoutDirection();
			return direction == View.LAYOUT_DIRECTION_RTL;
		}
	}

	/**
	 * Plain TOP/BOTTOM centre the tip horizontally; corner gravities place it edgeOffset from the
	 * left or right edge; y is 0 for top arrows and the full height for bottom ones. E.g. width
	 * 600 and edgeOffset 84: TOP gives x 300 and TOP|RIGHT gives 516.
	 */
	private PointF computeArrowPosition(View shadow) {
		PointF out = new PointF(0.0F, 0.0F);
		int width = shadow.getWidth();
		int height = shadow.getHeight();
		switch (this.arrowGravity) {
			case Gravity.TOP:
				out.x = width / 2.0F;
				out.y = 0.0F;
				break;
			case Gravity.TOP | Gravity.LEFT:
				out.x = edgeOffset;
				out.y = 0.0F;
				break;
			case Gravity.LEFT:
				out.x = 0.0F;
				out.y = height / 2.0F;
				break;
			case Gravity.BOTTOM | Gravity.LEFT:
				out.x = edgeOffset;
				out.y = height;
				break;
			case Gravity.BOTTOM:
				out.x = width / 2.0F;
				out.y = height;
				break;
			case Gravity.BOTTOM | Gravity.RIGHT:
				out.x = (width - edgeOffset);
				out.y = height;
				break;
			case Gravity.RIGHT:
				out.x = width;
				out.y = height / 2.0F;
				break;
			case Gravity.TOP | Gravity.RIGHT:
				out.x = (width - edgeOffset);
				out.y = 0.0F;
				break;
		}
		return out;
	}

	private void startShowAnimation() {
		animateShow();
	}

	/**
	 * LEFT/START, RIGHT/END, BOTTOM|RIGHT and the corner START/END forms swap sides when
	 * isRtlFlipped holds. TOP|LEFT, TOP|RIGHT and BOTTOM|LEFT go through the default branch
	 * unchanged in every direction. The resolved value is stored here and passed to tipsLayout.
	 */
	public void setArrowGravity(int gravity) {
		switch (gravity) {
			case Gravity.LEFT, Gravity.START:
				if (isRtlFlipped(this.context)) {
					this.arrowGravity = Gravity.RIGHT;
					this.tipsLayout.setArrowGravity(Gravity.RIGHT);
				} else {
					this.arrowGravity = Gravity.LEFT;
					this.tipsLayout.setArrowGravity(Gravity.LEFT);
				}
				break;
			case Gravity.RIGHT, Gravity.END:
				if (isRtlFlipped(context)) {
					this.arrowGravity = Gravity.LEFT;
					this.tipsLayout.setArrowGravity(Gravity.LEFT);
				} else {
					this.arrowGravity = Gravity.RIGHT;
					this.tipsLayout.setArrowGravity(Gravity.RIGHT);
				}
				break;
			case Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.END:
				if (isRtlFlipped(context)) {
					this.arrowGravity = Gravity.BOTTOM | Gravity.LEFT;
					this.tipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.LEFT);
				} else {
					this.arrowGravity = Gravity.BOTTOM | Gravity.RIGHT;
					this.tipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.RIGHT);
				}
				break;
			case Gravity.TOP | Gravity.START:
				if (isRtlFlipped(context)) {
					this.arrowGravity = Gravity.TOP | Gravity.RIGHT;
					this.tipsLayout.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
				} else {
					this.arrowGravity = Gravity.TOP | Gravity.LEFT;
					this.tipsLayout.setArrowGravity(Gravity.TOP | Gravity.LEFT);
				}
				break;
			case Gravity.TOP | Gravity.END:
				if (isRtlFlipped(context)) {
					this.arrowGravity = Gravity.TOP | Gravity.LEFT;
					this.tipsLayout.setArrowGravity(Gravity.TOP | Gravity.LEFT);
				} else {
					this.arrowGravity = Gravity.TOP | Gravity.RIGHT;
					this.tipsLayout.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
				}
				break;
			case Gravity.BOTTOM | Gravity.START:
				if (isRtlFlipped(context)) {
					this.arrowGravity = Gravity.BOTTOM | Gravity.RIGHT;
					this.tipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.RIGHT);
				} else {
					this.arrowGravity = Gravity.BOTTOM | Gravity.LEFT;
					this.tipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.LEFT);
				}
				break;
			default:
				this.arrowGravity = gravity;
				if (null != tipsLayout) {
					tipsLayout.setArrowGravity(gravity);
				}
				break;
		}
	}

	/**
	 * Stores the offset for the outline code and forwards it so the layout draws the arrow at the
	 * same place.
	 */
	public void setArrowOffset(int offset) {
		arrowOffset = offset;
		if (tipsLayout != null) {
			tipsLayout.setArrowOffset(offset);
		}
	}

	/**
	 * With content in place, the listener goes straight onto the close button and the stored field
	 * is left as it was. Otherwise it is kept and used by the next setTextContent.
	 */
	public void setCloseClickListener(View.OnClickListener clickListener) {
		if (contents != null && contents.getCloseButton() != null) {
			contents.getCloseButton().setOnClickListener(clickListener);
		} else {
			closeClickListener = clickListener;
		}
	}

	/**
	 * Read only by showPointToAdaptive, which adds it to each arrow offset it sets.
	 */
	public void setArrowShift(int shift) {
		this.arrowShift = shift;
	}

	/**
	 * 设置提示框文本，文本可滚动
	 *
	 * @param text 文本
	 * @return 提示框内容
	 */
	public TipsContents setText(CharSequence text) {
		// Always uses the scrollable layout.
		return setTextContent(text, true);
	}

	/**
	 * 设置提示框文本，可选是否滚动
	 *
	 * @param text       文本
	 * @param scrollable 是否可以滚动
	 * @return 提示框内容
	 */
	public TipsContents setTextContent(CharSequence text, boolean scrollable) {
		// tipType 0 makes applyContentView use a transparent background and zero elevation. The
		// close button, text view and, when scrollable, the scroll view are stored in a new
		// TipsContents. The show methods then read them back to size the text and cap the scroll
		// height. applyContentView replaces any earlier content.
		tipType = 0;
		int layout = scrollable ? R.layout.torviria_tipspopupwindow_text_rom14_0 : R.layout.torviria_tipspopupwindow_text_no_scroll_rom14_0;
		View content = LayoutInflater.from(this.context).inflate(context.getResources().getLayout(layout), null, false);
		View contentRootLayout = content.findViewById(R.id.content_root_layout);
		if (forceLtr && contentRootLayout != null) {
			contentRootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		TextView textView = content.findViewById(R.id.tips_text);
		if (this.maxWidth != -1) {
			textMaxWidth = maxWidth;
			textView.setMaxWidth(maxWidth);
		}
		TextStyleUtils.applyTextStyle(textView);
		ImageButton closeBtn = content.findViewById(R.id.tips_img);
		// With no stored listener, the close button runs the animated dismiss.
		closeBtn.setOnClickListener(closeClickListener == null ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LorvoVioWindow.this.dismiss();
			}
		} : closeClickListener);
		contents = new TipsContents();
		contents.setCloseButton(closeBtn);

		CharSequence str = text;
		contents.setTextView(textView);
		if (scrollable) {
			View scrollView = content.findViewById(R.id.scroll_view);
			contents.setScrollView(scrollView);
		}
		// Subtracted from the popup width when showPointToAdaptive limits the text width; at
		// density 3 it is 195 px, so a 936 px popup leaves 741 px for text.
		contents.setTextWidthReserve(dpToPx(context, 65));

		if (textView != null) {
			// LinkMovementMethod lets links in the text be tapped.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(str);
		}
		observeTextLines();
		ViewUtils.setMinTouchSize(closeBtn);
		setFocusable(false);
		applyContentView(content);
		return contents;
	}

	/**
	 * Hides the container and all its children from accessibility services. Tip type 1 still
	 * reaches them through announceForAccessibilityNow.
	 */
	public void hideFromAccessibility() {
		container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
	}

	/**
	 * Offsets are relative to the anchor's bottom-left, where the 3-argument showAsDropDown places
	 * the popup by default. E.g. LEFT with content 200 high and anchor 100 high gives yOffset
	 * -150: the popup starts 50 px above the anchor top, so their centres line up.
	 */
	public void showPointTo(View anchor, int xShift, int yShift, boolean allowLink) {
		if (anchor == null) {
			LogUtils2.debug(TAG, "showPointTo-anchor is null");
			return;
		}
		// Removing the listener before adding it keeps repeated shows from registering it twice.
		if (this.attachListenerEnabled) {
			anchor.removeOnAttachStateChangeListener(detachListener);
			anchor.addOnAttachStateChangeListener(detachListener);
		}
		int anchorWidth = anchor.getMeasuredWidth();
		int anchorHeight = anchor.getMeasuredHeight();
		Size contentSize = getContentSize();
		int xOffset;
		int yOffset;
		switch (arrowGravity) {
			case Gravity.LEFT:
				yOffset = -(contentSize.getHeight() + anchorHeight) / 2;
				xOffset = anchorWidth;
				break;
			case Gravity.RIGHT:
				xOffset = (contentSize.getWidth() + getArrowHeight()) * -1;
				yOffset = -(contentSize.getHeight() + anchorHeight) / 2;
				break;
			case Gravity.TOP:
				if (allowLink) {
					// Centres the popup on the anchor: content 400 and anchor 100 give -150.
					xOffset = (contentSize.getWidth() - anchorWidth) * -1 / 2;
				} else {
					xOffset = 0;
				}
				yOffset = 0;
				break;
			case Gravity.TOP | Gravity.LEFT:
				// Puts the arrow, which sits edgeOffset from the popup's left edge, over the
				// anchor's centre. The TOP|RIGHT form does the same for an arrow at width minus
				// edgeOffset.
				xOffset = anchorWidth / 2 - edgeOffset;
				yOffset = 0;
				break;
			case Gravity.TOP | Gravity.RIGHT:
				xOffset = (contentSize.getWidth() - anchorWidth / 2 - edgeOffset) * -1;
				yOffset = 0;
				break;
			case Gravity.BOTTOM:
				if (allowLink) {
					xOffset = (contentSize.getWidth() - anchorWidth) * -1 / 2;
				} else {
					xOffset = 0;
				}
				// Moves the popup above the anchor by the anchor height, content height and arrow
				// height together.
				yOffset = -anchorHeight - contentSize.getHeight() - getArrowHeight();
				break;
			case Gravity.BOTTOM | Gravity.LEFT:
				xOffset = anchorWidth / 2 - edgeOffset;
				yOffset = -anchorHeight - contentSize.getHeight() - getArrowHeight();
				break;
			case Gravity.BOTTOM | Gravity.RIGHT:
				xOffset = (contentSize.getWidth() - anchorWidth / 2 - edgeOffset) * -1;
				yOffset = -anchorHeight - contentSize.getHeight() - getArrowHeight();
				break;
			default:
				xOffset = 0;
				yOffset = 0;
				break;
		}
		// allowLink is false only when showPointToAdaptive has already placed the popup from the
		// anchor's left edge; in that case this shift is skipped too.
		if (!this.keepLayout && !forceLtr && isRtl(context) && allowLink) {
			if (!alignEnd) {
				xOffset -= anchorWidth;
			} else {
				xOffset += getWidth() - anchorWidth;
			}
		}
		// Runs only for scrollable content. The space below and above the anchor is each capped at
		// contentMaxHeight + 10dp + arrowHeight. yShift shrinks the space below and grows the
		// space above.
		if (contents != null && contents.getScrollView() != null) {
			int[] anchorLoc = new int[2];
			int[] anchorSize = new int[]{anchor.getMeasuredWidth(), anchor.getMeasuredHeight()};
			anchor.getLocationOnScreen(anchorLoc);

			Rect rect = new Rect();
			anchor.getRootView().getWindowVisibleDisplayFrame(rect);

			int[] rootLoc = new int[2];
			anchor.getRootView().getLocationOnScreen(rootLoc);
			int topPadding = anchorLoc[1] - rootLoc[1];
			int anchorLocationOnScreenY = anchorLoc[1];
			// After this line the value equals rootLoc[1], so anchorBottom is the anchor's screen
			// top plus its height. E.g. screen top 500, root 80, height 100: topPadding 420, and
			// anchorBottom is 420 + 100 + 80 = 600.
			anchorLocationOnScreenY -= anchorLocationOnScreenY - rootLoc[1];
			int anchorBottom = topPadding + anchorSize[1] + anchorLocationOnScreenY;

			int spaceBottom = Math.min(contentMaxHeight + dpToPx(context, 10) + getArrowHeight(), rect.bottom - anchorBottom);
			spaceBottom -= yShift;
			int spaceTop = Math.min(contentMaxHeight + dpToPx(context, 10) + getArrowHeight(), anchorBottom - anchorSize[1] - rect.top);
			spaceTop += yShift;
			ViewGroup.LayoutParams params = contents.getScrollView().getLayoutParams();
			// Resetting to WRAP_CONTENT first keeps a cap from an earlier show from carrying over.
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			contents.getScrollView().setLayoutParams(params);
			switch (arrowGravity) {
				case Gravity.TOP:
				case Gravity.TOP | Gravity.LEFT:
				case Gravity.TOP | Gravity.RIGHT:
					int buttonH = dpToPx(context, 42) + getArrowHeight();
					if (contents.getButtonLayout() != null) {
						buttonH += contents.getButtonLayout().getMeasuredHeight();
					}
					// Popup below the anchor. E.g. at density 3 with arrow height 24 and 400 px
					// free below: content 500 is more than 370, so the scroll height becomes 400 -
					// (126 + 24) = 250 when there is no button row.
					if (getContentSize().getHeight() > spaceBottom - dpToPx(context, 10)) {
						params.height = spaceBottom - buttonH;
						contents.getScrollView().setLayoutParams(params);
					}
					break;
				case Gravity.BOTTOM:
				case Gravity.BOTTOM | Gravity.LEFT:
				case Gravity.BOTTOM | Gravity.RIGHT:
					int buttonH2 = dpToPx(context, 42) + getArrowHeight();
					if (contents.getButtonLayout() != null) {
						buttonH2 += contents.getButtonLayout().getMeasuredHeight();
					}
					if (getContentSize().getHeight() > spaceTop - dpToPx(context, 10)) {
						params.height = spaceTop - buttonH2;
						contents.getScrollView().setLayoutParams(params);
						// yOffset is worked out again from the content size, so the capped popup
						// still ends at the anchor's top.
						yOffset = -anchorHeight - getContentSize().getHeight() - getArrowHeight();
					}
					break;
				case Gravity.LEFT:
				case Gravity.RIGHT:
					int buttonH3 = dpToPx(context, 52) + getArrowHeight();
					if (contents.getButtonLayout() != null) {
						buttonH3 += contents.getButtonLayout().getMeasuredHeight();
					}
					// Side arrows can use the full height above and below, including the anchor
					// itself, with a 52dp reserve and a 20dp margin.
					int spaceHeight = spaceTop + spaceBottom + anchorSize[1];
					if (getContentSize().getHeight() > (spaceHeight) - dpToPx(context, 20)) {
						params.height = spaceHeight - buttonH3;
						contents.getScrollView().setLayoutParams(params);
					}
					break;
			}
		}
		LogUtils2.debug(TAG, "defXOff=" + xOffset + ",xoff=" + xShift);
		// The 3-argument call reaches the overridden 4-argument showAsDropDown with the default
		// anchored gravity.
		showAsDropDown(anchor, xOffset + xShift, yOffset + yShift);
	}

	/**
	 * Measures the anchor's free space left and right (less edgeInset, the parentView offset and
	 * the right stable inset), the usable window width and height (less stable insets), and its
	 * top (less the top system inset and, if hasStatusBar, the status bar). Per gravity it then
	 * picks the popup width, arrow offset and x/y shifts, limits the text width, and calls
	 * showPointTo.
	 */
	public void showPointToAdaptive(View anchor, int xShift, int yShift) {
		if (anchor == null) {
			LogUtils2.debug(TAG, "showPointToAdaptive-anchor is null");
			return;
		}
		int[] anchorLoc = new int[2];
		int[] anchorSize = new int[2];
		int[] anchorLocationOnScreen = new int[2];
		anchor.getLocationInWindow(anchorLoc);
		anchor.getLocationOnScreen(anchorLocationOnScreen);
		int popupWidth = 0;
		anchorSize[0] = anchor.getMeasuredWidth();
		anchorSize[1] = anchor.getMeasuredHeight();
		boolean allowLink = true;
		int[] parentLocationOnWindow = new int[2];
		View view = this.parentView;
		if (view != null) {
			view.getLocationInWindow(parentLocationOnWindow);
		}
		// By default the anchor's window position is used; the screen position replaces it only
		// when useScreenLocation is false.
		if (!this.useScreenLocation) {
			anchorLoc[0] = anchorLocationOnScreen[0];
			anchorLoc[1] = anchorLocationOnScreen[1];
		}
		// E.g. anchor x 100, a 72 px inset (24dp at density 3), root width 1080, anchor width 200:
		// left space 28, right space 708 before the right inset.
		int pointViewInWidowLeft = anchorLoc[0] - (this.edgeInset == 0 ? dpToPx(this.context, 24) : this.edgeInset) - parentLocationOnWindow[0];
		int pointViewInWindowRight = anchor.getRootView().getMeasuredWidth() - anchorLoc[0] - anchorSize[0] - (this.edgeInset == 0 ? dpToPx(this.context, 24) : this.edgeInset);
		if (anchor.getRootWindowInsets() != null) {
			if (anchor.getRootWindowInsets() != null) {
				pointViewInWindowRight -= anchor.getRootWindowInsets().getStableInsetRight();
			}
		}
		int pointViewInWindowWidth = anchor.getRootView().getMeasuredWidth();
		if (anchor.getRootWindowInsets() != null) {
			pointViewInWindowWidth -= anchor.getRootWindowInsets().getStableInsetRight() + anchor.getRootWindowInsets().getStableInsetLeft();
		}
		int pointViewInWindowTop = anchorLoc[1];
		if (anchor.getRootWindowInsets() != null) {
			pointViewInWindowTop -= anchor.getRootWindowInsets().getSystemWindowInsetTop();
		}
		if (this.hasStatusBar) {
			pointViewInWindowTop -= StatusBarUtils.getStatusBarHeight(this.context);
		}
		int pointViewInWindowHeight = anchor.getRootView().getMeasuredHeight();
		if (anchor.getRootWindowInsets() != null) {
			pointViewInWindowHeight -= anchor.getRootWindowInsets().getStableInsetTop();
			pointViewInWindowHeight -= anchor.getRootWindowInsets().getStableInsetBottom();
		}
		LogUtils2.debug(TAG, "pointViewInWidowLeft=" + pointViewInWidowLeft + ",pointViewInWindowRight=" + pointViewInWindowRight + ",pointViewInWindowWidth=" + pointViewInWindowWidth + ",anchorLoc[0]=" + anchorLoc[0] + ",anchorSize[0]=" + anchorSize[0] + ",contentWidth=" + getContentSize().getWidth() + ",mPopMaxWidth=" + this.popupMaxWidth);
		switch (this.arrowGravity) {
			case Gravity.LEFT:
				popupWidth = Math.min(pointViewInWindowRight - getArrowHeight(), this.popupMaxWidth);
				// If half the content height is more than the room above the anchor's centre, the
				// popup moves down and the arrow up by the same amount. With content 600, centre
				// at 150 and margin 30: offset -180 and yShift +180, so the popup top lands at 30
				// and the arrow at 120 into it, which is 150.
				int pointViewInwindowHeightSpace = (anchorSize[1] / 2 + pointViewInWindowTop) - this.arrowMargin;
				if (getContentSize().getHeight() / 2 > pointViewInwindowHeightSpace) {
					int pointViewInwindowHeight = anchorSize[1] / 2 + pointViewInWindowTop;
					setArrowOffset(((-(getContentSize().getHeight() / 2 - pointViewInwindowHeight)) - this.arrowMargin) + this.arrowShift);
					yShift += (-pointViewInWindowTop) - (anchorSize[1] / 2) + getContentSize().getHeight() / 2 + this.arrowMargin;
				} else {
					setArrowOffset(this.arrowShift);
				}
				break;
			case Gravity.RIGHT:
				popupWidth = Math.min(pointViewInWidowLeft - getArrowHeight(), this.popupMaxWidth);
				int pointViewInwindowHeightSpace2 = (anchorSize[1] / 2 + pointViewInWindowTop) - this.arrowMargin;
				if (getContentSize().getHeight() / 2 > pointViewInwindowHeightSpace2) {
					int pointViewInwindowHeight2 = anchorSize[1] / 2 + pointViewInWindowTop;
					setArrowOffset(((-(getContentSize().getHeight() / 2 - pointViewInwindowHeight2)) - this.arrowMargin) + this.arrowShift);
					yShift += (-pointViewInWindowTop) - (anchorSize[1] / 2) + getContentSize().getHeight() / 2 + this.arrowMargin;
				} else {
					setArrowOffset(this.arrowShift);
				}
				break;
			case Gravity.TOP:
			case Gravity.BOTTOM:
				// maxWidth4 is the widest popup that fits centred on the anchor; maxWidth5 is the
				// window width less 48dp. Both are capped by popupMaxWidth.
				int maxWidth4 = Math.min((Math.min(pointViewInWidowLeft, pointViewInWindowRight) * 2) + anchorSize[0], this.popupMaxWidth);
				int maxWidth5 = Math.min(pointViewInWindowWidth - dpToPx(this.context, 48), this.popupMaxWidth);
				int contentWidth2 = getContentSize().getWidth();
				int maxContentWidth = Math.min(contentWidth2, maxWidth5);
				int arrowOffset2 = 0;
				// Content wider than the centred limit moves toward the roomier side by half the
				// difference, and the arrow moves back by the same amount. E.g. 936 and 500 give
				// 436, so xShift is +218 and the arrow offset -218.
				if (contentWidth2 > maxWidth4) {
					int spaceWidth = maxWidth5 - maxWidth4;
					if (pointViewInWindowRight > pointViewInWidowLeft) {
						arrowOffset2 = -spaceWidth / 2;
						xShift += spaceWidth / 2;
					} else {
						int xShiftDelta = spaceWidth / 2;
						// If the leftward shift is larger than the anchor width plus the right
						// space, the popup is placed so its right edge meets the right limit. The
						// arrow offset keeps the tip on the anchor's centre, and allowLink false
						// makes showPointTo start from the anchor's left edge.
						if (Math.abs(xShiftDelta) > anchorSize[0] + Math.max(0, pointViewInWindowRight)) {
							arrowOffset2 = (maxContentWidth / 2) - ((anchorSize[0] / 2) + Math.max(0, pointViewInWindowRight));
							xShiftDelta = maxContentWidth - (Math.max(0, pointViewInWindowRight) + anchorSize[0]);
							allowLink = false;
						} else {
							arrowOffset2 = xShiftDelta;
						}
						xShift -= xShiftDelta;
					}
				}
				setArrowOffset(arrowOffset2 + this.arrowShift);
				popupWidth = maxWidth5;
				break;
			case Gravity.TOP | Gravity.LEFT:
			case Gravity.BOTTOM | Gravity.LEFT:
			case Gravity.TOP | Gravity.START:
			case Gravity.BOTTOM | Gravity.START:
				// Room from the arrow position (edgeOffset left of the anchor's centre) to the
				// right limit. Wider content moves the popup left by the excess and the arrow
				// right by the same. E.g. room 600 and content 800 give offset +200 and xShift
				// -200.
				int spaceToRight = pointViewInWindowRight + (anchorSize[0] / 2) + edgeOffset;
				popupWidth = Math.min(pointViewInWindowWidth - dpToPx(this.context, 48), this.popupMaxWidth);
				if (getContentSize().getWidth() > spaceToRight) {
					setArrowOffset(Math.min(popupWidth, getContentSize().getWidth()) - spaceToRight + this.arrowShift);
					xShift += spaceToRight - Math.min(popupWidth, getContentSize().getWidth());
				} else {
					setArrowOffset(this.arrowShift);
				}
				break;
			case Gravity.TOP | Gravity.RIGHT:
			case Gravity.BOTTOM | Gravity.RIGHT:
			case Gravity.TOP | Gravity.END:
			case Gravity.BOTTOM | Gravity.END:
				// Mirror of the left-corner case, measured toward the left limit.
				int spaceToLeft = pointViewInWidowLeft + (anchorSize[0] / 2) + edgeOffset;
				popupWidth = Math.min(pointViewInWindowWidth - dpToPx(this.context, 48), this.popupMaxWidth);
				if (getContentSize().getWidth() > spaceToLeft) {
					setArrowOffset((spaceToLeft - Math.min(popupWidth, getContentSize().getWidth())) + this.arrowShift);
					xShift += Math.min(popupWidth, getContentSize().getWidth()) - spaceToLeft;
				} else {
					setArrowOffset(this.arrowShift);
				}
				break;
			default:
				break;
		}
		if (contents != null && contents.getTextView() != null) {
			// The text is limited to the smaller of textMaxWidth and the popup or content width
			// less the reserve. With alignEnd, the window width also counts the arrow height for
			// side arrows, since that arrow sits beside the content.
			contents.getTextView().setMaxWidth(Math.min(this.textMaxWidth, Math.min(popupWidth, getContentSize().getWidth()) - contents.getTextWidthReserve()));
			if (this.alignEnd) {
				int contentWidth = getContentSize().getWidth();
				int arrowWidth = contentWidth;
				if (this.arrowGravity == Gravity.LEFT || this.arrowGravity == Gravity.RIGHT) {
					arrowWidth = contentWidth + getArrowHeight();
				}
				setWidth(Math.min(popupWidth, arrowWidth));
			}
		}
		showPointTo(anchor, xShift, yShift, allowLink);
	}

	private boolean isSdk34OrLater() {
		return Build.VERSION.SDK_INT >= 34; // android api 34
	}

	/**
	 * Bound to the main looper, so a DISMISS_MSG sent to it runs the animated dismiss on the UI
	 * thread.
	 */
	private final Handler dismissHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DISMISS_MSG) {
				LorvoVioWindow.this.dismiss();
			}
		}
	};

	/**
	 * Runs only for tipType 1 with a text view, and only when accessibility and touch exploration
	 * are both on. The event is a notification-state change with Toast's class name, filled with
	 * the text view's content.
	 */
	private void announceForAccessibilityNow() {
		if (tipType != 1) {
			return;
		}
		if (contents == null || contents.getTextView() == null) {
			return;
		}
		AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (accessibilityManager == null || !accessibilityManager.isEnabled() || !accessibilityManager.isTouchExplorationEnabled()) {
			return;
		}
		AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		accessibilityEvent.setClassName(Toast.class.getName());
		accessibilityEvent.setPackageName(context.getPackageName());
		contents.getTextView().dispatchPopulateAccessibilityEvent(accessibilityEvent);
		accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
	}

	/**
	 * Ignored when the popup is not showing or a close is already running. Setting dismissing
	 * before the animation starts makes repeated calls during those 300 ms do nothing.
	 */
	@Override
	public void dismiss() {
		if (isShowing() && !dismissing) {
			// 当Layout未创建时，不执行动画
			if (tipsLayout == null) {
				return;
			}
			dismissing = true;
			dismissHandler.removeMessages(DISMISS_MSG);
			animateDismiss();
		}
	}

	/**
	 * Returns early while showing or in mid-transition. The button row is arranged before the
	 * window measures its content. The attach listener is registered before the window is added so
	 * it sees the attach that starts the animation.
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		if (isShowing() || animating || dismissing) {
			return;
		}
		if (tipsLayout == null) {
			return;
		}
		adjustButtonLayout();
		animating = true;
		registerWindowAttachListener();
		super.showAsDropDown(anchor, xoff, yoff, gravity);
	}

	/**
	 * Same guards and order as showAsDropDown, for placement at a fixed position.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (isShowing() || animating || dismissing) {
			return;
		}
		if (tipsLayout == null) {
			return;
		}
		adjustButtonLayout();
		animating = true;
		registerWindowAttachListener();
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Replaces the content and passes tipType, contents and the colour and radius flags to the
	 * container. Tip type 1 on API 34+ gets a colour background; below 34 its ColorDrawable's draw
	 * paints only a transparent rectangle, so the colour is never drawn.
	 */
	public View applyContentView(View content) {
		this.contentRoot.removeAllViews();
		this.contentRoot.addView(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setMaxFilletLevel(maxFilletLevel);
		container.setTipType(this.tipType);
		container.setViewWrap(contents);
		if (tipType == 0) {
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setElevation(0.0F);
			hideFromAccessibility();
		} else if (tipType == 1) {
			Drawable alphaDrawable;
			if (isSdk34OrLater()) {
				alphaDrawable = new ColorDrawable(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
			} else {
				alphaDrawable = new ColorDrawable(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_shadow_color_rom_14_0)) {
					@Override
					public void draw(Canvas canvas) {
						Rect rect = getBounds();
						Paint alphaPaint = new Paint();
						alphaPaint.setColor(Color.TRANSPARENT);
						canvas.drawRect(rect, alphaPaint);

					}
				};
			}

			setBackgroundDrawable(alphaDrawable);
			setElevation(ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vtipspopupwindow_elevation_rom14_0));
			hideFromAccessibility();
		}
		container.setFollowSystemColor(followSystemColor);
		container.setFollowSystemRadius(followSystemRadius);
		return content;
	}

	/**
	 * Each show registers a new listener and keeps only the latest in attachListener, which is the
	 * one the detach callback removes.
	 */
	private void registerWindowAttachListener() {
		treeObserver = container.getViewTreeObserver();
		ViewTreeObserver.OnWindowAttachListener listener = new ViewTreeObserver.OnWindowAttachListener() {
			@Override
			public void onWindowAttached() {
				// The container's parent view is what gets animated and, for tipType 1, outlined;
				// its alpha is set to 0 here so it is not shown before the delayed animation.
				arrowView = (View) container.getParent();
				if (arrowView != null) {
					if (tipType == 1) {
						arrowView.setAlpha(0.0F);
						applyRoundedOutline(arrowView);
					}
				}
				// The show animation starts 36 ms after attach.
				container.postDelayed(new Runnable() {
					@Override
					public void run() {
						startShowAnimation();
					}
				}, 36);
			}

			@Override
			public void onWindowDetached() {
				// On detach, removes the stored listener; if dismissOnDetach is set, the popup
				// closes without animation.
				container.getViewTreeObserver().removeOnWindowAttachListener(attachListener);
				if (dismissOnDetach) {
					dismissWithoutAnimation();
				}
			}
		};
		attachListener = listener;
		treeObserver.addOnWindowAttachListener(listener);
	}

	/**
	 * Changes the given point in place and returns it; other gravities leave it unchanged.
	 */
	private PointF applyArrowOffset(PointF arrowPoint) {
		switch (arrowGravity) {
			case Gravity.LEFT:
			case Gravity.RIGHT:
				// 左右箭头时，offset作用于y轴
				arrowPoint.y += arrowOffset;
				break;

			case Gravity.TOP:
			case Gravity.TOP | Gravity.LEFT:
			case Gravity.TOP | Gravity.RIGHT:
			case Gravity.BOTTOM:
			case Gravity.BOTTOM | Gravity.LEFT:
			case Gravity.BOTTOM | Gravity.RIGHT:
				arrowPoint.x += arrowOffset;
				break;
			default:
				break;
		}
		return arrowPoint;
	}

	// 动态调整按钮布局
	private void adjustButtonLayout() {
		// Measures the text and both buttons without constraints. If the two buttons plus 10dp are
		// wider than the text, they are stacked: e.g. 300 + 250 + 30 = 580 is more than 500. A
		// button layout assumes the text view and both buttons exist.
		if (contents == null) {
			return;
		}
		LinearLayout contentsLeftLayout = contents.getButtonLayout();
		if (contentsLeftLayout != null) {
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			contents.getTextView().measure(widthSpec, heightSpec);
			contents.getFirstButton().measure(widthSpec, heightSpec);
			contents.getSecondButton().measure(widthSpec, heightSpec);
			LinearLayout.LayoutParams params;
			if ((contents.getFirstButton().getMeasuredWidth() + contents.getSecondButton().getMeasuredWidth()) + dpToPx(context, 10) > contents.getTextView().getMeasuredWidth()) {
				// 超过了就按钮纵向
				contentsLeftLayout.setOrientation(LinearLayout.VERTICAL);
				params = (LinearLayout.LayoutParams) contents.getSecondButton().getLayoutParams();
				params.setMarginStart(0);
				// When stacked, the 12dp top margin is added only if the second button is visible;
				// side by side, the margin is always 16dp.
				if (contents.getSecondButton().getVisibility() == View.VISIBLE) {
					ViewUtils.setMarginTop(contents.getButtonLayout(), dpToPx(context, 12));
				}
			} else {
				//否则就按钮横向
				contentsLeftLayout.setOrientation(LinearLayout.HORIZONTAL);
				params = (LinearLayout.LayoutParams) contents.getSecondButton().getLayoutParams();
				params.setMarginStart(dpToPx(context, 10));
				ViewUtils.setMarginTop(contents.getButtonLayout(), dpToPx(context, 16));
			}
			contents.getSecondButton().setLayoutParams(params);
		}
	}

	// 注册一个observer来监听内容是否超过一行
	private void observeTextLines() {
		// Each call adds a listener to the current text view; setTextContent inflates a new view
		// each time.
		if (contents == null) {
			return;
		}
		contents.getTextView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

				int lines = contents.getTextView().getLineCount();
				boolean texLineOverflow = lines > 1;
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contents.getCloseButton().getLayoutParams();
				// The gravity is written into the existing params object without requesting
				// layout, so it takes effect on the next layout pass: top-aligned for multi-line
				// text, centred for one line.
				layoutParams.gravity = texLineOverflow ? Gravity.TOP : Gravity.CENTER_VERTICAL;
			}
		});
	}

}
