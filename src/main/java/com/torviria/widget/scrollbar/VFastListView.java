/*
 * Extends a list view so that a FastScroller, instead of the platform scrollbar, draws and drives
 * vertical scrolling. The scroller is built lazily by either enable setter, and every other setter
 * and lifecycle hook does nothing until it exists. Layout caches the vertical scroll range and
 * refreshes the scroller, scroll changes refresh it, and computeScroll reports nonzero scroll
 * offsets to it. Touch events reach the scroller before the list. The scroll extent, offset and
 * range getters expose the view's protected compute values.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import scrollbar.FastScroller;
import scrollbar.FastScrollerBuilder;
import scrollbar.IndentProvider;

public class VFastListView extends ListView implements IndentProvider {
   /**
    * Null until setScrollBarEnabled or setFastScrollBarEnabled builds it; the setters that only
    * forward skip their work while it is null.
    */
   public FastScroller fastScroller = null;
   public IndentProvider indentHelper;
   /**
    * Range cached on each layout and compared with the live extent in getVerticalScrollRange.
    */
   public int verticalScrollRange = 0;

   public VFastListView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public VFastListView(Context context, AttributeSet attrs, int defStyleAttr) {
      this(context, attrs, defStyleAttr, 0);
   }

   public VFastListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      this.init();
   }

   public final FastScroller createFastScroller(ListView listView) {
      // Builds the scroller with zero padding and the builder's defaults.
      return (new FastScrollerBuilder(listView)).setPadding(0, 0, 0, 0).setDefaults().build();
   }

   public final void init() {
      // The platform scrollbar is switched off so that only the FastScroller's bar is drawn.
      this.setVerticalScrollBarEnabled(false);
      this.setScrollContainer(true);
   }

   public void computeScroll() {
      super.computeScroll();
      // A nonzero scroll Y is negated before it is passed on, so -40 is reported as 40.0f. At 0
      // nothing is reported.
      if (this.getScrollY() != 0) {
         FastScroller fastScroller = this.fastScroller;
         if (fastScroller != null) {
            fastScroller.onScrollOffsetChanged((float)(-this.getScrollY()));
         }
      }

   }

   // Maps a touch position on the scrollbar track to a list position.
   public void scrollToOffsetY(int top, int initialDownY) {
      // Touch position measured from the top padding of the track.
      int delta = initialDownY - fastScroller.getPaddingTop();
      int topInset = fastScroller.getTopInset();
      // Scales delta over the track height (view height minus the top inset and the track padding)
      // onto the positions not already on screen. The 1.0f keeps the math in float. Example: with
      // padding 0, inset 0, height 1000, 100 items and a visible span of 9, a delta of 300 gives
      // round(300 * 91 / 1000) = 27.
      int position = Math.round(delta * 1.0f * (this.getCount() - (this.getLastVisiblePosition() - this.getFirstVisiblePosition())) / (this.getHeight() - topInset - fastScroller.getPaddingTop() - fastScroller.getPaddingBottom()));
      // A touch at or above the start of the track selects position 0.
      this.setSelection(delta <= 0 ? 0 : position);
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
      return this.indentHelper;
   }

   public int getVerticalScrollExtent() {
      return this.computeVerticalScrollExtent();
   }

   public int getVerticalScrollOffset() {
      return this.computeVerticalScrollOffset();
   }

   public int getVerticalScrollRange() {
      // Returns the cached range unless it exceeds the visible extent, in which case the range is
      // recomputed. A cache of 500 with an extent of 800 returns 500; a cache of 2000 with an
      // extent of 800 returns the live range.
      int range = this.verticalScrollRange;
      return range > this.computeVerticalScrollExtent() ? this.computeVerticalScrollRange() : range;
   }

   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      // The indent helper is notified first, then the scroller, each only if present.
      IndentProvider helper = this.indentHelper;
      if (helper != null) {
         helper.afterConfigurationChanged(configuration);
      }

      FastScroller scroller = this.fastScroller;
      if (scroller != null) {
         scroller.onConfigurationChanged();
      }

   }

   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Detachment is forwarded only when a scroller has been built.
      FastScroller scroller = this.fastScroller;
      if (scroller != null) {
         scroller.onDetach();
      }

   }

   public void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // The cached range is refreshed before the scroller update runs on the new layout.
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
      // The scroller gets the first look at each event. The list handles only the events the
      // scroller does not consume.
      return scroller != null && scroller.onTouchEvent(event) ? true : super.onTouchEvent(event);
   }

   public void setFastScrollBarEnabled(boolean enabled) {
      // Creates the scroller on first use. setScrollBarEnabled shares the same instance, so either
      // enable call can come first.
      if (this.fastScroller == null) {
         this.fastScroller = this.createFastScroller(this);
      }

      this.fastScroller.setFastScrollEnabled(enabled);
   }

   public void setFastScrollBarShow(boolean show) {
      // Like every setter except the two enable methods, this does nothing before the scroller
      // exists.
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
         this.fastScroller = this.createFastScroller(this);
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
