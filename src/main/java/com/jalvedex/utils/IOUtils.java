package com.jalvedex.utils;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class IOUtils {
  public static byte[] compressBitmap(Bitmap a0, Bitmap.CompressFormat a1, int a2) { throw new UnsupportedOperationException("issue B"); }
  public static byte[] dataFromStream(InputStream is) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = LangUtils.acquireBytes(4096);
    try {
      int len;
      while ((len = is.read(buf)) != -1)
        out.write(buf, 0, len);
    } catch (IOException e) {
      LogUtils.w(e, "Failed to load dataFromStream");
    } finally {
      LangUtils.releaseBytes(buf);
    }
    return out.toByteArray();
  }
  public static String decodeData(byte[] a0, String a1) { throw new UnsupportedOperationException("issue B"); }
  public static String decrypt(String a0) { throw new UnsupportedOperationException("issue B"); }
  public static String decrypt(String a0, String a1) { throw new UnsupportedOperationException("issue B"); }
  public static String encrypt(String a0) { throw new UnsupportedOperationException("issue B"); }
  public static String encrypt(String a0, String a1) { throw new UnsupportedOperationException("issue B"); }
  /**
   * Reads a stream holding one JSON object into a HashMap (arrays become Vectors, nested objects
   * HashMaps). Gives def when the stream cannot be read or parsed.
   */
  @SuppressWarnings("unchecked")
  public static Map<String, Object> mapFromStream(InputStream is, Object def) {
    try {
      String text = new String(dataFromStream(is), "UTF-8");
      return (Map<String, Object>) json2java(new JSONObject(text));
    } catch (Exception e) {
      LogUtils.w(e, "Failed to read map from stream");
      return (Map<String, Object>) def;
    }
  }

  private static Object json2java(Object o) throws Exception {
    if (o instanceof JSONObject) {
      JSONObject jo = (JSONObject) o;
      HashMap<String, Object> map = new HashMap<String, Object>();
      Iterator<String> keys = jo.keys();
      while (keys.hasNext()) {
        String k = keys.next();
        map.put(k, json2java(jo.get(k)));
      }
      return map;
    }
    if (o instanceof JSONArray) {
      JSONArray ja = (JSONArray) o;
      Vector<Object> v = new Vector<Object>();
      for (int i = 0; i < ja.length(); i++)
        v.add(json2java(ja.get(i)));
      return v;
    }
    return o == JSONObject.NULL ? null : o;
  }
  public static String md5(byte[] a0) { throw new UnsupportedOperationException("issue B"); }
}
