/*
 * Frame layout that, once inflated, attaches a touch listener to its capture button child and
 * passes rotation changes to the capture and video buttons. On each ACTION_DOWN it asks an
 * optional hit listener about the touch, and takes over the gesture when the listener reports a
 * hit. setCaptureRotation relies on onFinishInflate having run first, because effectView is only
 * assigned there.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CaptureLayer extends FrameLayout {
	private EffectItemView effectView;
	
	/* Touch listener for the capture button. */
	private CaptureTouchListener touchHandler = new CaptureTouchListener(this);

	public CaptureLayer(Context context) {
		super(context);
	}

	public CaptureLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaptureLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		effectView = (EffectItemView) findViewById(R.id.capture_button);
		effectView.setOnTouchListener(touchHandler);
	}
	
    public void setCaptureRotation(final int rotation) {
		effectView.setOrientation(rotation);

		final EffectItemView video = ((EffectItemView) findViewById(R.id.video_button));
		video.setOrientation(rotation);
        invalidate();
    }
    
    MenuTouchHandler hitListener;
    public void setHitListener(MenuTouchHandler listener) {
    	hitListener = listener;
    }
    
    public void clearState() {
    	
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && hitListener != null) {
			// Raw screen coordinates are passed, not coordinates local to this layout; returning
			// true takes the rest of the gesture away from the children.
			boolean hit = hitListener.hideOnOutsideTouch((int) ev.getRawX(), (int) ev.getRawY());
			if (hit) {
				return true;
			}
		}
		
		return super.onInterceptTouchEvent(ev);
	}
}
