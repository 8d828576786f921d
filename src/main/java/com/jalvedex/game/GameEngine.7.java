package com.jalvedex.game;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.jalvedex.billing.PPYBilling15;
import com.jalvedex.game.location.PPYGameLocationListener;
import com.jalvedex.utils.LogUtils;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hosts the game's GL surface and native-style child views. Input and render callbacks lock on
 * this instance, so GL work and event handling never run at the same time.
 */
public class GameEngine extends AbsoluteLayout implements SensorEventListener, PPYGameLocationListener.LocationMonitor, PPYBilling15.BillingDelegate {
    boolean shouldScale = false;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    /**
     * Callbacks are keyed by view and then by event-id flag. The weak keys let a discarded view
     * drop its callbacks without explicit removal.
     */
    WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks = new WeakHashMap<>();
    /**
     * Filled by reflection, so multi-touch MotionEvent methods are used only where the platform
     * has them. A null value disables the per-pointer list.
     */
    Method MotionEvent_getPointerCount = null;
    String GLVENDOR = null;
    String GLRENDERER = null;
    String GLVERSION = null;
    String GLEXTENSIONS = null;
    boolean OESsupport = false;
    Context context;
    Method MotionEvent_getPointerId;
    Method MotionEvent_getX;
    Method MotionEvent_getY;
    Method MotionEvent_getSize;
    Method MotionEvent_getPressure;

    /**
     * Lets a child view render its content into a given Canvas through dispatchDraw.
     */
    interface ViewToImage {
        void drawCanvas(Canvas canvas);
    }

    /**
     * Pairs a callback function with an extra parameter. The parameter is passed back as the third
     * argument of every call.
     */
    class ViewCallback {
        ObjNative func;
        Object param;
    }

    class PGLView extends GLSurfaceView implements ViewToImage {
        PGLRenderer renderer;

        public PGLView(Context context) {
            super(context);
            try {
                // The first attempt asks for RGBA8888 with a 16-bit depth buffer and RGBA_8888
                // surface format. If the config cannot be set, it falls back to the default
                // chooser without depth.
                setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                getHolder().setFormat(1);
            } catch (Exception e) {
                setEGLConfigChooser(false);
            }
            setDrawingCacheEnabled(false);
            // This targets the enclosing GameEngine, not this view.
            GameEngine.this.setAnimationCacheEnabled(false);
            this.renderer = new PGLRenderer();
            setRenderer(this.renderer);
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            super.surfaceDestroyed(holder);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean glTouchEvent;
            // Every GL-thread and UI-thread entry into the engine synchronizes on the outer
            // instance. New entry points must take the same lock.
            synchronized (GameEngine.this) {
                glTouchEvent = GameEngine.this.glTouchEvent(event);
            }
            return glTouchEvent;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent msg) {
            boolean glKeyEvent;
            synchronized (GameEngine.this) {
                // Event ids 6, 7 and 8 are key down, key up and trackball for the engine. The
                // third argument is unused for keys.
                glKeyEvent = GameEngine.this.glKeyEvent(6, keyCode, 0);
            }
            return glKeyEvent;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent msg) {
            boolean glKeyEvent;
            synchronized (GameEngine.this) {
                glKeyEvent = GameEngine.this.glKeyEvent(7, keyCode, 0);
            }
            return glKeyEvent;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            boolean glKeyEvent;
            synchronized (GameEngine.this) {
                // Trackball deltas are multiplied by 1000 and truncated, so 0.25 becomes 250.
                // Fractions below 0.001 are lost.
                glKeyEvent = GameEngine.this.glKeyEvent(8, (int) (event.getX() * 1000.0f), (int) (event.getY() * 1000.0f));
            }
            return glKeyEvent;
        }

        @Override
        public void drawCanvas(Canvas c) {
            dispatchDraw(c);
        }

        /**
         * This must be called before the renderer starts to take effect. It requests an overlay
         * Z-order and a TRANSLUCENT surface format.
         */
        public void setTranslucent() {
            setZOrderMediaOverlay(true);
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            getHolder().setFormat(-3);
        }
    }

