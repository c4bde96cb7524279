/*
 * Wraps a nested scroll view so that a FastScroller replaces the platform vertical scrollbar. As
 * in the list variant, the scroller is built only by the two enable setters, layout caches the
 * vertical range and calls update, scroll changes call update, and touches reach the scroller
 * first. Here, an IllegalArgumentException thrown while dispatching or handling a touch is
 * swallowed and the touch is reported as consumed. computeScroll refreshes the cached range
 * whenever the view rests at the top.
 */
package com.torviria.widget.scrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import scrollbar.FastScroller;
import scrollbar.FastScrollerBuilder;
import scrollbar.IndentProvider;

public class VFastNestedScrollView extends NestedScrollView implements IndentProvider {
   /**
    * Null until one of the enable setters creates it; the other setters check for null and skip.
    */
   public FastScroller fastScroller = null;
   public IndentProvider indentHelper;
   /**
    * Cached vertical range, written on layout and when scroll Y is 0.
    */
   public int verticalScrollRange = 0;

   public VFastNestedScrollView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public VFastNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.init();
   }

   public final FastScroller createFastScroller() {
      // Zero padding and builder defaults, with this view as the scroll target.
      return (new FastScrollerBuilder(this)).setPadding(0, 0, 0, 0).setDefaults().build();
   }

   public final void init() {
      // Turning off the platform bar leaves the FastScroller as the only visible scrollbar.
      this.setVerticalScrollBarEnabled(false);
      this.setScrollContainer(true);
   }

   public void computeScroll() {
      super.computeScroll();
      if (this.getScrollY() == 0) {
         // getVerticalScrollRange returns the cache itself unless the cache exceeds the extent. So
         // only a cached value larger than the extent is replaced by the live range here.
         this.verticalScrollRange = this.getVerticalScrollRange();
      }

   }

   public boolean dispatchTouchEvent(MotionEvent event) {
      try {
         boolean handled = super.dispatchTouchEvent(event);
         return handled;
      } catch (IllegalArgumentException e) {
         // The exception is swallowed and the event is reported as handled, so the touch ends as
         // consumed instead of propagating the error.
         return true;
      }
   }

   /**
    * The annotation suppresses the restricted-API lint check for the compute call.
    */
   @SuppressLint("RestrictedApi")
   public int getHorizontalScrollOExtent() {
      return this.computeHorizontalScrollExtent();
   }

   @SuppressLint("RestrictedApi")
   public int getHorizontalScrollOffset() {
      return this.computeHorizontalScrollOffset();
   }

   @SuppressLint("RestrictedApi")
   public int getHorizontalScrollRange() {
      return this.computeHorizontalScrollRange();
   }

   @Override
   public IndentProvider getIndentHelper() {
      return this.indentHelper;
   }

   @SuppressLint("RestrictedApi")
   public int getVerticalScrollExtent() {
      return this.computeVerticalScrollExtent();
   }

   @SuppressLint("RestrictedApi")
   public int getVerticalScrollOffset() {
      return this.computeVerticalScrollOffset();
   }

   @SuppressLint("RestrictedApi")
   public int getVerticalScrollRange() {
      int range = this.verticalScrollRange;
      // Returns the cache while it is at most the extent, and the live range otherwise. With an
      // extent of 600, a cache of 400 returns 400, and a cache of 900 returns
      // computeVerticalScrollRange().
      return range > this.computeVerticalScrollExtent() ? this.computeVerticalScrollRange() : range;
   }

   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      IndentProvider helper = this.indentHelper;
      // The new configuration is forwarded to the indent helper only when one is set.
      if (helper != null) {
         helper.afterConfigurationChanged(configuration);
      }

   }

   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      FastScroller scroller = this.fastScroller;
      if (scroller != null) {
         scroller.onDetach();
      }

   }

   public void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // The range is cached before update() so that later range checks compare against this
      // layout.
      this.verticalScrollRange = this.computeVerticalScrollRange();
      FastScroller scroller = this.fastScroller;
      if (scroller != null) {
         scroller.update();
      }

   }

   public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
      super.onScrollChanged(left, top, oldLeft, oldTop);
      FastScroller scroller = this.fastScroller;
      if (scroller != null) {
         scroller.update();
      }

   }

   public boolean onTouchEvent(MotionEvent event) {
      FastScroller scroller = this.fastScroller;
      // A touch the scroller consumes never reaches the nested scroll handling.
      if (scroller != null && scroller.onTouchEvent(event)) {
         return true;
      } else {
         try {
            boolean handled = super.onTouchEvent(event);
            return handled;
         } catch (IllegalArgumentException e) {
            // As in dispatchTouchEvent, the exception becomes a consumed event.
            return true;
         }
      }
   }

   public void setFastScrollBarEnabled(boolean enabled) {
      // Lazy creation; both enable setters share one scroller instance.
      if (this.fastScroller == null) {
         this.fastScroller = this.createFastScroller();
      }

      this.fastScroller.setFastScrollEnabled(enabled);
   }

   public void setFastScrollBarShow(boolean show) {
      // This is a no-op until an enable setter has created the scroller.
      FastScroller scroller = this.fastScroller;
      if (scroller != null) {
         scroller.setFastScrollShow(show);
      }

   }

   public void setPopupViewAnimationDelta(int delta) {
      FastScroller scroller = this.fastScroller;
      if (scroller != null) {
         scroller.setPopupAnimationDelta(delta);
      }

   }

   public void setScrollBarColor(int color) {
      FastScroller scroller = this.fastScroller;
      if (scroller != null) {
         scroller.setScrollBarColor(color);
      }

   }

   public void setScrollBarEnabled(boolean enabled) {
      if (this.fastScroller == null) {
         this.fastScroller = this.createFastScroller();
      }

      this.fastScroller.setScrollBarEnabled(enabled);
   }

   public void setScrollBarShow(boolean show) {
      FastScroller scroller = this.fastScroller;
      if (scroller != null) {
         scroller.setScrollBarShow(show);
      }

   }

   public void setTextPopupViewEnabled(boolean enabled) {
      FastScroller scroller = this.fastScroller;
      if (scroller != null) {
         scroller.setTextPopupViewEnabled(enabled);
      }

   }
}
