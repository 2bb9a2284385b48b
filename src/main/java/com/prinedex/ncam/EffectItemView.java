/*
 * Compound button that draws a state-dependent thumb drawable, optional label lines and an
 * optional icon above or below the thumb, and animates rotation when setOrientation changes the
 * angle. When a background is given in XML, the constructor computes thumb and icon positions from
 * it; otherwise the first dispatchDraw does so through needsLayout. setThumbDrawable and
 * setBackgroundDrawable recenter the thumb. setOrientation opens a 500 ms window, and dispatchDraw
 * interpolates between the old and new angles inside it, invalidating itself until the window has
 * passed. draw shifts the whole view horizontally by offsetX.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;
import com.prinedex.tiffany.widget.InterpolationUtils;

public class EffectItemView extends CompoundButton {
	private Drawable thumbDrawable;
	private Drawable background;
	private Rect labelBounds = new Rect();
	private Rect tempBounds = new Rect();
	private Paint textPaint;
	private int textMargin;
	private int textInset;
	private InterpolationUtils animator = new InterpolationUtils();
	private Interpolator interpolator = new DecelerateInterpolator();
	private Paint maskPaint;
	private int rotation;
	private int previousRotation;
	/**
	 * Zero in both means no rotation animation is running; setOrientation sets the start to now
	 * and the end to 500 ms later.
	 */
	private long animStartTime = 0L;
	private long animEndTime = 0L;
	/** Offseets relative to rotation. */
	private int[] offsets = new int[2];
	/**
	 * Each entry is drawn as one text line; a one-element array takes the single-line path in
	 * dispatchDraw.
	 */
	private String[] labels;
	/** Thumb offset from the view edge, updated on rotation. */
	private int offsetXDefault;
	private int offsetYDefault;
	/**
	 * Offsets in effect before the last rotation change, used as the start point of the offset
	 * animation.
	 */
	private int prevOffsetX;
	private int prevOffsetY;
	private Drawable iconOn;
	private Drawable iconOff;
	private int iconX;
	private int iconY;
	/** 0:top, 1:bottom, -1:none */
	private int iconPosition = -1;
	/**
	 * For a top icon, iconMarginTop is its gap from the top edge and iconMarginBottom the gap down
	 * to the thumb; for a bottom icon, iconMarginBottom is its gap from the bottom edge and
	 * iconMarginTop the gap up to the thumb.
	 */
	private int iconMarginTop;
	private int iconMarginBottom;
	/**
	 * Horizontal shift applied in draw to everything the view paints, background included.
	 */
	private int offsetX;
	/**
	 * While true, the next dispatchDraw recomputes the thumb and icon positions, then clears it.
	 */
	private boolean needsLayout = true;
	/**
	 * Thumb states used only when there is no background: index 0, a single zero entry, when
	 * disabled; 1 when enabled and pressed or checked; 2 when enabled only.
	 */
	private static final int[][] STATE_SETS = { new int[1],
			{ android.R.attr.state_enabled, android.R.attr.state_checked },
			{ android.R.attr.state_enabled } };
	/**
	 * Thumb top-left inside the view; it is only applied when both default offsets are zero.
	 */
	private int thumbX;
	private int thumbY;
	/**
	 * The pressed tint is drawn only when this is zero or more, so the default -1 disables it.
	 */
	private int tintColor = -1;
	/**
	 * Swaps which of iconOn and iconOff is drawn for each icon position.
	 */
	private boolean useAltIcon;

	/**
	 * Label paint setup; textMargin positions labels at rotations 0 and 180, and textInset at 90
	 * and 270.
	 */
	private void initPaint(Context context) {
		Resources res = context.getResources();
		textPaint = new Paint();
		textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.effect_button_text_size));
		textPaint.setAntiAlias(true);
		textMargin = res.getDimensionPixelSize(R.dimen.effect_button_text_margin);
		textInset = res.getDimensionPixelSize(R.dimen.effect_button_text_inset);
	}

	/**
	 * The SRC_IN mask paint is created at most once, and only when the mask style attribute is
	 * true.
	 */
	private void initMask() {
		if (maskPaint == null) {
			maskPaint = new Paint();
			maskPaint.setAntiAlias( true );
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}

		onAnimationStep();
	}

	public EffectItemView(Context context) {
		super(context);
		initPaint(context);
	}

	public EffectItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle supplies defaults for any effectButton attribute missing from attrs.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.buttonIds, defStyle, 0);
		iconPosition = a.getInt(R.styleable.effectButton_iconPosition, iconPosition);
		iconMarginTop = a.getDimensionPixelSize(R.styleable.effectButton_iconMarginTop, iconMarginTop);
		iconMarginBottom = a.getDimensionPixelSize(R.styleable.effectButton_iconMarginBottom, iconMarginBottom);
		// Nonzero offsets switch dispatchDraw from centered thumb placement to placement at an
		// offset from the view edges.
		offsetXDefault = a.getDimensionPixelSize(R.styleable.effectButton_offsetX, 0);
		offsetYDefault = a.getDimensionPixelSize(R.styleable.effectButton_offsetY, 0);

		iconOn = a.getDrawable(R.styleable.effectButton_iconOn);
		if (iconOn != null) {
			iconOn.setBounds(0, 0, iconOn.getIntrinsicWidth(), iconOn.getIntrinsicHeight());
		}

		iconOff = a.getDrawable(R.styleable.effectButton_iconOff);
		if (iconOff != null) {
			iconOff.setBounds(0, 0, iconOff.getIntrinsicWidth(), iconOff.getIntrinsicHeight());
		}

		tintColor = a.getInt(R.styleable.effectButton_tint, tintColor);
		background = a.getDrawable(R.styleable.effectButton_background);
		if (background != null) {
			background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
			setBackgroundDrawable(background);
		}
		// The cast requires the src drawable to be a StateListDrawable; any other drawable type
		// throws here.
		thumbDrawable = (StateListDrawable) a.getDrawable(R.styleable.effectButton_src);
		if (thumbDrawable != null) {
			thumbDrawable.setBounds(0, 0, thumbDrawable.getIntrinsicWidth(),
					thumbDrawable.getIntrinsicHeight());
			// With no background there is no size to lay out against yet, so placement is left to
			// the first dispatchDraw.
			if (background == null) {
				needsLayout = true;
			} else {
				int dwidth = thumbDrawable.getIntrinsicWidth();
				int dheight = thumbDrawable.getIntrinsicHeight();

				int bwidth = background.getIntrinsicWidth();
				int bheight = background.getIntrinsicHeight();

				if (iconPosition >= 0) {
					// Measuring uses iconOn if present, else iconOff.
					Drawable icon = iconOn == null ? (iconOff == null ? null : iconOff)
							: iconOn;
							if (icon != null) {
								iconX = (bwidth - icon.getIntrinsicWidth()) / 2;
							}

							// Example: iconMarginTop 4, iconMarginBottom 6 and icon height 20 give
							// iconY 4 and thumbY 4 + 6 + 20 = 30.
							if (iconPosition == 0) {
								iconY = iconMarginTop;

								// top icon and background
								int marginTop = iconY + iconMarginBottom;
								thumbY = marginTop + icon.getIntrinsicHeight();
							} else if (iconPosition == 1) {
								// Example: background height 100, iconMarginBottom 6 and icon
								// height 20 give iconY 74; with iconMarginTop 4 and thumb height
								// 40, thumbY is 74 - 4 - 40 = 30.
								iconY = (int) bheight - iconMarginBottom - icon.getIntrinsicHeight();
								// bottom icon
								thumbY = iconY - iconMarginTop - dheight;
							}

							// The thumb is centered in the background's width, or in the inner
							// width resource when the background is narrower than the thumb.
							if (bwidth >= dwidth) {
								thumbX = (bwidth - dwidth) / 2;
							} else {
								thumbX = (getResources().getDimensionPixelSize(
										R.dimen.effect_button_inner_width) - dwidth) / 2;
							}
				} else {
					thumbDrawable.setBounds(0, 0, dwidth, dheight);

					// Example: a 60x60 background and a 40x40 thumb give thumbX = thumbY = 10; if
					// the thumb exceeds the background in either dimension, the inner width and
					// height resources become the box instead.
					if ( bwidth >= dwidth && bheight >= dheight ) {
						thumbX = (bwidth - dwidth) / 2;
						thumbY = (bheight - dheight) / 2;
					} else {
						int defaultWidth = getResources().getDimensionPixelSize(R.dimen.effect_button_inner_width);
						int defaultHeight = getResources().getDimensionPixelSize(R.dimen.effect_button_inner_height);
						thumbX = (defaultWidth - dwidth) / 2;
						thumbY = (defaultHeight - dheight) / 2;
					}
				}
			}
		}
		if (a.getBoolean(R.styleable.effectButton_mask, false)) {
			initMask();
		}
		a.recycle();
		initPaint(context);
	}

	/**
	 * The three-argument constructor already calls initPaint, so the paint is set up again here.
	 */
	public EffectItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initPaint(context);
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable d) {
		if (d != null) {
			background = d;
			background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());

			if (background != null && thumbDrawable != null) {
				thumbX = (background.getIntrinsicWidth() - thumbDrawable.getIntrinsicWidth()) / 2;
				thumbY = (background.getIntrinsicHeight() - thumbDrawable.getIntrinsicHeight()) / 2;
			}
		}

		super.setBackgroundDrawable(d);
	}

	public void setThumbDrawable(Drawable thumb) {
		if (thumb != null) {
			// Positions are recomputed on the next draw, and recentered now against the background
			// when one exists; without one, thumbX and thumbY are left for dispatchDraw.
			needsLayout = true;

			thumbDrawable = thumb;

			int dwidth = thumbDrawable.getIntrinsicWidth();
			int dheight = thumbDrawable.getIntrinsicHeight();

			int bwidth = background != null ? background.getIntrinsicWidth() : 0;
			int bheight = background != null ? background.getIntrinsicHeight() : 0;

			thumbDrawable.setBounds(0, 0, dwidth, dheight);

			if (background != null && thumbDrawable != null) {
				if (bwidth >= dwidth && bheight >= dheight) {
					thumbX = (bwidth - dwidth) / 2;
					thumbY = (bheight - dheight) / 2;
				} else {
					int defaultWidth = getResources().getDimensionPixelSize(R.dimen.effect_button_inner_width);
					int defaultHeight = getResources().getDimensionPixelSize(R.dimen.effect_button_inner_height);
					thumbX = (defaultWidth - dwidth) / 2;
					thumbY = (defaultHeight - dheight) / 2;
				}
			}
		}
		invalidate();
	}

	public void setUseAltIcon(boolean useAltIcon) {
		this.useAltIcon = useAltIcon;
		postInvalidate();
	}

	private void onAnimationStep() {
	}

	/**
	 * A changed angle starts a 500 ms animation from the old angle. Default offsets are re-read
	 * only when already nonzero: the narrow pair at 0 or 180, the tall pair at 90 or 270, with the
	 * old pair kept as the animation start.
	 */
	public void setOrientation(int newRotation) {
		if (rotation != newRotation) {
			previousRotation = rotation;
			rotation = newRotation;
			animStartTime = System.currentTimeMillis();
			animEndTime = animStartTime + 500L;
			if (offsetXDefault != 0 || offsetYDefault != 0) {
				Resources res = getContext().getResources();
				prevOffsetX = offsetXDefault;
				prevOffsetY = offsetYDefault;
				if (rotation == 0 || rotation == 180) {
					offsetXDefault = res.getDimensionPixelSize(R.dimen.effect_button_offset_narrow_long);
					offsetYDefault = res.getDimensionPixelSize(R.dimen.effect_button_offset_narrow_short);
				} else if (rotation == 90 || rotation == 270) {
					offsetXDefault = res.getDimensionPixelSize(R.dimen.effect_button_offset_tall_long);
					offsetYDefault = res.getDimensionPixelSize(R.dimen.effect_button_offset_tall_short);
				}
			}
			onAnimationStep();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Translating before super.draw moves the background and dispatchDraw output together by
		// offsetX; restoreToCount undoes the shift afterwards.
		int saveCount = canvas.save();
		canvas.translate(offsetX, 0);
		super.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// rotate stays -1 unless an animation is in progress, and -1 below means the final
		// rotation is drawn.
		int rotate = -1;
		if (animStartTime > 0) {
			long now = System.currentTimeMillis();
			// Once past the end, the animation fields are cleared and one more redraw is posted,
			// so the final angle is drawn without interpolation.
			if (now > animEndTime) {
				animStartTime = 0;
				animEndTime = 0;
				postInvalidate();
			} else {
				// The decelerate curve 1 - (1 - t)^2 eases the elapsed fraction; t = 0.5 gives
				// 0.75, so most of the turn happens early.
				float interpValue = interpolator.getInterpolation(
						InterpolationUtils.elapsedFraction(now, animStartTime, animEndTime));
				rotate = animator.interpolateRotation(previousRotation, rotation, interpValue);
				if (offsetXDefault != 0 || offsetYDefault != 0) {
					animator.computeOffset(offsets,
							prevOffsetX, prevOffsetY, offsetXDefault, offsetYDefault, interpValue);
				}
			}
		}
		int width = getWidth();
		int height = getHeight();
		// Checked counts as pressed, so a checked button keeps the pressed thumb state and tint.
		final boolean pressed = isPressed() || isChecked();
		if (thumbDrawable != null) {
			int dwidth = thumbDrawable.getIntrinsicWidth();
			int dheight = thumbDrawable.getIntrinsicHeight();

			// Placement uses the real view size when there is no background, or the background
			// bounds otherwise, and runs once per needsLayout.
			if (needsLayout) {
				if (background == null) {
					if (iconPosition >= 0) {
						Drawable icon = iconOn == null
								? (iconOff == null ? null : iconOff)
										: iconOn;
								if (icon != null) {
									iconX = (width - icon.getIntrinsicWidth()) / 2;
								}

								if (iconPosition == 0) {
									iconY = iconMarginTop;

									// top icon and background
									int marginTop = iconY + iconMarginBottom;
									thumbY = marginTop + icon.getIntrinsicHeight();
								} else if (iconPosition == 1) {
									iconY = height - iconMarginBottom - icon.getIntrinsicHeight();
									// bottom icon
									thumbY = iconY - iconMarginTop - dheight;
								}
								if (width >= dwidth) {
									thumbX = (width - dwidth) / 2;
								} else {
									thumbX = (getResources().getDimensionPixelSize(
											R.dimen.effect_button_inner_width) - dwidth) / 2;
								}
					} else if (width >= 0 && height >= 0) {
						// Without an icon the thumb is centered in the view; e.g. a 100x80 view
						// and a 40x40 thumb give 30, 20.
						thumbX = (width - dwidth) / 2;
						thumbY = (height - dheight) / 2;
					}
				} else {
					final Rect bkgBounds = background.getBounds();
					if (iconPosition >= 0) {
						Drawable icon = iconOn == null
								? (iconOff == null ? null : iconOff)
										: iconOn;
								if (icon != null) {
									iconX = (bkgBounds.width() - icon.getIntrinsicWidth()) / 2;
								}

								if (iconPosition == 0) {
									iconY = iconMarginTop;

									// top icon and background
									int marginTop = iconY + iconMarginBottom;
									thumbY = marginTop + icon.getIntrinsicHeight();
								} else if (iconPosition == 1) {
									iconY = bkgBounds.height() - iconMarginBottom - icon.getIntrinsicHeight();
									// bottom icon
									thumbY = iconY - iconMarginTop - dheight;
								}
								if (bkgBounds.width() >= dwidth) {
									thumbX = (bkgBounds.width() - dwidth) / 2;
								} else {
									thumbX = (getResources().getDimensionPixelSize(
											R.dimen.effect_button_inner_width) - dwidth) / 2;
								}
					} else if (width >= 0 && height >= 0) {
						thumbX = (bkgBounds.width() - dwidth) / 2;
						thumbY = (bkgBounds.height() - dheight) / 2;
					}
				}

				needsLayout = false;
			}

			// Without a background the thumb state follows enabled and pressed; with one, the
			// thumb mirrors the background's current state.
			if (background == null) {
				if (isEnabled()) {
					if (pressed) {
						thumbDrawable.setState(STATE_SETS[1]);
					} else {
						thumbDrawable.setState(STATE_SETS[2]);
					}
				} else {
					thumbDrawable.setState(STATE_SETS[0]);
				}
			} else {
				thumbDrawable.setState(background.getState());
			}

			// rotate canvas for optimization
			canvas.save();

			if (offsetXDefault != 0 || offsetYDefault != 0) {
				// 0 and 90 place the thumb from the left offset; 180 and 270 mirror it from the
				// right edge, and 270 also from the bottom edge.
				if (rotation == 0 || rotation == 90) {
					// rotate, when non-negative, is the mid-animation angle; otherwise the final
					// rotation is used. Rotating by 360 minus the angle turns the thumb against
					// the rotation, e.g. 90 becomes 270, pivoting on the thumb's center at its
					// offset position.
					if (rotate >= 0)
						canvas.rotate(360 - rotate, offsetXDefault + dwidth/2, offsetYDefault + dheight/2);
					else
						canvas.rotate(360 - rotation, offsetXDefault + dwidth/2, offsetYDefault + dheight/2);
					canvas.translate(offsetXDefault, offsetYDefault);
				} else if (rotation == 180) {
					if (rotate >= 0)
						canvas.rotate(360 - rotate, width - (offsetXDefault + dwidth/2), offsetYDefault + dheight/2);
					else
						canvas.rotate(360 - rotation, width - (offsetXDefault + dwidth/2), offsetYDefault + dheight/2);
					canvas.translate(width - dwidth - offsetXDefault, offsetYDefault);
				} else if (rotation == 270) {
					if (rotate >= 0)
						canvas.rotate(360 - rotate, width - (offsetXDefault + dwidth/2), height - (offsetYDefault + dheight/2));
					else
						canvas.rotate(360 - rotation, width - (offsetXDefault + dwidth/2), height - (offsetYDefault + dheight/2));
					canvas.translate(width - dwidth - offsetXDefault, height - dheight - offsetYDefault);
				}
			} else {
				// Centered placement pivots on the view center, then moves to thumbX, thumbY.
				if (rotate >= 0) {
					canvas.rotate(360 - rotate, width/2, height/2);
				} else {
					canvas.rotate(360 - rotation, width/2, height/2);
				}
				canvas.translate(thumbX, thumbY);
			}

			// The animated offset is added after placement, with the axes swapped by rotation;
			// before any animation the array holds zeros.
			if (offsets != null) {
				if (rotation % 180 == 0) {
					canvas.translate(offsets[1], -offsets[0]);
				} else {
					canvas.translate(-offsets[0], offsets[1]);
				}
			}

			thumbDrawable.draw(canvas);

			// The tint is drawn after the thumb so it colors the thumb under the canvas's current
			// rotation and translation.
			if (pressed && tintColor >= 0) {
				canvas.drawColor(tintColor);
			}
			canvas.restore();
		}

		if (labels != null) {
			if (isPressed() || isFocused() || isChecked()) {
				textPaint.setColor(
						getResources().getColor(R.color.text_color_checked));
			} else {
				textPaint.setColor(
						getResources().getColor(R.color.text_color_normal));
			}
			float textH = textPaint.getTextSize();
			int lines = labels.length;
			// For several lines, the widest line sets left and right, the first line's top and the
			// last line's bottom set the vertical extent, and the bottom is then pushed down one
			// text size per extra line.
			if (lines > 1) {
				for (int i = 0; i < lines; i++) {
					textPaint.getTextBounds(labels[i], 0, labels[i].length(), tempBounds);
					if (i == 0) {
						labelBounds.top = tempBounds.top;
					}
					if (i == lines - 1) {
						labelBounds.bottom = tempBounds.bottom;
					}
					if (tempBounds.width() > labelBounds.width()) {
						labelBounds.left = tempBounds.left;
						labelBounds.right = tempBounds.right;
					}
				}
				labelBounds.bottom += (lines - 1) * textH;
			} else {
				textPaint.getTextBounds(labels[0], 0, labels[0].length(), labelBounds);
			}

			// translate the center of text
			float cx = 0, cy = 0;
			// Pivot for rotating the label: near the left margin at 0, mirrored from the right at
			// 180, half a text size in from the inset at 90 and 270; e.g. rotation 0, margin 8,
			// label width 40 and height 60 give (28, 30).
			if (rotation == 0) {
				cx = textMargin + labelBounds.width() / 2;
				cy = height / 2.0F;
			} else if (rotation == 90) {
				cx = textInset + textH / 2;
				cy = height / 2.0F;
			} else if (rotation == 180) {
				cx = width - (textMargin + labelBounds.width() / 2);
				cy = height / 2.0F;
			} else if (rotation == 270) {
				cx = width - (textInset + textH / 2);
				cy = height / 2.0F;
			}
			canvas.save();
			// At rotation 0 with no animation running, the canvas is not rotated at all.
			if (rotate >= 0) {
				canvas.rotate(360 - rotate, cx, cy);
			} else if (rotation != 0) {
				canvas.rotate(360 - rotation, cx, cy);
			}
			final int lw = labelBounds.width(), lh = labelBounds.height();
			if (rotation == 0) {
				if (lines > 1) {
					for (int i = 0; i < lines; i++) {
						canvas.drawText(labels[i], textMargin,
								textH * i - labelBounds.top + (height - lh) / 2, textPaint);
					}
				} else {
					// The baseline sits at the label height plus half the spare height, e.g. view
					// height 60 and lh 20 give 40.
					canvas.drawText(labels[0], textMargin, lh + (height - lh) / 2, textPaint);
				}
			} else if (rotation == 90 || rotation == 270) {
				if (lines > 1) {
					// NOTE : simple implementation with alignment center
					for (int i = 0; i < lines; i++) {
						textPaint.getTextBounds(labels[i], 0, labels[i].length(), tempBounds);
						// Each line is centered across the view height and stepped by one text
						// size, with the block shifted up by half the extra lines.
						canvas.drawText(labels[i],
								// center align
								cx - height/2 + (height - lw)/2
								// adjust center horizontal for narrow text
								+ (lw - tempBounds.width()) / 2,
								// y:translate with lines
								textInset * 2 + textH * i - width - textH * (lines - 1)/2,
								textPaint);
					}
				} else {
					// NOTE : simple implementation with alignment center
					canvas.drawText(labels[0],
							cx - height/2 + (height - lw)/2,
							textInset * 2 - width, textPaint);
				}
			} else if (rotation == 180) {
				if (lines > 1) {
					for (int i = 0; i < lines; i++) {
						canvas.drawText(labels[i], width - lw - textMargin,
								textH * i - labelBounds.top + (height - lh) / 2, textPaint);
					}
				} else {
					canvas.drawText(labels[0], width - lw - textMargin,
							height - (height - lh) / 2, textPaint);
				}
			}
			canvas.restore();
		}

		// A top icon shows iconOn and a bottom icon iconOff; useAltIcon swaps them.
		if (iconPosition >= 0) {
			canvas.save();
			canvas.translate(iconX, iconY);
			if (iconPosition == 0) {
				if (useAltIcon) {
					iconOff.draw(canvas);
				} else {
					iconOn.draw(canvas);
				}
			} else if (iconPosition == 1) {
				if (useAltIcon) {
					iconOn.draw(canvas);
				} else {
					iconOff.draw(canvas);
				}
			}
			canvas.restore();
		}

		// Keeps redrawing every frame while an animation is set; once the fields are cleared
		// above, this stops.
		if (animStartTime > 0 || animEndTime > 0) {
			invalidate();
		}
	}

}
