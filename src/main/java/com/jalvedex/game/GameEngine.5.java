package com.jalvedex.game;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import com.jalvedex.base.EngineManager;
import com.jalvedex.billing.PPYBilling15;
import com.jalvedex.billing.PPYBillingManager;
import com.jalvedex.game.location.PPYGameLocationListener;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.xml.plist.PDict;
import com.jalvedex.xml.plist.PList;
import com.jalvedex.xml.plist.PListObject;
import com.jalvedex.xml.plist.PListXMLHandler;
import com.jalvedex.xml.plist.PListXMLParser;
import com.jalvedex.xml.plist.PString;
import java.io.File;
import java.io.StringBufferInputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GameEngine extends AbsoluteLayout implements
		SensorEventListener, PPYGameLocationListener.LocationMonitor,
		PPYBilling15.BillingDelegate {
	public int room;
	public Vector<Bitmap> buffers;
	public Vector<Canvas> canvass;
	public int hashCode;
	int orientation;
	int lw, lh;
	Object currentFont;
	File file_path;
	private SoundPool sound;

	public int state = -1;
	Paint canvasFont;
	ObjNative[] sensors = new ObjNative[10];
	WeakReference<PGLView> glview = null;
	Context context;


	public void setstate(int x) {
		state = x;
	}

	class PWebView extends FrameLayout implements ViewToImage {
		@Override
		public void drawCanvas(Canvas c) {
			this.dispatchDraw(c);
		}

		public PWebView(Context context) {
			super(context);
			this.setDrawingCacheEnabled(false);
			this.setAnimationCacheEnabled(false);
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);

			LogUtils.w("unsupporte pwebview");
		}

	}

	/**
	 * The reinitialize call is posted to the UI thread. rid is not used.
	 */
	public void reinitialize(int rid) {
		EngineManager.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				call("reinitialize", null);
			}
		});
	}

	/**
	 * Sets up per-room state, the game data directory and a SoundPool of up to 10 streams. It then
	 * passes the script bytes s to init and registers for billing callbacks when a PPYBilling15 is
	 * present. s must not be null.
	 */
	public void initialize(int ori, byte[] s, int lw, int lh, int rid) {
		currentFont = canvasFont;
		orientation = ori;
		this.lw = lw;
		this.lh = lh;
		LogUtils.d(
				"game engine initialize rie: %d, w: %d, h:%d",
				ori, this.lw, this.lh);
		room = rid;
		buffers = new Vector<Bitmap>();
		canvass = new Vector<Canvas>();

		file_path = EngineManager.getApplicationContext().getDir("game_data",
				Context.MODE_WORLD_READABLE);
		if (!file_path.exists())
			file_path.mkdirs();
		sound = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		// This uses the array's identity hash, not a hash of its contents, so equal scripts in
		// different arrays give different values.
		hashCode = (int) s.hashCode();
		init(s, this.lw, this.lh);

		PPYBilling15 billing = (PPYBilling15) PPYBillingManager.getBilling();
		if (billing != null)
			billing.register(this);

	}

	@Override
	public void onBestLocation(Location location) {
		int sid = 0;
		ObjNative cb;
		// The engine monitor is taken before the sensors monitor. register_sensor takes only
		// sensors, so this order must hold anywhere both are needed.
		synchronized (GameEngine.this) {
			synchronized (sensors) {
				cb = sensors[sid];
				if (cb != null) {
					double lat = location.getLatitude();
					double lon = location.getLongitude();
					// Latitude and longitude go out as whole degrees plus the fractional part
					// scaled to 1/10000 degree, always non-negative because floor is used. For
					// example, 37.7749 gives 37 and 7749, and -122.4194 gives -123 and 5806.
					callfunc(cb, new Object[] { sid, (int) lat, (int) lon,
							(int) ((lat - Math.floor(lat)) * 10000),
							(int) ((lon - Math.floor(lon)) * 10000) });
				}
			}
		}
	}

	public void onPositionChanged(int lat, int lng) {
		int sid = 0;
		ObjNative cb;
		synchronized (GameEngine.this) 
		{
			synchronized (sensors) 
			{
				cb = sensors[sid];
				if (cb != null) 
				{
					callfunc(cb, new Object[] { sid, lat, lng });
				}
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int id = ((Sensor) event.sensor).getType();
		ObjNative cb;
		synchronized (GameEngine.this) {
			synchronized (sensors) {
				// Sensor types are used directly as indices into sensors (length 10). Only types
				// below 10 map to a slot here.
				cb = sensors[id];
				if (cb != null) {
					Object[] param = new Object[event.values.length + 1];
					param[0] = id;
					for (int i = 0; i < event.values.length; i++)
						param[i + 1] = (int) (event.values[i] * 1000);
					callfunc(cb, param);
				}
			}
		}
	}

	private void register_sensor(int sid, ObjNative cb) {
		synchronized (sensors) {
			ObjNative oldcb = sensors[sid];
			// Listeners are attached only on a null to non-null change and detached only on the
			// reverse. Replacing one callback with another leaves the existing registration in
			// place.
			if (oldcb == null && cb != null) {
				if (sid == 0) {
					PPYGameLocationListener.getInstance().register(this);
				} else if (sid >= 1 && sid <= 8) {
					SensorManager sensorMgr = (SensorManager) context
							.getSystemService(Context.SENSOR_SERVICE);
					sensorMgr.registerListener(this,
							sensorMgr.getDefaultSensor(sid),
							SensorManager.SENSOR_DELAY_GAME);
				}
				if (sid == 10) {
					PPYGameLocationListener.getInstance()
							.register(new Sensorf());
				} else if (sid >= 11 && sid <= 18) {
					SensorManager sensorMgr = (SensorManager) context
							.getSystemService(Context.SENSOR_SERVICE);
					sensorMgr.registerListener(new Sensorf(),
							sensorMgr.getDefaultSensor(sid - 10),
							SensorManager.SENSOR_DELAY_GAME);
				}
			}
			if (oldcb != null && cb == null) {
				if (sid == 0)
					PPYGameLocationListener.getInstance().unregister(this);
				else if (sid >= 1 && sid <= 8) {
					SensorManager sensorMgr = (SensorManager) context
							.getSystemService(Context.SENSOR_SERVICE);
					sensorMgr.unregisterListener(this,
							sensorMgr.getDefaultSensor(sid));
				}
				if (sid == 10) {
					PPYGameLocationListener.getInstance().unregister(
							new Sensorf());
				} else if (sid >= 11 && sid <= 18) {
					SensorManager sensorMgr = (SensorManager) context
							.getSystemService(Context.SENSOR_SERVICE);
					sensorMgr.unregisterListener(this,
							sensorMgr.getDefaultSensor(sid - 10));
				}
			}
			// The slot is always overwritten, including with null. sid must lie within the sensors
			// array bounds.
			sensors[sid] = cb;
		}
	}

	/**
	 * Reads a plist sprite sheet. Each frame is stored under both "fn/key" and "sheets/key", so a
	 * frame name repeated across sheets is overwritten in the sheets/ namespace. Any parse error
	 * skips the remaining frames and is only logged.
	 */
	public void loadSpriteSheet(String fn) {
		try {
			PListXMLHandler xmlheader = new PListXMLHandler();
			PListXMLParser xmlparser = new PListXMLParser();
			xmlparser.setHandler(xmlheader);
			xmlparser.parse(EngineManager.getGameCache().cacheOrBundleFD(fn)
					.openInput());
			PList pl = ((PListXMLHandler) xmlparser.getHandler()).getPlist();
			PListObject po;
			String keys;
			Vector<Object> v;
			Map<String, PListObject> rootMap = ((PDict) pl.getRootElement())
					.getConfigMap();
			Map<String, PListObject> m1 = ((PDict) rootMap.get("metadata"))
					.getConfigMap();

			byte[] imageName = null;
			po = m1.get("textureFileName");
			if (po != null)
				imageName = LangUtils.utf8_encode(((PString) po).getValue());

			m1 = ((PDict) rootMap.get("frames")).getConfigMap();

			if (m1 != null && imageName != null) {
				for (Iterator i = m1.keySet().iterator(); i.hasNext();) {
					keys = (String) i.next();
					po = (PDict) m1.get(keys);
					String frame = ((PString) ((PDict) po).getConfigMap().get(
							"frame")).getValue();
					// Plist rectangles look like "{{x,y},{w,h}}". Stripping the braces and
					// splitting on commas gives x, y, w, h in order.
					frame = frame.replace("{", "").replace("}", "");
					String[] li = frame.split(",");
					// The resource vector holds image name, frame x, y, w, h, source width,
					// height, then color rect x and y.
					v = new Vector<Object>(5);
					v.add(imageName);
					v.add(Integer.parseInt(li[0].trim()));
					v.add(Integer.parseInt(li[1].trim()));
					v.add(Integer.parseInt(li[2].trim()));
					v.add(Integer.parseInt(li[3].trim()));
					String sourceSize = ((PString) ((PDict) po).getConfigMap()
							.get("sourceSize")).getValue();
					sourceSize = sourceSize.replace("{", "").replace("}", "");
					li = sourceSize.split(",");
					v.add(Integer.parseInt(li[0].trim()));
					v.add(Integer.parseInt(li[1].trim()));
					String sourceColorRect = ((PString) ((PDict) po)
							.getConfigMap().get("sourceColorRect")).getValue();
					sourceColorRect = sourceColorRect.replace("{", "").replace(
							"}", "");
					li = sourceColorRect.split(",");
					v.add(Integer.parseInt(li[0].trim()));
					v.add(Integer.parseInt(li[1].trim()));
					synchronized (GameEngine.this) {
						putrestable(LangUtils.utf8_encode(fn + "/" + keys), v);
						putrestable(LangUtils.utf8_encode("sheets/" + keys), v);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.w("Failed to load sprite sheet %s, error: %s", fn,
					e.toString());
		}

	}

	/**
	 * When fromfile is true, data is a resource name and a missing resource returns null.
	 * Otherwise data is the XML text itself. Any parse failure also returns null.
	 */
	private HashMap parseXML(String data, boolean fromfile) {
		HashMap ret;
		if (fromfile && !EngineManager.getGameCache().existResource(data)) {
			LogUtils.w("Cannot parse non-existance xml:%s", data);
			ret = null;
		} else {
			ret = new HashMap();
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// do not resolve external entities or DTDs where the parser allows turning them off
				for (String feature : new String[] {
						"http://xml.org/sax/features/external-general-entities",
						"http://xml.org/sax/features/external-parameter-entities",
						"http://apache.org/xml/features/nonvalidating/load-external-dtd" }) {
					try {
						// Parsers that reject a feature throw, and that feature is simply left at
						// its default.
						factory.setFeature(feature, false);
					} catch (ParserConfigurationException ignored) {
					}
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc;
				if (fromfile)
					doc = builder.parse(EngineManager.getGameCache()
							.cacheOrBundleFD(data).openInput());
				else {
					StringBufferInputStream is = new StringBufferInputStream(
							data);
					doc = builder.parse(is);
				}

				Element root = doc.getDocumentElement();
				ret.put(LangUtils.utf8_encode(root.getNodeName()),
						getSubNode(root));
			} catch (Exception e) {
				LogUtils.w("Failed to parse xml:%s  error: %s", data,
						e.toString());
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Converts a DOM element to a map with optional "#attributes", "#text" and "#children" keys.
	 * Each child is a single-entry map from its tag name to its own converted map, which keeps
	 * both order and duplicate tags.
	 */
	private HashMap getSubNode(Node root) {
		HashMap ret = new HashMap();
		if (root.hasAttributes()) {
			NamedNodeMap nnm = root.getAttributes();
			HashMap attr = new HashMap();
			for (int i = 0; i < nnm.getLength(); i++) {
				attr.put(LangUtils.utf8_encode(nnm.item(i).getNodeName()),
						LangUtils.utf8_encode(nnm.item(i).getNodeValue()));
			}
			ret.put(LangUtils.utf8_encode("#attributes"), attr);
		}
		NodeList nl = root.getChildNodes();
		Vector subs = new Vector();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			HashMap ss;
			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:

				ss = new HashMap();
				ss.put(LangUtils.utf8_encode(node.getNodeName()),
						getSubNode(node));
				subs.add(ss);
				break;

			case Node.TEXT_NODE:
				if (node.getNodeValue() != null
						&& node.getNodeValue().trim().length() > 0) {
					// Only non-blank text is kept. With several text nodes, the last one wins.
					ret.put(LangUtils.utf8_encode("#text"),
							LangUtils.utf8_encode(node.getNodeValue()));
				}
				break;
			}
		}
		if (subs.size() > 0)
			ret.put(LangUtils.utf8_encode("#children"), subs);
		return ret;
	}

	@Override
	public void onAccuracyChanged(Sensor s, int accuracy) {
	}

	/**
	 * A bare Integer or a 1-item vector is treated as RGB with full alpha. Two items are color
	 * plus alpha. Three items are r, g, b with full alpha. Four or more are r, g, b, a packed as
	 * RGBA, not ARGB, so [255,0,0,255] gives 0xff0000ff. Other types give 0.
	 */
	private int translate_color(Object c) {
		int i = 0;
		if (c instanceof Integer) {
			i = (Integer) c | 0xff000000;
		} else if (c instanceof Vector) {
			Vector cc = (Vector) c;
			if (cc.size() == 1)
				return (Integer) cc.get(0) | 0xff000000;
			else if (cc.size() == 2)
				return (Integer) cc.get(0) | (((Integer) cc.get(1)) << 24);
			else if (cc.size() == 3)
				return 0xff000000 | ((Integer) cc.get(2))
						| (((Integer) cc.get(1)) << 8)
						| (((Integer) cc.get(0)) << 16);
			else if (cc.size() >= 4)
				return ((Integer) cc.get(3))
						| (((Integer) cc.get(2)) << 8)
						| (((Integer) cc.get(1)) << 16)
						| (((Integer) cc.get(0)) << 24);
		}
		return i;
	}

	@Override
	public void resumeMyLocation() {
	}

	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * Maps view type codes to views. Unknown codes and 13 return null.
	 */
	private View v_create(int view_type) {
		View ret = null;
		if (view_type == 0)
			ret = new PView(getContext());
		else if (view_type == 1) {
			ret = new PAbsoluteLayout(getContext());
		} else if (view_type == 2) {
			ret = new PImageView(getContext());
		} else if (view_type == 3) {
			ret = new PTextView(getContext());
		} else if (view_type == 4) {
			ret = new PEditText(getContext());
		} else if (view_type == 5) {
			ret = new PWebView(getContext());
		} else if (view_type == 6) {
			PGLView v = new PGLView(getContext());
			// Only the most recently created GL view is tracked, and only weakly, so it does not
			// keep the view alive.
			glview = new WeakReference(v);
			ret = v;
		} else if (view_type == 8) {
			WebView web = new WebView(getContext());
			WebSettings webSettings = web.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSaveFormData(false);
			webSettings.setSavePassword(false);
			webSettings.setSupportZoom(false);
			ret = web;
		} else if (view_type == 11) { // camera view
			// Create an instance of Camera
			android.hardware.Camera mCamera = getCameraInstance();

			// mCamera may be null when the camera is unavailable.
			CameraView mCameraView = new CameraView(getContext(), mCamera);
			ret = mCameraView;
		} else if (view_type == 12) { // camera overlay
			PGLView v = new PGLView(getContext());
			glview = new WeakReference(v);
			// Types 12 places the GL surface above other surfaces with a transparent format so the
			// camera view shows through.
			v.setZOrderOnTop(true);
			v.getHolder().setFormat(PixelFormat.TRANSPARENT);
			ret = v;
		} else if (view_type == 13) { // banner view
			LogUtils.w("unsupporte appflood banner view");
		}
		return ret;
	}

}
