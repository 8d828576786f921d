package com.jalvedex.game;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.base.EngineManager;
import com.jalvedex.http.URLRequest;
import com.jalvedex.social.SocialAchievementDatabase;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The script's HTTP requests, server queries and local notifications.
 * Each request gets an id and, when it ends, its function is called on the UI thread with
 * (id, success 1 or 0, data, param): the data is the body parsed as JSON, or its raw bytes for a
 * raw request, and null on failure. A server query asks EngineConfig.BASE_URL + the interface name,
 * with the map's entries URI-encoded as the query. Achievements use the interfaces
 * "list_achievements" and "unlock_achievements" (query "ids": the unlocked ids, comma separated);
 * an unlocked id stays in the SocialAchievementDatabase until the server has answered it.
 * Local notifications are kept here until the activity posts the latest one when the game is
 * paused (after its delay, in seconds); opening the app from it pops its NotificationCallback.
 */
public class GameHttpRequestManager {
	/** The Intent extra that carries the notification id to CanvasActivity. */
	static final String EXTRA_NOTIFICATION = "notification_id";

	final GameEngine engine;
	private final HashMap<Integer, Request> requests = new HashMap<Integer, Request>();
	private final HashMap<Integer, NotificationCallback> notifications = new HashMap<Integer, NotificationCallback>();
	private int lastId = 0;
	private int lastNotificationId = 0;
	private Notification notification;
	private int notificationId;
	private int notificationDelay;

	private class Request extends URLRequest {
		int id;
		final boolean raw;
		final ObjNative func;
		final Object param;
		Vector<Integer> unlocked;

		Request(ObjNative func, Object param, boolean raw, int timeout, byte[] post) {
			this.func = func;
			this.param = param;
			this.raw = raw;
			this.timeout = timeout;
			this.postData = post;
		}
	}

	private final URLRequest.RequestDelegate delegate = new URLRequest.RequestDelegate() {
		public void requestFinished(URLRequest request) {
			answer((Request) request, true);
		}

		public void requestFailed(URLRequest request, int statusCode) {
			answer((Request) request, false);
		}
	};

	public GameHttpRequestManager(GameEngine engine) {
		this.engine = engine;
	}

	/**
	 * Fetches url (resolved against EngineConfig.BASE_URL) and returns the request id; timeout is in
	 * milliseconds for connecting and for reading, 0 for none.
	 */
	public Object add(String url, boolean raw, ObjNative func, int timeout, Object param) {
		return send(new Request(func, param, raw, timeout, null), url);
	}

	public Object add(String url, boolean raw, ObjNative func, Object param) {
		return add(url, raw, func, 0, param);
	}