    class PGLRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onDrawFrame(GL10 gl) {
            synchronized (GameEngine.this) {
                GameEngine.this.glRender();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            synchronized (GameEngine.this) {
                LogUtils.d("on ori surface changd 480: (%d,%d)", Integer.valueOf(width), Integer.valueOf(height));
                LogUtils.d("on surface changd 480: (%d,%d)", Integer.valueOf(width), Integer.valueOf(height));
                GameEngine.this.glResize(width, height);
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // The GL strings are read only once, on the first surface creation. glInit still runs
            // every time the surface is recreated, because the GL context may be new.
            if (GameEngine.this.GLVENDOR == null) {
                GameEngine.this.GLVENDOR = gl.glGetString(7936);
                GameEngine.this.GLRENDERER = gl.glGetString(7937);
                GameEngine.this.GLVERSION = gl.glGetString(7938);
                GameEngine.this.GLEXTENSIONS = gl.glGetString(7939);
                GameEngine gameEngine = GameEngine.this;
                // OESsupport is true only when the extension string lists
                // GL_OES_framebuffer_object.
                gameEngine.OESsupport = GameEngine.this.GLEXTENSIONS.indexOf("GL_OES_framebuffer_object") != -1;
            }
            synchronized (GameEngine.this) {
                GameEngine.this.glInit();
            }
        }
    }

    class PWebView extends FrameLayout implements ViewToImage {
        public PWebView(Context context) {
            super(context);
            // This class only sets focus and caching flags. It holds no web content of its own.
            setDrawingCacheEnabled(false);
            setAnimationCacheEnabled(false);
            setFocusable(true);
            setFocusableInTouchMode(true);
            LogUtils.w("unsupporte pwebview");
        }

        @Override
        public void drawCanvas(Canvas c) {
            dispatchDraw(c);
        }
    }

