/*
 * Builds a vertical, horizontally centred stack of an icon above a text label. The inflation
 * constructor reads the icon, label, text size, colour, font style and label padding from styled
 * attributes by index, and resolves a string-resource label through StringMapper. buildViews then
 * creates the two child views once from those fields. getIconWidth lets a parent line items up by
 * their icons rather than by their full width.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinedex.l10n.StringMapper;

/**
 * InteractionHintItemView shows an icon and a label.
 */
public class InteractionHintItemView extends LinearLayout {

    private Drawable icon;
    private String label;
    private int textSize = 15;
    private ColorStateList textColor = null;
    private int fontStyle = -1;
    private int labelPadding;

    public InteractionHintItemView(Context context) {
        super(context);
        buildViews(context);
    }

    /**
     * Constructor used by Layout Inflator
     * @param context
     * @param attrs
     */
    public InteractionHintItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the label padding, 1 the icon, 2 the label, 3 the text size, 4 the colour and
        // 5 the font style.
        TypedArray styled = context.obtainStyledAttributes(attrs, StyleableIds.itemIds);
        icon = styled.getDrawable(1);
        label = styled.getString(2);
        final TypedValue v = new TypedValue();
        // When the label attribute is a string value, its resource id is looked up through
        // StringMapper and replaces the plain string.
        if (styled.getValue(2, v) && v.type == TypedValue.TYPE_STRING) {
            label = StringMapper.getString(context, v.resourceId);
        }
        textSize = styled.getDimensionPixelSize(3, textSize);
        textColor = styled.getColorStateList(4);
        fontStyle = styled.getInt(5, fontStyle);
        labelPadding = styled.getDimensionPixelSize(0, 0);
        styled.recycle();
        buildViews(context);
    }

    private void buildViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView iconImage = new ImageView(context);
        if (icon != null)
            iconImage.setImageDrawable(icon);
        TextView textLabel = new TextView(context);
        textLabel.setGravity(Gravity.CENTER);
        textLabel.setPadding(0, labelPadding, 0, 0);
        // The size is stored in pixels while setTextSize expects scaled units, so it is divided by
        // density. For example, 30 px at density 2.0 gives 15.
        textLabel.setTextSize(textSize / context.getResources().getDisplayMetrics().density);
        textLabel.setText(label);
        Typeface tf = null;
        // 1, 2 and 3 select sans-serif, serif and monospace. Any other value, including the
        // default -1, passes null.
        switch (fontStyle) {
        case 1:
            tf = Typeface.SANS_SERIF;
            break;
        case 2:
            tf = Typeface.SERIF;
            break;
        case 3:
            tf = Typeface.MONOSPACE;
            break;
        }
        textLabel.setTypeface(tf);
        if (textColor != null)
            textLabel.setTextColor(textColor);
        addView(iconImage);
        addView(textLabel);
    }

    /**
     * Without an icon this falls back to the whole item's measured width, which is valid only
     * after measuring.
     */
    public int getIconWidth() {
        if (icon == null)
            return getMeasuredWidth();
        return icon.getIntrinsicWidth();
    }

}
