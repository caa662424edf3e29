/*
 * Shows three equal pages side by side in a strip three times the offered width and keeps the
 * middle one in view, so a span value can be paged back and forth without limit or between set
 * bounds. Touch handling decides when a horizontal drag starts, scrolls the strip, and on release
 * picks an outer page by fling speed or the nearest page by position. A short Scroller animation
 * then ends in shiftPages, which rotates the three children, moves currentSpan by one, rebinds the
 * recycled page through the listener, and has the next draw scroll back to the middle.
 */
package com.bridania.baby;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import unnamed.ItemActionListener;

public class ThreeViewSpan extends ViewGroup implements View.OnTouchListener {
	/**
	 * Fling speed in pixels per second, compared with the tracker's velocity after
	 * computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 1000;
	private Paint dividerPaint = null;
	private ItemActionListener listener;
	private VelocityTracker velocityTracker;
	private float lastTouchX;
	private int touchSlop;
	private int minSpan;
	private int maxSpan;
	/**
	 * Index of the page scrolled to, 0 to 2; shiftPages sets it back to 1 once an outer page is
	 * reached.
	 */
	private int currentPage = 0;
	/**
	 * Span bound to the middle child; the left child holds currentSpan - 1 and the right one
	 * currentSpan + 1.
	 */
	private int currentSpan = 0;
	private int pageWidth;
	private Scroller scroller;
	private int viewWidth;
	private int viewHeight;
	/**
	 * True until a min or max span is set; while true, minSpan and maxSpan are ignored.
	 */
	private boolean unbounded = true;

	private int pageCount = 3;
	/** 1 while the user drags the pages, 0 otherwise */
	private int dragState = 0;

	/**
	 * Set by shiftPages so dispatchDraw scrolls back to pageWidth before drawing the reordered
	 * children.
	 */
	private boolean needsRecenter = false;
	private boolean enabled = true;
	private boolean movable = true;

	public ThreeViewSpan(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setOnTouchListener(this);
		scroller = new Scroller(getContext());

		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
	}

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	private void notifyPageEvent(View view, int span) {
		if (listener != null) {
			listener.bindEntry(view, span);
		}
	}

