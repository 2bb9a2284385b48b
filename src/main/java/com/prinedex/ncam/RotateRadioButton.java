/*
 * Radio button that draws an indicator drawable over its styled background, rotated about the view
 * center either to a fixed target angle or along an animated path between two angles. The
 * constructor reads the drawables and a cache flag from styled attributes and computes the
 * indicator's centering offsets. dispatchDraw draws any cached bitmap, then the rotated indicator,
 * and keeps invalidating while an animation window is open. buildCache renders a rotating
 * drawable, clipped to the background's shape, into a bitmap.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RadioButton;

import com.prinedex.tiffany.widget.InterpolationUtils;

public class RotateRadioButton extends RadioButton {

  // add rotate drawable
  private Drawable       backgroundDrawable;
  private Drawable       indicatorDrawable;
  private Drawable       rotatingDrawable;

  /**
   * These offsets are the translation applied to the indicator before drawing so that it is
   * centered; offsetY also includes the top padding.
   */
  private int            offsetX;
  private int            offsetY;
  // add caching
  private Paint          cachePaint, maskPaint;
  private Bitmap         cachedBitmap;

  private InterpolationUtils angleInterpolator = new InterpolationUtils(); // angle
  // calculator
  private Interpolator   interpolator = new DecelerateInterpolator(); // speed
  // interpolator

  private int            fromAngle, targetAngle; // indicator is started from
  // 'from' to
  // 'target'

  private long           animStartTime = 0; // rotation start time
  private long           animEndTime   = 0; // rotation end time, 0 when
                                            // no animation is running

  public RotateRadioButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RotateRadioButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.buttonIds, defStyle, 0);
    // Both drawables are cast to StateListDrawable, so a styled value of another drawable type
    // throws ClassCastException. Indexes 1 and 0 are positions in StyleableIds.buttonIds.
    backgroundDrawable = (StateListDrawable) a.getDrawable(1);
    if (backgroundDrawable != null) {
      // the background drawable is also set as the view background
      backgroundDrawable.setBounds(0, 0, backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());
      setBackgroundDrawable(backgroundDrawable);
    }

    indicatorDrawable = (StateListDrawable) a.getDrawable(0);
    if (indicatorDrawable != null) {
      // if the indicator is bigger than the background, it is centered in the
      // standard button dimension instead.
      final int widthIndicator = indicatorDrawable.getIntrinsicWidth();
      final int heightIndicator = indicatorDrawable.getIntrinsicHeight();
      // The background's size is read without a null check, so an indicator style needs a
      // background style too; dispatchDraw also reads the background's state.
      final int widthBackground = backgroundDrawable.getIntrinsicWidth();
      final int heightBackground = backgroundDrawable.getIntrinsicHeight();

      indicatorDrawable.setBounds(0, 0, widthIndicator, heightIndicator);
      if (widthIndicator > widthBackground || heightIndicator > heightBackground) {
        final Resources r = getResources();
        final int widthStandard = r.getDimensionPixelSize(R.dimen.rotate_button_width);
        final int heightStandard = r.getDimensionPixelSize(R.dimen.rotate_button_height);
        offsetX = (widthStandard - widthIndicator) / 2;
        offsetY = (heightStandard - heightIndicator) / 2 + getPaddingTop();
      } else {
        // Example: a 60 px background and a 40 px indicator give offsetX = (60 - 40) / 2 = 10; the
        // standard-size branch above works the same way against the dimension resources.
        offsetX = (widthBackground - widthIndicator) / 2;
        offsetY = (heightBackground - heightIndicator) / 2 + getPaddingTop(); // padding top
      }
    }

    // Index 2 is a boolean flag; when it is set, the paints for drawing and masking the cache are
    // created and the cache is built immediately.
    if ( a.getBoolean(2, false) ) {
      cachePaint = new Paint();
      maskPaint = new Paint();
      maskPaint.setAntiAlias(true);
      // SRC_IN keeps source pixels only where the destination already has alpha, so the later draw
      // in buildCache is clipped to the background's shape.
      maskPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
      buildCache();
    }
    setClickable(true);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    int currentAngle = -1;
    
    if ( animStartTime > 0) {
      final long time = System.currentTimeMillis();
      // Once past the end time, the animation state is cleared and one more redraw is posted, so
      // the final frame falls back to targetAngle.
      if ( time > animEndTime ) {
        animStartTime = 0;
        animEndTime = 0;
        postInvalidate();
      } else {
        final float normalizedTime  = InterpolationUtils.elapsedFraction(time, animStartTime, animEndTime);
        final float interpolatedTime = interpolator.getInterpolation(normalizedTime);
        currentAngle = angleInterpolator.interpolateRotation(fromAngle, targetAngle, interpolatedTime);
      }
    }
    
    if ( cachedBitmap != null ) {
      // The cache is larger than the background by the rotating drawable's extra size, so it is
      // drawn at a negative offset to center it; for example, 80 px over 60 px draws at -10.
      canvas.drawBitmap(cachedBitmap, -(rotatingDrawable.getIntrinsicWidth() - backgroundDrawable.getIntrinsicWidth()) / 2, -(rotatingDrawable.getIntrinsicHeight() - backgroundDrawable.getIntrinsicHeight()) / 2, cachePaint);
    }
    
    if (indicatorDrawable != null) {
      indicatorDrawable.setState(backgroundDrawable.getState());
      canvas.save();
      // rotate
      if ( currentAngle >= 0) {
        // Canvas rotation is clockwise, so 360 - angle turns the indicator counter-clockwise by
        // that angle; an angle of 90 becomes a 270-degree clockwise turn about the view center.
        canvas.rotate(360 - currentAngle, getWidth() / 2, getHeight() / 2);
      } else if ( targetAngle != 0 ) {
        canvas.rotate(360 - targetAngle, getWidth() / 2, getHeight() / 2);
      }

      // translate
      canvas.translate(offsetX, offsetY);
      indicatorDrawable.draw(canvas);
      canvas.restore();
    }
    // invalidate schedules the next frame, so drawing repeats every frame until the end time
    // passes and both times are reset to 0.
    if ( animStartTime > 0 || animEndTime > 0) {
      // animation called. continue.
      this.invalidate();
    }
  }

  /**
   * Builds the cached bitmap: the rotating drawable masked by the background
   * drawable.
   */
  private void buildCache() {
    if ( rotatingDrawable != null && backgroundDrawable != null ) {
      // rotating drawable size might be bigger than background drawable
      final int drawableWidth = rotatingDrawable.getIntrinsicWidth();
      final int drawableHeight = rotatingDrawable.getIntrinsicHeight();
      final int offsetX = (drawableWidth - backgroundDrawable.getIntrinsicWidth()) / 2;
      final int offsetY = (drawableHeight - backgroundDrawable.getIntrinsicHeight()) / 2;
      
      Bitmap rotatingBitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
      Canvas rotatingCanvas = new Canvas(rotatingBitmap);
      // Rotates about the bitmap center by 360 - targetAngle, the same direction the indicator
      // uses, so the cache shows the angle at build time only.
      rotatingCanvas.rotate(360 - targetAngle, drawableWidth / 2, drawableHeight / 2);
      rotatingDrawable.draw(rotatingCanvas);
      
      Bitmap maskedBitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
      Canvas maskedCanvas = new Canvas(maskedBitmap);
      maskedCanvas.translate(offsetX, offsetY);
      // The background is drawn first as the destination; the rotating bitmap, drawn with
      // maskPaint, then survives only over the background's pixels.
      backgroundDrawable.draw(maskedCanvas);
      maskedCanvas.translate(-offsetX, -offsetY);
      maskedCanvas.drawBitmap(rotatingBitmap, 0, 0, maskPaint);
      // The new bitmap is published before the old one is recycled, so the field never points to a
      // recycled bitmap.
      Bitmap oldCachedBitmap = cachedBitmap;
      cachedBitmap = maskedBitmap;
      if ( oldCachedBitmap != null ) {
        oldCachedBitmap.recycle();
      }
    }
  }
}
