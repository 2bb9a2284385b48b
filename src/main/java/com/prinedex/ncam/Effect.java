package com.prinedex.ncam;

/**
 * Java side of one native effect, addressed through mNativeChunkPtr; the native effect is prepared
 * on the first draw.
 */
public class Effect {
    /* The integer id associated with this effect. */
	private int effectId;

    /* Keep track of the native chunk pointer. */
    private int mNativeChunkPtr;

    boolean mirrored, flipped;

    private byte[] effectSettingBuffer;
    private byte[] settingData;
    private int mDataSize;
	private int editMode;
	private boolean horizontalReverse;
	
	/**
	 * Left, top, right, bottom; the default spans 0 to 1 on both axes.
	 */
	private float[] viewport = new float[] {0, 0, 1, 1};
    
	public Effect(int id) {
		effectId = id;
	}

	void setMirrored(boolean mirror) {
		mirrored = mirror;
	}

	void setFlipped(boolean flip) {
		flipped = flip;
	}
    
    @Override
    public String toString() {
    	return super.toString() + "effect:" + effectId + ", prepared:" + isPrepared();
    }
    
    /** Return the integer id for this effect */
    public int getEffectId() {
    	return effectId;
    }

    /**
     * Initializes the native effect once so it can render, and passes any
     * stored setting data to it.
     */
    private void prepare() {
    	if (isPrepared()) {	
    		return;			// already initalized
    	}
    	
		// Preparation counts as done only once mNativeChunkPtr is nonzero; if it stays 0, the
		// setting data is skipped and the next draw calls onPrepareNative again.
		onPrepareNative(effectId, mirrored, flipped);
		if (mNativeChunkPtr != 0) {
			// mDataSize is read only after this call; nothing in this class assigns it.
			setSettingDataSizeNative(mNativeChunkPtr);
			//get actual setting size 
			if (mDataSize > 0 && settingData != null) {					
				// With mDataSize 8 and 5 bytes of settingData, the last 3 bytes stay 0; longer
				// settingData is cut at 8.
				effectSettingBuffer = new byte[mDataSize];

				for (int i = 0; i < Math.min(mDataSize, settingData.length); i++) {	//Deepcopy from input data
					effectSettingBuffer[i] = settingData[i];
				}
				
				//Set all setting data to native effect
				setEffectSettingNative(mNativeChunkPtr, effectSettingBuffer);
			}
		}

    	onPrepared();
    }
    
    /** Called after {@link #prepare()} initializes the effect */
    protected void onPrepared() {
    }
    
    /**
     * Sets the viewport rectangle on the surface this effect will render
     * into.
     * 
     * @param l   left
     * @param t   top
     * @param r   right
     * @param b   bottom
     */
    public void setViewport(float l, float t, float r, float b) {
    	viewport[0] = l;
    	viewport[1] = t;
    	viewport[2] = r;
    	viewport[3] = b;
    }

    /** Return true if this effect has been initialized. */
    protected boolean isPrepared() {
    	return mNativeChunkPtr != 0;
    }
    
    /** Call to free underlying graphics resources. */
    public final void release() {
    	releaseResources();
    }
    
    /** 
     * Called to free underlying graphics resources. Derived classes should
     * override this if they hold further graphics resources.
     * <p>
     * This is called by {@link #release}
     */
    protected void releaseResources() {
    	if (isPrepared()) {
    		onReleaseNative();
    	}
    }

    /** Called before each native draw. Override to pass per-frame
     * settings. */
    protected void onBeforeDraw() {
    }

    /** Prepares the effect if needed and renders this frame. */
    public void draw() {
    	// prepare runs first so mNativeChunkPtr is set before the native setters below use it.
    	prepare();
    	setViewportNative(mNativeChunkPtr, viewport[0], viewport[1], viewport[2],
    			viewport[3]);
    	setEditModeNative(mNativeChunkPtr, editMode);
        setHorizontalReverseNative(mNativeChunkPtr, horizontalReverse);
    	// Runs after viewport, edit mode and reverse flag are passed, so subclass settings apply
    	// to this same frame.
    	onBeforeDraw();
        onDrawNative(mNativeChunkPtr);
    }

