package com.prinedex.ncam;

import android.graphics.Color;

public class HighlightEffect extends Effect {
    private float[] rgba = new float[] { 1.f, 0.f, 0.f, 1.f };
    private int lineWidth = 10;
    
    public HighlightEffect(int id) {
        super(id);
    }
    
    /**
     * Each channel is scaled to 0..1; e.g. 0x80 gives about 0.5. They are stored in red, green,
     * blue, alpha order.
     */
    public void setColor(int argb, int lineWidth) {
        rgba[0] = (float) Color.red(argb) / 255;
        rgba[1] = (float) Color.green(argb) / 255;
        rgba[2] = (float) Color.blue(argb) / 255;
        rgba[3] = (float) Color.alpha(argb) / 255;
        this.lineWidth = lineWidth;
    }
    
    /**
     * Color and width are pushed to the native chunk before every draw.
     */
    @Override
    protected void onBeforeDraw() {
        setLine(getNativeChunkPtr(), rgba, this.lineWidth);
    }
    
    private native void setLine(int chunkPtr, float[] rgba, int lineWidth);
}