    class PEditText extends EditText implements ViewToImage {
        public PEditText(Context context) {
            super(context);
            // Text size is in raw pixels (unit 0) and is scaled by scaleX, so 14 at scaleX 1.5
            // gives 21 px.
            setTextSize(0, 14.0f * GameEngine.this.scaleX);
            setDrawingCacheEnabled(false);
            GameEngine.this.setAnimationCacheEnabled(false);
            setSingleLine();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent msg) {
            boolean z;
            boolean result = super.onKeyDown(keyCode, msg);
            // Pressing Enter (66) hides the soft keyboard, but the key still goes through the
            // normal and callback handling below.
            if (keyCode == 66) {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            // The key-down callback (id 64) can only add handling. If checktrue rejects its
            // result, the EditText's own result is returned.
            if (GameEngine.this.callbacks.containsKey(this)) {
                int fid = 64;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(64)) {
                    ViewCallback vc = cb.get(64);
                    if (GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf((int) fid), vc.param, Integer.valueOf(keyCode)}))) {
                        z = true;
                    } else {
                        z = result;
                    }
                    return z;
                }
            }
            return result;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent msg) {
            boolean z;
            boolean result = super.onKeyUp(keyCode, msg);
            if (GameEngine.this.callbacks.containsKey(this)) {
                int fid = 128;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(128)) {
                    ViewCallback vc = cb.get(128);
                    if (GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf((int) fid), vc.param, Integer.valueOf(keyCode)}))) {
                        z = true;
                    } else {
                        z = result;
                    }
                    return z;
                }
            }
            return result;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            // Trackball moves (action 2) are ignored. Other trackball actions go to callback 256,
            // with coordinates scaled by 1000.
            if (GameEngine.this.callbacks.containsKey(this) && event.getAction() != 2) {
                int fid = 256;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(256)) {
                    ViewCallback vc = cb.get(256);
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf((int) fid), vc.param, Integer.valueOf((int) (event.getX() * 1000.0f)), Integer.valueOf((int) (event.getY() * 1000.0f))}));
                }
            }
            return false;
        }

        @Override
        public void drawCanvas(Canvas c) {
            dispatchDraw(c);
        }
    }

    class PTextView extends TextView implements ViewToImage {
        public PTextView(Context context) {
            super(context);
            setTextSize(0, 14.0f * GameEngine.this.scaleX);
            setDrawingCacheEnabled(false);
            GameEngine.this.setAnimationCacheEnabled(false);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (GameEngine.this.callbacks.containsKey(this)) {
                // Map the touch action to its callback event id
                int action = event.getAction() & 255;
                if (action == 0) {
                    action = 1;
                } else if (action == 2) {
                    action = 2;
                } else if (action == 1) {
                    action = 4;
                } else if (action == 4) {
                    action = 512;
                } else if (action == 5) {
                    action = 1024;
                } else if (action == 6) {
                    action = 2048;
                } else {
                    return false;
                }
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                int fid = action;
                // On a press, callback 16 is consulted only when a press callback (id 1) is also
                // registered. If checktrue rejects its result, the touch is reported as unhandled
                // and the press callback never runs.
                if (action == 1 && cb.containsKey(16) && cb.containsKey(action)) {
                    float X = event.getX();
                    float Y = event.getY();
                    float GX = event.getRawX();
                    float GY = event.getRawY();
                    // When shouldScale is set, both view-local and screen coordinates are divided
                    // by the scale factors, so callbacks see unscaled positions. A scale of 0
                    // would give infinities.
                    if (GameEngine.this.shouldScale) {
                        X /= GameEngine.this.scaleX;
                        Y /= GameEngine.this.scaleY;
                        GX /= GameEngine.this.scaleX;
                        GY /= GameEngine.this.scaleY;
                    }
                    ViewCallback vc = cb.get(16);
                    if (!GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, 16, vc.param, Integer.valueOf((int) X), Integer.valueOf((int) Y), Integer.valueOf((int) GX), Integer.valueOf((int) GY)}))) {
                        return false;
                    }
                }
                // A short-tap callback (id 8) fires on release only when the press lasted under
                // 500 ms, for example down at 1000 and up at 1400. It runs before the release
                // callback (id 4), and its result is ignored.
                if (action == 4 && cb.containsKey(8) && event.getEventTime() - event.getDownTime() < 500) {
                    ViewCallback vc2 = cb.get(8);
                    GameEngine.this.callfunc(vc2.func, new Object[]{this, 8, vc2.param});
                }
                // The pointer count comes through reflection. If MotionEvent_getPointerCount is
                // null or the call throws, cnt stays 0 and points is passed as null rather than an
                // empty Vector.
                if (cb.containsKey(action)) {
                    int cnt = 0;
                    try {
                        if (GameEngine.this.MotionEvent_getPointerCount != null) {
                            cnt = ((Integer) GameEngine.this.MotionEvent_getPointerCount.invoke(event, new Object[0])).intValue();
                        }
                    } catch (IllegalArgumentException e) {
                        LogUtils.e(e, "getPointerCount", new Object[0]);
                    } catch (IllegalAccessException e2) {
                        LogUtils.e(e2, "getPointerCount", new Object[0]);
                    } catch (InvocationTargetException e3) {
                        LogUtils.e(e3, "getPointerCount", new Object[0]);
                    }
                    float X2 = event.getX();
                    float Y2 = event.getY();
                    float GX2 = event.getRawX();
                    float GY2 = event.getRawY();
                    if (GameEngine.this.shouldScale) {
                        X2 /= GameEngine.this.scaleX;
                        Y2 /= GameEngine.this.scaleY;
                        GX2 /= GameEngine.this.scaleX;
                        GY2 /= GameEngine.this.scaleY;
                    }
                    ViewCallback vc3 = cb.get(action);
                    Vector points = null;
                    // Each point is a Vector of [pointer id, x, y, size×100, pressure×100], all
                    // truncated to int. For example, size 0.25 becomes 25. If a reflective call
                    // fails, the fields not yet read stay 0 and the point is still added.
                    if (cnt > 0) {
                        points = new Vector();
                        for (int ii = 0; ii < cnt; ii++) {
                            int pid = 0;
                            float XX = 0.0f;
                            float YY = 0.0f;
                            float size = 0.0f;
                            float pressure = 0.0f;
                            try {
                                // These per-pointer coordinates are not divided by scaleX/scaleY,
                                // unlike X2/Y2 above. They stay in raw view pixels.
                                pid = ((Integer) GameEngine.this.MotionEvent_getPointerId.invoke(event, Integer.valueOf(ii))).intValue();
                                XX = ((Float) GameEngine.this.MotionEvent_getX.invoke(event, Integer.valueOf(ii))).floatValue();
                                YY = ((Float) GameEngine.this.MotionEvent_getY.invoke(event, Integer.valueOf(ii))).floatValue();
                                size = ((Float) GameEngine.this.MotionEvent_getSize.invoke(event, Integer.valueOf(ii))).floatValue();
                                pressure = ((Float) GameEngine.this.MotionEvent_getPressure.invoke(event, Integer.valueOf(ii))).floatValue();
                            } catch (IllegalArgumentException e4) {
                                LogUtils.e(e4, "getPoint", new Object[0]);
                            } catch (IllegalAccessException e5) {
                                LogUtils.e(e5, "getPoint", new Object[0]);
                            } catch (InvocationTargetException e6) {
                                LogUtils.e(e6, "getPoint", new Object[0]);
                            }
                            Vector point = new Vector();
                            point.add(Integer.valueOf(pid));
                            point.add(Integer.valueOf((int) XX));
                            point.add(Integer.valueOf((int) YY));
                            point.add(Integer.valueOf((int) (100.0f * size)));
                            point.add(Integer.valueOf((int) (100.0f * pressure)));
                            points.add(point);
                        }
                    }
                    // The callback's return value is ignored here. Once a callback exists for the
                    // action, the touch is always reported as handled.
                    GameEngine.this.callfunc(vc3.func, new Object[]{this, Integer.valueOf(fid), vc3.param, Integer.valueOf((int) X2), Integer.valueOf((int) Y2), Integer.valueOf((int) GX2), Integer.valueOf((int) GY2), points});
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent msg) {
            // Unlike PEditText, there is no built-in handling here. Without a key-down callback
            // (id 64), the key is reported as unhandled.
            if (GameEngine.this.callbacks.containsKey(this)) {
                int fid = 64;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(64)) {
                    ViewCallback vc = cb.get(64);
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf((int) fid), vc.param, Integer.valueOf(keyCode)}));
                }
            }
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent msg) {
            // The key-up callback (id 128) alone decides whether the key was handled.
            if (GameEngine.this.callbacks.containsKey(this)) {
                int fid = 128;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(128)) {
                    ViewCallback vc = cb.get(128);
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf((int) fid), vc.param, Integer.valueOf(keyCode)}));
                }
            }
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            // Trackball moves are skipped, and other actions are reported with x/y scaled by 1000.
            if (GameEngine.this.callbacks.containsKey(this) && event.getAction() != 2) {
                int fid = 256;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(256)) {
                    ViewCallback vc = cb.get(256);
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf((int) fid), vc.param, Integer.valueOf((int) (event.getX() * 1000.0f)), Integer.valueOf((int) (event.getY() * 1000.0f))}));
                }
            }
            return false;
        }

        @Override
        public void drawCanvas(Canvas c) {
            dispatchDraw(c);
        }
    }

    class PImageView extends ImageView implements ViewToImage {
        public PImageView(Context context) {
            super(context);
            setDrawingCacheEnabled(false);
            GameEngine.this.setAnimationCacheEnabled(false);
            // FIT_XY stretches the image to the view bounds and ignores its aspect ratio.
            setScaleType(ImageView.ScaleType.FIT_XY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (GameEngine.this.callbacks.containsKey(this)) {
                // Map the touch action to its callback event id
                int action = event.getAction() & 255;
                if (action == 0) {
                    action = 1;
                } else if (action == 2) {
                    action = 2;
                } else if (action == 1) {
                    action = 4;
                } else if (action == 4) {
                    action = 512;
                } else if (action == 5) {
                    action = 1024;
                } else if (action == 6) {
                    action = 2048;
                } else {
                    return false;
                }
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                int fid = action;
                // Same gate as in PTextView: callback 16 can veto a press, but only when a press
                // callback (id 1) is also registered.
                if (action == 1 && cb.containsKey(16) && cb.containsKey(action)) {
                    float X = event.getX();
                    float Y = event.getY();
                    float GX = event.getRawX();
                    float GY = event.getRawY();
                    if (GameEngine.this.shouldScale) {
                        X /= GameEngine.this.scaleX;
                        Y /= GameEngine.this.scaleY;
                        GX /= GameEngine.this.scaleX;
                        GY /= GameEngine.this.scaleY;
                    }
                    ViewCallback vc = cb.get(16);
                    if (!GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, 16, vc.param, Integer.valueOf((int) X), Integer.valueOf((int) Y), Integer.valueOf((int) GX), Integer.valueOf((int) GY)}))) {
                        return false;
                    }
                }
                // The tap callback fires on a release within 500 ms of the press, before the
                // release callback.
                if (action == 4 && cb.containsKey(8) && event.getEventTime() - event.getDownTime() < 500) {
                    ViewCallback vc2 = cb.get(8);
                    GameEngine.this.callfunc(vc2.func, new Object[]{this, 8, vc2.param});
                }
                // If reflection is unavailable, cnt stays 0 and null is passed instead of a point
                // list.
                if (cb.containsKey(action)) {
                    int cnt = 0;
                    try {
                        if (GameEngine.this.MotionEvent_getPointerCount != null) {
                            cnt = ((Integer) GameEngine.this.MotionEvent_getPointerCount.invoke(event, new Object[0])).intValue();
                        }
                    } catch (IllegalArgumentException e) {
                        LogUtils.e(e, "getPointerCount", new Object[0]);
                    } catch (IllegalAccessException e2) {
                        LogUtils.e(e2, "getPointerCount", new Object[0]);
                    } catch (InvocationTargetException e3) {
                        LogUtils.e(e3, "getPointerCount", new Object[0]);
                    }
                    float X2 = event.getX();
                    float Y2 = event.getY();
                    float GX2 = event.getRawX();
                    float GY2 = event.getRawY();
                    if (GameEngine.this.shouldScale) {
                        X2 /= GameEngine.this.scaleX;
                        Y2 /= GameEngine.this.scaleY;
                        GX2 /= GameEngine.this.scaleX;
                        GY2 /= GameEngine.this.scaleY;
                    }
                    ViewCallback vc3 = cb.get(action);
                    Vector points = null;
                    if (cnt > 0) {
                        points = new Vector();
                        for (int ii = 0; ii < cnt; ii++) {
                            int pid = 0;
                            float XX = 0.0f;
                            float YY = 0.0f;
                            float size = 0.0f;
                            float pressure = 0.0f;
                            try {
                                pid = ((Integer) GameEngine.this.MotionEvent_getPointerId.invoke(event, Integer.valueOf(ii))).intValue();
                                XX = ((Float) GameEngine.this.MotionEvent_getX.invoke(event, Integer.valueOf(ii))).floatValue();
                                YY = ((Float) GameEngine.this.MotionEvent_getY.invoke(event, Integer.valueOf(ii))).floatValue();
                                size = ((Float) GameEngine.this.MotionEvent_getSize.invoke(event, Integer.valueOf(ii))).floatValue();
                                pressure = ((Float) GameEngine.this.MotionEvent_getPressure.invoke(event, Integer.valueOf(ii))).floatValue();
                            } catch (IllegalArgumentException e4) {
                                LogUtils.e(e4, "getPoint", new Object[0]);
                            } catch (IllegalAccessException e5) {
                                LogUtils.e(e5, "getPoint", new Object[0]);
                            } catch (InvocationTargetException e6) {
                                LogUtils.e(e6, "getPoint", new Object[0]);
                            }
                            Vector point = new Vector();
                            point.add(Integer.valueOf(pid));
                            point.add(Integer.valueOf((int) XX));
                            point.add(Integer.valueOf((int) YY));
                            point.add(Integer.valueOf((int) (100.0f * size)));
                            point.add(Integer.valueOf((int) (100.0f * pressure)));
                            points.add(point);
                        }
                    }
                    GameEngine.this.callfunc(vc3.func, new Object[]{this, Integer.valueOf(fid), vc3.param, Integer.valueOf((int) X2), Integer.valueOf((int) Y2), Integer.valueOf((int) GX2), Integer.valueOf((int) GY2), points});
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent msg) {
            if (GameEngine.this.callbacks.containsKey(this)) {
                int fid = 64;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(64)) {
                    ViewCallback vc = cb.get(64);
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf((int) fid), vc.param, Integer.valueOf(keyCode)}));
                }
            }
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent msg) {
            if (GameEngine.this.callbacks.containsKey(this)) {
                int fid = 128;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(128)) {
                    ViewCallback vc = cb.get(128);
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf((int) fid), vc.param, Integer.valueOf(keyCode)}));
                }
            }
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            if (GameEngine.this.callbacks.containsKey(this) && event.getAction() != 2) {
                int fid = 256;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(256)) {
                    ViewCallback vc = cb.get(256);
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf((int) fid), vc.param, Integer.valueOf((int) (event.getX() * 1000.0f)), Integer.valueOf((int) (event.getY() * 1000.0f))}));
                }
            }
            return false;
        }

        @Override
        public void drawCanvas(Canvas c) {
            dispatchDraw(c);
        }
    }
}