    /** Native effect initialization. */
    private native void onPrepareNative(int id, boolean mirror, boolean flip);

    /** Native effect rendering. */
    private native void onDrawNative(int chunkPtr);

    /** Native cleanup for this effect. */
    private native void onReleaseNative();

    /** Resets all internal state */
    public void clearSetting() {
    	if (isPrepared()) {
    		clearSettingNative(mNativeChunkPtr);
    	}
    }
    
    /** Resets internal touch state */
	public void clearTouch() {
		if (isPrepared()) {
			clearTouchNative(mNativeChunkPtr);
		}
	}

	private native void clearSettingNative(int chunkPtr);

	private native void clearTouchNative(int chunkPtr);

	/**
	 * Passes a touch event to the native effect implementation, if the
	 * effect has been initialized.
	 */
	public void setTouch(int action, int pointerCount, int[] ids, float[] xs,
			float[] ys) {
		if (isPrepared()) {
			setTouchNative(mNativeChunkPtr, action, pointerCount, ids, xs, ys);
		}
	}

	private native void setTouchNative(int chunkPtr, int action,
			int pointerCount, int[] ids, float[] xs, float[] ys);


	public static native void setupTouchSlop(int slop);

	public static native void onSurfaceChanged(int width, int height);

	public static native void setOrientation(int rotation);

	public static native void setLabelData(int labelCount, float xOffset,
			float heightScale, float aspectRatio);

	public static native void uploadRGBATextureChunk(byte[] chunk, int w, int h);

	public static native void uploadYUVTexture(byte[] y, byte[] u, byte[] v, int w, int h);

	public static native void uploadYUVTextureChunk(byte[] chunk, int w, int h);

	public static native void uploadEffectLabelTexture(byte[] chunk, int w, int h);

	public static native void editModeStatusChange(boolean isEditMode);
	
	public static native void changePreviewSize(int width, int height);
	
	public void setEditMode(int editMode) {
		this.editMode = editMode;
	}
	
	protected void setHorizontalReverse(boolean reverse) {
		this.horizontalReverse = reverse;
	}
	
	private native void setEditModeNative(int chunkPtr, int editMode);
    private native void setHorizontalReverseNative(int chunkPtr, boolean reverse);
	public static native void changeSurfaceTextureTransformMatrix(float[] matrix);

	protected int getNativeChunkPtr() {
		return mNativeChunkPtr;
	}

	/**
	 * Returns null while mDataSize is 0 or less; otherwise reads the current native settings into
	 * effectSettingBuffer.
	 */
	protected byte[] getEffectSetting() {
		if (mDataSize > 0) {
			if (effectSettingBuffer == null) {
				effectSettingBuffer = new byte[mDataSize];
			}
			getEffectSettingNative(mNativeChunkPtr, effectSettingBuffer);
			
			// copy the setting data up to the first 0xFF terminator
			int postEffectSett = 0;
			// 0xFF ends the data: {3, 7, 0xFF, 9} gives {3, 7}; a leading 0xFF gives an empty
			// array, and no 0xFF gives the whole buffer.
			for(int idx=0; idx<effectSettingBuffer.length; ++ idx ) {
				if (effectSettingBuffer[idx] == (byte)0xFF)
						break;
				postEffectSett = idx + 1 ;
			}
			byte[] chunkData = new byte[postEffectSett];
			for( int idx=0; idx<chunkData.length; idx++) {
				chunkData[idx] = effectSettingBuffer[idx];
			}
			return chunkData;
		} else {
			return null;
		}
	}

	/**
	 * Used only by the next prepare; once prepared, new data is not passed to the native effect.
	 */
	protected void setSettingData(byte[] settingData) {
		this.settingData = settingData;
	}
	
	/** Native Init Effect Setting Buffer */
	private native void setSettingDataSizeNative(int chunkPtr);

	/** Native Access Effect Setting Buffer */
	private native void setEffectSettingNative(int chunkPtr, byte[] settingBuffer);

	/** Native Access Effect Setting Buffer */
	private native void getEffectSettingNative(int chunkPtr, byte[] settingBuffer);

	private native void setViewportNative(int chunkPtr, float l, float t, float r, float b);
}
