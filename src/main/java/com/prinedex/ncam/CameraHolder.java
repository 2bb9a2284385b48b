package com.prinedex.ncam;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Camera device ports
 * Preview MVC
 */
public class CameraHolder {
	/**
	 * Camera 를 사용할 client 의 수 제한
	 */
	final int userLimit = 1;
	
	/** number of users connected to camera */
	int users = 0;

	/** camera id */
	int cameraId = -1;

	Camera camera;

	private int cameraCount;

	/** camera 가 가진 capability 에 대한 property */
	private Parameters parameters;

	private Size previewSize;

	/** 선택된 preview size 와 postprocessing 용 size */
	private Size[] previewSizes;

	/** camera preview state */
	CameraState state = CameraState.IDLE;

	private final Handler workerHandler;

	private final Handler mainHandler;

	/**	preview frame 이 들어올 때마다 실행되는 작업 */
	Runnable previewTask = new PreprocessRunnable(this);

	private final CameraErrorListener errorCallback = new CameraErrorListener(this);

	/** preview listener */
	WeakReference listener;
	WeakReference surfaceHolder;

	/** Camera.open(int) 로 camera 를 지정해서 열 수 있는지 여부 */
	private static boolean multiCameraSupported = false;

	private boolean previewActive = false;

	/** 환경 정보 */
	private StageStats stageStats;

	/*************************************************************************************************
	 * State machine
	 */
	public static synchronized CameraHolder getInstance() {
		// The first call must happen on a thread with a Looper, since the constructor binds
		// mainHandler to the calling thread.
		if (instance == null) {
			instance = new CameraHolder();
		}
		return instance;
	}

	private static CameraHolder instance;

	private CameraHolder() {
		mainHandler = new Handler();

		// All messages sent through workerHandler are handled on this thread.
		HandlerThread workerThread = new HandlerThread("CameraHolder");
		workerThread.start();
		workerHandler = new CameraHandler(this, workerThread.getLooper());

		// Camera.getNumberOfCameras and Camera.open(int) exist only from API 9. NoSuchMethodError
		// covers a framework that lacks them despite the version.
		if (Build.VERSION.SDK_INT >= 9)
			try {
				cameraCount = Camera.getNumberOfCameras();
				multiCameraSupported = true;
			} catch (NoSuchMethodError error) {
				Log.d(TAG, "framework version is " + Build.VERSION.SDK_INT + ", but don't support multi cameras.");
				cameraCount = 1;
			}
		else
			cameraCount = 1;

		stageStats = StageStats.getInstance();
	}
	public boolean isPreviewActive() {
		return previewActive;
	}

	public int getCameraCount() {
		return cameraCount;
	}

	public CameraState getState() {
		return state;
	}

	/*************************************************************************************************
	 * Callback Interface
	 */

	/**
	 * preview listener 를 등록한다.
	 * 
	 * @param listener
	 */
	public void setListener(final PreviewListener listener) {
		// Only a weak reference is kept, so the caller must hold the listener itself. This must be
		// called before any preview or release call, because those call listener.get() without
		// checking for null.
		this.listener = new WeakReference(listener);
	}

