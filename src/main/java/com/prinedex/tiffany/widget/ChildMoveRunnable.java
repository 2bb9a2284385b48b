/*
 * Slides one child of an AnimatedLinearLayout from its current hit-rect position to a target
 * top-left corner over a given duration. A TwoAxisScroller with a decelerate curve supplies the
 * positions; each run re-lays out the child at the scroller's position and posts itself again on
 * the layout until the scroller reports it is done.
 */
package com.prinedex.tiffany.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

class ChildMoveRunnable implements Runnable {

	private Rect hitRect;
	private TwoAxisScroller animator;
	private View target;
	private boolean finished;

	final AnimatedLinearLayout layout;

	public ChildMoveRunnable(AnimatedLinearLayout animatedLinearLayout) {
		layout = animatedLinearLayout;

		hitRect = new Rect();
		finished = true;
		animator = new TwoAxisScroller(layout.getContext(), new DecelerateInterpolator());
	}

	public void startMove(View target, int toX, int toY, int duration) {
		
		// Cancels any move in progress first, so two posted runs never step the same child at
		// once.
		cancel();
		finished = false;
		this.target = target;
		
		Rect from = hitRect;
		target.getHitRect(from);
		
		// The scroller takes distances, not end points; moving from top 100 to top 40 gives a dy
		// of -60.
		animator.startScroll(from.left, from.top, toX - from.left, toY - from.top, duration);
		layout.post(this);
	}

	public void cancel() {
		layout.removeCallbacks(this);
		animator.setFinished(true);
		finished = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		TwoAxisScroller animator = this.animator;
		boolean more = animator.computeScrollOffset();
		int x = animator.getCurrX();
		int y = animator.getCurrY();
		
		View target = this.target;
		
		if (more) {
			
            // Only the position changes; the child's width and height are kept.
            target.layout(x, y, x+target.getWidth(), y+target.getHeight());
            layout.invalidate();
            
            layout.post(this);
            
		} else {
		    
            // The last step lays the child out at the scroller's final position.
            target.layout(x, y, x+target.getWidth(), y+target.getHeight());
            layout.invalidate();

			finished = true;
		}
	}
}
