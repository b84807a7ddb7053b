/*
 * Tracks the nested scrolling parent a view found for touch and non-touch input, and forwards that
 * view's scroll and fling events to it. Callers first call startNestedScroll, which walks up the
 * ancestors until one accepts; the dispatch methods then pass deltas and velocities to that parent
 * and report how far the parent moved the view in its window; stopNestedScroll tells the parent
 * and forgets it. Nothing is sent unless nested scrolling is enabled.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewParentCompat;

public class NestedScrollingHelper {
  /**
   * Gates starting scrolls and every dispatch; stopping still works when disabled.
   */
  public boolean nestedScrollingEnabled;
  
  public ViewParent nonTouchParent;
  
  public ViewParent touchParent;
  
  /**
   * Lazily made two-element array used when a caller passes no consumed array; it is reused across
   * calls.
   */
  public int[] tempNestedScrollConsumed;
  
  public final View view;
  
  public NestedScrollingHelper(View view) { this.view = view; }
  
  /**
   * Types other than touch and non-touch have no parent and give null.
   */
  public final ViewParent getParentForType(int type) {
    if (type != ViewCompat.TYPE_TOUCH) {
      if (type != ViewCompat.TYPE_NON_TOUCH)
        return null; 
      return this.nonTouchParent;
    } 
    return this.touchParent;
  }
  
  public final int[] getTempNestedScrollConsumed() {
    if (this.tempNestedScrollConsumed == null)
      this.tempNestedScrollConsumed = new int[2]; 
    return this.tempNestedScrollConsumed;
  }
  
  /**
   * Types other than touch and non-touch are ignored.
   */
  public final void setParentForType(int type, ViewParent parent) {
    if (type != ViewCompat.TYPE_TOUCH) {
      if (type == ViewCompat.TYPE_NON_TOUCH)
        this.nonTouchParent = parent; 
    } else {
      this.touchParent = parent;
    } 
  }
  
  /**
   * Flings are sent only to the touch parent.
   */
  public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
    if (isNestedScrollingEnabled()) {
      ViewParent viewParent = getParentForType(ViewCompat.TYPE_TOUCH);
      if (viewParent != null)
        return ViewParentCompat.onNestedFling(viewParent, this.view, velocityX, velocityY, consumed); 
    } 
    return false;
  }
  
  public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
    if (isNestedScrollingEnabled()) {
      ViewParent viewParent = getParentForType(ViewCompat.TYPE_TOUCH);
      if (viewParent != null)
        return ViewParentCompat.onNestedPreFling(viewParent, this.view, velocityX, velocityY); 
    } 
    return false;
  }
  
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) { return dispatchNestedPreScrollForType(dx, dy, consumed, offsetInWindow, ViewCompat.TYPE_TOUCH); }
  
  /**
   * Lets the parent use part of the deltas before the view scrolls; returns true only if the
   * parent reported a nonzero consumed value on either axis.
   */
  public boolean dispatchNestedPreScrollForType(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
    if (isNestedScrollingEnabled()) {
      ViewParent viewParent = getParentForType(type);
      if (viewParent == null)
        return false; 
      // Zero deltas send nothing and only reset the window offset.
      if (dx != 0 || dy != 0) {
        int startX;
        int startY;
        // The view's window position is read before and after the parent call; the difference is
        // how far the parent's scrolling moved the view. Example: (100, 200) then (100, 170) gives
        // an offset of (0, −30).
        if (offsetInWindow != null) {
          this.view.getLocationInWindow(offsetInWindow);
          startX = offsetInWindow[0];
          startY = offsetInWindow[1];
        } else {
          startX = 0;
          startY = 0;
        } 
        if (consumed == null)
          consumed = getTempNestedScrollConsumed(); 
        // Cleared first so the result reflects only what this parent consumes.
        consumed[0] = 0;
        consumed[1] = 0;
        ViewParentCompat.onNestedPreScroll(viewParent, this.view, dx, dy, consumed, type);
        if (offsetInWindow != null) {
          this.view.getLocationInWindow(offsetInWindow);
          offsetInWindow[0] = offsetInWindow[0] - startX;
          offsetInWindow[1] = offsetInWindow[1] - startY;
        } 
        if (consumed[0] == 0) {
          if (consumed[1] == 0)
            return false; 
        } 
        return true;
      } 
      if (offsetInWindow != null) {
        offsetInWindow[0] = 0;
        offsetInWindow[1] = 0;
      } 
    } 
    return false;
  }
  
  public void dispatchNestedScrollForType(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) { dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed); }
  
  public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) { return dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, ViewCompat.TYPE_TOUCH, null); }
  
  /**
   * Reports what the view did and did not scroll to the parent and returns true whenever something
   * was sent, whether or not the parent consumed any of it.
   */
  public final boolean dispatchNestedScrollInternal(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
    if (isNestedScrollingEnabled()) {
      ViewParent viewParent = getParentForType(type);
      if (viewParent == null)
        return false; 
      if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
        int startX;
        int startY;
        if (offsetInWindow != null) {
          this.view.getLocationInWindow(offsetInWindow);
          startX = offsetInWindow[0];
          startY = offsetInWindow[1];
        } else {
          startX = 0;
          startY = 0;
        } 
        // Only the internal array is cleared; an array supplied by the caller is handed to the
        // parent with its current values.
        if (consumed == null) {
          consumed = getTempNestedScrollConsumed();
          consumed[0] = 0;
          consumed[1] = 0;
        } 
        ViewParentCompat.onNestedScroll(viewParent, this.view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        if (offsetInWindow != null) {
          this.view.getLocationInWindow(offsetInWindow);
          offsetInWindow[0] = offsetInWindow[0] - startX;
          offsetInWindow[1] = offsetInWindow[1] - startY;
        } 
        return true;
      } 
      if (offsetInWindow != null) {
        offsetInWindow[0] = 0;
        offsetInWindow[1] = 0;
      } 
    } 
    return false;
  }
  
  public boolean hasNestedScrollingParent() { return hasNestedScrollingParentForType(ViewCompat.TYPE_TOUCH); }
  
  public boolean hasNestedScrollingParentForType(int type) { return (getParentForType(type) != null); }
  
  public boolean isNestedScrollingEnabled() { return this.nestedScrollingEnabled; }
  
  /**
   * If scrolling was enabled, the view is told to stop its nested scroll before the flag changes.
   */
  public void setNestedScrollingEnabled(boolean enabled) {
    if (this.nestedScrollingEnabled)
      ViewCompat.stopNestedScroll(this.view); 
    this.nestedScrollingEnabled = enabled;
  }
  
  public boolean startNestedScroll(int axes) { return startNestedScrollForType(axes, ViewCompat.TYPE_TOUCH); }
  
  /**
   * If a parent is already held for this type, returns true without asking again. Otherwise the
   * first ancestor that accepts becomes the parent and is told the scroll was accepted.
   */
  public boolean startNestedScrollForType(int axes, int type) {
    if (hasNestedScrollingParentForType(type))
      return true; 
    if (isNestedScrollingEnabled()) {
      ViewParent viewParent = this.view.getParent();
      View child = this.view;
      // child is the direct child of the ancestor being asked, while this view stays the scroll
      // target.
      for (; viewParent != null; viewParent = viewParent.getParent()) {
        if (ViewParentCompat.onStartNestedScroll(viewParent, child, this.view, axes, type)) {
          setParentForType(type, viewParent);
          ViewParentCompat.onNestedScrollAccepted(viewParent, child, this.view, axes, type);
          return true;
        } 
        // Ancestors that are not Views do not become the child passed further up.
        if (viewParent instanceof View)
          child = (View)viewParent; 
      } 
      return false;
    } 
    return false;
  }
  
  public void stopNestedScroll() { stopNestedScrollForType(ViewCompat.TYPE_TOUCH); }
  
  /**
   * Does nothing when no parent is held; otherwise the parent is told first and then forgotten.
   */
  public void stopNestedScrollForType(int type) {
    ViewParent viewParent = getParentForType(type);
    if (viewParent != null) {
      ViewParentCompat.onStopNestedScroll(viewParent, this.view, type);
      setParentForType(type, null);
    } 
  }
}
