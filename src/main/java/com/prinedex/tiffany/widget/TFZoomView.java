/*
 * Shows a bitmap that one finger can drag and two fingers can pinch-zoom. Each touch goes first to
 * a GestureDetector with ZoomGestureListener; events it does not consume reach handleTouch, which
 * moves or scales contentRect, the bitmap's on-screen bounds. viewRect holds the rest bounds that
 * the scale mode picks. When a finger lifts, settle uses ZoomAnimation to bring contentRect back
 * to viewRect if it became narrower, or back inside the view and below three times its width.
 * Layout by scale mode waits in the dirty flag until onDraw, which then draws the drawable into
 * contentRect.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

/**
 * Simple view that can be zoomed and dragged around.
 */

public class TFZoomView extends View {

	private GestureDetector gestureDetector;

	private ScaleMode scaleType;
	private ZoomAnimation animator;

	private boolean pinching;
	private boolean dragging;
	private PointF pinchFocus;
	/**
	 * Finger spacing at the previous pinch step; it is updated on each move, so each scale step is
	 * relative to the last one.
	 */
	private float pinchStartSpan;

	private PointF lastTouch;
	private PointF currentTouch;

	private Context context;

	Drawable drawable;
	Rect contentRect;
	Rect viewRect;
	Rect scratchRect;

	PanFlinger panFlinger;

	/**
	 * Set when layout by scale mode is pending; onDraw runs it and clears the flag.
	 */
	boolean dirty = false;

	public TFZoomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TFZoomView(Context context) {
		this(context, null);
	}

	public TFZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		scaleType = ScaleMode.FIT_XY;
		pinching = false;
		dragging = false;

		animator = new ZoomAnimation(this);
		gestureDetector = new GestureDetector(context,
				new ZoomGestureListener(this));
		panFlinger = new PanFlinger(this);

		viewRect = new Rect();
		contentRect = new Rect();
		scratchRect = new Rect();
		currentTouch = new PointF();
		lastTouch = new PointF();
		pinchFocus = new PointF();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// if gestureDetector doesn't handle this event then let
		// handleTouch handle it
		if (!gestureDetector.onTouchEvent(event)) {
			// A false return means no drag or pinch is active, so both flags are cleared. The
			// method returns true in every case, so this view keeps receiving the rest of the
			// gesture.
			if (!handleTouch(event)) {
				dragging = false;
				pinching = false;
			}
		}

