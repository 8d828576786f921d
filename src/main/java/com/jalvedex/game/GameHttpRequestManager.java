// placeholder until issue E
package com.jalvedex.game;

import android.app.Notification;

import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.io.UnsupportedEncodingException;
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

public class GameHttpRequestManager {
  final GameEngine engine;

  public GameHttpRequestManager(GameEngine engine) {
    this.engine = engine;
  }
  public Object add(String a0, boolean a1, ObjNative a2, int a3, Object a4) { throw new UnsupportedOperationException("issue E"); }
  public Object add(String a0, boolean a1, ObjNative a2, Object a3) { throw new UnsupportedOperationException("issue E"); }
  public int addNotification(String a0, String a1, int a2, int a3, long a4, ObjNative a5, Object a6, Integer a7) { throw new UnsupportedOperationException("issue E"); }
  public Object addPost(String a0, boolean a1, ObjNative a2, Object a3, int a4, Object a5) { throw new UnsupportedOperationException("issue E"); }
  public Object addQuery(String a0, Map<String, String> a1, ObjNative a2, Object a3) { throw new UnsupportedOperationException("issue E"); }
  public void cancel(int a0) { throw new UnsupportedOperationException("issue E"); }
  public void clearNotifications() { throw new UnsupportedOperationException("issue E"); }
  public Notification getNotification() { throw new UnsupportedOperationException("issue E"); }
  public int getNotificationDealy() { throw new UnsupportedOperationException("issue E"); }
  public int getNotificationId() { throw new UnsupportedOperationException("issue E"); }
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
  public int listAchievements(ObjNative a0, Object a1) { throw new UnsupportedOperationException("issue E"); }
  public NotificationCallback popNotitification(int a0) { throw new UnsupportedOperationException("issue E"); }
  public void touchCallbacks() { throw new UnsupportedOperationException("issue E"); }
  public int unlockAchievements(int a0, ObjNative a1, Object a2) { throw new UnsupportedOperationException("issue E"); }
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