	private void notifyPageChanged(View view, int span) {
		if (listener != null) {
			listener.onSpanChanged(view, span);
		}
		view.setFocusable(true);
		// Only the middle page keeps focus, so both outer pages lose it.
		getChildAt(0).setFocusable(false);
		getChildAt(2).setFocusable(false);
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		getChildAt(0).setFocusable(focusable);
		getChildAt(1).setFocusable(focusable);
		getChildAt(2).setFocusable(focusable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		viewHeight = height;
		viewWidth = width;
		// The measured width is three page widths, so onSizeChanged receives the full strip width.
		this.setMeasuredDimension(viewWidth * pageCount, viewHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = MeasureSpec.makeMeasureSpec(pageWidth,
				MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(b - t,
				MeasureSpec.EXACTLY);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(width, height);
			// Each child sits at its index times pageWidth, so reordering children in shiftPages
			// moves them on screen.
			child.layout(i * pageWidth, 0, (i + 1) * pageWidth, b - t);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		// w is the strip width, so this is one page; scrolling to it shows the middle child.
		pageWidth = w / pageCount;
		scrollTo(pageWidth, 0);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
		// Changing movability also resets enabled; a later setEnabled can make them differ.
		this.enabled = movable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int touchAction = event.getAction();

		// When not movable the children get every event; when disabled the group takes them all so
		// onTouch can report onDisabledTouch.
		if (!movable)
			return false;

		if (!enabled)
			return true;

		if ((touchAction == MotionEvent.ACTION_MOVE)
				&& (dragState != 0)) {
			return true;
		}

		final float x = event.getX();

		switch (touchAction) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			// A touch while the scroller still runs counts as a drag, so the gesture is taken from
			// the children.
			dragState = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			boolean xMoved = (int) Math.abs(x - lastTouchX) > touchSlop;

			if (xMoved) {
				final int xDiff = (int) (x - lastTouchX);
				// At a bound, a drag toward the span beyond it is not claimed and stays with the
				// children.
				if ((!unbounded) && currentSpan == minSpan && xDiff > 0) {
					break;
				} else if ((!unbounded) && currentSpan == maxSpan && xDiff < 0) {
					break;
				}

				dragState = 1;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragState = 0;
			break;
		}
		return dragState != 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!movable)
			return false;

		if (!enabled) {
			if (listener != null) {
				listener.onDisabledTouch();
			}
			return true;
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		final int action = event.getAction();
		final float x = event.getX();
		// Positive when the finger moves left, which increases scrollX towards the right page.
		final int deltaX = (int) (lastTouchX - x);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// An animation stopped early still gets its page shift, so the children are in order
			// before the new drag.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				shiftPages();
			}
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			boolean xMoved = Math.abs(deltaX) > touchSlop;
			if (xMoved) {
				final int xDiff = (int) (x - lastTouchX);
				// no drag starts towards a bound that is already reached
				if (!((!unbounded) && (currentSpan == minSpan && xDiff > 0))
						&& !((!unbounded) && (currentSpan == maxSpan && xDiff < 0))) {
					dragState = 1;
				}
			}
			if (dragState == 1) {
				lastTouchX = x;
				if (deltaX < 0) {
					if (getScrollX() > 0) {
						// The strip never scrolls left of 0; bounded at minSpan it stops at the
						// middle page: with pageWidth 400, scrollX 400 and deltaX -30, dx becomes
						// 0.
						int dx = Math.max(-getScrollX(), deltaX);
						if (!unbounded && currentSpan == minSpan
								&& (getScrollX() + dx) < pageWidth) {
							dx = -(getScrollX() - pageWidth);

						}
						scrollBy(dx, 0);
					}
				} else if (deltaX > 0) {
					int dx = deltaX;
					// At maxSpan the strip cannot move past the middle page to the right.
					if (!unbounded && currentSpan == maxSpan
							&& (getScrollX() + dx) > pageWidth) {

						dx = pageWidth - getScrollX();
					}
					scrollBy(dx, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragState == 1) {

				velocityTracker.computeCurrentVelocity(1000);

				int velocityX = (int) velocityTracker.getXVelocity();
				// A positive velocity is a rightward fling, which shows the left page and the
				// previous span; a negative one shows the right page.
				if ((velocityX > SNAP_VELOCITY) && (currentPage > 0)
						&& (unbounded || (currentSpan > minSpan))) {
					scrollToPage(0);
				} else if ((velocityX < -SNAP_VELOCITY && currentPage < pageCount - 1)
						&& (unbounded || (currentSpan < maxSpan))) {
					scrollToPage(2);
				} else {
					// Rounds to the nearest page: with pageWidth 400, scrollX 620 gives (620 +
					// 200) / 400 = 2 and scrollX 590 gives 1.
					int whichPage = (getScrollX() + (pageWidth / 2))
							/ pageWidth;
					scrollToPage(whichPage);
				}

				// The tracker is released only after a drag; otherwise it keeps collecting until
				// one ends.
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}
			dragState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragState = 0;
		}
		return true;
	}

	public final void scrollToPage(int whichPage) {
		currentPage = whichPage;
		final int newX = (currentPage * pageWidth);
		final int delta = newX - getScrollX();
		// A 50 ms scroll; computeScroll applies its steps and calls shiftPages when it ends.
		scroller.startScroll(getScrollX(), 0, delta, 0, 50);
		invalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		int old = scroller.getCurrX();
		if (scroller.computeScrollOffset()) {
			// If an update leaves x unchanged, the scroll is ended so that shiftPages still runs.
			if (old == scroller.getCurrX()) {
				scroller.forceFinished(true);
			} else {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postInvalidate();
			}
			if (scroller.isFinished()) {
				shiftPages();
			}
		}
	}

	/**
	 * Rotates the children after scrolling to an outer page so that the shown
	 * page is the middle one again.
	 */
	private void shiftPages() {
		if (currentPage == 0) {
			View v0 = getChildAt(0);
			View v1 = getChildAt(1);
			View v2 = getChildAt(2);
			// Moving to the left page lowers the span: pages 4, 5, 6 around span 5 become 3, 4, 5,
			// with the old right child rebound to 3 and placed on the left.
			currentSpan--;
			this.removeAllViews();
			addView(v2, 0);
			addView(v0, 1);
			addView(v1, 2);
			currentPage = 1;
			// The scroll still points at the left page; without recentering, the rebound child
			// would be shown there.
			needsRecenter = true;
			notifyPageChanged(v0, currentSpan);
			notifyPageEvent(v2, currentSpan - 1);
			postInvalidate();
		} else if (currentPage == 2) {
			View v0 = getChildAt(0);
			View v1 = getChildAt(1);
			View v2 = getChildAt(2);
			// Mirror of the left case: the old left child moves to the right and is rebound to
			// currentSpan + 1.
			currentSpan++;
			this.removeAllViews();
			addView(v1, 0);
			addView(v2, 1);
			addView(v0, 2);
			currentPage = 1;
			needsRecenter = true;
			notifyPageChanged(v2, currentSpan);
			notifyPageEvent(v0, currentSpan + 1);
			postInvalidate();
		}
	}

	/**
	 * Sets the span shown on the middle page and notifies the
	 * {@link ItemActionListener} for all three pages.
	 * 
	 * @param span
	 *            the span of the middle page
	 */
	public void setSpan(int span) {
		currentSpan = span;
		notifyPageEvent(getChildAt(0), span - 1);
		notifyPageEvent(getChildAt(1), span);
		notifyPageEvent(getChildAt(2), span + 1);
		// Called last so focus settles on the middle child after all three pages are bound.
		notifyPageChanged(getChildAt(1), span);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (needsRecenter) {
			needsRecenter = false;
			scrollTo(pageWidth, 0);
		}
		final long drawingTime = getDrawingTime();
		for (int i = 0; i < 3; i++) {
			final View view = getChildAt(i);
			drawChild(canvas, view, drawingTime);
		}
		if (dividerPaint == null) {
			dividerPaint = new Paint();
			dividerPaint.setColor(Color.BLACK);
			dividerPaint.setStyle(Paint.Style.STROKE);
		}
		// The two lines mark the page boundaries; the Paint above is created once on the first
		// draw.
		canvas.drawLine(pageWidth - 1, 0, pageWidth - 1, viewHeight,
				dividerPaint);
		canvas.drawLine(pageWidth * 2, 0, pageWidth * 2, viewHeight,
				dividerPaint);
	}

	public void setTouchSlop(int touchSlop) {
		this.touchSlop = touchSlop;
	}

	public void setMinScreenActual(int min) {
		minSpan = min;
		// Setting either bound turns bounding on; setBounded(false) later turns it off without
		// clearing the values.
		unbounded = false;
	}

	public void setMaxScreenActual(int max) {
		maxSpan = max;
		unbounded = false;
	}

	public void setBounded(boolean bounded) {
		unbounded = !bounded;
	}

}
