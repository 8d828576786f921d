package com.jalvedex.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.jalvedex.billing.PPYBilling15;
import com.jalvedex.game.location.PPYGameLocationListener;
import com.jalvedex.utils.LogUtils;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;
import java.util.WeakHashMap;

public class GameEngine extends AbsoluteLayout implements SensorEventListener,
		PPYGameLocationListener.LocationMonitor, PPYBilling15.BillingDelegate {
	Context context;
	public Vector<Canvas> canvass;
	public Vector<Bitmap> buffers;
	Canvas g;
	boolean shouldScale = false;
	float scaleX = 1.0f;
	float scaleY = 1.0f;
	ObjNative[] sensors = new ObjNative[10];

	// per view: event id -> script callback
	WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks = new WeakHashMap<View, HashMap<Integer, ViewCallback>>();

	class ViewCallback {
		ObjNative func;
		Object param;
	};

	Method MotionEvent_getPointerCount = null;
	Method MotionEvent_getPointerId, MotionEvent_getX, MotionEvent_getY,
			MotionEvent_getSize, MotionEvent_getPressure;

	interface ViewToImage {
		public void drawCanvas(Canvas canvas);
	};

	class PAbsoluteLayout extends AbsoluteLayout implements ViewToImage {
		public PAbsoluteLayout(Context context) {
			super(context);
			setDrawingCacheEnabled(false);
			setAnimationCacheEnabled(false);
		}

		@Override
		public void drawCanvas(Canvas canvas) {
			dispatchDraw(canvas);
		}

		public boolean onTouchEvent(MotionEvent e) {
			// Event ids are bit values: 1 down, 2 move, 4 up, 8 tap, 16 down-veto, 32 draw, 64 key
			// down, 128 key up, 256 trackball, 512 outside, 1024 and 2048 second-pointer down and
			// up.
			if (callbacks.containsKey(this)) {
				int action = e.getAction();
				int fid = 0;
				// The low 8 bits hold the action; the higher bits carry the pointer index, so
				// masking makes a second finger's down read as 5 whatever its index.
				if (((action & 0xff)) == MotionEvent.ACTION_DOWN)
					fid = 1;
				else if (((action & 0xff)) == MotionEvent.ACTION_MOVE)
					fid = 2;
				else if (((action & 0xff)) == MotionEvent.ACTION_UP)
					fid = 4;
				else if (((action & 0xff)) == MotionEvent.ACTION_OUTSIDE)
					fid = 512;
				else if (((action & 0xff)) == 5 /* MotionEvent.ACTION_POINTER_1_DOWN */)
					fid = 1024;
				else if (((action & 0xff)) == MotionEvent.ACTION_POINTER_1_UP)
					fid = 2048;
				else
					return false;
				HashMap<Integer, ViewCallback> cb = callbacks.get(this);
				// callback 16 may veto a touch down
				if (fid == 1 && cb.containsKey(16)
						&& cb.containsKey(fid)) {
					float X = e.getX();
					float Y = e.getY();
					float GX = e.getRawX();
					float GY = e.getRawY();
					if (shouldScale) {
						X /= scaleX;
						Y /= scaleY;
						GX /= scaleX;
						GY /= scaleY;
					}
					ViewCallback f = cb.get(16);
					if (!checktrue(callfunc(f.func, new Object[] { this,
							16, f.param, (int) X, (int) Y, (int) GX,
							(int) GY })))
						return false;
				}
				// Fire a TAP event once release the finger
				if (fid == 4 && cb.containsKey(8)
						&& e.getEventTime() - e.getDownTime() < 500) {
					ViewCallback f = cb.get(8);
					callfunc(f.func, new Object[] { this, 8, f.param });
				}
				if (cb.containsKey(fid)) {
					int count = 0;
					// Pointer count is read by reflection; if the method was not found or the call
					// fails, count stays 0 and points is passed as null.
					try {
						if (MotionEvent_getPointerCount != null)
							count = (Integer) MotionEvent_getPointerCount
									.invoke(e);
					} catch (java.lang.IllegalArgumentException e1) {
						LogUtils.e(e1, "getPointerCount");
					} catch (IllegalAccessException e1) {
						LogUtils.e(e1, "getPointerCount");
					} catch (InvocationTargetException e1) {
						LogUtils.e(e1, "getPointerCount");
					}
					float X = e.getX();
					float Y = e.getY();
					float GX = e.getRawX();
					float GY = e.getRawY();
					// Raw pixels are mapped back to script units, e.g. X 300 with scaleX 1.5 gives
					// 200. Screen-relative GX and GY are scaled the same way.
					if (shouldScale) {
						X /= scaleX;
						Y /= scaleY;
						GX /= scaleX;
						GY /= scaleY;
					}
					ViewCallback f = cb.get(fid);
					Vector points = null;
					if (count > 0) {
						points = new Vector();
						for (int ii = 0; ii < count; ii++) {
							int pid = 0;
							float XX = 0, YY = 0, size = 0, pressure = 0;
							// A failing reflective call leaves the remaining fields of this point
							// at 0 but still adds the point, so the list length always equals
							// count.
							try {
								pid = (Integer) MotionEvent_getPointerId
										.invoke(e, ii);
								XX = (Float) MotionEvent_getX.invoke(e, ii);
								YY = (Float) MotionEvent_getY.invoke(e, ii);
								size = (Float) MotionEvent_getSize.invoke(e, ii);
								pressure = (Float) MotionEvent_getPressure
										.invoke(e, ii);
							} catch (java.lang.IllegalArgumentException e1) {
								LogUtils.e(e1, "getPoint");
							} catch (IllegalAccessException e1) {
								LogUtils.e(e1, "getPoint");
							} catch (InvocationTargetException e1) {
								LogUtils.e(e1, "getPoint");
							}
							Vector point = new Vector();
							point.add(pid);
							point.add((int) XX);
							point.add((int) YY);
							// Size and pressure are floats sent as ints times 100, e.g. pressure
							// 0.37 becomes 37.
							point.add((int) (size * 100));
							point.add((int) (pressure * 100));
							points.add(point);
						}
					}
					callfunc(f.func, new Object[] { this, fid, f.param,
							(int) X, (int) Y, (int) GX, (int) GY, points });
					// Consuming the event only when a handler for this id exists lets unhandled
					// touches reach parent views.
					return true;
				}
			}
			return false;
		}

		public boolean onKeyDown(int keyCode, KeyEvent e) {
			boolean ret = false;
			if (callbacks.containsKey(this)) {
				int fid = 64;
				HashMap<Integer, ViewCallback> cb = callbacks.get(this);
				if (cb.containsKey(fid)) {
					ViewCallback f = (ViewCallback) cb.get(fid);
					// The key is consumed only if the script returns a true value.
					ret = checktrue(callfunc(f.func, new Object[] { this, fid,
							f.param, keyCode }));
				}
			}
			return ret;
		}

		public boolean onKeyUp(int keyCode, KeyEvent e) {
			boolean ret = false;
			if (callbacks.containsKey(this)) {
				int fid = 128;
				HashMap<Integer, ViewCallback> cb = callbacks.get(this);
				if (cb.containsKey(fid)) {
					ViewCallback f = (ViewCallback) cb.get(fid);
					ret = checktrue(callfunc(f.func, new Object[] { this, fid,
							f.param, keyCode }));
				}
			}
			return ret;
		}

		public boolean onTrackballEvent(MotionEvent e) {
			boolean ret = false;
			// Trackball moves are ignored; only the other actions reach handler 256.
			if (callbacks.containsKey(this)
					&& e.getAction() != MotionEvent.ACTION_MOVE) {
				int fid = 256;
				HashMap<Integer, ViewCallback> cb = callbacks.get(this);
				if (cb.containsKey(fid)) {
					ViewCallback f = (ViewCallback) cb.get(fid);
					// Trackball offsets are fractional, so they are sent times 1000, e.g. 0.25
					// becomes 250.
					ret = checktrue(callfunc(f.func,
							new Object[] { this, fid, f.param,
									(int) (e.getX() * 1000),
									(int) (e.getY() * 1000) }));
				}
			}
			return ret;
		}
	}

	class PView extends View implements ViewToImage {
		public PView(Context context) {
			super(context);
			setDrawingCacheEnabled(false);
			GameEngine.this.setAnimationCacheEnabled(false);
		}

		@Override
		public void onDraw(Canvas canvas) {
			if (callbacks.containsKey(this)
					&& callbacks.get(this).containsKey(32)) {
				// Slot 0 of canvass is the canvas of the view being drawn; buffers gets a null
				// entry alongside it so the two vectors keep the same size.
				if (canvass.size() == 0) {
					canvass.add(canvas);
					buffers.addElement(null);
				} else
					canvass.set(0, canvas);
				ViewCallback f = (ViewCallback) callbacks.get(this).get(32);
				// Scaling the canvas before the callback lets the script draw in unscaled units.
				if (shouldScale)
					canvas.scale(scaleX, scaleY);
				callfunc(f.func, new Object[] { this, 32, f.param });
			} else
				super.onDraw(canvas);
		}

		@Override
		public void drawCanvas(Canvas canvas) {
			dispatchDraw(canvas);
		}

		public boolean onTouchEvent(MotionEvent e) {
			if (callbacks.containsKey(this)) {
				int action = e.getAction();
				int fid = 0;
				if (((action & 0xff)) == MotionEvent.ACTION_DOWN)
					fid = 1;
				else if (((action & 0xff)) == MotionEvent.ACTION_MOVE)
					fid = 2;
				else if (((action & 0xff)) == MotionEvent.ACTION_UP)
					fid = 4;
				else if (((action & 0xff)) == MotionEvent.ACTION_OUTSIDE)
					fid = 512;
				else if (((action & 0xff)) == 5 /* MotionEvent.ACTION_POINTER_1_DOWN */)
					fid = 1024;
				else if (((action & 0xff)) == MotionEvent.ACTION_POINTER_1_UP)
					fid = 2048;
				else
					return false;
				HashMap<Integer, ViewCallback> cb = callbacks.get(this);
				// callback 16 may veto a touch down
				if (fid == 1 && cb.containsKey(16)
						&& cb.containsKey(fid)) {
					float X = e.getX();
					float Y = e.getY();
					float GX = e.getRawX();
					float GY = e.getRawY();
					if (shouldScale) {
						X /= scaleX;
						Y /= scaleY;
						GX /= scaleX;
						GY /= scaleY;
					}
					ViewCallback f = cb.get(16);
					if (!checktrue(callfunc(f.func, new Object[] { this,
							16, f.param, (int) X, (int) Y, (int) GX,
							(int) GY })))
						return false;
				}
				// Fire a TAP event with release
				if (fid == 4 && cb.containsKey(8)
						&& e.getEventTime() - e.getDownTime() < 500) {
					ViewCallback f = cb.get(8);
					callfunc(f.func, new Object[] { this, 8, f.param });
				}
				if (cb.containsKey(fid)) {
					int count = 0;
					try {
						if (MotionEvent_getPointerCount != null)
							count = (Integer) MotionEvent_getPointerCount
									.invoke(e);
					} catch (java.lang.IllegalArgumentException e1) {
						LogUtils.e(e1, "getPointerCount");
					} catch (IllegalAccessException e1) {
						LogUtils.e(e1, "getPointerCount");
					} catch (InvocationTargetException e1) {
						LogUtils.e(e1, "getPointerCount");
					}
					float X = e.getX();
					float Y = e.getY();
					float GX = e.getRawX();
					float GY = e.getRawY();
					// The scaling is the same as in PAbsoluteLayout, e.g. X 300 with scaleX 1.5
					// gives 200.
					if (shouldScale) {
						X /= scaleX;
						Y /= scaleY;
						GX /= scaleX;
						GY /= scaleY;
					}
					ViewCallback f = cb.get(fid);
					Vector points = null;
					if (count > 0) {
						points = new Vector();
						for (int ii = 0; ii < count; ii++) {
							int pid = 0;
							float XX = 0, YY = 0, size = 0, pressure = 0;
							// A failure leaves this point's fields at 0 but the point is still
							// added.
							try {
								pid = (Integer) MotionEvent_getPointerId
										.invoke(e, ii);
								XX = (Float) MotionEvent_getX.invoke(e, ii);
								YY = (Float) MotionEvent_getY.invoke(e, ii);
								size = (Float) MotionEvent_getSize.invoke(e, ii);
								pressure = (Float) MotionEvent_getPressure
										.invoke(e, ii);
							} catch (java.lang.IllegalArgumentException e1) {
								LogUtils.e(e1, "getPoint");
							} catch (IllegalAccessException e1) {
								LogUtils.e(e1, "getPoint");
							} catch (InvocationTargetException e1) {
								LogUtils.e(e1, "getPoint");
							}
							Vector point = new Vector();
							point.add(pid);
							point.add((int) XX);
							point.add((int) YY);
							// Size and pressure are sent as ints times 100.
							point.add((int) (size * 100));
							point.add((int) (pressure * 100));
							points.add(point);
						}
					}
					callfunc(f.func, new Object[] { this, fid, f.param,
							(int) X, (int) Y, (int) GX, (int) GY, points });
					return true;
				}
			}
			return false;
		}

		public boolean onKeyDown(int keyCode, KeyEvent e) {
			boolean ret = false;
			if (callbacks.containsKey(this)) {
				int fid = 64;
				HashMap<Integer, ViewCallback> cb = callbacks.get(this);
				if (cb.containsKey(fid)) {
					ViewCallback f = (ViewCallback) cb.get(fid);
					ret = checktrue(callfunc(f.func, new Object[] { this, fid,
							f.param, keyCode }));
				}
			}
			return ret;
		}

		public boolean onKeyUp(int keyCode, KeyEvent e) {
			boolean ret = false;
			if (callbacks.containsKey(this)) {
				int fid = 128;
				HashMap<Integer, ViewCallback> cb = callbacks.get(this);
				if (cb.containsKey(fid)) {
					ViewCallback f = (ViewCallback) cb.get(fid);
					ret = checktrue(callfunc(f.func, new Object[] { this, fid,
							f.param, keyCode }));
				}
			}
			return ret;
		}

		public boolean onTrackballEvent(MotionEvent e) {
			boolean ret = false;
			if (callbacks.containsKey(this)
					&& e.getAction() != MotionEvent.ACTION_MOVE) {
				int fid = 256;
				HashMap<Integer, ViewCallback> cb = callbacks.get(this);
				if (cb.containsKey(fid)) {
					ViewCallback f = (ViewCallback) cb.get(fid);
					// Trackball offsets are sent times 1000; moves never reach this handler.
					ret = checktrue(callfunc(f.func,
							new Object[] { this, fid, f.param,
									(int) (e.getX() * 1000),
									(int) (e.getY() * 1000) }));
				}
			}
			return ret;
		}
	}

	class ViewTimer {
		ObjNative callback;
		long next = 0;
		int interval;
		int count = 0;
		int repeat = -1;
		Object param = null;
	};

	class ViewFont {
		int size = 14;
		int style = 0;
		String name = null;
		Calendar cal = Calendar.getInstance();
	};

	public class Sensorf implements SensorEventListener,
			PPYGameLocationListener.LocationMonitor {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onBestLocation(Location location) {
			synchronized (this) {
				synchronized (sensors) {
					ObjNative cb = (ObjNative) sensors[10];
					if (cb != null) {
						double lat = location.getLatitude();
						// The last two arguments are the fractional parts of the coordinates,
						// using floor so they are never negative: lat 37.75 gives 0.75, lon -122.4
						// gives 0.6.
						double lon = location.getLongitude();
						callfunc(cb, new Object[] { 10, lat,
								lon, lat - Math.floor(lat), lon - Math.floor(lon) });
					}
				}
			}
		}

		@Override
		public void resumeMyLocation() {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			int i = event.sensor.getType();
			synchronized (this) {
				synchronized (sensors) {
					ObjNative cb = sensors[i + 10];
					if (cb != null) {
						// Slot 0 holds the callback id (type + 10); the sensor values follow as
						// doubles in their original order.
						Object[] param = new Object[event.values.length + 1];
						param[0] = (i + 10);
						for (int ii = 0; ii < event.values.length; ii++)
							param[ii + 1] = (double) event.values[ii];
						callfunc(cb, param);
					}
				}
			}
		}
	};
}
