/*
 * Eases between two states with a shared decelerate interpolator: rects, quarter-turn rotations
 * and a remaining offset, plus a clamped elapsed-time fraction.
 */
package com.prinedex.tiffany.widget;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class InterpolationUtils {
	private static final Interpolator decelerator = new DecelerateInterpolator();
	private Interpolator interpolator = decelerator;
	/**
	 * Returns null when either rect is null, whatever outRect was. Otherwise it fills outRect,
	 * allocating one if needed, moving each edge by the eased fraction after clamping it to 0..1.
	 */
	public Rect interpolateRect(Rect start, Rect end, Rect outRect, float timeFraction) {
		if (start == null || end == null) {
			outRect = null;
		} else {
			float t = Math.max(0, Math.min(1.0f, timeFraction));
			if (outRect == null) {
				outRect = new Rect();
			}
            float interpd = interpolator.getInterpolation(t);
            outRect.left = start.left + (int) ((end.left - start.left) * interpd);
            outRect.right = start.right + (int) ((end.right - start.right) * interpd);
            outRect.top = start.top + (int) ((end.top - start.top) * interpd);
            outRect.bottom = start.bottom + (int) ((end.bottom - start.bottom) * interpd);
		}
        return outRect;
	}
	
	/**
	 * Only differences of 90, 180 and 270 degrees are handled; any other difference returns -1. A
	 * 270 difference is run as a 90-degree turn: from 0 to 270 with an eased t of 0.5, the result
	 * is 270 + 45 = 315.
	 */
	public int interpolateRotation(int startRotation, int endRotation, float t) {
		if (endRotation != startRotation) {
			t = interpolator.getInterpolation(t);
			final int diff = endRotation - startRotation;
			int rot = -1;
			if (Math.abs(diff) == 90) {
				rot = (startRotation + (int)(t * diff));
			} else if (Math.abs(diff) == 270) {
				if (diff > 0) {
					rot = (endRotation + (int)((1.0f - t) * 90));
				} else {
					rot = (startRotation + (int)(t * 90));
				}
			} else if (Math.abs(diff) == 180) {
				rot = (startRotation + (int)(t * diff));
			}
			return rot;
		}
		return startRotation;
	}
	
	/**
	 * Writes the distance still to go, which shrinks to 0 as t reaches 1; an eased t of 0.25
	 * leaves 75% of ex - sx.
	 */
	public void computeOffset(int[] outOffset,	int sx, int sy, int ex, int ey, float t) {
        t = 1.0f - interpolator.getInterpolation(t);
        outOffset[0] = ((int) ((ex - sx) * t));
		outOffset[1] = ((int) ((ey - sy) * t));
	}
	
	/**
	 * The result is clamped to 0..1. When endTime equals startTime, a later nowTime gives 1 and an
	 * equal one gives NaN, which passes both clamps.
	 */
	public static float elapsedFraction(long nowTime, long startTime, long endTime) {
		float f = (float) (nowTime - startTime) / (endTime - startTime);
		f = (f > 1.0f ? 1.0f : f);
		f = (f < 0.0f ? 0.0f : f);
		return f;
	}
}
