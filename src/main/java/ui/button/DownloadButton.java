/*
 * Extends ButtonHelper with accessibility for a download-progress button. setProgress stores the
 * progress, clamps it to 1.0 when done and announces completion. While a type-4 button holds
 * accessibility focus below full progress, a main-looper handler keeps announcing the percentage.
 * The accessibility delegate builds content descriptions from button type and state, and focus
 * events start or stop the announcement loop. applyStyle resets colors to their defaults, and
 * onAnimationUpdate sends animated alpha either to the view or to contentAlpha.
 */
package ui.button;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.widget.button.ButtonHelper;
import com.torviria.widget.button.R;

public class DownloadButton extends ButtonHelper {
    /**
     * The handler runs on the main looper, so announcements and focus events run on the UI thread
     * whatever thread posts the messages.
     */
    public Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Message 1 sends an accessibility-focused event (32768) and then queues the first
            // spoken update after announceDelay + 2000 ms.
            if (what == 1) {
                DownloadButton.this.buttonView.sendAccessibilityEvent(32768);
                DownloadButton.this.delayHandler.sendEmptyMessageDelayed(2, DownloadButton.this.announceDelay + 2000);
                return;
            }
            if (what != 2) {
                return;
            }
            View view = DownloadButton.this.buttonView;
            // The percentage is truncated, not rounded: progress 0.427 gives 42.7, which becomes
            // 42 and is spoken as "42%".
            view.announceForAccessibility(ResourceUtils.getFormattedString(DownloadButton.this.context, R.string.torviria_accessibility_downloading, (int) (DownloadButton.this.progress * 100.0f)) + "%");
            // Message 2 re-queues itself, so updates repeat every announceDelay + 1500 ms until
            // stopProgressAnnounce clears the queue.
            DownloadButton.this.delayHandler.sendEmptyMessageDelayed(2, DownloadButton.this.announceDelay + 1500);
        }
    };
    public LinearLayout focusLayout;
    public TextView secondaryTextView;
    /**
     * Public style resource ids for button sizes and AnimLayout variants, kept for callers that
     * apply these styles.
     */
    public static final int VBUTTON_STYLE = R.style.VButton;
    public static final int VBUTTON_S_STYLE = R.style.VButton_S;
    public static final int VBUTTON_L_STYLE = R.style.VButton_L;
    public static final int VBUTTON_M_STYLE = R.style.VButton_M;
    public static final int VBUTTON_XL_STYLE = R.style.VButton_XL;
    public static final int ANIM_LAYOUT_SMALL_STYLE = R.style.AnimLayout_Small;
    public static final int ANIM_LAYOUT_SCALE_SMALL_STYLE = R.style.AnimLayout_Scale_Small;
    public static final int ANIM_LAYOUT_ALPHA_STYLE = R.style.AnimLayout_Alpha;
    public static final int ANIM_LAYOUT_SHADOW_STYLE = R.style.AnimLayout_Shadow;
    public static final int ANIM_LAYOUT_SCALE_SHADOW_STYLE = R.style.AnimLayout_Scale_Shadow;
    public static final int ANIM_LAYOUT_SCALE_STROKE_STYLE = R.style.AnimLayout_Scale_Stroke;
    public static final int ANIM_LAYOUT_ALPHA_STROKE_STYLE = R.style.AnimLayout_Alpha_Stroke;

    @Override // com.torviria.widget.button.ButtonHelper
    public void setProgress(float value) {
        super.setProgress(value);
        // The value is stored again after the super call, so this class's progress holds the raw
        // value until the clamp below.
        this.progress = value;
        // Any value of 1.0 or more becomes exactly 1.0, so the delegate's progress != 1.0 test
        // sends a finished download to the "complete" branch.
        if (value >= 1.0f) {
            if (isAccessibilityEnabled(this.context)) {
                this.buttonView.announceForAccessibility(ResourceUtils.getString(this.context, R.string.torviria_accessibility_download_complete));
            }
            this.progress = 1.0f;
            stopProgressAnnounce();
        }
        // Invalidating makes the view redraw with the new progress even when it has not reached
        // completion.
        this.buttonView.invalidate();
    }

    @Override // com.torviria.widget.button.ButtonHelper
    public void initAccessibility() {
        super.initAccessibility();
        LinearLayout linearLayout = this.focusLayout;
        if (linearLayout != null) {
            // The inner layout is taken out of focus and marked not important for accessibility
            // (2), so that focus and speech land on the button itself.
            linearLayout.setFocusable(false);
            this.focusLayout.setFocusableInTouchMode(false);
            this.focusLayout.setImportantForAccessibility(2);
        }
        this.buttonView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override // android.view.View.AccessibilityDelegate
            public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
                // Only the accessibility-focused event counts as gaining focus; any other event
                // type is treated as losing focus and stops the loop.
                if (accessibilityEvent.getEventType() == 32768) {
                    if (LogUtils2.isDebug) {
                        LogUtils2.debug("vbutton_5.1.1.1", DownloadButton.this.getTextView().getText() + " play has focus.");
                    }
                    DownloadButton.this.hasAccessibilityFocus = true;
                    DownloadButton downloadButton = DownloadButton.this;
                    // The loop starts only for type-4 buttons that have not finished, so focusing
                    // a completed download does not restart announcements.
                    if (downloadButton.buttonType == 4 && downloadButton.progress < 1.0f) {
                        downloadButton.startProgressAnnounce();
                    }
                } else {
                    if (LogUtils2.isDebug) {
                        LogUtils2.debug("vbutton_5.1.1.1", DownloadButton.this.getTextView().getText() + " play has no focus.");
                    }
                    DownloadButton.this.hasAccessibilityFocus = false;
                    DownloadButton.this.stopProgressAnnounce();
                }
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
            }

            @Override // android.view.View.AccessibilityDelegate
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                int type = DownloadButton.this.buttonType;
                // An in-progress download speaks its percentage, with a hint made from hintText,
                // or the label if that is empty, followed by the button name. A non-empty
                // customDescription leaves the description and hint untouched.
                if (type == 4 && DownloadButton.this.progress != 1.0f) {
                    if (TextUtils.isEmpty(DownloadButton.this.customDescription)) {
                        accessibilityNodeInfo.setContentDescription(ResourceUtils.getFormattedString(DownloadButton.this.context, R.string.torviria_accessibility_download_state, (int) (DownloadButton.this.progress * 100.0f)) + "%");
                        accessibilityNodeInfo.setHintText((TextUtils.isEmpty(DownloadButton.this.hintText) ? DownloadButton.this.textView.getText().toString() : DownloadButton.this.hintText) + "," + ResourceUtils.getString(DownloadButton.this.context, R.string.torviria_accessibility_button_name));
                    }
                } else if (type == 4 && DownloadButton.this.progress >= 1.0f) {
                    if (TextUtils.isEmpty(DownloadButton.this.customDescription)) {
                        accessibilityNodeInfo.setContentDescription(ResourceUtils.getString(DownloadButton.this.context, R.string.torviria_accessibility_download_complete));
                    }
                } else {
                    // For stateType 5, the button counts as selected when its current fill color
                    // equals the selected fill color, and the label follows the state word.
                    int mode = DownloadButton.this.stateType;
                    if (mode == 5) {
                        if (TextUtils.isEmpty(DownloadButton.this.customDescription)) {
                            StringBuilder builder = new StringBuilder();
                            DownloadButton downloadButton = DownloadButton.this;
                            int fillColor = downloadButton.fillColor;
                            int selectedColor = downloadButton.selectedFillColor;
                            Context context = downloadButton.context;
                            int stateRes = R.string.torviria_accessibility_selection_unselect_state;
                            if (fillColor == selectedColor) {
                                stateRes = R.string.torviria_accessibility_selection_select_state;
                            }
                            builder.append(ResourceUtils.getString(context, stateRes));
                            if (DownloadButton.this.textView != null) {
                                builder.append(",");
                                builder.append(DownloadButton.this.textView.getText());
                            }
                            accessibilityNodeInfo.setContentDescription(builder.toString());
                            builder.setLength(0);
                        }
                    } else if (TextUtils.isEmpty(DownloadButton.this.customDescription)) {
                        StringBuilder builder = new StringBuilder();
                        TextView textView = DownloadButton.this.textView;
                        if (textView != null) {
                            builder.append(textView.getText());
                        }
                        // Secondary text is added after a comma only when that view exists and has
                        // text, so a plain button is described by its main label alone.
                        if (DownloadButton.this.secondaryTextView != null && !TextUtils.isEmpty(DownloadButton.this.secondaryTextView.getText())) {
                            builder.append(",");
                            builder.append(DownloadButton.this.secondaryTextView.getText());
                        }
                        accessibilityNodeInfo.setContentDescription(builder.toString());
                        builder.setLength(0);
                    }
                    // The Button class name is reported only for buttons that are not type-4
                    // downloads.
                    accessibilityNodeInfo.setClassName(Button.class.getName());
                }
                // The click action is added in every branch, but only when the view is both
                // enabled and clickable.
                if (DownloadButton.this.buttonView.isEnabled() && DownloadButton.this.buttonView.isClickable()) {
                    accessibilityNodeInfo.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                }
            }
        });
    }

    @Override // com.torviria.widget.button.ButtonHelper
    public void startProgressAnnounce() {
        super.startProgressAnnounce();
        // The first announcement waits announceDelay + 7000 ms. The hasMessages check keeps
        // repeated focus events from starting a second parallel loop.
        if (isAccessibilityEnabled(this.context) && !this.delayHandler.hasMessages(2) && this.hasAccessibilityFocus) {
            this.delayHandler.sendEmptyMessageDelayed(2, this.announceDelay + 7000);
        } else if (isAccessibilityEnabled(this.context) && this.progress >= 1.0f) {
            this.delayHandler.removeCallbacksAndMessages(null);
            this.buttonView.sendAccessibilityEvent(32768);
        }
    }

    @Override // com.torviria.widget.button.ButtonHelper
    public void applyStyle() {
        // Fill and stroke colors are reset to their defaults; the selected and unselected pairs
        // are restored only in selection mode (stateType 5).
        this.strokeColor = this.defaultStrokeColor;
        this.fillColor = this.defaultFillColor;
        applyTextColor(this.defaultTextColor);
        if (this.stateType == 5) {
            this.unselectedTextColor = this.defaultUnselectedTextColor;
            this.selectedTextColor = this.defaultSelectedTextColor;
            this.unselectedFillColor = this.defaultUnselectedFillColor;
            this.selectedFillColor = this.defaultSelectedFillColor;
            updateSelectionColors();
        }
    }

    @Override // com.torviria.widget.button.ButtonHelper
    public float getAnimationFactor() {
        return 1.0f;
    }

    @Override // com.torviria.widget.button.ButtonHelper
    public void stopProgressAnnounce() {
        super.stopProgressAnnounce();
        Handler handler = this.delayHandler;
        // delayHandler is set by a field initializer, which Java runs only after the super
        // constructor, so any earlier call here finds it null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override // com.torviria.widget.button.ButtonHelper
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Only a Button of type 3 whose main color is white fades through contentAlpha; every
        // other case fades the whole view with setAlpha.
        if (!(this.buttonView instanceof Button) || this.buttonType != 3) {
            this.buttonView.setAlpha(((Float) valueAnimator.getAnimatedValue("alpha")).floatValue());
        } else if (this.mainColor == Color.parseColor("#ffffff")) {
            this.contentAlpha = ((Float) valueAnimator.getAnimatedValue("alpha")).floatValue();
        } else {
            this.buttonView.setAlpha(((Float) valueAnimator.getAnimatedValue("alpha")).floatValue());
        }
    }
}