	/**
	 * Keeps a local notification and its callback and makes it the one to post when the game is
	 * paused. Given no id, it gets a new one; the id is returned.
	 */
	public int addNotification(String title, String text, int number, int defaults, long delay, ObjNative func,
			Object param, Integer id) {
		Context ctx = engine.getContext();
		synchronized (notifications) {
			int nid = id != null ? id.intValue() : ++lastNotificationId;
			Intent intent = new Intent(ctx, CanvasActivity.class);
			intent.putExtra(EXTRA_NOTIFICATION, nid);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notification = new Notification.Builder(ctx).setSmallIcon(ctx.getApplicationInfo().icon)
					.setContentTitle(title).setContentText(text).setNumber(number).setDefaults(defaults)
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(ctx, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT))
					.build();
			notificationId = nid;
			notificationDelay = (int) delay;
			notifications.put(nid, new NotificationCallback(func, param));
			return nid;
		}
	}

	public Object addPost(String url, boolean raw, ObjNative func, Object post, int timeout, Object param) {
		byte[] body = LangUtils.utf8_encode(post instanceof Map ? query((Map) post) : LangUtils.utf8_decode(post));
		return send(new Request(func, param, raw, timeout, body), url);
	}

	public Object addQuery(String name, Map<String, String> map, ObjNative func, Object param) {
		return send(new Request(func, param, false, 0, null), EngineConfig.BASE_URL + name + (map != null ? "?" + query(map) : ""));
	}

	public void cancel(int id) {
		synchronized (requests) {
			requests.remove(id);
		}
	}

	public void clearNotifications() {
		synchronized (notifications) {
			notifications.clear();
			notification = null;
		}
	}

	public Notification getNotification() {
		return notification;
	}

	public int getNotificationDelay() {
		return notificationDelay;
	}

	public int getNotificationId() {
		return notificationId;
	}

	/**
	 * A script value as JSON text: bytes and Strings become strings, Vectors arrays, maps objects.
	 */
	public static String jsonDumps(Object o) {
		try {
			Object json = java2json(o);
			if (json instanceof String)
				return JSONObject.quote((String) json);
			if (json instanceof Number)
				return JSONObject.numberToString((Number) json);
			return String.valueOf(json);
		} catch (JSONException e) {
			LogUtils.w(e, "Failed to dump json");
			return null;
		}
	}

	private static Object java2json(Object o) throws JSONException {
		if (o == null)
			return JSONObject.NULL;
		if (o instanceof byte[])
			return LangUtils.utf8_decode(o);
		if (o instanceof List) {
			JSONArray array = new JSONArray();
			for (Object e : (List<?>) o)
				array.put(java2json(e));
			return array;
		}
		if (o instanceof Map) {
			JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				object.put(LangUtils.utf8_decode(e.getKey()), java2json(e.getValue()));
			return object;
		}
		return o;
	}

	/**
	 * JSON text as a script value: strings become UTF-8 bytes, arrays Vectors, objects HashMaps
	 * with bytes keys, true and false 1 and 0; null when the text is no JSON.
	 */
	public static Object jsonString2java(String s) {
		try {
			return json2java(new JSONTokener(s).nextValue());
		} catch (JSONException e) {
			LogUtils.w(e, "Failed to load json");
			return null;
		}
	}

	private static Object json2java(Object o) throws JSONException {
		if (o instanceof JSONObject) {
			JSONObject object = (JSONObject) o;
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(LangUtils.utf8_encode(key), json2java(object.get(key)));
			}
			return map;
		}
		if (o instanceof JSONArray) {
			JSONArray array = (JSONArray) o;
			Vector<Object> list = new Vector<Object>();
			for (int i = 0; i < array.length(); i++)
				list.addElement(json2java(array.get(i)));
			return list;
		}
		if (o instanceof String)
			return LangUtils.utf8_encode((String) o);
		if (o instanceof Boolean)
			return Integer.valueOf(((Boolean) o).booleanValue() ? 1 : 0);
		if (o instanceof Integer || o instanceof Double)
			return o;
		if (o instanceof Number)
			return Double.valueOf(((Number) o).doubleValue());
		return null;
	}

	public int listAchievements(ObjNative func, Object param) {
		return (Integer) addQuery("list_achievements", null, func, param);
	}

	public NotificationCallback popNotification(int id) {
		synchronized (notifications) {
			if (notification != null && id == notificationId)
				notification = null;
			return notifications.remove(id);
		}
	}

	public void touchCallbacks() {
		synchronized (requests) {
			for (Request r : requests.values()) {
				engine.touchobj(r.func);
				engine.touchobj(r.param);
			}
		}
		synchronized (notifications) {
			for (NotificationCallback c : notifications.values()) {
				engine.touchobj(c.func);
				engine.touchobj(c.param);
			}
		}
	}

	/**
	 * Keeps the id as unlocked and sends every id the server has not had yet.
	 */
	public int unlockAchievements(int id, ObjNative func, Object param) {
		SocialAchievementDatabase db = EngineManager.getAchieveDB();
		db.add(id);
		Request r = new Request(func, param, false, 0, null);
		r.unlocked = db.pending();
		StringBuilder ids = new StringBuilder();
		for (Integer i : r.unlocked)
			ids.append(ids.length() > 0 ? "," : "").append(i);
		HashMap<String, String> q = new HashMap<String, String>();
		q.put("ids", ids.toString());
		return send(r, EngineConfig.BASE_URL + "unlock_achievements?" + query(q));
	}

	private static String query(Map map) {
		StringBuilder sb = new StringBuilder();
		for (Object o : map.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			sb.append(sb.length() > 0 ? "&" : "").append(uri_encode(e.getKey())).append('=')
					.append(uri_encode(e.getValue()));
		}
		return sb.toString();
	}

	private int send(Request r, String url) {
		try {
			r.url = new URL(EngineConfig.BASE_URL, url);
		} catch (MalformedURLException e) {
			LogUtils.w("Bad url %s: %s", url, e);
		}
		synchronized (requests) {
			r.id = ++lastId;
			requests.put(r.id, r);
		}
		r.setDelegate(delegate);
		r.start(true);
		return r.id;
	}

	/**
	 * Runs on the request's thread: parses the data there, then calls the function on the UI
	 * thread unless the request was cancelled.
	 */
	private void answer(final Request r, final boolean ok) {
		if (ok && r.unlocked != null) {
			for (Integer i : r.unlocked)
				EngineManager.getAchieveDB().remove(i);
		}
		final Object data = !ok ? null : r.raw ? r.getData() : jsonString2java(LangUtils.utf8_decode(r.getData()));
		EngineManager.runOnUIThread(new Runnable() {
			public void run() {
				synchronized (requests) {
					if (requests.remove(r.id) == null)
						return;
				}
				if (r.func != null)
					engine.callfunc(r.func, new Object[] { r.id, ok ? 1 : 0, data, r.param });
			}
		});
	}

	/**
	 * The text (bytes as UTF-8) with %XX escapes and '+' decoded.
	 */
	public static String uri_decode(Object o) {
		try {
			return URLDecoder.decode(LangUtils.utf8_decode(o), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * The text (bytes as UTF-8) escaped for a URL query: UTF-8 %XX escapes, a space as '+'.
	 */
	public static String uri_encode(Object o) {
		try {
			return URLEncoder.encode(LangUtils.utf8_decode(o), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
