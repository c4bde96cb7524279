/*
 * Makes a scroll view drive a FastScroller in place of the platform scrollbar, and can attach an
 * indent helper on request. The scroller is created only by the two enable setters, and the
 * forwarding setters do nothing before that. The vertical range is cached on layout and at scroll
 * Y 0. onScrollChanged uses that cache to report top overscroll and range growth to the scroller
 * as offsets, and otherwise just updates it. Touches go to the scroller first, and an
 * IllegalArgumentException during touch handling is treated as a consumed event.
 */
package com.torviria.widget.scrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import scrollbar.FastScroller;
import scrollbar.FastScrollerBuilder;
import scrollbar.IndentProvider;

public class VFastScrollView extends ScrollView implements IndentProvider {
   /**
    * Null until setScrollBarEnabled or setFastScrollBarEnabled runs.
    */
   private FastScroller mFastScroll = null;
   private IndentProvider mIndentHelper;
   /**
    * Last cached vertical range; onScrollChanged compares it against the current range.
    */
   private int mVerticalScrollRange = 0;
   /**
    * Tracks the last value passed to bindIndentContainer, so repeated calls with the same value
    * return early.
    */
   private boolean mEnableIndent;

   public VFastScrollView(Context context) {
      this(context, (AttributeSet)null);
   }

   public VFastScrollView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public VFastScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
      this(context, attrs, defStyleAttr, 0);
   }

   public VFastScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      this.init();
   }

   public final FastScroller createFastScroller() {
      return (new FastScrollerBuilder(this)).setPadding(0, 0, 0, 0).setDefaults().build();
   }

   public final void init() {
      this.setVerticalScrollBarEnabled(false);
      this.setScrollContainer(true);
   }

   public void bindIndentContainer(boolean enableIndent) {
      // Repeating the current state changes nothing.
      if (this.mEnableIndent == enableIndent) {
         return;
      }

      // The helper is created only on the first enable. Disabling later keeps it, so
      // getIndentHelper and configuration forwarding still see it.
      if (enableIndent && this.mIndentHelper == null) {
         this.mIndentHelper = IndentProvider.create(this, this.mContext);
      }

      this.mEnableIndent = enableIndent;
   }

   public void computeScroll() {
      super.computeScroll();
      // While the view rests at the top, the cache is refreshed through getVerticalScrollRange.
      if (this.getScrollY() == 0) {
         this.mVerticalScrollRange = this.getVerticalScrollRange();
      }

   }

   public boolean dispatchTouchEvent(MotionEvent event) {
      try {
         boolean handled = super.dispatchTouchEvent(event);
         return handled;
      } catch (IllegalArgumentException e) {
         return true;
      }
   }

   public int getHorizontalScrollOExtent() {
      return this.computeHorizontalScrollExtent();
   }

   public int getHorizontalScrollOffset() {
      return this.computeHorizontalScrollOffset();
   }

   public int getHorizontalScrollRange() {
      return this.computeHorizontalScrollRange();
   }

   @Override
   public IndentProvider getIndentHelper() {
      return this.mIndentHelper;
   }

   public int getVerticalScrollExtent() {
      return this.computeVerticalScrollExtent();
   }

   public int getVerticalScrollOffset() {
      return this.computeVerticalScrollOffset();
   }

   public int getVerticalScrollRange() {
      // A cache at or below the extent is returned as is; above it, the live range is computed.
      // With an extent of 800, a cache of 1200 returns computeVerticalScrollRange().
      int range = this.mVerticalScrollRange;
      return range > this.computeVerticalScrollExtent() ? this.computeVerticalScrollRange() : range;
   }

   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      // The configuration change is forwarded to the indent helper only if bindIndentContainer has
      // created one.
      IndentProvider helper = this.mIndentHelper;
      if (helper != null) {
         helper.afterConfigurationChanged(configuration);
      }

   }

   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      FastScroller scroller = this.mFastScroll;
      if (scroller != null) {
         scroller.onDetach();
      }

   }

   public void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // The range is refreshed before update(), and this value becomes the baseline that
      // onScrollChanged compares against.
      this.mVerticalScrollRange = this.computeVerticalScrollRange();
      FastScroller scroller = this.mFastScroll;
      if (scroller != null) {
         scroller.update();
      }

   }

   public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
      super.onScrollChanged(left, top, oldLeft, oldTop);
      if (this.mFastScroll != null) {
         // A negative scroll Y is passed on as a positive offset, so -30 becomes 30.0f.
         if (this.getScrollY() < 0) {
            this.mFastScroll.onScrollOffsetChanged((float)(-this.getScrollY()));
         } else if (this.getVerticalScrollRange() > this.mVerticalScrollRange) {
            this.mFastScroll.onScrollOffsetChanged((float)(this.mVerticalScrollRange - this.getVerticalScrollRange()));
         } else {
            // With no overscroll and no range growth, the scroller is simply refreshed.
            this.mFastScroll.update();
         }
      }

   }

   @SuppressLint("ClickableViewAccessibility")
   public boolean onTouchEvent(MotionEvent event) {
      FastScroller scroller = this.mFastScroll;
      // The scroller sees each touch first; the scroll view handles only what the scroller leaves.
      if (scroller != null && scroller.onTouchEvent(event)) {
         return true;
      } else {
         try {
            boolean handled = super.onTouchEvent(event);
            return handled;
         } catch (IllegalArgumentException e) {
            return true;
         }
      }
   }

   public void setFastScrollBarEnabled(boolean enabled) {
      // First use creates the scroller, which setScrollBarEnabled then shares.
      if (this.mFastScroll == null) {
         this.mFastScroll = this.createFastScroller();
      }

      this.mFastScroll.setFastScrollEnabled(enabled);
   }

   public void setFastScrollBarShow(boolean show) {
      FastScroller scroller = this.mFastScroll;
      if (scroller != null) {
         scroller.setFastScrollShow(show);
      }

   }

   public void setPopupViewAnimationDelta(int delta) {
      FastScroller scroller = this.mFastScroll;
      if (scroller != null) {
         scroller.setPopupAnimationDelta(delta);
      }

   }

   public void setScrollBarColor(int color) {
      FastScroller scroller = this.mFastScroll;
      if (scroller != null) {
         scroller.setScrollBarColor(color);
      }

   }

   public void setScrollBarEnabled(boolean enabled) {
      if (this.mFastScroll == null) {
         this.mFastScroll = this.createFastScroller();
      }

      this.mFastScroll.setScrollBarEnabled(enabled);
   }

   public void setScrollBarShow(boolean show) {
      FastScroller scroller = this.mFastScroll;
      if (scroller != null) {
         scroller.setScrollBarShow(show);
      }

   }

   public void setScrollbarPadding(int start, int end) {
      // The padding values go only to an existing scroller; before creation the call does nothing.
      FastScroller scroller = this.mFastScroll;
      if (scroller != null) {
         scroller.setScrollbarPadding(start, end);
      }

   }

   public void setTextPopupViewEnabled(boolean enabled) {
      FastScroller scroller = this.mFastScroll;
      if (scroller != null) {
         scroller.setTextPopupViewEnabled(enabled);
      }

   }
}
