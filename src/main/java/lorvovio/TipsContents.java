package lorvovio;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a tips bubble's content. A text tip has a text, a close button and maybe a scroll
 * view; the button row, its buttons and the tool-tip views stay null for it.
 */
public class TipsContents {
    private TextView textView;
    private ImageButton closeButton;
    private View scrollView;
    private int textWidthReserve;
    private LinearLayout buttonLayout;
    private TextView firstButton;
    private TextView secondButton;
    private TextView textBtnView;
    private TextView toolTextView;
    private ImageView closeImageView;

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public ImageButton getCloseButton() {
        return closeButton;
    }

    public void setCloseButton(ImageButton closeButton) {
        this.closeButton = closeButton;
    }

    public View getScrollView() {
        return scrollView;
    }

    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
    }

    /** Width kept free beside the text (close button and margins). */
    public int getTextWidthReserve() {
        return textWidthReserve;
    }

    public void setTextWidthReserve(int textWidthReserve) {
        this.textWidthReserve = textWidthReserve;
    }

    public LinearLayout getButtonLayout() {
        return buttonLayout;
    }

    public TextView getFirstButton() {
        return firstButton;
    }

    public TextView getSecondButton() {
        return secondButton;
    }

    public TextView getTextBtnView() {
        return textBtnView;
    }

    public TextView getToolTextView() {
        return toolTextView;
    }

    public ImageView getCloseImageView() {
        return closeImageView;
    }
}