		return true;
	}

	public boolean handleTouch(MotionEvent event) {
		float zoomX;
		float zoomY;
		float currentRelScale;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running pan fling.
			if ((panFlinger != null) && !panFlinger.isFinished())
				panFlinger.abortAnimation();
			ViewParent parent;
			if ((parent = getParent()) != null) {
				// Stops the parent from taking the gesture while content is dragged; it is handed
				// back further down once the content cannot move.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			dragging = true;
			lastTouch.set(event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_MOVE:
			// Zoom is content size over rest size; content 1500 px wide over a 500 px view gives
			// 3.
			zoomX = contentRect.width() / (1.0F * viewRect.width());
			zoomY = contentRect.height() / (1.0F * viewRect.height());

			averageTouch(currentTouch, event);

			boolean parentBoundsTest = true;

			if (dragging) {
				// At rest size there is nothing to pan, so the parent may take the gesture.
				if (contentRect.equals(viewRect)) {
					parentBoundsTest = false;
				} else {
					float dx = currentTouch.x - lastTouch.x;
					float dy = currentTouch.y - lastTouch.y;
					scratchRect.set(contentRect);
					scratchRect.offset((int) dx, (int) dy);

					// Checks whether the moved content would still cover the view; if not, the
					// parent may intercept, but the move is still applied.
					parentBoundsTest = scratchRect.contains(viewRect);
					translateContent(dx, dy);
				}

				lastTouch.set(currentTouch);
			}

			if (pinching) {
				pinchFocus.set(currentTouch);
				float currentSpan = pointerSpacing(event);
				float deltaScale = currentSpan / pinchStartSpan;
				currentRelScale = zoomX * deltaScale;
				float currentRelScaleY = zoomY * deltaScale;
				// A step that would push the zoom outside 0.7 to 5 on either axis becomes a factor
				// of 1. For example, zoom 4.9 times 1.05 gives 5.145, so that step is skipped.
				if (currentRelScale < 0.7F || currentRelScale > 5.0F
						|| currentRelScaleY < 0.7F || currentRelScaleY > 5.0F)
					deltaScale = 1.0F;
				scaleContent(deltaScale, deltaScale, pinchFocus.x,
						pinchFocus.y);

				pinchStartSpan = currentSpan;

			}

			invalidate();
			// let the parent intercept again once the content can't be
			// dragged any further
			ViewGroup vg;
			if (((vg = (ViewGroup) getParent()) != null) && (!pinching)
					&& (!parentBoundsTest)) {
				vg.requestDisallowInterceptTouchEvent(false);
			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			averageTouch(currentTouch, event);
			lastTouch.set(currentTouch);
			// A pinch starts only when the second finger lands; a third finger leaves the pinch
			// state as it was.
			if (event.getPointerCount() == 2) {
				pinching = true;
				pinchStartSpan = pointerSpacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int i = 0, n = event.getPointerCount();

			// Moves both touch points to a finger that stays down, the last one in index order, so
			// the next move does not jump.
			while (i < n) {
				if (i != event.getActionIndex()) {
					currentTouch.set(event.getX(i), event.getY(i));
					lastTouch.set(event.getX(i), event.getY(i));
				}

				i++;
			}

			pinching = false;
			pinchStartSpan = 0.0F;

			settle(event);

			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			settle(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			pinching = false;
			dragging = false;
			pinchStartSpan = 0.0F;
			settle(event);
		}

		if ((pinching) || (dragging)) {
			return true;
		}

		return false;
	}

	private void settle(MotionEvent event) {
		// Content narrower than its rest width is animated back to viewRect.
		if (viewRect.width() > contentRect.width()) {
			resetWithDuration(300);
		} else {
			boolean coversView = contentRect.equals(viewRect)
					|| contentRect.contains(viewRect);
			// The zoom cap is three times the rest width; a 400 px view allows content up to 1200
			// px wide.
			boolean withinMaxZoom = (viewRect.width() * 3.0F) >= contentRect
					.width();

			if ((!coversView) || (!withinMaxZoom)) {
				// Animate the content back inside the viewport, scaling it
				// back to the maximum zoom if it was zoomed in too far.
				float zoomX = contentRect.width()
						/ (1.0F * viewRect.width());
				float zoomY = contentRect.height()
						/ (1.0F * viewRect.height());
				ZoomAnimation anims = getAnimator();
				anims.setDuration(300L);
				anims.setInterpolator(new DecelerateInterpolator());

				// Scales the target about the view centre by 3 / zoom, so its width becomes three
				// times viewRect's; a zoom of 4 scales by 0.75.
				if (!withinMaxZoom) {
					pinchFocus.set(currentTouch);

					float cx = viewRect.centerX();
					float cy = viewRect.centerY();
					scratchRect.set(contentRect);
					scratchRect.offset((int) -cx, (int) -cy);
					scratchRect.set((int) (3.0F * (scratchRect.left / zoomX)),
							(int) (3.0F * (scratchRect.top / zoomY)),
							(int) (3.0F * (scratchRect.right / zoomX)),
							(int) (3.0F * (scratchRect.bottom / zoomY)));
					scratchRect.offset((int) cx, (int) cy);
				} else {
					scratchRect.set(contentRect);
				}

				int dx = 0;
				int dy = 0;

				// Each edge of the view left uncovered adds the shift that closes the gap; a
				// target left of 20 against a view left of 0 gives a dx of -20.
				if (viewRect.left < scratchRect.left) {
					dx += (viewRect.left - scratchRect.left);
				}
				if (viewRect.top < scratchRect.top) {
					dy += (viewRect.top - scratchRect.top);
				}
				if (viewRect.right > scratchRect.right) {
					dx += (viewRect.right - scratchRect.right);
				}
				if (viewRect.bottom > scratchRect.bottom) {
					dy += (viewRect.bottom - scratchRect.bottom);
				}
				scratchRect.offset(dx, dy);
				// Animates contentRect from where it is now to the corrected target.
				anims.animateTo(contentRect, scratchRect);
			}
		}
	}

	public ZoomAnimation getAnimator() {
		return animator;
	}

	public void setBitmap(Bitmap bitmap) {
		if (drawable == null) {
			// Layout is deferred to onDraw through the dirty flag.
			dirty = true;
		}
		drawable = new BitmapDrawable(context.getResources(), bitmap);
		// Bounds start at the intrinsic size; onDraw replaces them with contentRect before each
		// draw.
		updateDrawableBounds();
		dirty = true;
		invalidate();
	}

	public ScaleMode getScaleType() {
		return scaleType;
	}

	public void setScaleType(ScaleMode scaleType) {
		if (this.scaleType != scaleType) {
			this.scaleType = scaleType;
			invalidate();
			dirty = true;
		}
	}

	private void scaleContent(float rx, float ry, float pivotX, float pivotY) {
		Rect rect = scratchRect;
		rect.set(contentRect);
		rect.offset((int) -pivotX, (int) -pivotY);
		// Scales about the pivot by moving the pivot to the origin, multiplying the edges and
		// moving back. With a left of 100, a pivot of 200 and rx 2, the new left is (100 - 200) *
		// 2 + 200 = 0.
		rect.set((int) (rect.left * rx), (int) (rect.top * ry),
				(int) (rect.right * rx), (int) (rect.bottom * ry));
		rect.offset((int) pivotX, (int) pivotY);
		contentRect.set(rect);
	}

	private void translateContent(float dx, float dy) {
		Rect rect = scratchRect;
		rect.set(contentRect);
		rect.offset((int) dx, (int) dy);
		contentRect.set(rect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layout runs at draw time, when getWidth and getHeight hold the measured size, and waits
		// for a bitmap.
		if (dirty && drawable != null) {
			// resize content based on width and height.
			switch (getScaleType()) {
			case FIT_XY:
				layoutFitXY();
				break;
			case CENTER:
				layoutCenter();
				break;
			case CENTER_CROP:
				layoutCenterCrop();
				break;
			case CENTER_INSIDE:
				layoutCenterInside();
				break;
			}
			dirty = false;
		}

		if (drawable != null) {
			// contentRect sets the drawing bounds on every frame, so drags, pinches and animations
			// all show through it.
			drawable.setBounds(contentRect);
			drawable.draw(canvas);
		}
	}

	private void updateDrawableBounds() {
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
	}

	private void layoutFitXY() {
		viewRect.set(0, 0, getWidth(), getHeight());
		contentRect.set(viewRect);
	}

	private void layoutCenterCrop() {
		int dTop;
		int dBottom;

		float iMaxHeight;
		float iWidth = drawable.getIntrinsicWidth();
		float iHeight = drawable.getIntrinsicHeight();
		float hRatio = iWidth / iHeight;

		if (hRatio > (float) getWidth() / (float) getHeight()) {
			// Image wider than the view fills its height, centred across; the sides are cropped.
			float dLeft = (int) (getWidth() - hRatio * getHeight()) / 2;
			float dRight = getWidth() - dLeft;
			viewRect.set((int) dLeft, 0, (int) dRight, getHeight());
		} else {
			// A taller image fills the width instead, and its height of width / ratio overflows
			// top and bottom equally, so dTop is negative.
			dTop = (int) (getHeight() - getWidth() / hRatio) / 2;
			iMaxHeight = getWidth() / hRatio;
			dBottom = dTop + (int) iMaxHeight;
			viewRect.set(0, dTop, getWidth(), dBottom);
		}

		contentRect.set(viewRect);
	}

	private void layoutCenterInside() {
		int dTop;
		int dBottom;
		float iWidth = drawable.getIntrinsicWidth();
		float iHeight = drawable.getIntrinsicHeight();
		float hRatio = iWidth / iHeight;

		if (hRatio > (float) getWidth() / (float) getHeight()) {
			// A wider image fills the width with bands above and below; a 400x400 view with ratio
			// 2 gives a top of 100 and a bottom of 300.
			dTop = (int) (getHeight() - getWidth() / hRatio) / 2;
			dBottom = dTop + (int) (getWidth() / hRatio);
			viewRect.set(0, dTop, getWidth(), dBottom);
		} else {
			// A taller image fills the height with bands left and right, centred on the view.
			float dLeft = (int) (getWidth() - hRatio * getHeight()) / 2;
			float dRight = getWidth() - dLeft;
			viewRect.set((int) dLeft, 0, (int) dRight, getHeight());
		}

		contentRect.set(viewRect);
	}

	private void layoutCenter() {
		int contentWidth = drawable.getIntrinsicWidth();
		int contentHeight = drawable.getIntrinsicHeight();
		viewRect.set(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		// Centres the image at its intrinsic size; a 100 px wide image in a 400 px view gets an x
		// offset of -50 + 200 = 150.
		viewRect.offset(-contentWidth / 2 + getWidth() / 2, -contentHeight / 2
				+ getHeight() / 2);
		contentRect.set(viewRect);
	}

	/**
	 * Mean position of all pointers, used as the drag point and as the pinch focus.
	 */
	private void averageTouch(PointF average, MotionEvent event) {
		float averageX = 0.0F;
		float averageY = 0.0F;
		float pointerCount = event.getPointerCount();

		for (int i = 0; i < pointerCount; i++) {
			averageX += event.getX(i);
			averageY += event.getY(i);
		}

		average.set(averageX / pointerCount, averageY / pointerCount);
	}

	/**
	 * Distance between the first two pointers; the event must carry at least two, which holds
	 * while pinching is set.
	 */
	private float pointerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);

		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Does nothing while a panFlinger fling runs. A duration of 0 snaps to viewRect at once;
	 * otherwise it animates there.
	 */
	public void resetWithDuration(int duration) {
		if (!panFlinger.isFinished()) {
			return;
		}

		if (duration == 0) {
			contentRect.set(viewRect.left, viewRect.top, viewRect.right,
					viewRect.bottom);
			invalidate();
		} else {
			ZoomAnimation anims = getAnimator();
			anims.setDuration(duration);
			anims.setInterpolator(new DecelerateInterpolator());
			scratchRect.set(viewRect.left, viewRect.top, viewRect.right,
					viewRect.bottom);
			anims.animateTo(contentRect, scratchRect);
		}
	}
}
