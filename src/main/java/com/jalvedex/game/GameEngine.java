package com.jalvedex.game;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import com.jalvedex.base.EngineManager;
import com.jalvedex.base.RR;
import com.jalvedex.billing.PPYBilling15;
import com.jalvedex.debug.PPYSocketManager;
import com.jalvedex.game.database.PPYGameDatabaseManager;
import com.jalvedex.game.location.PPYGameLocationListener;
import com.jalvedex.game.utils.CacheFileDescriptor;
import com.jalvedex.utils.LogUtils;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Vector;
import java.util.WeakHashMap;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, PPYGameLocationListener.LocationMonitor, PPYBilling15.BillingDelegate
{
  class ViewCallback
  {
    ObjNative func;
    Object param;
  }

  class ViewTimer
  {
    ObjNative callback;
    int interval;
    long next = 0;
    int count = 0;
    int repeat = -1;
    Object param = null;
  }

  public Notification getGameNotification() { return requestManager.getNotification(); }
  public int getNotificationId() { return requestManager.getNotificationId(); }
  public int getNotificationDelay() { return requestManager.getNotificationDealy(); }
  
  public static final int ACTION_MASK = 255;
  public static final int ACTION_POINTER_DOWN = 5;
  public static final int ACTION_POINTER_INDEX_MASK = 65280;
  public static final int ACTION_POINTER_INDEX_SHIFT = 8;
  public static final int ACTION_POINTER_UP = 6;
  
  static final int DEFAULT_REPEAT = 4;
  
  public static final boolean ANIMATION_CACHE = false;
  public static final boolean DRAWING_CACHE=false;
  
  static final int C_FILE_ATTR_MODIFIED = 1;
  static final int C_FILE_ATTR_SIZE = 1;
  static final int C_FILE_ATTR_TYPE = 0;
  static final int C_FILE_BUNDLE = 0;
  static final int C_FILE_COPY = 5;
  static final int C_FILE_DELETE = 2;
  public static final int C_FILE_DIR = 2;
  public static final int C_FILE_FILE = 1;
  static final int C_FILE_LIST = 3;
  static final int C_FILE_LOCAL = 1;
  static final int C_FILE_MKDIR = 6;
  static final int C_FILE_MOVE = 4;
  public static final int C_FILE_NOT_FOUND = 0;
  static final int C_FILE_READ = 0;
  static final int C_FILE_WRITE = 1;
  
  public static final int KeyBit_0 = 1;
  public static final int KeyBit_1 = 2;
  public static final int KeyBit_2 = 4;
  public static final int KeyBit_3 = 8;
  public static final int KeyBit_4 = 16;
  public static final int KeyBit_5 = 32;
  public static final int KeyBit_6 = 64;
  public static final int KeyBit_7 = 128;
  public static final int KeyBit_8 = 256;
  public static final int KeyBit_9 = 512;
  public static final int KeyBit_Back = 8388608;
  public static final int KeyBit_ChangeInputMode = 4194304;
  public static final int KeyBit_Clear = 1048576;
  public static final int KeyBit_Dial = 65536;
  public static final int KeyBit_Down = 8192;
  public static final int KeyBit_Left = 16384;
  public static final int KeyBit_LeftSoft = 131072;
  public static final int KeyBit_MidSoft = 2097152;
  public static final int KeyBit_Pound = 2048;
  public static final int KeyBit_Right = 32768;
  public static final int KeyBit_RightSoft = 262144;
  public static final int KeyBit_Select = 524288;
  public static final int KeyBit_Star = 1024;
  public static final int KeyBit_UnKnown = 536870912;
  public static final int KeyBit_Up = 4096;
  
  public static final int STATUS_STOPPED = 0; //stopped
  public static final int STATUS_RUNNING = 1;
  public static final int STATUS_STEPOVER = 2;
  public static final int STATUS_STEPINTO = 3;
  
  public static final int LINEBREAK_WORD_WRAP = 0;
  public static final int LINEBREAK_CHAR_WRAP = 1;
  public static final int LINEBREAK_CLIP = 2;
  public static final int LINEBREAK_HEAD_TRUNCATION = 3;
  public static final int LINEBREAK_TAIL_TRUNCATION = 4;
  public static final int LINEBREAK_MIDDLE_TRUNCATION = 5;
  
  public static final int DEFAULT_FONT_SIZE=14;
  
  private static final int ENGINE_VERSION=9;
  int stopPC = -1;
  
  private static int checkKey1;
  private static int checkKey2;
  private static int checkKey3;
  private static int checkKey4;
  private static int keyState;
  private static int lastKey;
  private static int pressedKeyState;
  private static int pressedKeyState1;
  
  private static int lastPressedKey = 0;
  
  private static int keyRepeatTimes = 0; 
  private static int lastKeyCode = 0;
  
  private static final Random[] rand = new Random[8];
  // sine table scaled by 1000, one entry per degree from 0 to 90
  private static final short[] tri;
  private static int repeatDelay;
  
  public Vector<Bitmap> buffers;
  public Vector<Canvas> canvass;
  File file_path;
  Canvas g;
  public int hashCode;
  int lh;
  int lw;
  int orientation;
  public int room;
  
  GameHttpRequestManager requestManager = new GameHttpRequestManager(this);
  int process = 0;
  int scores = 0;
  public int state = -1;
  public Vector cmds = new Vector<>();
  boolean shouldScale = false;
  boolean shouldPause = false;
  float scaleX = 1.0F;
  float scaleY = 1.0F;
  ObjNative[] sensors = new ObjNative[10];
  WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks = new WeakHashMap<>();
  WeakHashMap<View, Integer> bgcolors = new WeakHashMap<>();
  WeakHashMap<View, Vector> image_requests = new WeakHashMap<>();
  WeakHashMap<View, Vector> frame_requests = new WeakHashMap<>();
  HashMap<String, ViewCallback> res_requests = new HashMap<>();
  HashMap<View, Drawable> delay_updates = new HashMap<>();
  Vector<MediaPlayer> medias = new Vector<>();
  
  private static final int MAX_STREAMS = 10;
  private SoundPool sound;
  private Vector<PPYSoundPlayer> soundPlayers = new Vector<PPYSoundPlayer>();
  private Vector<String> loadedTable = new Vector<String>();
  
  PPYSocketManager socketManager = null;
  
  boolean shouldUpdate = true;
  // applies the pending drawable updates to their views
  Runnable updates = new Runnable()
  {
    @Override
    public void run()
    {
      // Holds the delay_updates lock so entries cannot be added while the map is applied and
      // cleared. shouldUpdate is reset only after the map is empty.
      synchronized (GameEngine.this.delay_updates)
      {
        for (Map.Entry<View, Drawable> entry : GameEngine.this.delay_updates.entrySet())
        {
          View iv = entry.getKey();
          if (iv instanceof ImageView)
            ((ImageView) iv).setImageDrawable(entry.getValue());
          else
            iv.setBackgroundDrawable(entry.getValue());
          // Animations are started only after they are attached to their view.
          if (entry.getValue() instanceof AnimationDrawable)
            ((AnimationDrawable) entry.getValue()).start();
        }
        GameEngine.this.delay_updates.clear();
      }
      GameEngine.this.shouldUpdate = true;
    }
  };
  Matrix current_matrix = null;
  HashMap<Matrix, HashMap<String, WeakReference<Bitmap>>> bitmap_reverse = new HashMap<>();
  HashMap<String, Typeface> customFonts = new HashMap<>();
  public PriorityQueue<ViewTimer> timers = new PriorityQueue<>(10, new Comparator<ViewTimer>()
  {
    @Override
    public int compare(ViewTimer o1, ViewTimer o2)
    {
      // Never returns 0 for two distinct timers, even when their next times are equal. Such ties
      // come out in an unspecified order, and each timer is still kept as its own queue entry.
      return o1 == o2 ? 0 : o1.next - o2.next > 0L ? 1 : -1;
    }
  });
  Vector<MediaPlayer> soundC = new Vector<>();
  int thread_count = 0;
  Method MotionEvent_getPointerCount = null;
  String GLVENDOR = null;
  String GLRENDERER = null;
  String GLVERSION = null;
  String GLEXTENSIONS = null;
  boolean OESsupport = false;
  WeakReference<PGLView> glview = null;
  long lastbackground = 0L;
  int BACKGROUND_INTERVAL = 5000;
  float mx = 0.0F;
  float my = 0.0F;
  char lastChar = '\0';
  Context context;
  Paint canvasFont;
  Object currentFont;
  Method MotionEvent_getPointerId;
  Method MotionEvent_getX;
  Method MotionEvent_getY;
  Method MotionEvent_getSize;
  Method MotionEvent_getPressure;
  
  static
  {
    // Eight independent generators are created.
    for (int i = 0; i < 8; i++)
      rand[i] = new Random();
    tri = new short[] { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326,
        342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643,
        656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875,
        883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990,
        993, 995, 996, 998, 999, 999, 1000, 1000 };
    repeatDelay = 4;
    try
    {
      // Tries the primary native library first and loads the alternative only if that fails. If
      // both fail, the error from the second load propagates out of class initialisation.
      System.loadLibrary("pge");
    }
    catch (Throwable e)
    {
      System.loadLibrary("pge1.5");
    }
  }
  
  public GameEngine(Context context)
  {
		super(context);
		setFocusable(true);
		this.context=context;
		canvasFont = new Paint();
		canvasFont.setTextSize(DEFAULT_FONT_SIZE);
		canvasFont.setTypeface(Typeface.DEFAULT_BOLD);
		canvasFont.setAntiAlias(true);
		currentFont = canvasFont;
		setKeepScreenOn(true);
		
		try
		{
			// Each lookup that succeeds before a NoSuchMethodException stays assigned, and the
			// rest stay null. Callers must check every Method field for null, not just the pointer
			// count.
			MotionEvent_getPointerCount = MotionEvent.class.getDeclaredMethod("getPointerCount");
			MotionEvent_getPointerId = MotionEvent.class.getDeclaredMethod("getPointerId", Integer.TYPE);
			MotionEvent_getX = MotionEvent.class.getDeclaredMethod("getX", Integer.TYPE);
			MotionEvent_getY = MotionEvent.class.getDeclaredMethod("getY", Integer.TYPE);
			MotionEvent_getSize = MotionEvent.class.getDeclaredMethod("getSize", Integer.TYPE);
			MotionEvent_getPressure = MotionEvent.class.getDeclaredMethod("getPressure", Integer.TYPE);
		}
		catch (NoSuchMethodException ex)
		{
			LogUtils.e("No Multi-touch Support");
		}
	}
  
  /**
   * Uploads to the currently bound 2D texture at mip level 0. Objects that are not bitmaps are
   * ignored.
   */
  void texbitmap(Object bitmap)
  {
    // 3553 is GL_TEXTURE_2D
    if (bitmap instanceof Bitmap)
      GLUtils.texImage2D(3553, 0, (Bitmap) bitmap, 0);
  }
  
  private Bitmap drawable2tex(String res)
  {
    int rid = RR.drawableID(res, false);
    // An unknown resource name yields null instead of throwing.
    return rid != 0 ? BitmapFactory.decodeResource(context.getResources(), rid) : null;
  }
  
  private Bitmap resname2tex(String resname, int f, boolean request)
  {
    CacheFileDescriptor pf = EngineManager.getGameCache().cacheOrBundleFD(resname);
    Bitmap bitmap;
    if (pf == null)
    {
      // A missing resource returns null. When request is true, it is also queued with the game
      // cache so a later call can find it.
      if (request)
        EngineManager.getGameCache().addRequest(resname);
      bitmap = null;
    }
    else
    {
      Bitmap.Config format = Bitmap.Config.ARGB_8888;
      // f selects the decode format: 1 is ARGB_4444, 2 is RGB_565, 3 is ALPHA_8, and any other
      // value falls back to ARGB_8888.
      if (f == 1)
        format = Bitmap.Config.ARGB_4444;
      else if (f == 2)
        format = Bitmap.Config.RGB_565;
      else if (f == 3)
        format = Bitmap.Config.ALPHA_8;
      bitmap = null;
      try
      {
        bitmap = pf.bitmapFromFD(format);
      }
      catch (Exception ex)
      {
        LogUtils.e(ex, "resname2tex");
      }
    }
    return bitmap;
  }
  
  private Bitmap text2tex(String text, String fontName, int fontSize, int style, int width, int height, int alignment)
  {
    Bitmap bitmap;
    // Empty text yields null rather than a zero-sized bitmap.
    if (text.length() <= 0)
    {
      bitmap = null;
    }
    else
    {
      Typeface typeface;
      if (fontName == null)
      {
        typeface = Typeface.defaultFromStyle(style);
      }
      else if (fontName.indexOf('/') != -1)
      {
        // font names with a path are loaded from the assets and cached
        typeface = customFonts.get(fontName);
        if (typeface == null)
        {
          typeface = Typeface.createFromAsset(context.getAssets(), fontName);
          if (typeface != null)
            customFonts.put(fontName, typeface);
          else
            typeface = Typeface.create(fontName, style);
        }
      }
      else
      {
        typeface = Typeface.create(fontName, style);
      }
      if (typeface == null)
      {
        bitmap = null;
      }
      else
      {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(fontSize);
        textPaint.setARGB(255, 255, 255, 255);
        int measuredTextWidth = (int) Math.ceil(textPaint.measureText(text));
        // Width 0 lays the text out on a single line at its measured width. Alignment 0 is normal,
        // 1 is center, and anything else is opposite.
        Layout layout = new StaticLayout(text, 0, text.length(), new TextPaint(textPaint),
            width == 0 ? measuredTextWidth : width,
            alignment == 0 ? Layout.Alignment.ALIGN_NORMAL
            : alignment == 1 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_OPPOSITE, 1.0F, 0.0F,
            false);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = layout.getWidth();
        int textHeight = layout.getHeight();
        if (width <= 0)
          width = textWidth;
        if (height <= 0)
          height = textHeight;
        // Bitmap.createBitmap rejects zero sizes, so both dimensions are forced to at least 1.
        if (width <= 1)
          width = 1;
        if (height <= 1)
          height = 1;
        if (textWidth > bounds.width())
          bounds.width();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // Starts from fully transparent, so only the white glyphs carry colour and alpha.
        bitmap.eraseColor(0);
        layout.draw(canvas);
      }
    }
    return bitmap;
  }
  
  Bitmap resizebitmap(Bitmap b, int w, int h, Object param)
  {
    Bitmap.Config cfg = b.getConfig();
    if (cfg == null)
      cfg = Bitmap.Config.ARGB_8888;
    // Draws b at the origin into a w by h bitmap without scaling, so a larger source is cropped
    // and a smaller one leaves a transparent margin.
    Bitmap bitmap = Bitmap.createBitmap(w, h, cfg);
    Canvas canvas = new Canvas(bitmap);
    // ALPHA_8 has no colour channels, so a ColorFilter is not applied for that config.
    if (cfg != Bitmap.Config.ALPHA_8 && param instanceof ColorFilter)
    {
      Paint p = new Paint();
      p.setColorFilter((ColorFilter) param);
      canvas.drawBitmap(b, 0.0F, 0.0F, p);
    }
    else
    {
      canvas.drawBitmap(b, 0.0F, 0.0F, null);
    }
    // A Matrix param is applied after drawing, so the returned bitmap can differ in size from w by
    // h.
    if (param instanceof Matrix)
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, (Matrix) param, true);
    return bitmap;
  }
  
  // clears each rectangle (x, y, w, h) of a copy of the bitmap
  Bitmap maskBitmap(Bitmap b, Vector<Vector<Integer>> masks)
  {
    // Masks are applied to a mutable copy, so the caller's bitmap is left unchanged.
    Bitmap bb = b.copy(b.getConfig(), true);
    for (Vector<Integer> i : masks)
    {
      int x = i.elementAt(0).intValue();
      int y = i.elementAt(1).intValue();
      int w = i.elementAt(2).intValue();
      int h = i.elementAt(3).intValue();
      // A new int array is all zeros, so each masked rectangle becomes fully transparent black.
      // The rectangle must lie inside the bitmap or setPixels throws.
      int[] pixels = new int[w * h];
      bb.setPixels(pixels, 0, w, x, y, w, h);
    }
    return bb;
  }
  
  // one bit per pixel, set where the pixel is fully transparent
  private byte[] convertalpha(Bitmap b)
  {
    int w = b.getWidth();
    int h = b.getHeight();
    // Row stride rounds up to whole bytes. For example, w=10 gives (9)/8+1 = 2 bytes per row, and
    // pixel x=9 lands in byte 1, bit 1.
    int neww = (w - 1) / 8 + 1;
    byte[] c = new byte[neww * h];
    int[] pixels = new int[w];
    for (int y = 0; y < h; y++)
    {
      b.getPixels(pixels, 0, w, 0, y, w, 1);
      for (int x = 0; x < w; x++)
      {
        int p = pixels[x];
        // The shift is signed, so any alpha of 128 or more gives a negative value, not 0. Only a
        // fully transparent pixel (alpha 0) sets its bit.
        if (p >> 24 == 0)
          c[y * neww + x / 8] |= 1 << x % 8;
      }
    }
    return c;
  }
  
  Bitmap resname2Bitmap(String resname, Bitmap.Config format, Matrix matrix)
  {
    // The cache is keyed first by matrix (null allowed) and then by resource name. Entries are
    // weak, so a collected bitmap is decoded again.
    HashMap<String, WeakReference<Bitmap>> bitmaps = this.bitmap_reverse.get(matrix);
    Bitmap bitmap;
    if (bitmaps != null && bitmaps.containsKey(resname))
    {
      bitmap = bitmaps.get(resname).get();
      if (bitmap != null)
        return bitmap;
    }
    CacheFileDescriptor pf = EngineManager.getGameCache().cacheOrBundleFD(resname);
    if (pf != null)
    {
      bitmap = pf.bitmapFromFD(format);
      // The transform is applied once at load time, and the cached entry already holds the
      // transformed result.
      if (matrix != null)
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      if (bitmaps != null)
      {
        bitmaps.put(resname, new WeakReference<>(bitmap));
      }
      else
      {
        HashMap<String, WeakReference<Bitmap>> newBitmaps = new HashMap<>();
        this.bitmap_reverse.put(matrix, newBitmaps);
        newBitmaps.put(resname, new WeakReference<>(bitmap));
      }
    }
    else
    {
      bitmap = null;
    }
    return bitmap;
  }
  
  Bitmap newbitmap(int w, int h, byte[] x)
  {
    // The buffer must hold at least w*h*4 bytes in ARGB_8888 layout. For example, 2x2 needs 16
    // bytes, or copyPixelsFromBuffer throws.
    Bitmap ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    ret.copyPixelsFromBuffer(ByteBuffer.wrap(x));
    return ret;
  }
  
  boolean checktrue(Object o)
  {
    boolean result = true;
    // Only null and an Integer equal to 0 count as false. Any other object, including other number
    // types and Boolean false, counts as true.
    if (o == null)
      result = false;
    else if (o instanceof Integer && ((Integer) o).intValue() == 0)
      result = false;
    return result;
  }
  
  public void pauseSound()
  {
    try
    {
      for (int i = 0; i < medias.size(); i++)
      {
        MediaPlayer temp = medias.elementAt(i);
        // Only players that were playing are stopped and remembered in soundC, so resume restarts
        // just those.
        if (temp.isPlaying())
        {
          temp.stop();
          soundC.add(temp);
        }
      }
      // Uses SoundPool.autoPause when the platform has it. Otherwise each tracked stream is paused
      // one by one.
      if (!handleSoundAPI8("autoPause"))
      {
        for (int k = 0; k < soundPlayers.size(); k++)
        {
          LogUtils.d("pppppp   soundPlayers.size() == %d,++++++ID == %d",
              Integer.valueOf(soundPlayers.size()),
              Integer.valueOf(soundPlayers.elementAt(k).getPlayID()));
          sound.pause(soundPlayers.elementAt(k).getPlayID());
        }
      }
    }
    catch (Exception e)
    {
      LogUtils.e("pause sound error ");
    }
  }
  
  // calls a no-argument SoundPool method if this platform has it
  private boolean handleSoundAPI8(String method)
  {
    boolean handled = false;
    try
    {
      Method m = SoundPool.class.getMethod(method);
      if (m != null && sound != null)
      {
        m.invoke(sound);
        handled = true;
      }
    }
    catch (NoSuchMethodException e)
    {
      LogUtils.w(e, "There is no soundPause or soundResume method for handleSoundapI8");
    }
    catch (Exception e)
    {
      LogUtils.w(e, "soundPause implement error");
    }
    return handled;
  }
  
  public void resumeSound()
  {
    try
    {
      while (soundC.size() > 0)
      {
        MediaPlayer mp = soundC.remove(0);
        // A stopped MediaPlayer must be prepared again before start. Any failure ends the loop,
        // and the finally block drops the remaining entries so they are not restarted later.
        mp.prepare();
        mp.start();
      }
      if (!handleSoundAPI8("autoResume"))
      {
        for (int k = 0; k < soundPlayers.size(); k++)
          sound.resume(soundPlayers.elementAt(k).getPlayID());
      }
    }
    catch (Exception e)
    {
      LogUtils.e(e, "resume sound error ");
      return;
    }
    finally
    {
      // Runs even after an error, so soundC is always empty when this method returns.
      soundC.removeAllElements();
    }
  }
  
  /**
   * Tears down sensors, request maps, timers, media and the database before nulling fonts and
   * context. The engine cannot be used after this call.
   */
  public void cleanup()
  {
    
    removeAllViews();
    synchronized (this)
    {
      // Passing null for each slot that is still registered removes the existing sensor listeners.
      for (int i = 0; i < sensors.length; ++i)
        if (sensors[i] != null)
          register_sensor(i, null);
      synchronized (image_requests)
      {
        image_requests.clear();
      }
      synchronized (frame_requests)
      {
        frame_requests.clear();
      }
      synchronized (res_requests)
      {
        res_requests.clear();
      }
      
      {
        synchronized(loadedTable){
          loadedTable.clear();
        }
        timers.clear();
        while (medias.size() > 0)
          medias.remove(0).release();
        while (soundPlayers.size() > 0) {
          try {
            // Each player is removed before its stream is stopped, so one failure does not stall
            // the loop.
            PPYSoundPlayer sp = soundPlayers.remove(0);
             sound.stop(sp.getPlayID());
            LogUtils.d("stop soundid: %d", sp.getSoundID());
          } catch (Exception e) {
            LogUtils.w("failed to stop: %s", e.toString());
          }
        }
        // sound can already be null, and release happens only after all streams have been stopped.
        if (sound != null) {
            sound.release();
        }
        sound = null;
      
        try {
          PPYGameDatabaseManager.getInstance().clear();
        } catch (Exception ex) {
          LogUtils.e("Failed to clear game database. %s", ex.toString());
        }
        
        callbacks.clear();
      }
      done();
      bgcolors.clear();
      buffers.clear();
      canvass.clear();
      customFonts.clear();
      g = null;
      canvasFont = null;
      currentFont = null;
      context=null;
      EngineManager.getGameCache().clearRequest();
    }
  }
  
  /**
   * Touches the callback functions and parameters registered for the view, if any. Objects that
   * are not views are ignored.
   */
  void touchjava(Object o)
  {
    if (o instanceof View)
    {
      View v = (View) o;
      if (callbacks.containsKey(v))
      {
        HashMap<Integer, ViewCallback> i = callbacks.get(v);
        for (ViewCallback j : i.values())
        {
          touchobj(j.func);
          touchobj(j.param);
        }
      }
    }
  }
  
  /**
   * Visits every stored callback and parameter held by sensors, pending resource requests, timers,
   * the request manager and the active activity, and passes each one to touchobj.
   */
  void touchCallbacks()
  {
    synchronized (sensors)
    {
      // touch sensors
      for (int i = 0; i < sensors.length; ++i)
        if (sensors[i] != null)
          touchobj(sensors[i]);
    }
    
    // touch request callbacks
    
    synchronized(res_requests)
    {
      for (ViewCallback cb: res_requests.values())
      {
        touchobj(cb.func);
        touchobj(cb.param);
      }
    }
    
    // touch timers
    for (ViewTimer vt: timers)
    {
      touchobj(vt.callback);
      touchobj(vt.param);
    }
    requestManager.touchCallbacks();
    if (CanvasActivity.instance != null)
      CanvasActivity.instance.touchCallbacks();
  }
  
}
