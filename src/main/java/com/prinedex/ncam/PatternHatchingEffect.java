/*
 * Supplies hatching pattern textures to the native effect each time it is prepared. Pixel data for
 * the two variants is decoded once into static arrays shared by every instance. Each onPrepared
 * call then uploads those arrays through a native call for this effect's chunk. The mirrored flag
 * chooses between two paths. One packs five equally sized bitmaps per variant into one array. The
 * other decodes a single tall bitmap per variant that holds five stacked parts.
 */
package com.prinedex.ncam;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PatternHatchingEffect extends Effect {
    
    private Resources resources;
    
    private static int[][] textureData;
    private static int[] textureWidths;
    private static int[] textureHeights;
    
    /**
     * Layer count per variant handed to native code: 3 for the first variant and 0 for the second.
     */
    private static final int[] layerCounts = new int[] { 3, 0 };
    /**
     * Five bitmaps per variant; their order here fixes where each one sits in the packed pixel
     * array.
     */
    private static final int[][] layeredResIds = new int[][] { {
        R.drawable.hatching_color_left,
        R.drawable.hatching_color_middle,
        R.drawable.hatching_color_right,
        R.drawable.hatching_gray_left,
        R.drawable.hatching_gray_right
    }, {
        R.drawable.hatching_color_tall,
        R.drawable.hatching_color_short,
        R.drawable.hatching_gray_tall,
        R.drawable.hatching_gray_short,
        R.drawable.hatching_edge
    }
    };
    private static final int[] textureResIds = new int[] {
        R.drawable.hatching_color,
        R.drawable.hatching_gray
    };

    public PatternHatchingEffect(int id, Resources resources) {
        super(id);
        this.resources = resources;
    }
    
    @Override
    protected void onPrepared() {
        super.onPrepared();
        if (mirrored) {
            loadSingleTextures();
        } else {
            prepare();
        }
    }
    
    private void prepare() {
        final int variantCount = layeredResIds.length;
        if (textureData == null) {
            textureData = new int[variantCount][];
            textureWidths = new int[variantCount];
            textureHeights = new int[variantCount];
            for (int i = 0; i < variantCount; ++i) {
                final int[] resIds = layeredResIds[i];
                assert resIds.length == 5; // Reminder for modifying with various layers
                // Find out total pixel size and the width and height of each layers.
                int pixelSize = 0, offset = 0;
                for (int j = 0; j < resIds.length; ++j) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(resources, resIds[j]);
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    if (j == 0) {
                        textureWidths[i] = width;
                        textureHeights[i] = height;
                        // The array is sized for all five layers using the first bitmap's size.
                        // For example, 256 x 256 gives 327,680 ints.
                        pixelSize = width * height * 5;
                        textureData[i] = new int[pixelSize];
                    } else {
                        assert textureWidths[i] == width;
                        assert textureHeights[i] == height;
                    }
                    // Layer j is copied starting at j * width * height, so the layers sit back to
                    // back in the order listed.
                    bitmap.getPixels(textureData[i], offset, width, 0, 0, width, height);
                    bitmap.recycle();
                    offset += width * height;
                }
            }
        }
        
        // The upload runs on every prepare, even when the pixels came from the cache.
        for (int i = 0; i < variantCount; ++i) {
            createPatternTextureNative(getNativeChunkPtr(), textureWidths[i], textureHeights[i],
                    5, variantCount, i, textureData[i], layerCounts[i]);
        }
    }
    
    private void loadSingleTextures() {
        final int variantCount = textureResIds.length;
        if (textureData == null) {
            textureData = new int[variantCount][];
            textureWidths = new int[variantCount];
            textureHeights = new int[variantCount];
            for (int i = 0; i < variantCount; ++i) {
                final int textureId = textureResIds[i];
                final Bitmap bitmap = BitmapFactory.decodeResource(resources, textureId);
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                textureWidths[i] = width;
                // The height of one part is a fifth of the bitmap height, so 1280 px gives 256.
                // The whole bitmap is still copied.
                textureHeights[i] = height / 5;
                textureData[i] = new int[width * height];
                bitmap.getPixels(textureData[i], 0, width, 0, 0, width, height);
                bitmap.recycle();
            }
        }
        
        for (int i = 0; i < variantCount; ++i) {
            createPatternTextureBigNative(getNativeChunkPtr(), textureWidths[i], textureHeights[i],
                    variantCount, i, textureData[i], layerCounts[i]);
        }
    }

    private static native void createPatternTextureNative(int chunkPtr, int textureWidth, int textureHeight, int channels,
            int variantCount, int textureId, int[] pixels, int layerCount);
    
    private static native void createPatternTextureBigNative(int chunkPtr, int textureWidth, int textureHeightOnePart, int variantCount,
            int textureId, int[] pixels, int layerCount);
    
}
