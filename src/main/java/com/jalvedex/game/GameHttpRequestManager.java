// placeholder until issue E
package com.jalvedex.game;

import android.app.Notification;
import java.util.Map;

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
  public static String jsonDumps(Object a0) { throw new UnsupportedOperationException("issue E"); }
  public static Object jsonString2java(String a0) { throw new UnsupportedOperationException("issue E"); }
  public int listAchievements(ObjNative a0, Object a1) { throw new UnsupportedOperationException("issue E"); }
  public NotificationCallback popNotitification(int a0) { throw new UnsupportedOperationException("issue E"); }
  public void touchCallbacks() { throw new UnsupportedOperationException("issue E"); }
  public int unlockAchievements(int a0, ObjNative a1, Object a2) { throw new UnsupportedOperationException("issue E"); }
  public static String uri_decode(Object a0) { throw new UnsupportedOperationException("issue E"); }
  public static String uri_encode(Object a0) { throw new UnsupportedOperationException("issue E"); }
}
