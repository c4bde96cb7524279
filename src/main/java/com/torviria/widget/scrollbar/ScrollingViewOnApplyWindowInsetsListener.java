/*
 * Applies system window insets to a scrolling view by adding them to the padding the view had when
 * the listener was built. The same left, right and bottom insets are forwarded to an optional fast
 * scroller. The top padding stays as captured, and the scroller is given a top inset of 0.
 */
package com.torviria.widget.scrollbar;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import scrollbar.FastScroller;

public class ScrollingViewOnApplyWindowInsetsListener implements OnApplyWindowInsetsListener {
   public final FastScroller fastScroller;
   /**
    * Baseline padding, read once at construction; it stays all zero when no view is given.
    */
   public final Rect padding;

   public ScrollingViewOnApplyWindowInsetsListener() {
      this((View)null, (FastScroller)null);
   }

   public ScrollingViewOnApplyWindowInsetsListener(View view, FastScroller scroller) {
      this.padding = new Rect();
      if (view != null) {
         this.padding.set(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
      }

      this.fastScroller = scroller;
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      // Adding to the baseline rather than to the current padding keeps repeated inset passes from
      // stacking: a baseline bottom of 8 with an inset of 48 gives 56 on every pass.
      view.setPadding(this.padding.left + insets.getSystemWindowInsetLeft(), this.padding.top, this.padding.right + insets.getSystemWindowInsetRight(), this.padding.bottom + insets.getSystemWindowInsetBottom());
      FastScroller scroller = this.fastScroller;
      if (scroller != null) {
         scroller.setInsets(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
      }

      // The insets are returned as received, with nothing consumed here.
      return insets;
   }
}