	/** camera 를 열거나 reconnect 하고, user count 를 1 증가시킨다. */
	private void openCamera(int cameraId) throws CameraException {
		// Releases a camera with a different id first. Reconnects the same id and reapplies the
		// cached parameters instead of reopening. users grows by one on each success; a failure
		// throws and leaves users unchanged.
		Log.i(TAG, "open() mCameraId : " + this.cameraId + ", cameraId : " + cameraId);
		Log.i(TAG, "open() mCameraDevice : " + (camera == null ? "null" : camera.toString()));
		Log.i(TAG, "open() mUsers : " + users);

		if (camera != null && this.cameraId != cameraId) {
			Log.i(TAG, "calling android.hardware.Camera.release()");
			camera.release();
			Log.i(TAG, "returned from android.hardware.Camera.release()");
			camera = null;
			this.cameraId = -1;
		}

		if (camera == null) {
			try {
				Log.v(TAG, "open camera " + cameraId);
				if (multiCameraSupported) {
					Log.i(TAG, "calling android.hardware.Camera.open(" + cameraId + ")");
					camera = Camera.open(cameraId);
					Log.i(TAG, "returned from android.hardware.Camera.open()");
				} else {
					Log.i(TAG, "calling android.hardware.Camera.open()");
					camera = Camera.open();
					Log.i(TAG, "returned from android.hardware.Camera.open()");
				}
				// cameraId is set only after open succeeds, so a failed open leaves it at -1.
				this.cameraId = cameraId;
			} catch (RuntimeException e) {
				Log.e(TAG, "fail to connect Camera", e);
				throw new CameraException(e);
			}

			refreshParameters();
		} else {
			try {
				Log.e(TAG, "trying reconnect()");
				Log.i(TAG, "calling android.hardware.Camera.reconnect()");
				camera.reconnect();
				Log.i(TAG, "returned from android.hardware.Camera.reconnect()");
				Log.e(TAG, "reconnect() ok");
			} catch (IOException e) {
				Log.e(TAG, "reconnect failed.");
				throw new CameraException(e);
			}
			setParameters(parameters);
		}
		users++;
		Log.d(TAG, "open() mUsers : " + (users - 1) + " -> " + users);
		// Open requests still queued are dropped because the camera is now open.
		workerHandler.removeMessages(MSG_ID_REQUEST_OPEN);
	}

	public void requestOpen() {
		workerHandler.sendEmptyMessage(MSG_ID_REQUEST_OPEN);
	}

	/**
	 * Preconditions: every user is gone and a camera is open. The listener is told only when
	 * preview was running.
	 */
	final synchronized void releaseCamera() {
		Log.i(TAG, "releaseCamera() called. mUsers : " + users);
		Util.assertTrue(users == 0);
		Util.assertTrue(camera != null);

		Log.i(TAG, "calling android.hardware.Camera.release()");
		camera.release();
		Log.i(TAG, "returned from android.hardware.Camera.release()");
		camera = null;
		cameraId = -1;


		if (state == CameraState.PREVIEWING) {
			state = CameraState.IDLE;
			PreviewListener listener = (PreviewListener) this.listener.get();
			if (listener != null)
				listener.onStateChanged();
		}
	}

	/*************************************************************************************************
	 * property
	 */

	public synchronized Parameters getParameters() {
		// Always rereads the device first. With no camera it returns the last cached value, which
		// may be null.
		refreshParameters();
		return parameters;
	}

