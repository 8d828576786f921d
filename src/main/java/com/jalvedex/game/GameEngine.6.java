package com.jalvedex.game;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.jalvedex.base.EngineManager;
import com.jalvedex.billing.PPYBilling15;
import com.jalvedex.debug.PPYSocketManager;
import com.jalvedex.game.location.PPYGameLocationListener;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;
import java.util.HashMap;
import java.util.Vector;
import java.util.WeakHashMap;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, PPYGameLocationListener.LocationMonitor, PPYBilling15.BillingDelegate {

  private static int checkKey1;
  private static int checkKey2;
  private static int checkKey3;
  private static int checkKey4;
  private static int keyRepeatTimes;
  private static int keyState;
  private static int lastKey;
  private static int lastKeyCode;
  private static int lastPressedKey;
  private static int pressedKeyState;
  private static int pressedKeyState1;
  private static final short[] tri;
  private static int repeatDelay;

  int lh;
  int lw;
  
  GameHttpRequestManager requestManager = new GameHttpRequestManager(this);
  
  int stopPC = -1;
  public int state = -1;
  public Vector cmds = new Vector();
  boolean shouldScale = false;
  boolean shouldPause = false;
  float scaleX = 1.0f;
  float scaleY = 1.0f;

  WeakHashMap<View, Vector> image_requests = new WeakHashMap<View, Vector>();

  WeakHashMap<View, Vector> frame_requests = new WeakHashMap<View, Vector>();

  HashMap<View, Drawable> delay_updates = new HashMap<View, Drawable>();
  
  PPYSocketManager socketManager = null;
  
  public void tick() {

    // Startup runs in three steps: -1 calls initialize, 0 calls start, 1 feeds queued commands.
    // -100 locks the engine while a script call is queued on the UI thread, so ticks in between do
    // nothing.
    if (state == -1) {
      setstate(-100);
      EngineManager.runOnUIThread(new Runnable() {
        public void run() {
          Object ret = call("initialize", null);
          if (ret == null) {
            setstate(0);
          } else {
            int t = ((Number) ret).intValue();
            // initialize returning -1 or null moves on to start; any other value puts the state
            // back to -1, so initialize runs again on the next tick.
            if (t == -1) {
              setstate(0);
            } else {
              setstate(-1);
            }
          }
        }
      });
    } else if (state == -100) {
      //locked
    } else if (state == 0) {
      setstate(-100);
      EngineManager.runOnUIThread(new Runnable() {
        public void run() {
          call("start", null);
          setstate(1);
        }
      });
    } else if (state == 1) {
      // All queued commands are drained at once and each becomes its own UI-thread call to oncmd,
      // which keeps their order.
      while (cmds.size() > 0) {
        
        final Object x = cmds.elementAt(0);
        cmds.removeElementAt(0);
        
        EngineManager.runOnUIThread(new Runnable() {
          public void run() {
            call("oncmd", new Object[] { x });
            setstate(1);
          }
        });
      } //end while
    } //end else if

    if (image_requests.isEmpty() == false) {
      // The requests are copied under the lock and the slow resource work runs on the copy, so
      // callers adding requests are not blocked while bitmaps decode.
      HashMap<View, Vector> todo = new HashMap<View, Vector>();
      HashMap<View, Vector> todelete = new HashMap<View, Vector>();
      synchronized (image_requests) {
        todo.putAll(image_requests);
      }      
      
      try {
    
        for (View iv : todo.keySet()) {
          Vector po = todo.get(iv);
          String resname = (String) po.get(0);
          // Element 2 is a state flag: 0 means the resource still has to be requested, and it is
          // set to 1 below so it is requested only once; later ticks just poll existResource.
          boolean request = (((Integer) po.get(2)).intValue() == 0) ? true : false;
          int lazy = ((Integer) po.get(3)).intValue();
      
          Matrix m = (Matrix) po.get(4);
    
          boolean exist;
      
          if (request) {
            // requestResource returning false is taken to mean the resource is already there.
            exist = (EngineManager.getGameCache().requestResource(resname) == false) ? true : false;
          } else {
            exist = EngineManager.getGameCache().existResource(resname);
          }
      
          if (request) {
            //state is created
            po.set(2, 1);
            if (exist == false && lazy == 0) {
              //make it transparent
              synchronized (delay_updates) {
                // A null drawable blanks the view until the resource arrives, unless the request
                // is lazy, in which case the old image stays.
                delay_updates.put(iv, null);
              }
            }
          }
      
          if (exist) {
            //ready to update
            todelete.put(iv, po);
            Object f = po.get(1);
            // Without a format code of 0, 1 or 2, ARGB_4444 is used.
            Bitmap.Config format = Bitmap.Config.ARGB_4444;
            if (f instanceof Integer && ((Integer) f).intValue() == 0) {
              format = Bitmap.Config.ARGB_8888;
            } else if (f instanceof Integer && ((Integer) f).intValue() == 1) {
              format = Bitmap.Config.ARGB_4444;
            } else if (f instanceof Integer && ((Integer) f).intValue() == 2) {
              format = Bitmap.Config.RGB_565;
            }
    
            BitmapDrawable x = new BitmapDrawable(resname2Bitmap(resname, format, m));
            synchronized (delay_updates) {
              delay_updates.put(iv, x);
            }
    
          }
        }
        
      } catch (Exception ex) {
        LogUtils.e(ex, "image_requests");
      }
      
      synchronized (image_requests) {
        for (View iv : todelete.keySet()) {
          // A request is removed only if the map still holds the same Vector, so a request posted
          // for the view while this pass ran is kept for the next tick.
          if (image_requests.get(iv) == todelete.get(iv)) { //skip requests replaced in the meantime
            image_requests.remove(iv);
          }
        }
      }
    }

    if (frame_requests.isEmpty() == false) {

      HashMap<View, Vector> todo = new HashMap<View, Vector>();
      HashMap<View, Vector> todelete = new HashMap<View, Vector>();
      synchronized (frame_requests) {
        todo.putAll(frame_requests);
      }

      try {
        for (View iv : todo.keySet()) {
          Vector oo = todo.get(iv);
          boolean allready = true;
          boolean request = (((Integer) oo.get(0)).intValue() == 0) ? true : false;
          int lazy = 0;
          // Scans only up to size()-2 because the last two elements are the repeat count and the
          // Matrix; resource names, bitmaps and nulls are each followed by a frame duration, which
          // the loop skips.
          for (int ii = 1; ii < oo.size() - 2; ii++) {
            Object oi = oo.get(ii);
            if (oi instanceof String) {
              String resname = (String) oi;
              if (resname != null) {
                allready = allready && ((request) ? (EngineManager.getGameCache().requestResource(resname) == false ? true : false) : EngineManager.getGameCache().existResource(resname));
              }
              ii++; //skip the frame duration
            } else if (oi instanceof Bitmap) {
              ii++;
            } else if (oi == null) {
              ii++;
            } else if (oi instanceof Integer) {
              int jj = ((Integer) oi).intValue();
              if (jj == 4)
              { //lazy
                lazy = 1;
              }
            }
          }

          if (request) {
            oo.set(0, 1); //state is created
            if (allready == false && lazy == 0) {
              synchronized (delay_updates) {
                delay_updates.put(iv, null);
              }
            }
          }

          //resolve.
          if (allready) {

            boolean nextTile = false; //next bitmap frame gets tile modes
            Bitmap.Config format = Bitmap.Config.ARGB_4444;
            Bitmap bitmap;
            Matrix m = (Matrix) oo.get(oo.size() - 1);
            todelete.put(iv, oo);

            AnimationDrawable ad = new AnimationDrawable();
            // Same layout as the first scan: a format code (0, 1 or 2) applies to every later
            // string frame, and code 3 makes the next bitmap frame read two tile-mode indexes
            // before its duration.
            for (int ii = 1; ii < oo.size() - 2; ii++) {
              Object oi = oo.get(ii);
              if (oi == null) { //for empty draw, like blank. 
                ad.addFrame(new ColorDrawable(0), ((Integer) oo.get(ii+1)).intValue());
                ii ++;
              } else if (oi instanceof String) {
                String resname = (String) oo.get(ii);
                bitmap = resname2Bitmap(resname, format, m);
                BitmapDrawable bd = new BitmapDrawable(bitmap);

                if (nextTile) {
                  nextTile = false;
                  // The two integers after the frame are ordinals into Shader.TileMode; an index
                  // out of range throws, and the catch below drops the rest of this tick's frame
                  // requests.
                  bd.setTileModeXY(Shader.TileMode.values()[((Integer) oo.get(ii + 1)).intValue()], Shader.TileMode.values()[((Integer) oo.get(ii + 2)).intValue()]);
                  ii += 2;
                }

                ad.addFrame(bd, ((Integer) oo.get(ii + 1)).intValue());
                ii++;

              } else if (oi instanceof Bitmap) { //frame in bitmap.
                bitmap = (Bitmap) oi;
                BitmapDrawable bd = new BitmapDrawable((Bitmap) bitmap);

                if (nextTile) {
                  nextTile = false;
                  bd.setTileModeXY(Shader.TileMode.values()[((Integer) oo.get(ii + 1)).intValue()], Shader.TileMode.values()[((Integer) oo.get(ii + 2)).intValue()]);
                  ii += 2;
                }

                ad.addFrame(bd, ((Integer) oo.get(ii + 1)).intValue());
                ii++;

              } else if (oi instanceof Integer) {
                if (((Integer) oi).intValue() == 1) { //format 16
                  format = Bitmap.Config.ARGB_4444;
                } else if (((Integer) oi).intValue() == 2) { //format 565
                  format = Bitmap.Config.RGB_565;
                } else if (((Integer) oi).intValue() == 0) {
                  format = Bitmap.Config.ARGB_8888;
                } else if (((Integer) oi).intValue() == 3) {
                  nextTile = true;
                }
              }
            }
            int repeatCount = ((Integer) oo.get(oo.size() - 2)).intValue(); //1 plays once
            ad.setOneShot(repeatCount == 1);
            // A one-shot animation with a single frame is posted as that frame's drawable instead
            // of an AnimationDrawable.
            if (repeatCount == 1 && ad.getNumberOfFrames() == 1) {
              //if repeatcount is 1, and has only one frame, it should be a drawable
              synchronized (delay_updates) {
                delay_updates.put(iv, ad.getFrame(0));
              }
            } else {
              synchronized (delay_updates) {
                delay_updates.put(iv, ad);
              }
            }
          }
        }
        
      } catch (Exception ex) {
        LogUtils.e(ex, "frame_requests");
      }

      synchronized (frame_requests) {
        for (View iv : todelete.keySet()) {
          // Identity check as for images: a newer request for the same view survives.
          if (frame_requests.get(iv) == todelete.get(iv)) {
            frame_requests.remove(iv);
          }
        }
      }
    }

    // shouldUpdate stops a second update runnable from being queued while one is pending; the
    // runnable is expected to set it back.
    if (delay_updates.isEmpty() == false && shouldUpdate) {
      shouldUpdate = false;
      EngineManager.runOnUIThread(updates);
    }

    // While paused, inbackground is called no more than once every BACKGROUND_INTERVAL ms (5000).
    if (shouldPause && (System.currentTimeMillis() - lastbackground) >= BACKGROUND_INTERVAL) {
      EngineManager.runOnUIThread(new Runnable() {
        public void run() {
          call("inbackground", null);
        }
      });

      lastbackground = System.currentTimeMillis();
    }
  }

  boolean shouldUpdate = true;

  long lastbackground = 0;
  int BACKGROUND_INTERVAL = 5000;

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Size changes while paused are ignored, so the scale stays what it was before the pause.
    if (shouldPause) {
      return;
    }
    if (lw == w && lh == h) {
      shouldScale = false;
      scaleY = scaleX = 1.0f;
      
      synchronized (this) {
        glScaleTo(1.0f, 1.0f);
      }
    } else {
      if (LogUtils.D)
        LogUtils.d("new (%d %d),old: (%d, %d), engine:(%d,%d)", w, h, oldw, oldh, lw, lh);
      shouldScale = true;
      // The scale is the view size over the engine size lw x lh; for example a 480x800 view with a
      // 240x400 engine gives 2.0 on both axes. A zero lw or lh gives an infinite or NaN scale.
      scaleX = w * 1.0f / lw;
      scaleY = h * 1.0f / lh;
      
      synchronized (this) {
        glScaleTo(scaleX, scaleY);
      }
    }
  }

  private final int sin(int ii) {
    while (ii >= 360)
      ii -= 360;
    while (ii < 0)
      ii += 360;
    // tri holds one quadrant (0-89), and the rest of the circle is folded onto it by symmetry; for
    // example sin(200) returns -tri[20]. The input is first brought into 0-359.
    return ii < 90 ? tri[ii] : ii < 180 ? tri[180 - ii] : ii < 270 ? -tri[ii - 180] : -tri[360 - ii];
  }

  private static final String str(Object i) {
    if (i == null)
      return "None";
    else if (i instanceof Number) {
      return i.toString();
    } else if (i instanceof Vector) {
      final StringBuilder sb = LangUtils.acquireStringBuilder(0);
      Vector k1 = (Vector) i;
      sb.append("[");
      for (int j = 0; j < k1.size(); j++) {
        if (j > 0)
          sb.append(",");
        sb.append(str(k1.elementAt(j)));
      }
      sb.append("]");
      return LangUtils.releaseStringBuilder(sb);
    } else if (i instanceof byte[]) {
      return LangUtils.utf8_decode(i);
    }
    return i.toString();
  }

  float mx = 0;
  float my = 0;

  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    boolean ret = true;
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        // Trackball motion builds up on one axis only; movement on the other axis resets it, so
        // diagonals follow the most recent axis.
        if (y != 0) {
          mx = 0;
          my += y;
        }
        if (x != 0) {
          my = 0;
          mx += x;
        }
        break;
      default:
        ret = false;
    }

    return ret;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) {
    boolean ret = true;
    if (keyCode == KeyEvent.KEYCODE_MENU) { //menu key is not handled here
      ret = false;
    } else {
      if (msg.getRepeatCount() == 0)
        keyPressed(keyCode);
    }
    return ret;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent msg) {
    boolean ret = true;
    if (keyCode == KeyEvent.KEYCODE_MENU) { //menu key is not handled here
      ret = false;
    } else {
      keyReleased(keyCode);
    }
    return ret;
  }

  public void getKeyState() {
    //trackball movement is turned into direction key presses
    if (my >= 1.0) {
      my -= 1.0f;
      pressedKeyState |= 0x2000;
      lastPressedKey &= ~0x2000;
    }
    if (my <= -1.0) {
      my += 1.0f;
      pressedKeyState |= 0x1000;
      lastPressedKey &= ~0x1000;
    }
    if (mx >= 1.0) {
      mx -= 1.0f;
      pressedKeyState |= 0x8000;
      lastPressedKey &= ~0x8000;
    }
    if (mx <= -1.0) {
      mx += 1.0f;
      pressedKeyState |= 0x4000;
      lastPressedKey &= ~0x4000;
    }
    // keyState keeps only the bits pressed now that were not pressed last time, that is, new
    // presses.
    keyState = ~lastPressedKey & pressedKeyState;
    lastPressedKey = pressedKeyState;
    if ((pressedKeyState & lastKey) == 0) {
      keyRepeatTimes = 0;
    }
    pressedKeyState = 0;
  }

  int getLastKeyCode() {
    return lastKeyCode;
  }

  public void keyPressed(int keyCode) {
    lastKeyCode = keyCode;
    int tmp = GetKeyBit(keyCode);
    pressedKeyState |= tmp;
    pressedKeyState1 |= tmp;
    checkKey1 |= tmp;
    checkKey2 |= tmp;
    checkKey3 |= tmp;
    checkKey4 |= tmp;
    keyRepeatTimes++;
    // keyRepeatTimes counts repeated presses of the same key; a different key starts it again from
    // 0, so checkDoubleKey sees 2 after a third press of one key.
    if (lastKey != tmp) {
      keyRepeatTimes = 0;
    }
    lastKey = tmp;
  }

  public void keyRepeated(int keyCode) {
    pressedKeyState1 |= GetKeyBit(keyCode);
  }

  public void keyReleased(int keyCode) {
    pressedKeyState1 &= ~GetKeyBit(keyCode);
  }

  public void showNotify() {
    pressedKeyState1 = 0;
  }

  /**
   * Only the first d check latches are used; the higher ones are cleared so a stale press cannot
   * be counted again through them.
   */
  public void setKeyRepeat(int d) {
    repeatDelay = d;
    if (d < 2) {
      checkKey2 = 0;
    }
    if (d < 3) {
      checkKey3 = 0;
    }
    if (d < 4) {
      checkKey4 = 0;
    }
  }

  /**
   * Returns false at most once per latch for a held key that is not newly pressed, up to
   * repeatDelay times; a new press or a key that is not held never takes these branches.
   */
  public boolean checkKey(int key) {
    boolean ret = true;
    if ((keyState & key) == 0 && !checkCtrlKey(key)) {
      if ((pressedKeyState1 & key) != 0) {
        if ((checkKey1 & key) != 0) {
          checkKey1 &= ~key;
          ret = false;
        } else if (repeatDelay > 1) {
          if ((checkKey2 & key) != 0) {
            checkKey2 &= ~key;
            ret = false;
          } else if (repeatDelay > 2) {
            if ((checkKey3 & key) != 0) {
              checkKey3 &= ~key;
              ret = false;
            } else if (repeatDelay > 3 && (checkKey4 & key) != 0) {
              checkKey4 &= ~key;
              ret = false;
            }
          }
        }
      } else {
        ret = false;
      }
    }
    return ret;
  }

  public boolean checkDoubleKey(int key) {
    return keyRepeatTimes == 2 && (lastKey & key) != 0;
  }

  public NotificationCallback popNotification(int id) {
    return requestManager.popNotitification(id);
  }

  public void clearNotification() {
    requestManager.clearNotifications();
  }

  public boolean checkCtrlKey(int key) {
    return (keyState & key) != 0;
  }

  public void handleGameScript(Vector data) {
    Vector v = new Vector();
    // The first two elements are dropped; only the payload from index 2 onward is queued as the
    // command.
    for (int i = 2; i < data.size(); i++) {
      v.add(data.get(i));
    }
    cmds.add(v);
  }

  /**
   * Maps Android key codes to engine bit flags; unknown codes all share one bit.
   */
  private static final int GetKeyBit(int keyCode) {
    int bit;
    switch (keyCode) {
      case 4:
      case 28:
      case 67:
        bit = 1048576;
        break;
      case 7:
        bit = 1;
        break;
      case 8:
        bit = 2;
        break;
      case 9:
        bit = 4;
        break;
      case 10:
        bit = 8;
        break;
      case 11:
        bit = 16;
        break;
      case 12:
        bit = 32;
        break;
      case 13:
        bit = 64;
        break;
      case 14:
        bit = 128;
        break;
      case 15:
        bit = 256;
        break;
      case 16:
        bit = 512;
        break;
      case 17:
        bit = 1024;
        break;
      case 18:
        bit = 2048;
        break;
      case 19:
        bit = 4096;
        break;
      case 20:
        bit = 8192;
        break;
      case 21:
        bit = 16384;
        break;
      case 22:
        bit = 32768;
        break;
      case 23:
      case 66:
        bit = 524288;
        break;
      default:
        bit = 536870912;
        break;
    }
    return bit;
  }

  private void debugwait(int PC) {
    try {
      if (stopPC != PC) {
        stopPC = PC;
      }
      Thread.sleep(50L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * The native engine is entered only while holding this object's lock; glScaleTo and appendScript
   * use the same lock.
   */
  public Object call(String s, Object[] args) {
    synchronized (this) {
      return call2(s, args);
    }
  }

  protected Object callfunc(Object f, Object[] args) {
    synchronized (this) {
      return callfunc2(f, args);
    }
  }

  protected boolean toggleDebugPC(int pc, boolean s) {
    LogUtils.w("set wait pc: %d", pc);
    return toggleBreakPoint(pc, s);
  }

  public int toggleStatus(int status, int pc2) {
    socketManager.beginRun(status);
    stopPC = -1;
    return toggleRunningStatus(status, pc2);
  }
  
  public String getJNIStack() {
    
    byte[] stack = getStack();

    return LangUtils.utf8_decode(stack);
  }
  
  public String getJNIData(int addr) {
    return LangUtils.utf8_decode(getData(addr));
  }
  
  public void extraScript(byte[] bs, int offset) {
     synchronized(this) {
       appendScript(bs, offset);
     }
  }

  @Override
  public void onBillingFinished(boolean success, String pid, String tid, final String payload) {
    // The script is called later through postDelayed so it does not run inside the billing
    // callback.
    EngineManager.postDelayed(new Runnable() {
      public void run() {
        byte[] mp = LangUtils.utf8_encode(payload);
        if (success) {
          call("transactionFinished", new Object[] { LangUtils.utf8_encode(tid), LangUtils.utf8_encode(pid), 1, mp });
        } else {
          call("transactionFailed", new Object[] { LangUtils.utf8_encode(tid), LangUtils.utf8_encode(pid), 0, mp });
        }
      }
    }, 0);
  }
  
  private native Object call2(String function, Object[] args);
  
  private native boolean toggleBreakPoint(int pc, boolean breakpoint);
  
  private native int toggleRunningStatus(int status, int pc2);

  private native void appendScript(byte[] bs, int offset);
  
  private native byte[] getStack();
  
  private native byte[] getData(int address);
  
  private native void done();
  
  protected native int getNodeLength();

  protected native int getActionLength();

  private native Object callfunc2(Object data, Object[] args);

  private native void glScaleTo(float x, float y);
  
  private native void glRender();

  private native void glResize(int w, int h);

  private native void glInit();

  private native void init(byte[] bs, int offs, int len);

  private native boolean glKeyEvent(int action, int keyCode, int metaState);

  private native boolean glTouchEvent(MotionEvent event);

  protected native int getPC();

  private native void putrestable(Object key, Object value);

  protected native void touchobj(Object i);
}
