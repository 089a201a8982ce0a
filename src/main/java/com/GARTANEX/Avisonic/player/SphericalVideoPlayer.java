/*
 * Renders a view set by latitude, longitude and field of view onto this TextureView's surface. The
 * input is either a still image converted to several pixel formats or an external video texture,
 * and touch gestures pan and zoom the view. initRenderThread starts a RenderThread whose handler
 * runs on the caller's Handler looper. The first message creates the EGL surface and the AVS360 GL
 * pipeline, and Choreographer callbacks then post MSG_VSYNC once per frame. Each frame eases the
 * pan and zoom state, writes the view into the window layout bytes, uploads the input chosen by
 * mInputStreamMode, runs the process and swaps buffers, while touch handling only sets the pan,
 * zoom and selected-window fields that this loop consumes.
 */
package com.GARTANEX.Avisonic.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.GARTANEX.Avisonic.AVS360LIB;
import com.GARTANEX.Avisonic.AVS360Params;
import com.GARTANEX.Avisonic.ColorConvertLib;
import com.GARTANEX.Avisonic.WindowLayoutLib;
import com.GARTANEX.Avisonic.gles.EGLRenderTarget;
import com.GARTANEX.Avisonic.gles.GLHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class SphericalVideoPlayer extends TextureView implements GestureDetector.OnGestureListener{
    private static final String TAG = SphericalVideoPlayer.class.getSimpleName();
    private static final String RENDER_THREAD_NAME = "360RenderThread";

    /**
     * Gates the debug log calls in onSurfaceAvailable and onSingleTapUp.
     */
    private boolean DEBUG = true;
    private GestureDetector mGestureDetector;
    /**
     * What code and view index for the tap message sent by onSingleTapUp; both stay -1 until
     * attachCamera sets them.
     */
    private int QUAD_EVENT_CMD = -1;
    private int quadViewIndex = -1;

    /**
     * Static, so shared by every instance; the 1920x1080 default reaches AVS360_InitialGL unless
     * initVideoBuffers has replaced it with a bitmap's size first.
     */
    private static int mInputheight = 1080, mInputwidth = 1920;

    /**
     * Set by setPreviewScreenResolution and overwritten with the surface size in
     * onSurfaceAvailable; RunSingleFisheye rebuilds the layout whenever these differ from the
     * layout's parent window size.
     */
    private int mPreview_width;
    private int mPreview_height;
    private int full_screen_width;
    private int full_screen_height;
    /**
     * Filled once by initVideoBuffers; RunSingleFisheye uploads one of them, or the Y plane plus
     * chroma, every frame depending on mInputStreamMode.
     */
    private byte[] imagebuffer_RGBA;
    private byte[] imagebuffer_RGB;
        private byte[] imagebuffer_Y;
        private byte[] imagebuffer_420pU;
        private byte[] imagebuffer_420pV;
        private byte[] imagebuffer_422pU;
        private byte[] imagebuffer_422pV;
        private byte[] imagebuffer_444pU;

        private byte[] imagebuffer_444pV;
    private byte[] imagebuffer_420spUV;
        private byte[] imagebuffer_422spUV;
        private byte[] imagebuffer_444spUV;

    private int mInputStreamType = AVS360Params.MODEL_FISHEYE;
    private int mInputStreamMode = AVS360Params.MODE_EXT_TEXTIRE;
    private int mOutput_Stream_mode = AVS360Params.MODE_RGBA;
    /**
     * Number of layouts packed into layout_bin_data; mWindowsMode%2 picks between them.
     */
    private int mLayout_num = 2;
    private int mWindowsMode = 0;
    /**
     * Window inside the current layout whose latitude, longitude and field of view the pan and
     * zoom controls drive.
     */
    private int g_single_fisheye_win_index = 0;

    private byte[] layout_bin_data = null;

    private RenderThread renderThread;
    private Handler externalHandler;
    private Handler viewHandler;

    /**
     * Counts consecutive single-finger move events, capped at 3 and reset to 0 by a two-finger
     * move; panning starts only once it reaches 3.
     */
    private int mActioncontinue = 0;

    /**
     * Last position of up to five pointers by pointer index, updated at the end of each pass in
     * onTouchEvent.
     */
    private float mPreviousX[] = new float[5];
    private float mPreviousY[] = new float[5];
    private float lat = 90.0f;
    private float lon;

    /**
     * Easing divisor: each frame removes one twentieth of the remaining pan length and of the zoom
     * ratio's distance from 1.
     */
    private float smooth_steps = 20.0f;
    /**
     * Pending zoom factor; values inside (0.99, 1.01) apply no zoom. changeFov and setRatio write
     * it and smooth_zoom_control walks it back toward 1.
     */
    private float g_zoom_ratio = 0.0f;

    private float g_zoom_step = 2.0f;
    /**
     * Remaining pan length with its unit direction as cosine and sine; set by changePTZ or
     * RenderThread.onScroll and consumed by smooth_pan_control.
     */
    private float g_pan_vector_len = 0.0f;
    private float g_pan_step = 1.0f;

    private float g_pan_cos_theta = 0.0f;
    private float g_pan_sin_theta = 0.0f;
    private float g_fov = 60.0f;

    /**
     * Raw bytes from setParameter, handed to AVS360_InitialGL when the surface becomes available.
     */
    private byte[] parameters;


    private long lastFrame = System.nanoTime();

    private GestureDetector.SimpleOnGestureListener dragListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (renderThread == null) {
                return false;
            }
            Message msg = Message.obtain();
            msg.what = SphericalVideoPlayer.RenderThread.MSG_ON_SCROLL;
            msg.obj = new ScrollDeltaHolder(distanceX, distanceY);
            renderThread.handler.sendMessage(msg);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    };

    /**
     * Records the time of the latest rendered frame in lastFrame; onVSync calls it after each
     * RunSingleFisheye.
     */
    public void logFrame() {
        long now = System.nanoTime();
        lastFrame = System.nanoTime();
    }

    /**
     * Reads the whole stream into memory in 10 KiB chunks; the loop ends at the first read that
     * returns 0 or -1, and the stream is left open.
     */
    public byte[] convertStreamToByteArray(InputStream is) throws IOException {
        int bytes;
        int bytesPerRead = 10*1024;
        byte[] buffer = new byte[bytesPerRead];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while (true) {
            if((bytes = is.read(buffer, 0, bytesPerRead)) > 0) {
                baos.write(buffer, 0, bytes);
            }
            else
            {
                break;
            }
        }

        return baos.toByteArray();
    }


	public SphericalVideoPlayer(Context context) {
        	this(context, null);
    	}

    	public SphericalVideoPlayer(Context context, AttributeSet attrs) {
        	this(context, attrs, 0);
    	}

    	/**
    	 * Every constructor ends here, so each one creates the gesture detector.
    	 */
    	public SphericalVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        		super(context, attrs, defStyle);

        	mGestureDetector = new GestureDetector(context, this);
    	}



    	/**
    	 * A null bitmap leaves every buffer unchanged. Another format is copied to ARGB_8888 first,
    	 * since RGBAtoRGB reads 4 bytes per pixel.
    	 */
    	public void initVideoBuffers(Bitmap bmp){
        	if(bmp != null) {
			if (bmp.getConfig() != Bitmap.Config.ARGB_8888) bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
			// A heap ByteBuffer lets array() return its backing array directly; with ARGB_8888
			// each pixel is four bytes in R, G, B, A order.
			ByteBuffer buffer = ByteBuffer.allocate(bmp.getByteCount());
        		bmp.copyPixelsToBuffer(buffer);
        		imagebuffer_RGBA = buffer.array();

			imagebuffer_RGB = new byte[bmp.getWidth() * bmp.getHeight() * 3];

			// For W x H pixels, Y is W*H, 4:2:0 planes a quarter each, 4:2:2 a half, 4:4:4 full;
			// the interleaved UV buffers hold both planes, giving W*H/2, W*H and 2*W*H. For
			// 1920x1080, Y is 2,073,600 bytes and each 420p plane 518,400.
			imagebuffer_Y = new byte[bmp.getWidth() * bmp.getHeight()];
        		imagebuffer_420pU = new byte[bmp.getWidth() * bmp.getHeight() / 4];
        		imagebuffer_420pV = new byte[bmp.getWidth() * bmp.getHeight() / 4];

        		imagebuffer_422pU = new byte[bmp.getWidth() * bmp.getHeight() / 2];
        		imagebuffer_422pV = new byte[bmp.getWidth() * bmp.getHeight() / 2];

        		imagebuffer_444pU = new byte[bmp.getWidth() * bmp.getHeight() ];
        		imagebuffer_444pV = new byte[bmp.getWidth() * bmp.getHeight() ];

       		imagebuffer_420spUV = new byte[bmp.getWidth() * bmp.getHeight() /2];
       		imagebuffer_422spUV = new byte[bmp.getWidth() * bmp.getHeight() ];
		imagebuffer_444spUV = new byte[bmp.getWidth() * bmp.getHeight() *2];

			// Must run before the conversions below, which all read imagebuffer_RGB.
			RGBAtoRGB(bmp.getWidth() , bmp.getHeight());

			mInputwidth = bmp.getWidth() ;
			mInputheight = bmp.getHeight();

			// Each conversion rewrites the shared imagebuffer_Y and fills its own chroma buffers,
			// so every format is ready and switching mInputStreamMode needs no new conversion.
			ColorConvertLib.SIM_RGBtoYUV420p(imagebuffer_RGB, mInputwidth, mInputheight, imagebuffer_Y, imagebuffer_420pU, imagebuffer_420pV);

			ColorConvertLib.SIM_RGBtoYUV422p(imagebuffer_RGB, mInputwidth, mInputheight, imagebuffer_Y, imagebuffer_422pU, imagebuffer_422pV);

			ColorConvertLib.SIM_RGBtoYUV444p(imagebuffer_RGB, mInputwidth, mInputheight, imagebuffer_Y, imagebuffer_444pU, imagebuffer_444pV);

			ColorConvertLib.SIM_RGBtoYUV420sp(imagebuffer_RGB, mInputwidth, mInputheight, imagebuffer_Y, imagebuffer_420spUV);

			ColorConvertLib.SIM_RGBtoYUV422sp(imagebuffer_RGB, mInputwidth, mInputheight, imagebuffer_Y, imagebuffer_422spUV);

			ColorConvertLib.SIM_RGBtoYUV444sp(imagebuffer_RGB, mInputwidth, mInputheight, imagebuffer_Y, imagebuffer_444spUV);
	
		}
    	}

    	/**
    	 * The bytes take effect only at the next InitSingleFisheye, which runs when the surface
    	 * message is handled.
    	 */
    	public void setParameter(InputStream avs3_para_stream) throws IOException {
        parameters = convertStreamToByteArray(avs3_para_stream);
    	}

    	/**
    	 * A ratio outside (0.99, 1.01) starts a smooth zoom over the following frames; above 1
    	 * narrows the field of view, below 1 widens it.
    	 */
    	public void setRatio(float ratio) {
        	g_zoom_ratio = ratio;
    	}

    	public float getRatio() {
        	return g_zoom_ratio;
    	}

    	/**
    	 * Only mode % 2 is used: it selects the layout, and odd values enable window selection by
    	 * touch. InitSingleFisheye resets it to 0.
    	 */
    	public void setWindowsMode(int mode) {
        	mWindowsMode = mode;
    	}

    	public int getWindowsMode() {
        	return mWindowsMode;
    	}

    	public int getInputStreamMode() {
        	return mInputStreamMode;
    	}

    	/**
    	 * Chooses the upload in RunSingleFisheye: 0 RGB, 1 RGBA, 2 to 7 Y with 420p, 420sp, 422p,
    	 * 422sp, 444p or 444sp chroma, 8 the video decode texture. AVS360_InitialGL receives it
    	 * only once, at surface creation.
    	 */
    	public void setInputStreamMode(int mode) {
        	mInputStreamMode = mode;
    	}

    	public void setPreviewScreenResolution(int preview_width, int preview_height)  {
       	 mPreview_width = preview_width;
        	mPreview_height = preview_height;
    	}

    	public void setFullScreenResolution(int fullscreen_width, int fullscreen_height)  {
        	full_screen_width = fullscreen_width;
        	full_screen_height = fullscreen_height;
    	}


    	public RenderThread getRenderThread() {
        	return renderThread;
    	}

    	/**
    	 * Null until initRenderThread has created the render thread.
    	 */
    	public Surface getVideoDecodeSurface() {
        	return renderThread != null ? renderThread.getVideoDecodeSurface() : null;
    	}

        /**
         * Carries one scroll's distances as the obj of an MSG_ON_SCROLL message.
         */
        private class ScrollDeltaHolder {
            float deltaX;
            float deltaY;

            ScrollDeltaHolder(float deltaX, float deltaY) {
                this.deltaX = deltaX;
                this.deltaY = deltaY;
            }
        }

    	/**
    	 * Holds the EGL target, the video decode texture and the frame loop; although it is a
    	 * HandlerThread, every message it handles runs on externalHandler's looper.
    	 */
    	public class RenderThread extends HandlerThread {
        private Handler handler;

        /**
         * MSG_SURFACE_AVAILABLE is also sent back to externalHandler once setup ends, and
         * MSG_EGL_EXCEPTION is only sent to externalHandler, never handled by the switch below.
         */
        public static final int MSG_SURFACE_AVAILABLE = 1;
        public static final int MSG_VSYNC = 2;
        public static final int MSG_FRAME_AVAILABLE = 3;
        public static final int MSG_SURFACE_DESTROYED = 4;
        public static final int MSG_ON_SCROLL = 5;
        public static final int MSG_EGL_EXCEPTION = 6;

        private final Choreographer.FrameCallback frameCallback = new ChoreographerCallback();
        /**
         * Scales scroll distances into pan length, so a 100-pixel scroll gives a length of 10.
         */
        private static final float DRAG_FRICTION = 0.10f;

        private SurfaceTexture videoSurfaceTexture;
        private boolean frameAvailable;
        private boolean pendingCameraUpdate;
        private EGLRenderTarget eglRenderTarget = new EGLRenderTarget();
        private int videoDecodeTextureId = -1;    // external texture for the video decode surface

        public RenderThread(String name) {
            super(name);
        }

        /**
         * Moves g_fov a tenth of the way toward g_fov / g_zoom_ratio and the ratio a twentieth of
         * the way to 1, so the deviation shrinks 5% per frame until within 0.01. Example: ratio 2,
         * fov 60 gives step -0.05, target 30, fov 57, ratio 1.95. For stream type 0, lat and lon
         * are then limited by the layout's setup mode.
         */
        private void smooth_zoom_control(){
            if(( g_zoom_ratio >= 1.01f )||( g_zoom_ratio <= 0.99f )){
                g_zoom_step = ( 1.0f - g_zoom_ratio )/ smooth_steps;
                float fov_target = g_fov/g_zoom_ratio;
                float fov_step = (fov_target - g_fov)/10.0f;
                g_fov += fov_step;
                g_zoom_ratio += g_zoom_step;
                if (g_fov < 5.0f) g_fov = 5.0f;
                if (g_fov > 180.0f) g_fov = 180.0f;

                if( mInputStreamType == 0){
                    int setup_mode = WindowLayoutLib.GetSetupMode(layout_bin_data , mWindowsMode%2 );
                    int proj_mode = WindowLayoutLib.GetProjectionMode(layout_bin_data ,mWindowsMode%2 , g_single_fisheye_win_index );

                    if (setup_mode == 0 ){
                        lat = WindowLayoutLib.limit_lati_ceiling(proj_mode , lat , (int)g_fov);
                    }
                    else{
                        lat = WindowLayoutLib.limit_lati_wall(proj_mode , lat , (int)g_fov);
                        lon = WindowLayoutLib.limit_longi_wall(proj_mode , lon , (int)g_fov);
                    }
                }
            }
        }
        /**
         * Decays the pan length by a twentieth per frame, zeroing it below 1, then offsets the
         * view stored in the layout by the remaining length along the stored direction. Example:
         * length 10, cos 1 makes frame one 9.5, so lon grows 9.5; frame two adds 9.025, and so on
         * until the length drops under 1.
         */
        private void smooth_pan_control(){
            if(g_pan_vector_len > 0){
                g_pan_step = g_pan_vector_len / smooth_steps;
                g_pan_vector_len -= g_pan_step ;
                if(g_pan_vector_len < 1.0f)g_pan_vector_len = 0.0f;

                // The layout holds what the previous RunSingleFisheye wrote back, so each offset
                // builds on the last rendered view.
                lat = WindowLayoutLib.GetLatitude( layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index );
                lon = WindowLayoutLib.GetLongitude(layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index );
                g_fov = WindowLayoutLib.GetFov( layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index);

                lon += g_pan_vector_len * g_pan_cos_theta;
                lat -= g_pan_vector_len * g_pan_sin_theta;

                if( mInputStreamType == 0){
                    int setup_mode = WindowLayoutLib.GetSetupMode(layout_bin_data , mWindowsMode%2 );
                    int proj_mode = WindowLayoutLib.GetProjectionMode(layout_bin_data ,mWindowsMode%2 , g_single_fisheye_win_index );

                    if (setup_mode == 0 ){
                        lat = WindowLayoutLib.limit_lati_ceiling(proj_mode , lat , (int)g_fov);
                    }
                    else{
                        lat = WindowLayoutLib.limit_lati_wall(proj_mode , lat , (int)g_fov);
                        lon = WindowLayoutLib.limit_longi_wall(proj_mode , lon , (int)g_fov);
                    }
                }
                else {
                    // Without the layout limits only latitude is clamped; longitude is not
                    // wrapped.
                    if (lat > 90.0f) lat = 90.0f;
                    if (lat < -90.0f) lat = -90.0f;
                }

            }
        }

        /**
         * externalHandler must already be set because the handler is built on its looper;
         * initRenderThread assigns it before calling start.
         */
        @Override
        public synchronized void start() {
            super.start();
            handler = new Handler(externalHandler.getLooper()) {    // handler runs on the external handler's looper
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SURFACE_AVAILABLE:
                            onSurfaceAvailable((SurfaceTexture) msg.obj, msg.arg1, msg.arg2);
                            break;
                        case MSG_SURFACE_DESTROYED:
                            onSurfaceDestroyed();
                            break;
                        case MSG_VSYNC:
                            onVSync();
                            break;
                        case MSG_FRAME_AVAILABLE:
                            onFrameAvailable();
                            break;
                        case MSG_ON_SCROLL:
                            onScroll((ScrollDeltaHolder) msg.obj);
                            break;
                    }
                }
            };
        }



        /**
         * Needs the EGL render surface already created. Clears earlier AVS360 GL state, resets to
         * the first layout, loads the selected window's view from the new layout, then initialises
         * GL with the current input size, stream modes and parameters, which are not read again
         * until the next call.
         */
        public void InitSingleFisheye(){
            AVS360LIB.AVS360_CleanGL();

            mWindowsMode = 0;
            // Room for mLayout_num layouts of GetLayoutSize() bytes each.
            layout_bin_data = new byte[WindowLayoutLib.GetLayoutSize()*mLayout_num];
            WindowLayoutLib.CreateLayout(mPreview_width, mPreview_height, 1, mLayout_num  , layout_bin_data);

            lat = WindowLayoutLib.GetLatitude( layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index );
            lon = WindowLayoutLib.GetLongitude(layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index );
            g_fov = WindowLayoutLib.GetFov( layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index);

            AVS360LIB.AVS360_SetInputMode(mInputStreamType);
            AVS360LIB.AVS360_DisplayMode(1);

            AVS360LIB.AVS360_InitialGL(mInputwidth, mInputheight, mPreview_width, mPreview_height,
                                                mInputStreamMode, mOutput_Stream_mode, parameters);

            AVS360LIB.AVS360_InvertColor(1);
            AVS360LIB.AVS360_SetInputMirror(0);
            AVS360LIB.AVS360_SetInputFlip(0);


        }

        /**
         * Per frame, in order: ease pan and zoom, rebuild the layout if the preview size changed,
         * write the view back for AVS360_SetSingleFisheye, upload the input, run the process. A
         * rebuild replaces the eased view with the layout's values for that frame.
         */
        public void RunSingleFisheye(){
            smooth_pan_control();
            smooth_zoom_control();

            //About Windows layout setting

            if ((mPreview_width != WindowLayoutLib.GetParentWindowWidth(layout_bin_data, mWindowsMode%2)) ||
                    (mPreview_height != WindowLayoutLib.GetParentWindowHeight(layout_bin_data, mWindowsMode%2))){
                WindowLayoutLib.CreateLayout(mPreview_width, mPreview_height, 1, mLayout_num , layout_bin_data);
                lat = WindowLayoutLib.GetLatitude( layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index );
                lon = WindowLayoutLib.GetLongitude(layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index );
                g_fov = WindowLayoutLib.GetFov( layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index);
            }

            // The layout bytes carry the view between frames, since smooth_pan_control reloads
            // lat, lon and fov from here.
            WindowLayoutLib.SetLatitude(layout_bin_data, lat, mWindowsMode%2, g_single_fisheye_win_index);
            WindowLayoutLib.SetLongitude(layout_bin_data, lon, mWindowsMode%2, g_single_fisheye_win_index);
            WindowLayoutLib.SetFov(layout_bin_data, g_fov, mWindowsMode%2, g_single_fisheye_win_index);
            AVS360LIB.AVS360_SetSingleFisheye(layout_bin_data, mWindowsMode%2);

            // Modes 0 to 7 pass the arrays from initVideoBuffers, so it must have run first; mode
            // 8 reads the texture that updateTexImage filled in onVSync.
            if( mInputStreamMode == 0 ) {
                AVS360LIB.Buffer2Texture( imagebuffer_RGB , null , null);
            }
            else if( mInputStreamMode == 1 ) {
                AVS360LIB.Buffer2Texture(imagebuffer_RGBA , null , null);
            }
            else if( mInputStreamMode == 2 ) {
                AVS360LIB.Buffer2Texture(imagebuffer_Y , imagebuffer_420pU , imagebuffer_420pV);
            }
            else if( mInputStreamMode == 3 ) {
                AVS360LIB.Buffer2Texture(imagebuffer_Y , imagebuffer_420spUV , null);
            }
            else if( mInputStreamMode == 4 ) {
                AVS360LIB.Buffer2Texture(imagebuffer_Y , imagebuffer_422pU , imagebuffer_422pV);
            }
            else if( mInputStreamMode == 5 ) {
                AVS360LIB.Buffer2Texture(imagebuffer_Y , imagebuffer_422spUV , null);
            }
            else if( mInputStreamMode == 6 ) {
                AVS360LIB.Buffer2Texture(imagebuffer_Y , imagebuffer_444pU , imagebuffer_444pV);
            }
            else if( mInputStreamMode == 7 ) {
                AVS360LIB.Buffer2Texture(imagebuffer_Y , imagebuffer_444spUV , null);
            }
            else if( mInputStreamMode == 8 ) {
                AVS360LIB.AVS360_RunProcess_texture_In(videoDecodeTextureId , null , null , null);
            }

            // Every mode except 8 runs the buffer path, including values outside 0 to 8 that
            // uploaded nothing.
            if(mInputStreamMode  != 8)
            {
                AVS360LIB.AVS360_RunProcess_Buffer_In(null , null , null);
            }
        }






        /**
         * The render surface must exist before InitSingleFisheye, and the first frame callback is
         * posted after setup; Choreographer.getInstance() belongs to the current looper, so
         * callbacks arrive on externalHandler's thread.
         */
        private void onSurfaceAvailable(SurfaceTexture surface, int width, int height) {
            if (DEBUG)
                Log.d(TAG, "onSurfaceAvailable w:" + width + " h:" + height);

            mPreview_width = width;
            mPreview_height = height;

            eglRenderTarget.createRenderSurface(surface);

            InitSingleFisheye();

            Choreographer.getInstance().postFrameCallback(frameCallback);

            // Tells the owner setup finished, reusing the same what code.
            if (externalHandler != null)
                externalHandler.sendEmptyMessage(SphericalVideoPlayer.RenderThread.MSG_SURFACE_AVAILABLE);
        }
        /**
         * Reposting first keeps the loop alive when the swap below fails; an invalid context
         * returns before reposting, which ends the loop.
         */
        private void onVSync() {
            if (!eglRenderTarget.hasValidContext()) {   // invalid state; discard
                return;
            }

            Choreographer.getInstance().postFrameCallback(frameCallback);

            boolean needTextureUpdate = frameAvailable;
            eglRenderTarget.makeCurrent();

            if (videoSurfaceTexture != null) {
                // Latches the newest decoded frame every VSync, whether or not frameAvailable is
                // set, before mode 8 reads the texture.
                videoSurfaceTexture.updateTexImage();
            }

            RunSingleFisheye();
            logFrame();
            try {
                eglRenderTarget.swapBuffers();
            } catch (RuntimeException e) {
                // A failed swap is reported as MSG_EGL_EXCEPTION and the frame flags stay set.
                e.printStackTrace();
               	Log.e(TAG, "EGL exception:" + e.toString());
                externalHandler.sendEmptyMessage(SphericalVideoPlayer.RenderThread.MSG_EGL_EXCEPTION);

                return;
            }


            if (frameAvailable) {
                frameAvailable = false;
            }

            if (pendingCameraUpdate) {
                pendingCameraUpdate = false;
            }
        }
        private void onFrameAvailable() {
            frameAvailable = true;
        }
        /**
         * GL objects are deleted before eglRenderTarget is released last; resetting the id to -1
         * and nulling the SurfaceTexture make a repeated call skip those deletions.
         */
        private void onSurfaceDestroyed() {
            AVS360LIB.AVS360_CleanGL();
            if (videoDecodeTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[] { videoDecodeTextureId }, 0);
                videoDecodeTextureId = -1;
            }
            if (videoSurfaceTexture != null) {
                videoSurfaceTexture.release();
                videoSurfaceTexture = null;
                frameAvailable = false;
            }
            pendingCameraUpdate = false;
	    	AVS360LIB.AVS360_CleanGL();
            eglRenderTarget.release();
        }

        /**
         * Distances are negated and scaled by DRAG_FRICTION; the direction is stored only for a
         * positive length, so a zero scroll keeps the old one. Example: distanceX -30, distanceY
         * 40 give deltas 3 and -4, length 5, cos 0.6, sin -0.8.
         */
        private void onScroll(ScrollDeltaHolder deltas) {
            float deltaX = 0 - deltas.deltaX * DRAG_FRICTION;
            float deltaY = 0 - deltas.deltaY * DRAG_FRICTION;

            g_pan_vector_len = (float)Math.sqrt( deltaX * deltaX + deltaY * deltaY);

            if(g_pan_vector_len>0){
                g_pan_cos_theta = deltaX / g_pan_vector_len;
                g_pan_sin_theta = deltaY / g_pan_vector_len;
            }

            pendingCameraUpdate = true;
        }

        /**
         * Needs the EGL context, so call after MSG_SURFACE_AVAILABLE is handled. Each call creates
         * a new external texture and SurfaceTexture and replaces the stored ones; decoded frames
         * then post MSG_FRAME_AVAILABLE.
         */
        public Surface getVideoDecodeSurface() {
            if (!eglRenderTarget.hasValidContext()) {
                throw new IllegalStateException("Cannot get video decode surface without GL context");
            }
            videoDecodeTextureId = GLHelpers.generateExternalTexture();
            videoSurfaceTexture = new SurfaceTexture(videoDecodeTextureId);

            videoSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    handler.sendEmptyMessage(MSG_FRAME_AVAILABLE);
                }
            });
            return new Surface(videoSurfaceTexture);
        }
        /**
         * Turns each display frame into MSG_VSYNC; onVSync reposts it so it fires once per frame.
         */
        private class ChoreographerCallback implements Choreographer.FrameCallback {
            @Override
            public void doFrame(long frameTimeNanos) {
                handler.sendEmptyMessage(MSG_VSYNC);
            }
        }
    }

    /**
     * Keeps the first three bytes of each four-byte pixel, dropping alpha. For width 1920, pixel 2
     * of row 1 moves from RGBA 7688 to 7690 into RGB 5766 to 5768.
     */
    private void RGBAtoRGB(int width , int height)
    {
    	for(int i=0;i<height;i++)
    	{
		int offset_rgb = i*width*3;
		int offset_next_rgb = i*width*4;
		for(int j=0;j<width;j++)
		{
			imagebuffer_RGB[j*3+offset_rgb] = imagebuffer_RGBA[j*4+offset_next_rgb];
			imagebuffer_RGB[j*3+offset_rgb+1] = imagebuffer_RGBA[j*4+offset_next_rgb+1];
			imagebuffer_RGB[j*3+offset_rgb+2] = imagebuffer_RGBA[j*4+offset_next_rgb+2];
		}
    	}
    }

    /**
     * Zoom ratio is the change in distance between pointers 0 and 1, raised to the 30th power.
     * Example: 100 to 101 pixels gives about 1.0099, raised to about 1.35, so smooth_zoom_control
     * narrows the field of view.
     */
    private void changeFov(float x[] , float y[]){
        float cnt_distance = (float) Math.sqrt( (x[0] - x[1])*(x[0] - x[1]) + (y[0] - y[1])*(y[0] - y[1]) );
        float pre_distance = (float) Math.sqrt( (mPreviousX[0] - mPreviousX[1])*(mPreviousX[0] - mPreviousX[1]) +
                                                (mPreviousY[0] - mPreviousY[1])*(mPreviousY[0] - mPreviousY[1]) );

        // small offset keeps the ratio finite when the fingers start at the same point
        float ratio = (cnt_distance + 0.01f)/(0.01f + pre_distance);

        ratio = (float) Math.pow(ratio, 30.0);

        g_zoom_ratio = ratio;

        Log.d(TAG,"ratio: "+ ratio +", cnt: "+ cnt_distance +", pre: "+pre_distance);
    }

    /**
     * Scales by 0.10 and negates y; since diffY arrives as previous minus current, y becomes
     * (current - previous) * 0.10. Example: right 20, up 10 pixels give 2 and -1, length about
     * 2.24, cos 0.894, sin -0.447, so both lon and lat grow.
     */
    private void changePTZ(float x , float y){
            float ptz_ratio = 0.10f;
            x *= ptz_ratio;
            y *= - ptz_ratio;

            g_pan_vector_len = (float)Math.sqrt( x * x + y * y);

            if(g_pan_vector_len>0){
                g_pan_cos_theta = x / g_pan_vector_len ;
                g_pan_sin_theta = y / g_pan_vector_len ;
            }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event){

        // The detector's result is ignored; it runs here so onSingleTapUp can fire.
        mGestureDetector.onTouchEvent(event);

        int num_of_touch = event.getPointerCount();

        float diffX[] = new float[5];
        float diffY[] = new float[5];
        float x[] = new float[5];
        float y[] = new float[5];

        for(int i = 0 ; i < num_of_touch ; i++ ) {

            x[i] = event.getX(i);
            y[i] = event.getY(i);

            diffX[i] = x[i] - mPreviousX[i];
            diffY[i] = mPreviousY[i] - y[i];

            int Action = event.getActionMasked();
            // With one finger on stream type 0 in odd mode, picks the window under the finger:
            // top-left 2, top-right 1, bottom-left 0, else 3, then loads that window's view.
            if( ( mWindowsMode % 2 == 1 )&&(num_of_touch == 1)&&(mInputStreamType == 0) ){
                if(( x[i] < mPreview_width/2 )&&( y[i] < mPreview_height/2 )){
                    g_single_fisheye_win_index = 2;
                }
                else
                if((x[i] < mPreview_width)&&( y[i] < mPreview_height/2 )){
                    g_single_fisheye_win_index = 1;
                }
                else
                if(( x[i] < mPreview_width/2 )&&( y[i] < mPreview_height )){
                    g_single_fisheye_win_index = 0;
                }
                else
                {
                    g_single_fisheye_win_index = 3;
                }

                lat = WindowLayoutLib.GetLatitude( layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index );
                lon = WindowLayoutLib.GetLongitude(layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index );
                g_fov = WindowLayoutLib.GetFov( layout_bin_data , mWindowsMode%2 , g_single_fisheye_win_index );

            }
            else
            if(( mWindowsMode % 2 == 0 )){
                g_single_fisheye_win_index = 0;
            }

            if (Action == MotionEvent.ACTION_MOVE)
            {
                // Single-finger moves pan from the third consecutive one, so the first two after a
                // pinch only refresh the previous positions.
                if(( num_of_touch == 1 )&&( i== 0 )) {
                    mActioncontinue++;
                    mActioncontinue = (mActioncontinue > 3) ? 3 : mActioncontinue;

                    if (mActioncontinue >= 3) changePTZ(diffX[0], diffY[0]);
                }else
                if(( num_of_touch == 2 )&&( i== 1 )) {
                    mActioncontinue = 0;

                    changeFov(x , y);
                }

            }

            mPreviousX[i] = x[i];
            mPreviousY[i] = y[i];
        }

	// Returning true keeps this view receiving the rest of each gesture.
	return true;
    }

	/**
	 * The render handler is created inside start, so the message is sent only afterwards; surface
	 * and size travel in obj, arg1 and arg2.
	 */
	public void initRenderThread(SurfaceTexture surface, int width, int height, Handler handler) {
        externalHandler = handler;
        renderThread = new RenderThread(RENDER_THREAD_NAME);
        renderThread.start();

        Message msg = Message.obtain();
        msg.what = SphericalVideoPlayer.RenderThread.MSG_SURFACE_AVAILABLE;
        msg.obj = surface;
        msg.arg1 = width;
        msg.arg2 = height;

        renderThread.handler.sendMessage(msg);
	}

	/**
	 * Needs initRenderThread to have run; teardown happens when the render handler processes the
	 * message.
	 */
	public void releaseResources() {
        	renderThread.handler.sendEmptyMessage(SphericalVideoPlayer.RenderThread.MSG_SURFACE_DESTROYED);
	}

	/**
	 * Only affects onSingleTapUp, which reports taps to mainHandler with these values.
	 */
	public void attachCamera(Handler mainHandler, int eventcmd, int viewIndex) {
        viewHandler = mainHandler;
        QUAD_EVENT_CMD = eventcmd;
        quadViewIndex  = viewIndex;
  	}

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (DEBUG) Log.v(TAG, "onSingleTapUp");
        if (viewHandler != null){
            // arg1 carries the view index and arg2 is always 1.
            Message msg = viewHandler.obtainMessage(QUAD_EVENT_CMD, quadViewIndex, 1);
            msg.sendToTarget();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }
}