	/**
	 * A rejected set is only logged. The cache is then reloaded, so it shows what the device
	 * actually kept.
	 */
	public void setParameters(Parameters parameters) {
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException re) {
			Log.d(TAG, "setCameraParameters failed.");
			re.printStackTrace();

			try {
				Log.d(TAG, "parameters : " + parameters.flatten());
			} catch (StringIndexOutOfBoundsException se) {
				Log.d(TAG, "parameters have nothing within.");
			}
		}
		refreshParameters();
	}

	/** 저장되어 있던 property 들을 현재 device 가 가진 property 들로 갱신한다. */
	private void refreshParameters() {
		// No-op without a camera. previewSize always follows the device's current preview size.
		if (camera == null) {
			Log.e(TAG, "CameraDevice is null.");
			return;
		}
		
		parameters = camera.getParameters();
		previewSize = parameters.getPreviewSize();
	}

	/** parameter 가 유효하지 않을 수 있으므로 safe하게 적용한다. */
	private void applyParameters() {
		Log.i(TAG, "calling android.hardware.Camera.setParameters()");
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException re) {
			Log.d(TAG, "setCameraParameters with loaded failed.");
			re.printStackTrace();
			Log.d(TAG, "parameters : " + parameters.flatten());
		}
		Log.i(TAG, "returned from android.hardware.Camera.setParameters()");
		refreshParameters();
	}

	/**
	 * -1 means no camera id is known, so camera 0 is used. Each call adds a user through
	 * openCamera.
	 */
	private void ensureCameraDevice() throws CameraException {
		if (cameraId == -1) {
			Log.w(TAG, "ensureCameraDevice(). mCameraId : " + cameraId);
			Log.w(TAG, "ensureCameraDevice(). changing mCameraId to 0");
			cameraId = 0;
		}
		getInstance().openCamera(cameraId);
		refreshParameters();

		PreviewListener listener = (PreviewListener) this.listener.get();
		/** main thread 에서 parameter 가 바뀌었음을 notify한다. */
		if (listener != null)
			mainHandler.post(new PreviewReadyRunnable(this, listener));
	}

	/*************************************************************************************************
	 * Preview configuration & control
	 */

	void setPreviewTexture(SurfaceTexture surface) {
		Message msg = workerHandler.obtainMessage(MSG_ID_SET_PREVIEW_TEXTURE);
		msg.obj = surface;
		workerHandler.sendMessage(msg);
	}

	/** Preview configuration */
	void updateParameters(int parameterMask) {
		// Refreshes first so the masked changes build on the device's current values. The change
		// notice is posted to the main thread.
		getParameters();
		// 지원하는 최대 preview frame rate 로 설정
		if ((parameterMask & MASK_DEVICE_CAPACITY) != 0) {
			setMaxFrameRate();
		}

		if ((parameterMask & MASK_PREVIEW_SIZE) != 0) {
			selectPreviewSize();
		}

		setParameters(parameters);

		mainHandler.post(new ParameterUpdateRunnable(this));
	}

	private void setMaxFrameRate() {
		List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
		if (frameRates != null) {
			Integer max = Collections.max(frameRates);
			parameters.setPreviewFrameRate(max);
		}
	}

	/**
	 * listener 의 target height 와 640x480 을 기준으로 preview size 를 선택하고,
	 * 현재 값과 다르면 camera 에 적용한다. 선택 결과는 listener 에 알린다.
	 */
	private void selectPreviewSize() {
		// With no listener, targetHeight stays -1 and height is ignored. A listener returning 0
		// makes the selection throw.
		PreviewListener listener = (PreviewListener) this.listener.get();
		int targetHeight = -1;
		if (listener != null)
			targetHeight = listener.getTargetHeight();
		
		previewSizes = getOptimalPreviewSizes(
				parameters.getSupportedPreviewSizes(), targetHeight,
				640, 480);

		Size originalPreviewSize = parameters.getPreviewSize(); 
		if (previewSizes != null && previewSizes[0] != null) {
			Log.d(TAG, "selected preview size : " + previewSizes[0].width + "x" + previewSizes[0].height);
			
			if (listener != null) {
				// true means the size came from the selection. false below means the device's
				// current size is reported unchanged.
				listener.onPreviewSizeSelected(
						previewSizes[0].width, previewSizes[0].height, true);
			}

			// Applied only when width or height differ from the current setting.
			if (!originalPreviewSize.equals(previewSizes[0])) {
				parameters.setPreviewSize(previewSizes[0].width,
						previewSizes[0].height);

				applyParameters();
			}
		} else {
			Log.d(TAG, "no optimal preview size selected");
			if (listener != null && originalPreviewSize != null) {
				listener.onPreviewSizeSelected(
						originalPreviewSize.width, originalPreviewSize.height, false);
			}
		}
	}

	/**
	 * preview 에 사용할 크기와 postprocessing 용 크기를 찾는다. 선정 순서는 다음과 같다.
	 * 1. targetHeight 와 높이 차이가 가장 작은 size 들
	 * 2. 그 중 idealWidth / idealHeight 비율에 가장 가까운 size 들
	 * 3. 그 중 idealHeight 에 가장 가까운 높이를 가진 size
	 * 4. 3 의 면적 대비 60% ~ 80% 면적인 size 중 idealHeight 에 가장 가까운 size (postprocessing 용)
	 * 
	 * @param sizes
	 * @param targetHeight
	 *            target height of preview. 음수이면 무시한다.
	 * @param idealWidth
	 *            영상 size를 판단할 기준 너비
	 * @param idealHeight
	 *            영상 size를 판단할 기준 높이
	 * @return [0] preview size, [1] postprocessing size. sizes 가 비어 있으면 null
	 */
	private Size[] getOptimalPreviewSizes(List<Size> sizes, int targetHeight,
			int idealWidth, int idealHeight) {
		// A null or empty list yields null, and the caller then reports the current size.
		if (sizes == null || sizes.size() == 0) {
			Log.w(TAG, "getOptimalPreviewSize(). sizes has no data");
			return null;
		}
		
		// 0 means the view has not been measured yet; any negative value means no target.
		if (targetHeight == 0) {
			throw new RuntimeException("mPreviewView has not yet Measure & Layout - ed. To ignore target height, set targetHeight argument as -1");
		}

		ArrayList<Size> candidates = new ArrayList<Size>();
		if (targetHeight < 0) {
			Log.d(TAG, "getOptimalPreviewSize(). ignoring targetHeight");
			for (Size size : sizes) {
				candidates.add(size);
			}
		} else {		
			int minWeight = Integer.MAX_VALUE;
			for (Size size : sizes) {
				// Keeps every size tied for the smallest height distance. Target 720 with
				// 1280x720, 960x720 and 640x480 keeps the first two.
				if (Math.abs(size.height - targetHeight) < minWeight) {
					candidates.clear();
					candidates.add(size);
					minWeight = Math.abs(size.height - targetHeight);
				} else if (Math.abs(size.height - targetHeight) == minWeight) {
					candidates.add(size);
				}
			}
		}

		// get candidate determined by TargetHeight value
		Size[] optimals = new Size[2];
		// Default if the ratio step keeps nothing, for example when idealWidth is 0.
		optimals[0] = candidates.get(0);

		// get candidates determined by fitting aspect ratio.
		ArrayList<Size> ratioCandidates = new ArrayList<Size>();
		// 640 / 480 = 1.333. Of 1280x720 (1.778) and 960x720 (1.333), only 960x720 is kept. Among
		// the kept sizes, ties on height keep the earliest.
		double targetRatio = (double) (idealWidth) / (idealHeight);
		if (targetRatio > 0) {
			double minRatioDiff = Double.MAX_VALUE;
			for (Size size : candidates) {
				double ratio = (double) size.width / size.height;
				double diff = Math.abs(ratio - targetRatio);
				if (diff < minRatioDiff) {
					ratioCandidates.clear();
					ratioCandidates.add(size);
					minRatioDiff = Math.abs(diff);
				} else if (diff == minRatioDiff) {
					ratioCandidates.add(size);
				}
			}
		}

		int minHeightDiff = Integer.MAX_VALUE;
		for (Size size : ratioCandidates) {
			if (Math.abs(size.height - idealHeight) < minHeightDiff) {
				minHeightDiff = Math.abs(size.height - idealHeight);
				optimals[0] = size;
			}
		}

		// get candidate for postprocessing - 60% ~ 80% of the selected area
		candidates.clear();
		int screenWidth = optimals[0].width;
		int screenHeight = optimals[0].height;

		// For 960x720 the area is 691200, so the accepted range is 414720 to 552960. 800x600
		// (480000) fits, 640x480 (307200) does not. optimals[1] stays null when nothing fits.
		int iArea = screenWidth * screenHeight;
		for (Size size : sizes) {
			float fSizeArea = size.width * size.height * 1f;
			if (fSizeArea <= iArea * 0.8f && fSizeArea >= iArea * 0.6f) {
				candidates.add(size);
			}
		}

		Size ppCandidate = candidates.size() == 0 ? null : candidates.get(0);
		int ppMinHeightDiff = Integer.MAX_VALUE;
		for (Size size : candidates) {
			if (Math.abs(size.height - idealHeight) < ppMinHeightDiff) {
				ppMinHeightDiff = Math.abs(size.height - idealHeight);
				ppCandidate = size;
			}
		}

		if (ppCandidate != null) {
			optimals[1] = ppCandidate;
		}

		return optimals;
	}

	void requestRestartPreview() {
		// -1 sets every flag bit.
		requestPreviewWithFlags(-1);
	}

	void requestPreviewWithFlags(int flags) {
		Message msg = workerHandler.obtainMessage(MSG_ID_REQUEST_PREVIEW_WITH_FLAGS);
		msg.arg1 = flags;
		workerHandler.sendMessage(msg);
	}

	/**
	 * parameters 변경 처리를 worker thread 에 요청한다.
	 */
	void requestParameterUpdate() {
		workerHandler.sendEmptyMessage(MSG_ID_REQUEST_PREVIEW_UPDATE_PARAM);
	}

	/**
	 * State is reset to IDLE before trying, and failure sets PREVIEW_FAILED. The listener is
	 * notified either way, so a successful start notifies it twice.
	 */
	final void tryStartPreview() {
		try {
			state = CameraState.IDLE;
			doStartPreview();
		} catch (CameraException ce) {
			state = CameraState.PREVIEW_FAILED;
		}

		PreviewListener listener = (PreviewListener) this.listener.get();
		if (listener != null)
			listener.onStateChanged();
	}
	
	/**
	 * camera 를 준비하고 preview buffer 를 등록한 뒤 preview 를 시작한다.
	 */
	private synchronized void doStartPreview() throws CameraException {
		// Does nothing when there is no listener or it disallows preview. hasBuffers true skips
		// buffer setup and reuses buffers already given to the camera.
		PreviewListener listener = (PreviewListener) this.listener.get();
		boolean allowed = false;
		boolean hasBuffers = false;
		if (listener != null) {
			allowed = listener.isPreviewAllowed();
			hasBuffers = listener.hasBuffers();
		}
		if (!allowed) {
			return;
		}

		// Becomes true again only when a frame arrives after this start.
		previewActive = false;

		if (state == CameraState.MEDIA_SERVER_DIED) {
		} else if (state == CameraState.PREVIEW_FAILED) {
		}

		ensureCameraDevice();
		// Retries through the worker queue instead of continuing without parameters.
		if (parameters == null) {
			Log.w(TAG, "Camera parameter is NULL. restart preview.");
			requestParameterUpdate();
			requestRestartPreview();
			return;
		}
		if (state == CameraState.PREVIEWING) {
			requestParameterUpdate();
		}

		int orientation = 0;
		if (listener != null) {
			orientation = listener.getOrientation();
		}
		// 표시 layout 에 따라 회전된 각도 설정 
		Util.setCameraDisplayOrientation(
				orientation, cameraId, camera);
		// MASK_ALL has every bit set, so frame rate and preview size are both updated.
		updateParameters(MASK_ALL);

		if (!hasBuffers) {
			// With a 12-bit format at 640x480, this gives 460800 bytes, and chromaBytes is 320 *
			// 240 = 76800.
			int pixelBits = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat());
			camera.setErrorCallback(errorCallback);
			// With this callback, frames are delivered only into buffers added through
			// addCallbackBuffer.
			camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback(this));

			int w = previewSize.width;
			int h = previewSize.height;
			int chromaBytes = w / 2 * h / 2;
			int numberOfBufferBytes = w * h * pixelBits / 8; // YUV size

			/**
			 * u, v plane 의 크기는 각각 y plane 의 약 1/4 이다.
			 */
			numberOfBufferBytes = numberOfBufferBytes - chromaBytes
					- chromaBytes + chromaBytes + chromaBytes;

			CameraBufferQueue bufferQueue = CameraBufferQueue.getInstance();
			bufferQueue.configure(numberOfBufferBytes, chromaBytes, chromaBytes);

			for (int i = 0; i < RT_QUEUE_SIZE; i++) {
				// buffer size checking
				FrameBuffers buffers = bufferQueue.getBuffer(CaptureState.IDLE);
				boolean abnormal = false;
				if (buffers == null) {
					abnormal = true;
				} else if (abnormal == false) {
					if (buffers.yPlane == null) {
						abnormal = true;
					}
				}

				if (abnormal) {
					Log.w(TAG,
							"Camera buffer in Queue is NULL. restart preview.");
					requestParameterUpdate();

					requestRestartPreview();
					return;
				}

				// The buffer moves on to PREVIEW_WAIT, labelled like those onPreviewFrame hands
				// over, before its array is handed to the camera.
				bufferQueue.releaseBuffer(CaptureState.IDLE, buffers);
				buffers.cameraId = cameraId;
				buffers.width = w;
				buffers.height = h;
				camera.addCallbackBuffer(buffers.yPlane.array());
			}
		}

		try {
			Log.v(TAG, "startPreview");
			Log.i(TAG, "calling android.hardware.Camera.startPreview()");
			camera.startPreview();
			Log.i(TAG, "returned from android.hardware.Camera.startPreview()");
		} catch (Throwable t) {
			Log.w(TAG, "android.hardware.camera.startPreview() failed", t);
			// Queues a reopen, then throws so tryStartPreview records PREVIEW_FAILED.
			requestOpen();
			throw new CameraException("startPreview failed", t);
		}

		state = CameraState.PREVIEWING;
		if (listener != null) {
			listener.onStateChanged();
		}
	}

	final synchronized void stopPreview() {
		// stopPreview is called only while previewing, but state always becomes IDLE and the
		// listener is always notified.
		if (camera != null && state == CameraState.PREVIEWING) {
			Log.v(TAG, "stopPreview");
			Log.i(TAG, "calling android.hardware.Camera.stopPreview()");
			camera.stopPreview();
			Log.i(TAG, "returned from android.hardware.Camera.stopPreview()");
		}

		state = CameraState.IDLE;

		PreviewListener listener = (PreviewListener) this.listener.get();
		if (listener != null)
			listener.onStateChanged();
	}

	final void onPreviewFrame(byte[] cameraNativeData, Camera camera) {
		// Frames arriving after release are ignored.
		if (this.camera == null) {
			return;
		}

		previewActive = true;

		CameraBufferQueue bufferQueue = CameraBufferQueue.getInstance();
		FrameBuffers buffers = null;
		buffers = bufferQueue.getBuffer(CaptureState.IDLE);

		if (buffers != null) {
			bufferQueue.releaseBuffer(CaptureState.IDLE, buffers);
			// camera.addCallbackBuffer() 를 다시 불러주지 않으면 callback 이 불려오지 않는다.
			byte[] data = buffers.yPlane.array();
			this.camera.addCallbackBuffer(data);

			buffers.cameraId = cameraId;
			buffers.width = this.previewSize.width;
			buffers.height = this.previewSize.height;

			buffers = bufferQueue.getBuffer(CaptureState.PREVIEW_WAIT);
			bufferQueue.releaseBuffer(CaptureState.PREVIEW_WAIT, buffers);

			// Runs synchronously on the thread that delivered the frame.
			previewTask.run();
		} else {
			// No IDLE buffer is free, so this frame is dropped and its array is given back to keep
			// callbacks coming.
			this.camera.addCallbackBuffer(cameraNativeData);
		}
	}

	// --------------------------------------------------------------------
	// Static Attributes
	// --------------------------------------------------------------------

	private static final String TAG = "NemusCamera.CameraHolder";

	private static final int MSG_ID_SET_PREVIEW_TEXTURE = 7;
	private static final int MSG_ID_REQUEST_PREVIEW_UPDATE_PARAM = 4;
	private static final int MSG_ID_REQUEST_PREVIEW_WITH_FLAGS = 3;
	private static final int MSG_ID_REQUEST_OPEN = 1;

	/** updateParameters() 에서 갱신할 항목을 고르는 mask */

	/** 최대 preview frame rate 설정 */
	private static final int MASK_DEVICE_CAPACITY = 0x01;
	/**
	 * preview size 를 선택하여 적용한다. 선택 결과는 listener 에 전달된다.
	 */
	private static final int MASK_PREVIEW_SIZE = 0x04;
	/** 위 모두. */
	private static final int MASK_ALL = 0xFFFFFFFF;
	
	/**
	 * Only this many callback buffers are registered with the camera.
	 */
	private static final int RT_QUEUE_SIZE = 1;
};
