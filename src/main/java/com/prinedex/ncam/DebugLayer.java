/*
 * Linear layout that inflates its debug_layer content into itself in both constructors and keeps
 * the two text views found there. showPreviewSize writes "Preview : ", a newline, then the size,
 * such as "640x480". showStatus replaces the status text.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DebugLayer extends LinearLayout {

    TextView previewSizeText;
    TextView statusText;

    public DebugLayer(Context context) {
        super(context);
        initViews(context);
    }

    public DebugLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this layout as root makes the inflated views its children, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.debug_layer, this);

        previewSizeText = (TextView)findViewById(R.id.text_preview_size);
        statusText = (TextView)findViewById(R.id.text_status);
    }

    void showPreviewSize(int width, int height) {
        StringBuilder builder = new StringBuilder();
        builder.append("Preview : \n").append(width).append("x").append(height);
        previewSizeText.setText(builder.toString());
        previewSizeText.invalidate();
    }

    void onResize(int width, int height) {
        
    }

    void showStatus(String status) {
        statusText.setText(status);
    }
}
