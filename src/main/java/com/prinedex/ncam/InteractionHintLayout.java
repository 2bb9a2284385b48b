/*
 * When horizontal, lays out the visible children itself; when vertical, uses the normal
 * LinearLayout pass. Each visible child gets a slot as wide as the first visible child's icon,
 * slots are separated by a spacing chosen from the visible count, and the whole row is centred in
 * the padded width. Hidden children take no slot.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * InteractionHintLayout centers its visible hint items in a row when horizontal.
 */
public class InteractionHintLayout extends LinearLayout {

    public InteractionHintLayout(Context context) {
        super(context);
    }

    public InteractionHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            layoutHorizontally();
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    private void layoutHorizontally() {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        // Width available between the left and right padding.
        int w = getRight() - getLeft() - getPaddingLeft() - getPaddingRight();

        final int count = countVisibleChildren();
        if (count > 0) {
            final int index = findFirstVisibleChild();
            if (index >= 0) {
                final int iconWidth = ((InteractionHintItemView) getChildAt(index)).getIconWidth();
                final int space = getSpacingFor(count);
                // Example: w 600, three items, iconWidth 80 and space 40 give a 320 px row, so x
                // starts 140 px past the left padding.
                x += (w - (count * iconWidth + (count - 1) * space)) / 2;
                for (int i = 0; i < getChildCount(); ++i) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() == VISIBLE) {
                        final int cw = child.getMeasuredWidth();
                        final int ch = child.getMeasuredHeight();
                        // Centres each child on its icon slot. A 120 px child in an 80 px slot
                        // starts 20 px to the left.
                        final int dx = (cw - iconWidth) / 2;
                        child.layout(x - dx, y, x - dx + cw, y + ch);
                        // Steps by the slot width, not the child width, so labels wider than the
                        // icon may reach into neighbouring slots.
                        x += iconWidth + space;
                    }
                }
            }
        }
    }

    private int findFirstVisibleChild() {
        for (int i = 0; i < getChildCount(); ++i)
            if (getChildAt(i).getVisibility() == View.VISIBLE)
                return i;
        return -1;
    }

    private int countVisibleChildren() {
        int count = 0;
        for (int i = 0; i < getChildCount(); ++i)
            if (getChildAt(i).getVisibility() == View.VISIBLE)
                ++count;
        return count;
    }

    /**
     * Four and five items share one dimension. One item, or more than five, gets no spacing.
     */
    private int getSpacingFor(int visibleCount) {
        int spacing = 0;
        switch (visibleCount) {
        case 2:
            spacing = getContext().getResources().getDimensionPixelSize(R.dimen.interaction_hint_spacing_for_two);
            break;
        case 3:
            spacing = getContext().getResources().getDimensionPixelSize(R.dimen.interaction_hint_spacing_for_three);
            break;
        case 4:
        case 5:
            spacing = getContext().getResources().getDimensionPixelSize(R.dimen.interaction_hint_spacing_for_four);
            break;
        }
        return spacing;
    }

}
