/*
 * GameEngine is an Android layout view that hosts a script program run by a native library, which
 * the static block loads, and gives that program its Android side: views, drawing, bitmaps, sound,
 * timers, sensors, files, HTTP, billing and key state. Script code reaches Java through the
 * numbered built-ins of javafunc, which passes any id it does not handle to javafunc2; results go
 * back as Java objects, with strings as UTF-8 byte arrays. Java reaches the script through call
 * and callfunc, which hold the engine's lock around the native call2 and callfunc2. tick steps the
 * script through initialize, start and queued commands, turns pending image and frame requests
 * into drawables in delay_updates, and has the updates runnable apply them on the UI thread.
 * initialize must run before any other use, because it creates the buffer vectors, the data
 * directory and the SoundPool, which cleanup later clears and releases.
 */
package com.jalvedex.game;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.jalvedex.base.EngineConfig;
import com.jalvedex.base.EngineManager;
import com.jalvedex.base.RR;
import com.jalvedex.billing.PPYBilling15;
import com.jalvedex.billing.PPYBillingManager;
import com.jalvedex.debug.PPYSocketManager;
import com.jalvedex.game.database.PPYGameDatabase;
import com.jalvedex.game.database.PPYGameDatabaseManager;
import com.jalvedex.game.location.PPYGameLocationListener;
import com.jalvedex.game.svg.SVGParser;
import com.jalvedex.game.utils.CacheFileDescriptor;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.xml.plist.PDict;
import com.jalvedex.xml.plist.PList;
import com.jalvedex.xml.plist.PListObject;
import com.jalvedex.xml.plist.PListXMLHandler;
import com.jalvedex.xml.plist.PListXMLParser;
import com.jalvedex.xml.plist.PString;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements the sensor listener for sensor slots 1 to 8, the location monitor for slot 0, and the
 * billing delegate whose results are forwarded to the script's transactionFinished or
 * transactionFailed; slots 10 to 18 go to the inner Sensorf instead.
 */
public class GameEngine extends AbsoluteLayout implements SensorEventListener, PPYGameLocationListener.LocationMonitor, PPYBilling15.BillingDelegate
{
  /**
   * Pairs a script function with an opaque value that is handed back as the third argument
   * whenever the function is called; instances live in callbacks, keyed by view and event bit, and
   * in res_requests, keyed by resource name.
   */
  class ViewCallback
  {
    ObjNative func;
    Object param;
  }

  /**
   * A scheduled script callback held in timers. next is an absolute time in currentTimeMillis
   * terms, interval is added after each firing, count is passed to the callback and then
   * incremented, and repeat is -1 for unlimited or else the number of firings left.
   */
  class ViewTimer
  {
    ObjNative callback;
    int interval;
    long next = 0;
    int count = 0;
    int repeat = -1;
    Object param = null;
  }

  /**
   * These three delegate to requestManager, which holds the notifications added by built-in 441.
   */
  public Notification getGameNotification() { return requestManager.getNotification(); }
  public int getNotificationId() { return requestManager.getNotificationId(); }
  public int getNotificationDelay() { return requestManager.getNotificationDelay(); }
  
  /**
   * Same values as MotionEvent's multi-touch constants. The touch handlers take getAction() &
   * ACTION_MASK as the action code and compare it with POINTER_DOWN and POINTER_UP; the 0xFF00
   * index mask with a shift of 8 pulls the pointer index out of the same action value.
   */
  public static final int ACTION_MASK = 255;
  public static final int ACTION_POINTER_DOWN = 5;
  public static final int ACTION_POINTER_INDEX_MASK = 65280;
  public static final int ACTION_POINTER_INDEX_SHIFT = 8;
  public static final int ACTION_POINTER_UP = 6;
  
  static final int DEFAULT_REPEAT = 4;
  
  public static final boolean ANIMATION_CACHE = false;
  public static final boolean DRAWING_CACHE=false;
  
  /**
   * File selectors for built-ins 153 and 154: ATTR_TYPE and ATTR_SIZE pick a property in 153, READ
   * through MKDIR pick an operation in 154, and FILE, DIR and NOT_FOUND are public result codes.
   */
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
  
  /**
   * One bit per key, so each key state field below holds a set of keys in a single int. GetKeyBit
   * turns an Android key code into one of these bits; for example KEYCODE_5 becomes KeyBit_5, 32.
   */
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
  
  /**
   * Run modes that toggleStatus passes to both the socket manager and the native
   * toggleRunningStatus.
   */
  public static final int STATUS_STOPPED = 0; //stopped
  public static final int STATUS_RUNNING = 1;
  public static final int STATUS_STEPOVER = 2;
  public static final int STATUS_STEPINTO = 3;
  
  /**
   * Modes for drawstr's lineBreak argument. Only head, tail and middle truncation change the text
   * there, and only when both maxWidth and maxHeight are positive.
   */
  public static final int LINEBREAK_WORD_WRAP = 0;
  public static final int LINEBREAK_CHAR_WRAP = 1;
  public static final int LINEBREAK_CLIP = 2;
  public static final int LINEBREAK_HEAD_TRUNCATION = 3;
  public static final int LINEBREAK_TAIL_TRUNCATION = 4;
  public static final int LINEBREAK_MIDDLE_TRUNCATION = 5;
  
  /**
   * In pixels, because Paint.setTextSize takes pixels; the text and edit views multiply it by
   * scaleX before use.
   */
  public static final int DEFAULT_FONT_SIZE=14;
  
  private static final int ENGINE_VERSION=9;
  /**
   * The PC at which debugwait last paused, or -1 after toggleStatus resets it.
   */
  int stopPC = -1;
  
  /**
   * Key state is static, so every GameEngine in the process shares it. pressedKeyState collects
   * bits pressed since the last getKeyState, pressedKeyState1 holds the keys currently down,
   * keyState holds the new presses found by getKeyState, and lastKey is the bit of the most recent
   * press. checkKey1 to checkKey4 are set on each press and cleared one per checkKey call while
   * the key is held, which delays held-key repeats.
   */
  private static int checkKey1;
  private static int checkKey2;
  private static int checkKey3;
  private static int checkKey4;
  private static int keyState;
  private static int lastKey;
  private static int pressedKeyState;
  private static int pressedKeyState1;
  
  /**
   * Snapshot of pressedKeyState from the previous getKeyState, used to tell a new press from one
   * already reported.
   */
  private static int lastPressedKey = 0;
  
  /**
   * Counts repeated presses of the same key. keyPressed adds one but resets to 0 when the key
   * differs from lastKey, and getKeyState resets it when a frame passes without lastKey. A key
   * pressed right after a different one gives 0, and each further press in consecutive frames adds
   * one. lastKeyCode is the raw Android code of the latest press.
   */
  private static int keyRepeatTimes = 0; 
  private static int lastKeyCode = 0;
  
  /**
   * Eight independent generators, chosen by index in built-ins 1 and 81. An index outside 0 to 7
   * throws, and javafunc logs the error and returns null.
   */
  private static final Random[] rand = new Random[8];
  // sine table scaled by 1000, one entry per degree from 0 to 90
  private static final short[] tri;
  /**
   * How many checkKey calls a held key must pass through before it reports again, from 1 to 4 as
   * set by setKeyRepeat; the static block starts it at 4.
   */
  private static int repeatDelay;
  
  /**
   * Parallel vectors: canvass[i] draws into buffers[i]. setbuffer and addbuffer always append to
   * both, so an index names the same buffer in each.
   */
  public Vector<Bitmap> buffers;
  public Vector<Canvas> canvass;
  File file_path;
  /**
   * The canvas that the g* helpers and the drawing built-ins draw on. It starts null, and
   * setbuffer changes it.
   */
  Canvas g;
  /**
   * Identity hash of the script byte array given to initialize, because Java arrays do not
   * override hashCode.
   */
  public int hashCode;
  /**
   * Script-space size, set by initialize or built-in 220. onSizeChanged divides the real view size
   * by these to get scaleX and scaleY, and setbuffer creates buffers of this size.
   */
  int lh;
  int lw;
  int orientation;
  /**
   * Id from initialize. Built-in 217 returns it, and built-in 92 sends it ahead of its payload.
   */
  public int room;
  
  GameHttpRequestManager requestManager = new GameHttpRequestManager(this);
  int process = 0;
  int scores = 0;
  /**
   * Lifecycle step for tick: -1 needs initialize, -100 means a UI-thread step is still pending, 0
   * is ready for start, and 1 is running and drains cmds.
   */
  public int state = -1;
  /**
   * Commands queued by handleGameScript; tick hands them one by one to the script's oncmd.
   */
  public Vector cmds = new Vector<>();
  /**
   * Set by onSizeChanged when the view size differs from lw by lh. Layout values from the script
   * are multiplied by scaleX and scaleY, and touch coordinates are divided by them when
   * shouldScale is set; a width of 720 over an lw of 480 gives a scaleX of 1.5.
   */
  boolean shouldScale = false;
  /**
   * While this is set, timers do not run, onSizeChanged does nothing, and tick calls the script's
   * inbackground at most once per BACKGROUND_INTERVAL.
   */
  boolean shouldPause = false;
  float scaleX = 1.0F;
  float scaleY = 1.0F;
  /**
   * Script callbacks by sensor slot. Slot 0 is location and slots 1 to 8 are Android sensor types,
   * both reported by this class; slot 10 is location and slots 11 to 18 are sensor types 1 to 8,
   * both reported by Sensorf. Slot 9 gets no listener.
   */
  ObjNative[] sensors = new ObjNative[19];
  Sensorf sensorf = new Sensorf(); // listens for slots 10 to 18
  /**
   * For each view, its callbacks keyed by event bit: 1 down, 2 move, 4 up, 8 tap, 16 down check,
   * 32 draw, 64 key down, 128 key up, 256 trackball, 512 outside, 1024 pointer down and 2048
   * pointer up. The map is weak-keyed, so a view's entry goes away once nothing else holds the
   * view.
   */
  WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks = new WeakHashMap<>();
  /**
   * Colors set by the setter form of built-in 173 key 0 and read back by its getter form; a view
   * never set reports 0.
   */
  WeakHashMap<View, Integer> bgcolors = new WeakHashMap<>();
  /**
   * Pending single images per view. Each is a vector of resource name, format mode, state (0 new,
   * 1 requested), managed flag and matrix; tick resolves each one and removes it once its bitmap
   * is in delay_updates.
   */
  WeakHashMap<View, Vector> image_requests = new WeakHashMap<>();
  /**
   * Pending frame animations per view. Each is a vector of state, frame entries, repeat count and
   * matrix, built by built-in 198 and resolved by tick.
   */
  WeakHashMap<View, Vector> frame_requests = new WeakHashMap<>();
  /**
   * Maps a resource key to the callback to run once its request is answered; requestResponsed
   * reads and removes entries under this map's lock.
   */
  HashMap<String, ViewCallback> res_requests = new HashMap<>();
  /**
   * Drawables waiting for the updates runnable to apply them on the UI thread; a null value clears
   * the view's image or background.
   */
  HashMap<View, Drawable> delay_updates = new HashMap<>();
  /**
   * Players created by built-in 111. pauseSound stops the ones that are playing, and cleanup
   * releases them all.
   */
  Vector<MediaPlayer> medias = new Vector<>();
  
  /**
   * Upper limit on the streams the SoundPool plays at once.
   */
  private static final int MAX_STREAMS = 10;
  /**
   * Created by initialize; cleanup releases it and sets it to null.
   */
  private SoundPool sound;
  /**
   * Streams started with a loop of -1 or above 1, kept so that pauseSound, resumeSound, built-in
   * 114 and cleanup can reach them; one-shot streams are not kept.
   */
  private Vector<PPYSoundPlayer> soundPlayers = new Vector<PPYSoundPlayer>();
  /**
   * Keys of resource tables already passed to addResTable; cleanup clears it under its own lock.
   */
  private Vector<String> loadedTable = new Vector<String>();
  
  /**
   * toggleStatus dereferences this, so it must be set before the debugger changes the run mode.
   */
  PPYSocketManager socketManager = null;
  
  /**
   * True when no updates run is queued. tick clears it before posting, and the runnable sets it
   * again after emptying delay_updates, so at most one run is queued at a time.
   */
  boolean shouldUpdate = true;
  // applies the pending drawable updates to their views
  Runnable updates = new Runnable()
  {
    @Override
    public void run()
    {
      // The lock keeps tick from adding entries while this loop walks the map.
      synchronized (GameEngine.this.delay_updates)
      {
        for (Map.Entry<View, Drawable> entry : GameEngine.this.delay_updates.entrySet())
        {
          View iv = entry.getKey();
          // Image views take the drawable as their content and other views take it as their
          // background; a null entry blanks either one.
          if (iv instanceof ImageView)
            ((ImageView) iv).setImageDrawable(entry.getValue());
          else
            iv.setBackgroundDrawable(entry.getValue());
          // An AnimationDrawable stays on its first frame until start() is called, so it is
          // started once it is attached.
          if (entry.getValue() instanceof AnimationDrawable)
            ((AnimationDrawable) entry.getValue()).start();
        }
        // Emptied under the same lock, so every entry applied here is gone before tick can add a
        // new one.
        GameEngine.this.delay_updates.clear();
      }
      GameEngine.this.shouldUpdate = true;
    }
  };
  /**
   * Matrix set by built-in 226 and applied to each bitmap the engine loads afterwards; null means
   * no transform.
   */
  Matrix current_matrix = null;
  /**
   * Bitmap cache keyed first by matrix, null included, and then by resource name. The weak
   * references let a bitmap be collected once nothing else holds it; resname2Bitmap then loads it
   * again.
   */
  HashMap<Matrix, HashMap<String, WeakReference<Bitmap>>> bitmap_reverse = new HashMap<>();
  /**
   * Typefaces that text2tex loaded from asset paths, kept so each path is read only once.
   */
  HashMap<String, Typeface> customFonts = new HashMap<>();
  /**
   * Timers ordered by next, earliest first. For two distinct timers due at the same moment the
   * comparator returns -1 in both orders; it returns 0 only for the same object.
   */
  public PriorityQueue<ViewTimer> timers = new PriorityQueue<>(10, new Comparator<ViewTimer>()
  {
    @Override
    public int compare(ViewTimer o1, ViewTimer o2)
    {
      return o1 == o2 ? 0 : o1.next - o2.next > 0L ? 1 : -1;
    }
  });
  /**
   * Players that pauseSound stopped, for resumeSound to prepare and start again.
   */
  Vector<MediaPlayer> soundC = new Vector<>();
  /**
   * Above zero while a batch posted by run_timer is waiting or running. next_timer and run_timer
   * do nothing in that case, so only one batch is in flight.
   */
  int thread_count = 0;
  /**
   * Looked up by the constructor; when getPointerCount is null, the touch handlers pass no pointer
   * list.
   */
  Method MotionEvent_getPointerCount = null;
  /**
   * Filled from the GL context by the first onSurfaceCreated and returned by built-in 271 under
   * keys 16 to 20.
   */
  String GLVENDOR = null;
  String GLRENDERER = null;
  String GLVERSION = null;
  String GLEXTENSIONS = null;
  boolean OESsupport = false;
  /**
   * The latest GL view created, held weakly so that removing the view lets it be collected;
   * checkglview then makes a new one.
   */
  WeakReference<PGLView> glview = null;
  /**
   * Time of the last inbackground call, and the smallest gap in milliseconds allowed between two
   * such calls.
   */
  long lastbackground = 0L;
  int BACKGROUND_INTERVAL = 5000;
  /**
   * Trackball travel not yet turned into key presses. onTrackballEvent adds to one axis and zeroes
   * the other, and getKeyState takes one unit for each key press.
   */
  float mx = 0.0F;
  float my = 0.0F;
  char lastChar = '\0';
  Context context;
  /**
   * Default Paint for text and shapes. currentFont is this Paint, another Paint or a vFont, and
   * drawstr and built-in 60 branch on which one it is.
   */
  Paint canvasFont;
  Object currentFont;
  Method MotionEvent_getPointerId;
  Method MotionEvent_getX;
  Method MotionEvent_getY;
  Method MotionEvent_getSize;
  Method MotionEvent_getPressure;
  
  /**
   * Fills the eight generators and then loads the native library. The first name is tried and, on
   * any Throwable, the second; if that fails too, the error escapes the static initializer and the
   * class cannot load.
   */
  static
  {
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
      System.loadLibrary("pge");
    }
    catch (Throwable e)
    {
      System.loadLibrary("pge1.5");
    }
  }
  
  /**
   * The constructor sets up only view and font state; initialize must follow before the script
   * runs.
   */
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
		// Keeps the display on while this view is shown.
		setKeepScreenOn(true);
		
		// The multi-touch getters are found by reflection. When one is missing, the error is
		// logged and the getters looked up after it stay null.
		try
		{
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
   * Uploads to level 0 of the texture bound on the calling thread's GL context, so it must run on
   * the GL thread; anything other than a Bitmap is ignored.
   */
  void texbitmap(Object bitmap)
  {
    if (bitmap instanceof Bitmap)
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, (Bitmap) bitmap, 0);
  }
  
  /**
   * Decodes a packaged drawable by name; when the lookup returns 0, nothing is decoded and null is
   * returned.
   */
  private Bitmap drawable2tex(String res)
  {
    int rid = RR.drawableID(res, false);
    return rid != 0 ? BitmapFactory.decodeResource(context.getResources(), rid) : null;
  }
  
  /**
   * f picks the pixel format: 1 is ARGB_4444, 2 is RGB_565, 3 is ALPHA_8, and anything else is
   * ARGB_8888. A name found in neither the cache nor the bundle returns null, after queuing a
   * download when request is set, so the caller must try again later. Decode errors are logged and
   * also give null.
   */
  private Bitmap resname2tex(String resname, int f, boolean request)
  {
    CacheFileDescriptor pf = EngineManager.getGameCache().cacheOrBundleFD(resname);
    Bitmap bitmap;
    if (pf == null)
    {
      if (request)
        EngineManager.getGameCache().addRequest(resname);
      bitmap = null;
    }
    else
    {
      Bitmap.Config format = Bitmap.Config.ARGB_8888;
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
  
  /**
   * Renders text in opaque white into an ARGB_4444 bitmap; returns null for empty text or when no
   * typeface is found.
   */
  private Bitmap text2tex(String text, String fontName, int fontSize, int style, int width, int height, int alignment)
  {
    Bitmap bitmap;
    if (text.length() <= 0)
    {
      bitmap = null;
    }
    else
    {
      Typeface typeface;
      // A font name containing a slash is an asset path. Any other name is a family name for
      // Typeface.create, and null means the default face in the given style.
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
          // When loading from assets yields nothing, the path is tried as a family name and
          // nothing is cached.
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
        // A width of 0 lays the text out at its measured width, on one line. Alignment 0 is
        // normal, 1 is centred, and any other value is opposite.
        Layout layout = new StaticLayout(text, 0, text.length(), new TextPaint(textPaint),
            width == 0 ? measuredTextWidth : width,
            alignment == 0 ? Layout.Alignment.ALIGN_NORMAL
            : alignment == 1 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_OPPOSITE, 1.0F, 0.0F,
            false);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = layout.getWidth();
        int textHeight = layout.getHeight();
        // A width or height of 0 or less takes the layout's size, and both are raised to at least
        // 1, because createBitmap rejects a zero size. For "ab" at width 0 the bitmap is as wide
        // as the layout and as tall as its lines.
        if (width <= 0)
          width = textWidth;
        if (height <= 0)
          height = textHeight;
        if (width <= 1)
          width = 1;
        if (height <= 1)
          height = 1;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // Cleared to transparent before drawing, so only the glyphs have alpha.
        bitmap.eraseColor(0);
        layout.draw(canvas);
      }
    }
    return bitmap;
  }
  
  /**
   * Draws b unscaled at the top left of a new w by h bitmap, so a larger source is cropped and a
   * smaller one leaves the rest empty. A ColorFilter param tints the image unless the format is
   * ALPHA_8; a Matrix param instead transforms the result.
   */
  Bitmap resizebitmap(Bitmap b, int w, int h, Object param)
  {
    Bitmap.Config cfg = b.getConfig();
    if (cfg == null)
      cfg = Bitmap.Config.ARGB_8888;
    Bitmap bitmap = Bitmap.createBitmap(w, h, cfg);
    Canvas canvas = new Canvas(bitmap);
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
    // createBitmap with a matrix can change the size, since the output covers the transformed
    // bounds.
    if (param instanceof Matrix)
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, (Matrix) param, true);
    return bitmap;
  }
  
  // clears each rectangle (x, y, w, h) of a copy of the bitmap
  Bitmap maskBitmap(Bitmap b, Vector<Vector<Integer>> masks)
  {
    // Works on a mutable copy, so the caller's bitmap is unchanged.
    Bitmap bb = b.copy(b.getConfig(), true);
    // Each mask is [x, y, w, h]. A rectangle past the bitmap's edge makes setPixels throw.
    for (Vector<Integer> i : masks)
    {
      int x = i.elementAt(0).intValue();
      int y = i.elementAt(1).intValue();
      int w = i.elementAt(2).intValue();
      int h = i.elementAt(3).intValue();
      // A new int array is all zeros, which is fully transparent black.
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
    // Bytes per row, rounded up: a 10-pixel row needs (10 - 1) / 8 + 1 = 2.
    int neww = (w - 1) / 8 + 1;
    byte[] c = new byte[neww * h];
    int[] pixels = new int[w];
    for (int y = 0; y < h; y++)
    {
      b.getPixels(pixels, 0, w, 0, y, w, 1);
      for (int x = 0; x < w; x++)
      {
        int p = pixels[x];
        // The arithmetic shift leaves 0 only for alpha 0, because alpha values of 128 and above
        // come out negative. Pixel x sets bit x % 8 of byte x / 8, low bit first, so x = 9 sets
        // bit 1 of the row's second byte.
        if (p >> 24 == 0)
          c[y * neww + x / 8] |= 1 << x % 8;
      }
    }
    return c;
  }
  
  /**
   * Returns the cached bitmap for this name and matrix while its weak reference holds. Otherwise
   * it decodes the file from cache or bundle, transforms it and caches the result; returns null
   * when the file is missing.
   */
  Bitmap resname2Bitmap(String resname, Bitmap.Config format, Matrix matrix)
  {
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
      // The transform is applied once, at load time, and the transformed bitmap is what gets
      // cached under this matrix.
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
  
  /**
   * Copies raw pixel bytes into a new ARGB_8888 bitmap; x must hold at least w * h * 4 bytes or
   * the copy throws.
   */
  Bitmap newbitmap(int w, int h, byte[] x)
  {
    Bitmap ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    ret.copyPixelsFromBuffer(ByteBuffer.wrap(x));
    return ret;
  }
  
  /**
   * Truth test for script return values: only null and Integer 0 are false, so a Double 0.0 or an
   * empty byte array counts as true.
   */
  boolean checktrue(Object o)
  {
    boolean result = true;
    if (o == null)
      result = false;
    else if (o instanceof Integer && ((Integer) o).intValue() == 0)
      result = false;
    return result;
  }
  
  /**
   * Playing MediaPlayers are stopped rather than paused and remembered in soundC. SoundPool
   * streams are paused all at once through autoPause when the platform has it, and one by one
   * otherwise. The first exception ends the method with a log line.
   */
  public void pauseSound()
  {
    try
    {
      for (int i = 0; i < medias.size(); i++)
      {
        MediaPlayer temp = medias.elementAt(i);
        // Only players playing at this moment are recorded, so resumeSound restarts just those.
        if (temp.isPlaying())
        {
          temp.stop();
          soundC.add(temp);
        }
      }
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
  
  /**
   * Stopped players must be prepared again before start. The finally block empties soundC even
   * after a failure, so a player that fails to restart is not tried again.
   */
  public void resumeSound()
  {
    try
    {
      while (soundC.size() > 0)
      {
        MediaPlayer mp = soundC.remove(0);
        mp.prepare();
        mp.start();
      }
      // The SoundPool side mirrors pauseSound: autoResume when it exists, otherwise a resume for
      // each tracked stream.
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
      soundC.removeAllElements();
    }
  }
  
  /**
   * Tears the engine down: it removes the views, then, under the engine's lock, handles sensors,
   * pending requests, timers, media, the sound pool, the database, callbacks, native state and
   * drawing buffers, in that order. The buffer vectors are cleared directly, so initialize must
   * have run first. context is set to null at the end, so anything that needs it fails afterwards.
   */
  public void cleanup()
  {
    
    removeAllViews();
    synchronized (this)
    {
      // Detaching through register_sensor also unregisters the Android listeners, which clearing
      // the array alone would not do.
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
        // Each player is removed before it is released, so nothing left in medias points at a
        // released player.
        while (medias.size() > 0)
          medias.remove(0).release();
        // Each tracked stream is stopped on its own; a failure is logged and the loop continues.
        while (soundPlayers.size() > 0) {
          try {
            PPYSoundPlayer sp = soundPlayers.remove(0);
             sound.stop(sp.getPlayID());
            LogUtils.d("stop soundid: %d", sp.getSoundID());
          } catch (Exception e) {
            LogUtils.w("failed to stop: %s", e.toString());
          }
        }
        // Releasing the pool frees every sound loaded into it.
        if (sound != null) {
            sound.release();
        }
        sound = null;
      
        try {
          // A database failure is logged so that the rest of the teardown still runs.
          PPYGameDatabaseManager.getInstance().clear();
        } catch (Exception ex) {
          LogUtils.e("Failed to clear game database. %s", ex.toString());
        }
        
        callbacks.clear();
      }
      // The native side is torn down only after the Java resources it calls back into are gone.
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
   * Passes each callback function and value registered for the view to the native touchobj.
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
   * Passes every callback function and value the engine holds, from sensors, resource requests and
   * timers, to touchobj, then asks requestManager and the activity to do the same for theirs.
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
	/**
	 * Returns the earlier of mm and the first timer's due time, so a caller waiting until mm can
	 * wake up for the timer instead. mm comes back unchanged while a batch is in flight or the
	 * engine is paused. With mm at 1000 and a timer due at 900, it returns 900.
	 */
	public long next_timer(long mm) {
		if (thread_count == 0 && !shouldPause) {
			try {
				ViewTimer vt = timers.peek();
				if (vt != null && vt.next < mm && !shouldPause)
					mm = vt.next;
			}
			catch (Exception e) {
			}
		}
		return mm;
	}
	
	/**
	 * Posts one UI-thread batch that runs every timer due at or before mm. thread_count goes up
	 * before posting and down when the batch ends, so overlapping calls return at once.
	 */
	public void run_timer(final long mm) {
		if (shouldPause) return;
		if (thread_count != 0) return;
		ViewTimer t = timers.peek();
		if (shouldPause || t == null || t.next > mm) return;
		
		thread_count++;
		// run the due timer callbacks on the UI thread
		EngineManager.runOnUIThread(new Runnable() {
			public void run() {
				// A pause that arrives after posting still drops the batch, and thread_count is
				// lowered so timers can run again later.
				if (shouldPause) {
					thread_count--;
					return;
				}

				// The engine lock keeps script calls from other threads out while timers are taken
				// from the queue and called.
				synchronized (GameEngine.this) {
					ViewTimer vt = timers.peek();
					while (vt != null && vt.next <= mm) {
						// The timer is taken out and put back after its next time changes, because
						// a PriorityQueue does not reorder when a field changes.
						timers.poll();
						// Rescheduling adds the interval to the old due time but never goes
						// earlier than now. With interval 100, due at 1000 and run at 1350, the
						// result is 1100, raised to 1350, so missed runs are skipped rather than
						// replayed.
						vt.next += vt.interval;
						if (vt.next < System.currentTimeMillis())
							vt.next = System.currentTimeMillis();
						
						// A repeat of 3 fires three times: it falls to 2, then 1, then 0. At 0 the
						// timer is not put back, but its callback still runs that last time.
						if (vt.repeat > 0)
							vt.repeat--;
						
						if (vt.repeat != 0)
							timers.add(vt);
						
						// The callback gets the timer, the count before this firing and the value
						// given when scheduling. It runs after the timer is re-queued, so it can
						// reschedule or remove the timer.
						callfunc(vt.callback, new Object[] { vt, vt.count++, vt.param });
						
						vt = timers.peek();
					}
				}
				thread_count--;
			}
		});
	}
    
    
    /**
     * The top byte of co is dropped and replaced with full alpha: 0x123456 becomes 0xFF123456. A
     * Paint current font gets the same color; a vFont does not.
     */
    void gsetColor(int co) {
	    canvasFont.setColor(0xFF000000 | co);
	    if (currentFont instanceof Paint) 
	    	((Paint)currentFont).setColor(0xFF000000 | co);
    }

    /**
     * Takes a width and height and turns them into right and bottom edges.
     */
    void gfillRect(int x, int y, int w, int h) {
	    canvasFont.setStyle(Paint.Style.FILL);
	    g.drawRect(x, y, x + w, y + h, canvasFont);        
    }

    void gdrawLine(int x, int y, int x2, int y2) {
	        g.drawLine(x, y, x2, y2, canvasFont);
	}
	/**
	 * Region.Op.REPLACE drops the earlier clip, while built-in 80 intersects with it.
	 */
	void gsetClip(int x, int y, int w, int h) {
		g.clipRect(x, y, x + w, y + h, Region.Op.REPLACE);
	}

    /**
     * r is an anchor on a 3 by 3 grid: 7, 8 and 9 are top left, centre and right, 4 to 6 the
     * middle row, 1 to 3 the bottom row, and 0 means 7. A 40 by 20 bitmap with r 5 at (100, 100)
     * is drawn from (80, 90).
     */
    void gdrawImage(Bitmap b, int x, int y, int r) {
    	// set x,y to left-top position
    	if (r == 0) r = 7;	// default to top-left
    	if (r >= 1 && r <=3 ) 	// bottom
    		y -= b.getHeight();
    	if (r >= 4 && r <= 6) 	// middle
    		y -= b.getHeight()/2;
    	if (r % 3 == 0) 		// right
    		x -= b.getWidth();
    	if (r % 3 == 2) 		// center
    		x -= b.getWidth()/2;
    	
    	g.drawBitmap(b, x, y, null);
    }
    /**
     * Same anchoring, but against the w by h target size, and the whole bitmap is scaled into that
     * rectangle.
     */
    void gdrawImage(Bitmap b, int x, int y, int r, int w, int h) {
    	// set x,y to left-top position
    	if (r == 0) r = 7;	// default to top-left
    	if (r >= 1 && r <=3 ) 	// bottom
    		y -= h;
    	if (r >= 4 && r <= 6) 	// middle
    		y -= h/2;
    	if (r % 3 == 0) 		// right
    		x -= w;
    	if (r % 3 == 2) 		// center
    		x -= w/2;
    		
    	g.drawBitmap(b, null, new Rect(x, y, x + w, y + h), null);
    }
    /**
     * The path is closed back to the first point and drawn with the fill style.
     */
    void gfillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    	canvasFont.setStyle(Paint.Style.FILL);
    	Path p = new Path();
    	p.moveTo(x1, y1);
    	p.lineTo(x2, y2);
    	p.lineTo(x3, y3);
    	p.lineTo(x1, y1);
    	g.drawPath(p, canvasFont);
    }
    void gdrawRect(int x, int y, int w, int h) {
    	canvasFont.setStyle(Paint.Style.STROKE);
	    g.drawRect(x, y, x + w, y + h, canvasFont);        
   	}

   	/**
   	 * r1 and r2 are the corner radii on x and y.
   	 */
   	void gdrawRoundRect(int x, int y, int w, int h, int r1, int r2) {
       	canvasFont.setStyle(Paint.Style.STROKE);
       	g.drawRoundRect(new RectF(x, y, x + w, y + h), r1, r2, canvasFont);
   	}
   	void gfillRoundRect(int x, int y, int w, int h, int r1, int r2) {
       	canvasFont.setStyle(Paint.Style.FILL);
       	g.drawRoundRect(new RectF(x, y, x + w, y + h), r1, r2, canvasFont);
   	}
   	/**
   	 * r1 is the start angle and r2 the sweep, both in degrees. The fill form includes the centre,
   	 * giving a wedge; the outline form leaves it out, giving an open arc.
   	 */
   	void gfillArc(int x, int y, int w, int h, int r1, int r2) {
	    canvasFont.setStyle(Paint.Style.FILL);
        g.drawArc(new RectF(x, y, x + w, y + h), r1, r2, true, canvasFont);
   	}
	void gdrawArc(int x, int y, int w, int h, int r1, int r2) {
		canvasFont.setStyle(Paint.Style.STROKE);
		g.drawArc(new RectF(x, y, x + w, y + h), r1, r2, false, canvasFont);
	}
    /**
     * A vFont current font draws the string by itself. Otherwise the text is drawn with a copy of
     * the current Paint, or of canvasFont when there is none. It is drawn as one line, or as a
     * StaticLayout wrapped at maxWidth when maxWidth is positive, and is placed by the same 3 by 3
     * anchor as gdrawImage.
     */
    private void drawstr(String s, int x, int y, int r, int maxWidth, int maxHeight, int lineBreak) {
    	// set x,y to left-top position
		if (currentFont instanceof vFont) {
			((vFont)currentFont).drawString(s, x, y, r, g);
			return;
		}
		
		TextPaint font = new TextPaint(currentFont == null ? canvasFont : (Paint)currentFont);

		// If maxWidth is supplied, we will handle multiline text
		StaticLayout layout = null;
		if (maxWidth > 0) {
			// Handle text ellipsize
			TextUtils.TruncateAt trunc = null;
			if (maxHeight > 0) {
				// Only head, tail and middle truncation shorten the text here, to what fits on one
				// maxWidth line, with an ellipsis at that end.
				if (lineBreak >= LINEBREAK_HEAD_TRUNCATION && lineBreak <= LINEBREAK_MIDDLE_TRUNCATION) {
					if (lineBreak == LINEBREAK_CLIP)
						trunc = TextUtils.TruncateAt.END;
					else if (lineBreak == LINEBREAK_HEAD_TRUNCATION)
						trunc = TextUtils.TruncateAt.START;
					else if (lineBreak == LINEBREAK_TAIL_TRUNCATION)
						trunc = TextUtils.TruncateAt.END;
					else if (lineBreak == LINEBREAK_MIDDLE_TRUNCATION)
						trunc = TextUtils.TruncateAt.MIDDLE;
					s = TextUtils.ellipsize(s, new TextPaint(font), maxWidth, trunc).toString();
				}
			}
			
			layout = new StaticLayout(s, 0, s.length(), font, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, trunc, maxWidth);
		}
		
		// draw font to canvas
		Rect bounds = new Rect();
		font.getTextBounds(s, 0, s.length(), bounds);
		int textWidth, textHeight;
		if (layout != null) {
			// The layout width is maxWidth, so it is capped at the text's measured bounds to keep
			// right and centre anchors next to short text.
			textWidth = layout.getWidth();
			if (textWidth > bounds.width())
				textWidth = bounds.width();
			textHeight = layout.getHeight();
		}
		else {
			textHeight = bounds.height();
			textWidth  = bounds.width();
		}
    	if (r == 0) r = 7;	// default to top-left
    	if (r >= 1 && r <=3 ) 	// bottom
    		y -= textHeight;
    	if (r >= 4 && r <= 6) 	// middle
    		y -= textHeight/2;
    	if (r % 3 == 0) // right 
    		x -= textWidth;
    	if (r % 3 == 2) // center
    		x -= textWidth/2;
    	
    	// drawText takes a baseline, so adding the bounds height puts the text just below y.
    	if (layout == null)
    		g.drawText(s, x, y + textHeight, font);
    	else {
    		// save and restore undo the translate and the clip, so later drawing is unaffected.
    		g.save();
    		g.translate(x, y);
    		// clip for text info in maxWidth/Height
			if (maxWidth > 0 && maxHeight > 0)
				g.clipRect(0, 0, maxWidth, maxHeight);
    		layout.draw(g);
    		g.restore();
    	}
    	
		return;
    }
    /**
     * Selects buffer i as the drawing target, growing buffers and canvass up to index i with lw by
     * lh bitmaps when needed; buffer 1 is RGB_565 and the rest are ARGB_4444. With one buffer and
     * i = 3, buffers 1, 2 and 3 are made and g becomes buffer 3's canvas. A negative i creates
     * nothing and leaves g null.
     */
    private Object setbuffer(int i) {
        if( i >= 0 && i < buffers.size() ) {
        	g = canvass.elementAt(i);            
        } else {

            Canvas cc = null;
            while( i >= buffers.size() ) {
                Bitmap img = Bitmap.createBitmap(lw, lh, buffers.size() == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_4444);
                buffers.addElement(img);                
                cc = new Canvas(img);
                canvass.addElement(cc);
            }
            g = cc;
        }
        return g;
    }
    /**
     * Appends a w by h ARGB_4444 buffer and returns its index, which is one less than the new
     * size.
     */
    private int addbuffer(int w, int h) {
        Bitmap img = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas cc = new Canvas(img);
        buffers.addElement(img); 
        canvass.addElement(cc);

        return buffers.size() - 1; 
    }

	/**
	 * Answers a res_requests callback on the UI thread with the key as UTF-8 bytes, the success
	 * flag and the callback's own value.
	 */
	protected void requestResponsed(final String key, final int succ) {
		// A quick check without the lock; the entry is fetched again under the lock below.
		if (res_requests.containsKey(key)) {
			final ViewCallback cb; 
			synchronized (res_requests) {
				cb = res_requests.get(key);
			}
			
			if (cb != null) {
				EngineManager.runOnUIThread(new Runnable() {
					public void run() {
						callfunc(cb.func, new Object[] { LangUtils.utf8_encode(key), succ, cb.param });
						synchronized (res_requests) {
							// The callback is removed only after it runs, so each registration
							// gets at most one response; one that the callback stored anew stays.
							if (res_requests.get(key) == cb)
								res_requests.remove(key);
						}
					}
				});
			}
		}
	}
	
	/**
	 * True when the game cache or the bundle has the key.
	 */
	private boolean existres(String key) {
		return EngineManager.getGameCache().existResource(key);
	}
	
	/**
	 * Reads the whole resource into a byte array; returns null when neither the cache nor the
	 * bundle has it.
	 */
	private byte[] loadres(String key) {
		CacheFileDescriptor pf = EngineManager.getGameCache().cacheOrBundleFD(key); 
		
		if (pf != null)
			return IOUtils.dataFromStream(pf.openInput());
		else
			return null;
	}
	
	/**
	 * Queues a download only when forced or when the resource is absent. func is recorded as the
	 * response callback only when a download was actually queued, so asking for something already
	 * cached returns false and nothing is called back.
	 */
	private boolean request(String key, boolean force, Object func, Object param) {
		boolean ret = false;
		if (force || !EngineManager.getGameCache().existResource(key)) {
			ret = EngineManager.getGameCache().addRequest(key);
		}
		
		if (ret && func instanceof ObjNative) {
			ViewCallback cb = new ViewCallback();
			cb.func = (ObjNative)func;
			cb.param = param;
			synchronized (res_requests) {
				res_requests.put(key, cb);
			}
		}
		
		return ret;
	}
	
	/**
	 * Accepts a parameter type that the argument's class can be assigned to, or a primitive paired
	 * with its own wrapper, since reflection passes primitives boxed. There is no widening: an
	 * Integer argument does not match a long parameter.
	 */
	private boolean type_match(Class a, Class b) {
		return a.isAssignableFrom(b) || (
		a.isPrimitive() && 
		 ((a == byte.class    && b == Byte.class) ||
		  (a == short.class   && b == Short.class) ||
		  (a == int.class     && b == Integer.class) ||
		  (a == long.class    && b == Long.class) ||
		  (a == float.class   && b == Float.class) ||
		  (a == double.class  && b == Double.class) ||
		  (a == char.class    && b == Character.class) ||
		  (a == boolean.class && b == Boolean.class))
		);
	}
	
	/**
	 * Creates cls through the first public constructor whose count and types match the arguments'
	 * runtime classes; getConstructors returns them in no set order. A null argument, no match or
	 * a throwing constructor gives null and a log line.
	 */
	private Object newobj(Class cls, Object[] params) {
		try {
			Class[] params_class = new Class[params.length];
			int ii;
			for (ii = 0; ii < params.length; ii++)
				params_class[ii] = params[ii].getClass();
			
			Constructor found = null;
			Constructor constructors[] = cls.getConstructors();
			for (Constructor c : constructors) {
				Class[] p = c.getParameterTypes();
				if (p.length != params.length) continue;
				boolean ok = true;
				for (ii = 0; ii < p.length; ii++) {
					ok = ok && type_match(p[ii], params_class[ii]);
				}
				if (!ok) continue;
				found = c;
				break;
			}
			if (found == null) {
				LogUtils.e("newobj failed with NoSuchMethodException");
				return null;
			}
			
			return found.newInstance(params);
		} catch (Exception ex) {
			LogUtils.e(ex, "newobj failed");
			return null;
		}
	}
	/**
	 * Calls the first public method named cb.func whose parameters match the arguments' runtime
	 * classes. When cb.obj is a Class, that class's own methods are searched, which suits static
	 * methods; an instance method would then be invoked on the Class object and fail. Any failure
	 * logs and returns null.
	 */
	private Object callobj(ObjJavaCallback cb, Object[] params)  {
		try {
			Object obj = cb.obj;
			Class cls;
			if (obj instanceof Class)
				cls = (Class)obj;
			else
				cls = obj.getClass();
			
			String funcName = cb.func;
			
			Class[] params_class = new Class[params.length];
			for (int ii = 0; ii < params.length; ii++)
				params_class[ii] = params[ii].getClass();
			
			Method found = null;
			Method methods[] = cls.getMethods();
			for (Method mth : methods) {
				if (!mth.getName().equals(funcName)) continue;
				Class[] p = mth.getParameterTypes();
				if (p.length != params.length) continue;
				boolean ok = true;
				for (int ii = 0; ii < p.length; ii++) {
					ok = ok && type_match(p[ii], params_class[ii]);
				}
				if (!ok) continue;
				found = mth;
				break;
			}
			if (found == null) {
				LogUtils.e("callobj failed with NoSuchMethodException");
				return null;
			}
			
			return found.invoke(obj, params);
		} catch (Exception ex) {
			LogUtils.e(ex, "callobj failed");
			return null;
		}		
	}
    /**
     * Loads a sprite sheet table once per key and answers the key's res_requests callback with 1
     * or 0, posted so it runs after this call returns. The key is recorded in finally, so a failed
     * table is not loaded again either.
     */
    public void addResTable(String key) {
    	if (!loadedTable.contains(key)) {
    		int succ = 1;
    		try {
    	    	loadSpriteSheet(key);
    		} catch (Exception e) {
    			if (LogUtils.DW) LogUtils.dw(e, "Failed to load restable");
    			succ = 0;
    		} finally {
    			loadedTable.add(key);
    			final int si = succ;
    			EngineManager.postDelayed(new Runnable() {
    				public void run() { requestResponsed(key, si); }
    			}, 0);
    		}
    	} else // a table loaded before is not loaded again, but still answers as loaded
    		EngineManager.postDelayed(new Runnable() {
    			public void run() { requestResponsed(key, 1); }
    		}, 0);
    }
	/**
	 * The callback is stored before any loading starts, so it is in place whenever the response
	 * arrives. A cached table loads now; a forced or missing one is queued as a resource-table
	 * request.
	 */
	private void loadResTable(final String key, boolean force, ObjNative callback, Object param) {
		if (callback != null) {
			ViewCallback cb = new ViewCallback();
			cb.func = callback;
			cb.param = param;
			synchronized (res_requests) {
				res_requests.put(key, cb);
			}
		}

		if (!force && EngineManager.getGameCache().existResource(key))
			addResTable(key);
		else // request the restable when forced or when it does not exist
			EngineManager.getGameCache().addResTableRequest(key);
	}

	/**
	 * With o == 1 returns the named file's data. Otherwise returns n itself when the file exists
	 * and null when it does not, which serves as an existence test.
	 */
	private Object fetch(byte[] n, int o) {
		String fn = LangUtils.utf8_decode(n);
		if (o == 1)
			n = EngineManager.getGameCache().data(fn);
		else if (EngineManager.getGameCache().data(fn) == null)
			n = null;
		return n;
	}
	 	
	
	/**
	 * Resets the current font to canvasFont, sets its size when the size is positive, and picks
	 * style and family from keywords in the lower-cased name. "Sans-Serif Bold" gives BOLD on
	 * SANS_SERIF; a name without keywords gives the normal default face.
	 */
	private void setfont(String fontName, int size) {
		currentFont = canvasFont;
		if (size > 0) 
			canvasFont.setTextSize(size);
		
		// Set font name
		Typeface typeface = Typeface.DEFAULT;
		int style = Typeface.NORMAL;
		if (fontName != null) {
			fontName = fontName.toLowerCase();
			if (fontName.contains("bold italic"))
				style = Typeface.BOLD_ITALIC;
			else if (fontName.contains("bold"))
				style = Typeface.BOLD;
			else if (fontName.contains("italic"))
				style = Typeface.ITALIC;
			
			// "sans-serif" also contains "serif", so it is checked first
			if (fontName.contains("monospace"))
				typeface = Typeface.MONOSPACE;
			else if (fontName.contains("sans-serif"))
				typeface = Typeface.SANS_SERIF;
			else if (fontName.contains("serif"))
				typeface = Typeface.SERIF;
		}
		canvasFont.setTypeface(Typeface.create(typeface, style));
	}
    /**
     * null restores the default, canvasFont at size 14 in bold. Any other object becomes the
     * current font as it is.
     */
    private void setfont(Object f) {
    	if (f == null) {
	    	canvasFont.setTextSize(DEFAULT_FONT_SIZE);
	    	canvasFont.setTypeface(Typeface.DEFAULT_BOLD);	    			
	    	currentFont = canvasFont;
    	} 
    	else {
    		currentFont = f;
    	}
    }
 
    /**
     * Adds a full-size GL view only when none is alive, so repeated calls reuse the same one.
     */
    private void checkglview() {
    	if (glview == null || glview.get() == null) {
    		PGLView v = new PGLView(context);
    		glview = new WeakReference<PGLView>(v);
    		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    	addView(v);
    	}    	
    }

    /**
     * Second table of numbered built-ins, reached from javafunc's default case. len is the
     * argument count, strings arrive as UTF-8 byte arrays, and optional arguments are read only
     * when len is large enough. Any exception, such as a wrong cast or a missing argument, is
     * logged with the program counter and null is returned.
     */
    private Object javafunc2(int id, int len, Object[] argv, int pc) {
        try {
            switch (id) {
                case 356: {
                    Map attach;
                    if (len > 0) {
                        attach = ((Map) argv[0]);
                    } else {
                        attach = null;
                    }
                    if (attach != null) {
                        // Before the add_payment query is sent, a "secret" entry holding the
                        // current time in whole seconds is added to the caller's map.
                        attach.put("secret", (int) (System.currentTimeMillis() / 1000.0));
                    }
                    return requestManager.addQuery("add_payment", attach, len > 1 ? (ObjNative) argv[1]
                            : null, len > 2 ? argv[2] : null);
                }
                case 357: {
                    // A purchase needs a logged-in session, meaning a UID above 0; the payload is
                    // optional and defaults to empty.
                    if(len >= 1 && EngineManager.getGameSession().getUID() > 0){
                        String payload = "";
                        String productid = LangUtils.utf8_decode(argv[0]);
                        if(len > 1)
                            payload = LangUtils.utf8_decode(argv[1]);
                        PPYBillingManager.getBilling().purchase(CanvasActivity.instance, this,productid, payload);
                    } else {
                        LogUtils.w("can't find purchase id or not logined.");
                    }
                    return null;
                }
                case 359: {
                    return LangUtils.utf8_encode(EngineManager.getGameSession().getNickname());
                }
                case 360: {
                    return EngineManager.getGameSession().getUID();
                }
                case 361: {
                    if (len >= 1) {
                        return requestManager.addQuery(LangUtils.utf8_decode(argv[0]), (len > 1 ? (Map<String, String>)argv[1] : null), (ObjNative) (len > 2 ? argv[2] : null), (len > 3 ? argv[3] : null));
                    }
                    return null;
                }
                // One argument is a title; two add an action; three or more add an icon, and the
                // rest are title and action pairs for submenus. With len 7, submenus are made from
                // arguments 3 and 4 and from 5 and 6.
                case 370: {
                    PPYMenu m = null;
                    try {
                        if (len == 1) {
                            m = new PPYMenu(LangUtils.utf8_decode(argv[0]));
                        } else if (len == 2) {
                            m = new PPYMenu(LangUtils.utf8_decode(argv[0]));
                            if(argv[1] instanceof ObjNative)
                                m.setAction((ObjNative) argv[1]);
                        } else if (len >= 3) {
                            m = new PPYMenu(LangUtils.utf8_decode(argv[0]));
                            if (argv[1] instanceof ObjNative) m.setAction((ObjNative) argv[1]);
                            if (argv[2] instanceof Bitmap) m.setIcon((Bitmap) argv[2]);
                            for (int i = 3; i < len; i += 2) {
                                String title = LangUtils.utf8_decode(argv[i]);
                                m.addSubMenu(title, (ObjNative)argv[i + 1]);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e("Failed to create menu. ex: %s", e.toString());
                        return null;
                    }
                    return m;
                }
                case 371: {
                    if(CanvasActivity.instance != null){
                        // The whole options menu list is replaced; arguments that are not PPYMenu
                        // objects are skipped.
                        CanvasActivity.instance.menuVector.clear();
                        for(int i = 0; i < len; i ++){
                            if(argv[i] instanceof PPYMenu)
                                CanvasActivity.instance.addMenu((PPYMenu)argv[i]);
                        }
                    }
                    return null;
                }
                case 372: {
                    if(CanvasActivity.instance != null){
                        // Opening and closing menus touch the activity's window, so both are
                        // posted to the UI thread.
                        EngineManager.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                CanvasActivity.instance.closeOptionsMenu();
                            }});
                    }
                    return null;
                }
                case 373: {
                    LogUtils.w("unsupported loadscript");
                    return null;
                }
                case 374: {
                    if(CanvasActivity.instance != null){
                        EngineManager.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                CanvasActivity.instance.openOptionsMenu();
                            }});
                    }
                    return null;
                }
                case 375: {
                    if(CanvasActivity.instance != null){
                        // 1 while the options menu is shown, 0 otherwise, and null when there is
                        // no activity.
                        return CanvasActivity.instance.menuvisible ? new Integer(1) : new Integer(0);
                    }
                    return null;
                }
                case 376: {
                    // Loads the named sound into the shared SoundPool and wraps its id. A negative
                    // id, a missing file or an error gives null.
                    String resname = LangUtils.utf8_decode(argv[0]);
                    if(resname.length() > 0){
                        CacheFileDescriptor cfd = EngineManager.getGameCache().cacheOrBundleFD(resname);
                        if(cfd != null){
                            try {
                                int soundid = cfd.loadSound(this.sound, 1);
                                if(soundid >= 0)
                                    return new PPYSound(soundid);
                                return null;
                            } catch (Exception e){
                                LogUtils.w("Failded to create sound %s, ex:%s", resname, e.toString());
                            }
                        }
                    }
                    return null;
                }
                case 377: {
                    if(argv[0] instanceof PPYSoundPlayer) {
                        try{
                            sound.resume(((PPYSoundPlayer)argv[0]).getPlayID());
                        } catch(Exception e){
                            LogUtils.w("Failded to resume playid  %d, ex:%s", ((PPYSoundPlayer)argv[0]).getPlayID(), e.toString());
                        }
                    }
                    return null;
                }
                case 378: {
                    // A second argument of 1 forces a fresh request even when the table is cached.
                    loadResTable(LangUtils.utf8_decode(argv[0]), (len > 1 && (Integer)argv[1] == 1),
                            (len > 2 ? (ObjNative)argv[2] : null), (len > 3 ? argv[3] : null));
                    return null;
                }
                case 379: {
                    String name = LangUtils.utf8_decode(argv[0]);
                    // With a second argument of 1 the first is a resource name; otherwise it is
                    // the XML text itself.
                    return parseXML(name, len > 1 && (Integer)argv[1] == 1);
                }
                case 380: {
                    return null;
                }
                case 381: {
                    LogUtils.w("unsupported avatar_url");
                    return null;
                }
                case 475:
                    // sponsorpay has no handling here
                    if (LangUtils.utf8_decode(argv[0]).equalsIgnoreCase("sponsorpay")) {}
                    LogUtils.w("unsupported adsaction");
                    return null;
                // An Integer is read in hundredths, so 100 is taken as 1.0, and the angle comes
                // back in degrees truncated to an int. A Double is used as it is and gives degrees
                // as a Double.
                case 430: {
                    if (argv[0] instanceof Integer) {
                        double radians = Math.atan(((Integer)argv[0]).intValue() / 100D);
                        return new Integer((int)((radians * 180) / Math.PI));
                    } else {
                        return new Double((Math.atan(((Double) argv[0]).doubleValue()) * 180) / Math.PI);
                    }
                }
                case 431: {
                    if (argv[0] instanceof Integer) {
                        // atan2 takes y first, then x. It works on their ratio, so Integers need
                        // no scaling here.
                        double radians = Math.atan2(((Integer)argv[0]).intValue(), ((Integer)argv[1]).intValue());
                        return new Integer((int)((radians * 180) / Math.PI));
                    } else {
                        return new Double((Math.atan2(((Double) argv[0]).doubleValue(), ((Double) argv[1]).doubleValue()) * 180) / Math.PI);
                    }
                }
                case 432: {
                    if (argv[0] instanceof Integer) {
                        // Integers are in hundredths here too, so 50 gives asin(0.5), 30 degrees.
                        // Values beyond 100 in size give NaN, which the int cast turns into 0.
                        double radians = Math.asin(((Integer)argv[0]).intValue() / 100D);
                        return new Integer((int)((radians * 180) / Math.PI));
                    } else {
                        return new Double((Math.asin(((Double) argv[0]).doubleValue()) * 180) / Math.PI);
                    }
                }
                case 433: {
                    if (argv[0] instanceof Integer) {
                        // acos also takes hundredths, so 50 gives 60 degrees.
                        double radians = Math.acos(((Integer)argv[0]).intValue() / 100D);
                        return new Integer((int)((radians * 180) / Math.PI));
                    } else {
                        return new Double((Math.acos(((Double) argv[0]).doubleValue()) * 180) / Math.PI);
                    }
                }
                case 438: {
                    return new Integer(requestManager.listAchievements((ObjNative)argv[0], len > 1 ? argv[1] : null));
                }
                case 439: {
                    return new Integer(requestManager.unlockAchievements((Integer)argv[0], (ObjNative)argv[1], len > 2 ? argv[2] : null));
                }
                case 441: {
                    return new Integer(requestManager.addNotification(LangUtils.utf8_decode(argv[0]), (len > 1 ? LangUtils.utf8_decode(argv[1]) : ""), (len > 2 ? (Integer)argv[2] : 0),
                            (len > 3 ? (Integer)argv[3] : 0), (len > 4 ? (Integer)argv[4] : 10L),
                            (len > 5 ? (ObjNative)argv[5] : null), (len > 6 ? argv[6] : null), (len > 7 ?  (Integer)argv[7] : null) ));
                }
                case 442: {
                    if(argv[0] instanceof byte[]){
                        // The compression level defaults to 5.
                        return compress((byte[])argv[0], len > 1 ? (Integer)argv[1] : 5);
                    }
                    return null;
                }
                case 443:{
                    if(argv[0] instanceof byte[]){
                        return decompress((byte[])argv[0]);
                    }
                    return null;
                }
                case 444:
                    if (len >= 1 && argv[0] instanceof byte[]) {
                        // Config ids match those of resname2tex: 1 is ARGB_4444, 2 is RGB_565, 3
                        // is ALPHA_8, and anything else is ARGB_8888.
                        Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
                        if (len >= 2) {
                            int cfg_id = (Integer) argv[1];
                            if (cfg_id == 1) {
                                cfg = Bitmap.Config.ARGB_4444;
                            } else if (cfg_id == 2) {
                                cfg = Bitmap.Config.RGB_565;
                            } else if (cfg_id == 3) {
                                cfg = Bitmap.Config.ALPHA_8;
                            }
                        }
                        return SVGParser.parse((byte[]) argv[0], cfg);
                    }
                    return null;
                // getBytes without a charset uses the platform default, which is UTF-8 on Android.
                case 445:
                    // get url
                    return EngineConfig.BASE_URL.toString().getBytes();
                case 448: {
                    // NEW_TASK lets startActivity work even when context is not an Activity. The
                    // chooser's title is argument 0, the subject argument 1 and the optional text
                    // argument 2.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String title = LangUtils.utf8_decode(argv[0]);
                    String subject = LangUtils.utf8_decode(argv[1]);
                    String text = "";
                    if(len > 2)
                        text = LangUtils.utf8_decode(argv[2]);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    context.startActivity(Intent.createChooser(sendIntent, title));
                    return null;
                }
                // This case and the next pass the action number, parameter map, callback and value
                // to the activity. context must be a CanvasActivity, or the cast throws and null
                // is returned.
                case 454: { //facebook handle
                    ((CanvasActivity)context).facebookHandle(
                        (Integer)argv[0], // num
                        (len > 1 ? (Map<String, String>)argv[1] : null),
                        (len > 2 ? (ObjNative) argv[2] : null),
                        (len > 3 ? argv[3] : null),
                        (len > 4 ? (Vector<String>)argv[4] : null)
                    );
                    return null;
                }
                case 455: { //twitter handle
                    ((CanvasActivity)context).twitterHandle(
                            (Integer)argv[0], // num
                            (len > 1 ? (Map<String, String>)argv[1] : null),
                            (len > 2 ? (ObjNative) argv[2] : null),
                            (len > 3 ? argv[3] : null)
                    );
                    return null;
                }
                case 456: {
                    LogUtils.w("unsupported finishTJAction");
                    return null;
                }
                case 457: {
                    if (len >= 1) {
                        LogUtils.w("unsupported ppy_upload");
                    }
                    return null;
                }
                case 458: {
                    if (argv[0] instanceof MediaPlayer) {
                        // Volumes are percentages, so 50 and 100 become 0.5 and 1.0. The player is
                        // returned for chaining.
                        float l = (Integer)argv[1];
                        float r = (Integer)argv[2];
                        ((MediaPlayer)argv[0]).setVolume(l / 100f,r / 100f);
                        return argv[0];
                    } else {
                        return null;
                    }
                }
                //pvideoview
                case 464:
                {
                    // Placement is either a vector [x, y, w, h] or four integers from the third
                    // argument on, both scaled like other views; anything else gives a zero-size
                    // view. The view is added to the group before its file is looked up, so a
                    // missing file leaves the view in place while null is returned.
                    PVideoView pvv = new PVideoView(this.getContext());
                    if(len == 3 && argv[2] instanceof Vector){
                        Vector<Integer> list = (Vector<Integer>)argv[2];
                        pvv.setLayoutParams(new AbsoluteLayout.LayoutParams(
                            (int)(scaleX * list.get(2)), (int)(scaleY * list.get(3)),
                                (int)(scaleX * list.get(0)), (int)(scaleY * list.get(1))));
                    } else if(len == 6 && argv[2] instanceof Integer) {
                        pvv.setLayoutParams(new AbsoluteLayout.LayoutParams(
                            (int)(scaleX * (Integer)argv[4]), (int)(scaleY * (Integer)argv[5]),
                                (int)(scaleX * (Integer)argv[2]), (int)(scaleY * (Integer)argv[3])));
                    } else {
                        pvv.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
                    }
                    ((ViewGroup)argv[0]).addView(pvv);
                    String filepath = LangUtils.utf8_decode(argv[1]);
                    if(filepath.length() > 0){
                        CacheFileDescriptor cfd = EngineManager.getGameCache().cacheOrBundleFD(filepath);
                        if(cfd != null){
                            pvv.setVideoFD(cfd);
                            LogUtils.w("set video fd");
                            return pvv;
                        }
                    }
                }
                return null;
                case 465: {
                    LogUtils.w("unsupported ppy_tracker_event");
                }
                return null;
                // Finds and calls a public method by name, on an object or, for a static method,
                // on a Class, passing the remaining arguments. Matching works as in callobj;
                // failures log the program counter and give null.
                case 470: {
                    if (len >= 2) {
                        Object obj = argv[0];
                        try {
                            Class<?> clazz = (obj instanceof Class ? (Class)obj : obj.getClass());
                            String funcname = LangUtils.utf8_decode(argv[1]);
                            Object[] params = new Object[len - 2];
                            System.arraycopy(argv, 2, params, 0, len - 2);
                            Class<?>[] class_types = new Class<?>[params.length];
                            for (int i = 0; i < params.length; ++i)
                                class_types[i] = params[i].getClass();
                            Method method = null;
                            for (Method m : clazz.getMethods()) {
                                if (m.getName().equals(funcname)) {
                                    Class<?>[] types = m.getParameterTypes();
                                    if (types.length == params.length) {
                                        boolean matches = true;
                                        for (int i = 0; i < types.length; ++i)
                                            matches = matches && type_match(types[i],class_types[i]);
                                        if (matches) {
                                            method = m;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (method != null) {
                                return method.invoke(obj, params);
                            } else {
                                LogUtils.e("callobj failed with NoSuchMethodException, PC: %d", pc);
                                return null;
                            }
                        } catch (Exception e) {
                            LogUtils.e(e, "callobj failed, PC: %d", pc);
                            return null;
                        }
                    }
                    return null;
                }
                case 471: {
                    if (len == 2) {
                        // Packs a target and a method name into an ObjJavaCallback for callobj to
                        // call later.
                        ObjJavaCallback oc = new ObjJavaCallback();
                        oc.obj = argv[0];
                        oc.func = LangUtils.utf8_decode(argv[1]);
                        return oc;
                    } else {
                        return null;
                    }
                }
                case 472: {
                    // Accepts the class name as a String or as UTF-8 bytes; an unknown name logs
                    // and gives null.
                    if (len == 1) {
                        String classname = null;
                        if(argv[0] instanceof String)
                            classname = (String) argv[0];
                        else
                            classname = LangUtils.utf8_decode(argv[0]);
                        try {
                            return Class.forName(classname);
                        } catch (Exception e) {
                            LogUtils.e(e, "getclass failed, PC: %d", pc);
                        }
                        return null;
                    } else {
                        return null;
                    }
                }
                case 473: {
                    if (len == 1) {
                        LogUtils.w("unsupported ppy_tracker_page");
                    }
                    return null;
                }
                case 478: {
                    if (len >= 2) {
                        // Both take the text and the key as strings and return UTF-8 bytes.
                        return LangUtils.utf8_encode(IOUtils.encrypt(LangUtils.utf8_decode(argv[0]), LangUtils.utf8_decode(argv[1])));
                    }
                    return null;
                }
                case 479: {
                    if (len >= 2) {
                        return LangUtils.utf8_encode(IOUtils.decrypt(LangUtils.utf8_decode(argv[0]), LangUtils.utf8_decode(argv[1])));
                    }
                    return null;
                }
                case 480: {
                    return GameUtils.isNetworkAvailable(CanvasActivity.instance) ? new Integer(1) : new Integer(0);
                }
                default:
                    LogUtils.w("unknown built-in func for %d %d %s PC:%d", id, len, argv, pc);
                    break;
            }
            return null;
        }
        catch (Exception e){
            LogUtils.e(e, "exception in func PC:%d", pc);
            return null;
        }
    }
    /**
     * Inflates zlib data into a growing buffer, 1024 bytes at a time. Corrupt data makes inflate
     * throw, which leaves the result null. end() frees the Inflater's native memory whatever
     * happens.
     */
    public static byte[] decompress(byte[] data) {
        byte[] output = null;
        Inflater decompresser = new Inflater();
        decompresser.setInput(data);
        ByteArrayOutputStream o = new ByteArrayOutputStream(1);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                // truncated or empty input: no more data will ever come
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
                    break;
                o.write(buf, 0, i);
            }
            output =  o.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            decompresser.end();
        }
        return output;
    }
    /**
     * Deflates at the given level, 0 to 9 as Deflater defines them. finish() before the loop marks
     * the input complete, so deflate runs until all of it is written out.
     */
    public static byte[] compress(byte[] input, int aLevel)
    {
        byte[] output = null;
        Deflater compressor = new Deflater();

        compressor.setLevel(aLevel);
        compressor.setInput(input);
        compressor.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1);
        try
        {
            byte[] buf = new byte[1024];
            while (!compressor.finished())
            {
                int i = compressor.deflate(buf);
                bos.write(buf, 0, i);
            }
            output = bos.toByteArray();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                bos.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            compressor.end();
        }
        return output;
    }

	/**
	 * Font description for text views: size in script pixels, multiplied by scaleX when applied;
	 * style as a Typeface constant; and name as a family, or null for the default.
	 */
	class ViewFont {
		int size = DEFAULT_FONT_SIZE, style = Typeface.NORMAL;

		String name = null;

		Calendar cal = Calendar.getInstance();
	}

	/**
	 * Placeholder web view: it logs that it is not supported and draws only its children.
	 */
	class PWebView extends FrameLayout implements ViewToImage {
		@SuppressWarnings("deprecation")
		public PWebView(Context context) {
			super(context);
			setDrawingCacheEnabled(false);
			setAnimationCacheEnabled(false);
			setFocusable(true);
			setFocusableInTouchMode(true);
			LogUtils.w("unsupporte pwebview");
		}

		public void drawCanvas(Canvas c) {
			dispatchDraw(c);
		}
	}

	/**
	 * Built-in 85 casts any view it snapshots to this interface, so a view without it fails there.
	 */
	interface ViewToImage {
		void drawCanvas(Canvas c);
	}

	/**
	 * First table of numbered built-ins, called with a script program counter PC. Numbers may
	 * arrive as any Number and strings as UTF-8 byte arrays, and result stays null unless a case
	 * sets it. Ids not handled here go to javafunc2; any exception is logged with PC and null is
	 * returned.
	 */
	private Object javafunc(int id, int argc, Object[] args, int PC) {

		try {

			Object result = null;

			int i = 0, j = 0;

			switch (id) {
			case 0: { // busy wait for the given milliseconds
				// It yields in a loop rather than sleeping, so the calling thread stays busy for
				// the whole wait.
				long until = ((Number) args[0]).intValue() + System.currentTimeMillis();
				Thread.yield();
				while (until > System.currentTimeMillis())
					Thread.yield();
				break;
			}
			case 1: { // random(range, generator)
				// A second argument picks one of the eight generators. A range below 2 always
				// gives 0; a range of 6 gives 0 to 5.
				int value = Math.abs(argc <= 1 ? rand[0].nextInt()
						: rand[((Number) args[1]).intValue()].nextInt());
				if (argc > 0) {
					int range = ((Number) args[0]).intValue();
					if (range >= 2)
						value %= range;
					else
						value = 0;
				}
				result = new Integer(value);
				break;
			}
			case 3: { // single byte
				byte[] bs = new byte[1];
				// Keeps the low 8 bits, so 300 becomes 44.
				bs[0] = (byte) ((Number) args[0]).intValue();
				result = bs;
				break;
			}
			case 4: { // hex string
				// Negative numbers come out in two's complement: -1 gives "ffffffff".
				result = Integer.toHexString(((Number) args[0]).intValue()).getBytes();
				break;
			}
			case 5: { // range(start, stop, step)
				Vector range = new Vector();
				// One argument n gives 0 to n - 1; otherwise the arguments are start, stop and an
				// optional step. A zero step gives an empty list, and (10, 0, -3) gives 10, 7, 4,
				// 1.
				if (argc == 1) {
					int count = ((Number) args[0]).intValue();
					for (int ii = 0; ii < count; ii++)
						range.addElement(new Integer(ii));
				} else {
					int step = 1;
					if (argc >= 3)
						step = ((Number) args[2]).intValue();
					int from = ((Number) args[0]).intValue();
					int to = ((Number) args[1]).intValue();
					for (int ii = from; step > 0 && ii < to || step < 0 && ii > to; ii += step)
						range.addElement(new Integer(ii));
				}
				result = range;
				break;
			}
			case 6: { // current time, optionally divided
				// The cast keeps only the low 32 bits of the millisecond clock, so the value wraps
				// and can be negative; any divisor is applied afterwards.
				int now = (int) System.currentTimeMillis();
				if (argc != 0)
					now /= ((Number) args[0]).intValue();
				result = new Integer(now);
				break;
			}
			case 8: { // sin
				if (args[0] instanceof Integer) {
					// Integer degrees give the sine times 1000 from the table, so 30 gives 500; a
					// Double is taken as degrees and gives the exact sine.
					result = new Integer(sin(((Number) args[0]).intValue()));
				} else {
					result = new Double(Math.sin((Double) args[0] * Math.PI / 180.0));
				}
				break;
			}
			case 9: { // cos
				if (args[0] instanceof Integer) {
					// cos x is computed as sin(90 - x), so 60 gives sin 30, which is 500.
					result = new Integer(sin(90 - ((Number) args[0]).intValue()));
				} else {
					result = new Double(Math.cos((Double) args[0] * Math.PI / 180.0));
				}
				break;
			}
			case 12: {
				result = args[0];
				break;
			}
			case 19: { // dbdelete
				// Returns 1 when deleteKv reports a deletion and 0 when it does not; a first
				// argument that is not a database leaves null.
				if (args[0] instanceof PPYGameDatabase) {
					if (((PPYGameDatabase) args[0]).deleteKv(LangUtils
							.utf8_decode(args[1])))
						result = new Integer(1);
					else
						result = new Integer(0);
				}
				break;
			}
			case 89: { // request key
				break;
			}
			case 90: { // request uid
				break;
			}
			case 366: {
				break;
			}
			case 26: { // str.split(" ")
				// With one argument, the text is split on space, tab, CR and LF and empty pieces
				// are dropped: " a  b" gives ["a", "b"]. With a separator, empty pieces are kept,
				// so "a,,b" on "," gives ["a", "", "b"]. A positive maxsplit stops after that many
				// pieces and puts the rest in the last piece: "a,b,c" with 1 gives ["a", "b,c"].
				byte[] src = ((byte[]) args[0]);
				// With no separator, this one-byte array is used only for its length, so each
				// whitespace byte is removed on its own.
				byte[] sep = new byte[1];
				int maxsplit = 0;
				if (argc > 1) {
					sep = ((byte[]) args[1]);
					if (argc > 2) {
						maxsplit = ((Number) args[2]).intValue();
					}
				}
				int pos = -1;
				Vector pieces = new Vector();
				while (true) {
					if (argc > 1 && maxsplit > 0
							&& pieces.size() >= maxsplit) {
						break;
					}
					pos = -1;
					for (int ii = 0; ii <= src.length - sep.length; ii++) {
						if (argc == 1) {
							if (src[ii] == ' ' || src[ii] == '\r'
									|| src[ii] == '\n' || src[ii] == '\t') {
								pos = ii;
								break;
							}
						} else {
							boolean matched = true;
							for (int jj = 0; jj < sep.length; jj++) {
								matched = matched && src[ii + jj] == sep[jj];
							}
							if (matched) {
								pos = ii;
								break;
							}
						}
					}
					if (pos != -1) {
						// Without a separator, a piece of length 0 is skipped, which is how runs
						// of whitespace collapse.
						if (argc > 1 || pos > 0) {
							byte[] newSrc = new byte[pos];
							System.arraycopy(src, 0, newSrc, 0, pos);
							pieces.addElement(newSrc);
						}
						byte[] newSrc = new byte[src.length - pos - sep.length];
						System.arraycopy(src, pos + sep.length, newSrc, 0,
								src.length - pos - sep.length);
						src = newSrc;
					} else
						break;
				}
				if (argc > 1 || src.length > 0) {
					pieces.addElement(src);
				}
				result = pieces;
				break;
			}
			case 27: { // join()
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Every piece must be a byte array. sep goes only between pieces, so a single
				// piece comes back alone.
				byte[] sep = (byte[]) args[0];
				Vector pieces = (Vector) args[1];
				for (int ii = 0; ii < pieces.size(); ii++) {
					if (ii > 0)
						bos.write(sep);
					bos.write((byte[]) pieces.elementAt(ii));
				}
				bos.close();
				result = bos.toByteArray();
				break;
			}
			case 28: { // strip()
				// Only ASCII space, tab, CR and LF count; an input made only of these gives an
				// empty array.
				byte[] src = ((byte[]) args[0]);
				int start = 0;
				int end = src.length;
				while (start < src.length
						&& (src[start] == ' ' || src[start] == '\n'
								|| src[start] == '\r' || src[start] == '\t'))
					start++;
				while (end > start
						&& (src[end - 1] == ' ' || src[end - 1] == '\n'
								|| src[end - 1] == '\r' || src[end - 1] == '\t'))
					end--;
				byte[] newSrc = new byte[end - start];
				System.arraycopy(src, start, newSrc, 0, end - start);
				result = newSrc;
				break;
			}
			case 29:
			case 30: { // find() / rfind()
				// begin and end below zero count back from the end. find returns the first match
				// and rfind the last: "bc" in "abcabc" gives 1 and 4. No match gives -1.
				byte[] src = ((byte[]) args[0]);
				byte[] search = (byte[]) args[1];
				int begin = 0;
				if (argc > 2)
					begin = ((Number) args[2]).intValue();
				if (begin < 0)
					begin = src.length + begin;
				int end = src.length;
				if (argc > 3)
					end = ((Number) args[3]).intValue();
				if (end < 0)
					end = src.length + end;
				int rs = -1;
				for (int ii = begin; ii < end; ii++) {
					// A match must fit before the end of src, so the scan stops where the rest is
					// shorter than search.
					if (ii > src.length - search.length)
						break;
					boolean matched = true;
					for (int jj = 0; jj < search.length; jj++) {
						matched = matched && src[ii + jj] == search[jj];
					}
					if (matched) {
						rs = ii;
						if (id == 29)
							break;
					}
				}
				result = new Integer(rs);
				break;
			}
			case 31: { // replace
				// Replaces every match from left to right. After a replacement the scan skips past
				// the inserted bytes, so replacing "a" with "aa" in "aaa" gives "aaaaaa" instead
				// of looping.
				byte[] src = (byte[]) args[0];
				byte[] old_bytes = (byte[]) args[1];
				byte[] new_bytes = (byte[]) args[2];
				for (int ii = 0; ii <= src.length - old_bytes.length; ii++) {
					boolean matched = true;
					for (int jj = 0; jj < old_bytes.length; jj++) {
						matched = matched && src[ii + jj] == old_bytes[jj];
					}
					if (matched) {
						byte[] newSrc = new byte[src.length - old_bytes.length
								+ new_bytes.length];
						System.arraycopy(src, 0, newSrc, 0, ii);
						System.arraycopy(new_bytes, 0, newSrc, ii,
								new_bytes.length);
						System.arraycopy(src, ii + old_bytes.length, newSrc, ii
								+ new_bytes.length, src.length - ii
								- old_bytes.length);
						src = newSrc;
						ii = ii + new_bytes.length - 1;
					}
				}
				result = src;
				break;
			}
			case 32: { // struct.pack
				// Little-endian packing by format letter: b is one byte, h two, i four, s a
				// two-byte length followed by the bytes, and o a LangUtils.dumps record. Other
				// letters are skipped without using an argument. h with 258 writes 0x02 then 0x01.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] format = (byte[]) args[0];
				Vector vargs = (Vector) args[1];
				int argi = 0;
				for (int ii = 0; ii < format.length; ii++) {
					if (format[ii] == 'b') {
						bos.write(((Number) vargs.elementAt(argi++)).intValue());
					} else if (format[ii] == 'h') {
						int value = ((Number) vargs.elementAt(argi++))
								.intValue();
						bos.write(value & 0xFF);
						bos.write((value >> 8) & 0xFF);
					} else if (format[ii] == 'i') {
						int value = ((Number) vargs.elementAt(argi++))
								.intValue();
						bos.write(value & 0xFF);
						bos.write((value >> 8) & 0xFF);
						bos.write((value >> 16) & 0xFF);
						bos.write((value >> 24) & 0xFF);
					} else if (format[ii] == 's') {
						byte[] string = (byte[]) vargs.elementAt(argi++);
						int size = string.length;
						bos.write(size & 0xFF);
						bos.write((size >> 8) & 0xFF);
						bos.write(string);
					} else if (format[ii] == 'o') {
						Object obj = vargs.elementAt(argi++);
						bos.write(LangUtils.dumps(obj));
					}
				}
				bos.close();
				result = bos.toByteArray();
				break;
			}
			case 33: { // struct.unpack
				// Reads the same letters back: b and h unsigned, i signed, s as length-prefixed
				// bytes, and o through LangUtils.loads. Each read past the end yields -1, so a b
				// read at the end comes back as -1.
				byte[] format = (byte[]) args[0];
				byte[] data = (byte[]) args[1];
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				Vector vargs = new Vector();
				for (j = 0; j < format.length; j++) {
					if (format[j] == 'b') {
						int c = bis.read();
						vargs.addElement(new Integer(c));
					} else if (format[j] == 'h') {
						int c = bis.read();
						c = c | (bis.read() << 8);
						vargs.addElement(new Integer(c));
					} else if (format[j] == 'i') {
						int c = bis.read();
						c = c | (bis.read() << 8);
						c = c | (bis.read() << 16);
						c = c | (bis.read() << 24);
						vargs.addElement(new Integer(c));
					} else if (format[j] == 's') {
						int c = bis.read();
						c = c | (bis.read() << 8);
						byte[] b = new byte[c];
						bis.read(b);
						vargs.addElement(b);
					} else if (format[j] == 'o') {
						vargs.addElement(LangUtils.loads(bis));
					}
				}
				result = vargs;
				break;
			}
			case 34: { // lib.dumps
				result = LangUtils.dumps(args[0]);
				break;
			}
			case 35: { // lib.loads
				result = LangUtils.loads((byte[]) args[0]);
				break;
			}
			case 36: { // substr
				// Indices count UTF-16 characters of the decoded text rather than bytes, so a
				// two-byte character counts once.
				if (argc == 2) {
					result = LangUtils.utf8_encode(LangUtils
							.utf8_decode(args[0]).substring(
									((Number) args[1]).intValue()));
				} else {
					result = LangUtils.utf8_encode(LangUtils
							.utf8_decode(args[0]).substring(
									((Number) args[1]).intValue(),
									((Number) args[2]).intValue()));
				}
				break;
			}
			case 37: { // c_strlen
				// Counts characters rather than bytes: "é" encoded as two bytes gives 1.
				String str = LangUtils.utf8_decode(args[0]);
				result = new Integer(str.length());
				break;
			}
			case 38: { // c_lower
				result = LangUtils.utf8_encode(LangUtils.utf8_decode(args[0])
						.toLowerCase());
				break;
			}
			case 39: { // c_upper
				result = LangUtils.utf8_encode(LangUtils.utf8_decode(args[0])
						.toUpperCase());
				break;
			}
			case 40: { // c_list_new
				// A list of n zeros; an n of 0 or less gives an empty list.
				Vector vBack = new Vector();
				for (int ii = 0; ii < ((Number) args[0]).intValue(); ii++) {
					vBack.addElement(new Integer(0));
				}
				result = vBack;
				break;
			}
			case 43: { // c_send
				LogUtils.w("Don't support send in this engine");
				break;
			}
			case 47: { // md5
				if (args[0] instanceof byte[])
					result = IOUtils.md5((byte[]) args[0]).getBytes();
				break;
			}
			case 197: { // view upToTop
				if (args[0] instanceof View) {
					View sub = (View) args[0];
					ViewGroup parent = (ViewGroup) sub.getParent();
					parent.removeView(sub);
					parent.addView(sub, 0);
				}
				break;
			}
			// These ids are accepted and do nothing.
			case 49:
			case 51:
			case 53:
			case 54:
			case 57:
			case 58:
			case 61:
			case 63:
			case 77:
			case 98:
			case 106:
			case 107:
			case 108:
			case 110:
			case 121:
				break;
			case 50: { // c_draw_line
				gdrawLine(((Number) args[0]).intValue(),
						((Number) args[1]).intValue(),
						((Number) args[2]).intValue(),
						((Number) args[3]).intValue());
				break;
			}
			case 52: { // c_draw_rect
				gdrawRect(((Number) args[0]).intValue(),
						((Number) args[1]).intValue(),
						((Number) args[2]).intValue(),
						((Number) args[3]).intValue());
				break;
			}
			case 55: {
				break;
			}
			case 56: { // c_fill
				gfillRect(((Number) args[0]).intValue(),
						((Number) args[1]).intValue(),
						((Number) args[2]).intValue(),
						((Number) args[3]).intValue());
				break;
			}
			case 60: { // c_text_height
				// A Paint's height is descent minus ascent, where ascent is negative: an ascent of
				// -11 and a descent of 3 give 14.
				if (currentFont instanceof vFont) {
					result = new Integer(((vFont) currentFont).height);
				} else {
					result = new Integer((int) (((Paint) currentFont).descent() - ((Paint) currentFont)
							.ascent()));
				}
				break;
			}
			case 64: { // c_set_clip
				gsetClip(((Number) args[0]).intValue(),
						((Number) args[1]).intValue(),
						((Number) args[2]).intValue(),
						((Number) args[3]).intValue());
				break;
			}
			case 65: { // draw image
				if (args[0] instanceof Bitmap) {
					// A Bitmap with six arguments is scaled to the given width and height. With
					// fewer it keeps its size, and the anchor defaults to 0, top left.
					if (argc >= 6) {
						gdrawImage((Bitmap) args[0],
								((Number) args[1]).intValue(),
								((Number) args[2]).intValue(),
								((Number) args[3]).intValue(),
								((Number) args[4]).intValue(),
								((Number) args[5]).intValue());
					} else {
						gdrawImage((Bitmap) args[0],
								((Number) args[1]).intValue(),
								((Number) args[2]).intValue(),
								argc >= 4 ? ((Number) args[3]).intValue() : 0);
					}
				} else if (args[0] instanceof CNG4) {
					if (argc >= 8) {
						((CNG4) args[0]).drawImage(LangUtils.intValue(args[1]),
								LangUtils.intValue(args[2]),
								LangUtils.intValue(args[3]),
								LangUtils.intValue(args[4]),
								LangUtils.intValue(args[5]),
								LangUtils.intValue(args[6]),
								LangUtils.intValue(args[7]), g);
					} else {
						((CNG4) args[0]).drawImage(((Number) args[1])
								.intValue(), ((Number) args[2]).intValue(),
								((Number) args[3]).intValue(),
								((Number) args[4]).intValue(),
								argc == 6 ? ((Number) args[5]).intValue() : 0,
								g);
					}
				}
				break;
			}
			case 66: { // c_draw_buffer
				// Draws a whole buffer by index, with the same anchoring as an image.
				gdrawImage(buffers.get(((Number) args[0]).intValue()),
						((Number) args[1]).intValue(),
						((Number) args[2]).intValue(), 
						argc == 3 ? 0 : ((Number) args[3]).intValue());
				break;
			}
			case 67: { // c_key_press
				result = new Integer(
						checkKey(((Number) args[0]).intValue()) ? 1 : 0);
				break;
			}
			case 68: { // c_ctrl_press
				result = new Integer(checkCtrlKey(((Number) args[0]).intValue()) ? 1 : 0);
				break;
			}
			case 69: { // c_key_double_press
				result = new Integer(checkDoubleKey(((Number) args[0]).intValue()) ? 1 : 0);
				break;
			}
			case 70: { // clear passed key, empty passed key buffer
				// Advances key state by one frame, so the next checks see this frame's presses.
				getKeyState();
				break;
			}
			case 71: { // c_paused
				break;
			}
			case 72: { // c_load_cng4
				byte[] data = EngineManager.getGameCache().data(LangUtils.utf8_decode(args[0]));
				if (data != null) {
					CNG4 cng = new CNG4(data);
					// The loaded image is buffered at once unless a second argument of 0 says not
					// to.
					if (argc == 1 || ((Number) args[1]).intValue() != 0)
						cng.buffer(-1, -1);
					result = cng;
				}
				break;
			}
			case 73: { // c_translate
				g.translate(((Number) args[0]).intValue(), 
						((Number) args[1]).intValue());
				break;
			}
			case 74: { // c_buffer_cng4
				if (args[0] instanceof CNG4) { // c_buffer_cng4(obj)
					if (argc == 4)
						((CNG4) args[0]).buffer(
								((Number) args[1]).intValue(),
								((Number) args[2]).intValue(),
								((Number) args[3]).intValue());
					else
						((CNG4) args[0]).buffer(
								((Number) args[1]).intValue(),
								argc == 3 ? ((Number) args[2]).intValue() : 0);
				} else if (args[1] instanceof byte[]) { // c_buffer_cng4(font, string)
					((vFont) args[0]).buffer(LangUtils.utf8_decode(args[1]),
							argc == 3 ? ((Number) args[2]).intValue() : 0);
				} else { // c_buffer_cng4(font, num)
					((vFont) args[0]).buffer(((Number) args[1]).intValue(),
							argc == 3 ? ((Number) args[2]).intValue() : 0);
				}
				break;
			}
			case 76: { // c_set_font
				// With no argument, returns canvasFont. With a file name, returns a vFont built
				// from that file, or null when the file is missing.
				if (argc == 0) { // c_set_font()
					result = canvasFont;
				} else if (argc == 1) { // c_set_font(bytes)
					byte[] data = EngineManager.getGameCache().data(LangUtils.utf8_decode(args[0]));
					if (data != null)
						result = new vFont(data);
				}
				break;
			}
			case 78: { // c_add_color
				vFont vfont = (vFont) args[0];
				int n = vfont.addColor(((Number) args[2]).intValue(),
						(byte) ((Number) args[1]).intValue());
				result = new Integer(n);
				break;
			}
			case 79: { // c_set_font_color
				vFont vfont = (vFont) args[0];
				vfont.setColorIndex(((Number) args[1]).intValue());
				break;
			}
			case 80: { // c_clip
				g.clipRect(((Number) args[0]).intValue(),
						((Number) args[1]).intValue(),
						((Number) args[2]).intValue(),
						((Number) args[3]).intValue());
				break;
			}
			case 81: { // c_srand
				// Seeds the generator chosen by the second argument with the first, so the same
				// seed gives the same sequence from that generator.
				rand[((Number) args[1]).intValue()].setSeed(((Number) args[0])
						.intValue());
				break;
			}
			case 82: { // get engine version
				result = new Integer(6);
				break;
			}
			case 83: { // get cache resolution
				result = new Integer(150);
				break;
			}
			case 84: { // c_setscore;
				LogUtils.w("Don't support setscore in this engine");
				break;
			}
			case 85: { // c_snapshot
				// Format ids are 0 for ARGB_8888, 1 for ARGB_4444 (the default) and 2 for RGB_565.
				// A byte-array name loads that resource through the bitmap cache with
				// current_matrix; a View is drawn through ViewToImage into a bitmap of its current
				// size.
				Bitmap.Config ci = Bitmap.Config.ARGB_4444;
				if (argc >= 2 && args[1] instanceof Integer) {
					if (((Integer) args[1]).intValue() == 0)
						ci = Bitmap.Config.ARGB_8888;
					else if (((Integer) args[1]).intValue() == 1)
						ci = Bitmap.Config.ARGB_4444;
					else if (((Integer) args[1]).intValue() == 2)
						ci = Bitmap.Config.RGB_565;
				}

				if (args[0] instanceof byte[]) {
					result = resname2Bitmap(LangUtils.utf8_decode(args[0]), ci, current_matrix);
				} else if (args[0] instanceof View) {
					View v = (View) args[0];
					Bitmap cb = Bitmap.createBitmap(v.getWidth(), v.getHeight(), ci);
					Canvas c = new Canvas(cb);
					((ViewToImage) v).drawCanvas(c);
					result = cb;
				}
				break;
			}
			case 86: { // userinfo
				Vector user = new Vector();
				// A one-item list holding the session UID as decimal text.
				user.add(LangUtils.utf8_encode(EngineManager.getGameSession().getUID() + ""));
				result = user;
				break;
			}
			case 87: { // username(server_uid)
				LogUtils.w("Don't support displayUserName in this engine");
				break;
			}
			case 88: { // c_userscore(server_uid)
				LogUtils.w("Don't support userScore in this engine");
				break;
			}
			case 91: { // c_portrait
				LogUtils.w("Don't support showUserInfo in this engine");
				break;
			}
			case 92: { // c_send_data
				// The outgoing message is a fixed leading 173, then the room id, then every
				// argument in order.
				Vector data = new Vector();
				data.addElement(new Integer(173));
				data.addElement(new Integer(room));
				for (int ii = 0; ii < args.length; ii++)
					data.addElement(args[ii]);
				EngineManager.papaya().send(data);
				break;
			}
			case 93: { // c_exit_q
				if (CanvasActivity.instance != null) {
					// Exit is posted rather than done inline, so the current script call finishes
					// first. 93 posts only when an activity exists; 94 always posts, 1 ms later.
					EngineManager.postDelayed(new Runnable() {
						public void run() {
							if (CanvasActivity.instance != null)
								CanvasActivity.instance.finish();
						}
					}, 0);
				}
				break;
			}
			case 94: { // c_exit
				EngineManager.postDelayed(new Runnable() {
					public void run() {
						if (CanvasActivity.instance != null)
							CanvasActivity.instance.finish();
					}
				}, 1);
				break;
			}
			case 95: { // c_hide
				LogUtils.w("Don't support hideusername in this engine");
				break;
			}
			case 96: { // c_alert
				LogUtils.w("unsupported showalert");
				break;
			}
			case 97: { // open url in a viewer activity
				// The URL string goes to the system as an ACTION_VIEW intent, sent from the UI
				// thread.
				final String url = LangUtils.utf8_decode(args[0]);
				EngineManager.runOnUIThread(new Runnable() {
					public void run() {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				});
				break;
			}
			case 99: { // c_header(uid)
				LogUtils.w("Don't support username in this engine");
				break;
			}
			case 100: { // c_shop
			    result = null;
				break;
			}
			case 101: { // c_advanced_table
				LogUtils.w("Don't support isadvancedtable in this engine");
				break;
			}
			case 103: { // c_shop_support
				if (PPYBillingManager.getBilling().billingSupported()) {
					result = new Integer(1);
				} else {
					result = new Integer(0);
				}
				break; 
			}
			case 104: { // c_purchase_supported
				if (PPYBillingManager.getBilling().billingSupported())
					result = new Integer(1);
				else
					result = new Integer(0);
				break;
			}
			case 105: { // c_purchase_item
				// Here the payload is the UID as text, unlike id 357, where the script supplies
				// it.
				if (argc >= 1
						&& EngineManager.getGameSession().getUID() > 0) {
					PPYBillingManager.getBilling().purchase(
							CanvasActivity.instance,
							this,
							LangUtils.utf8_decode(args[0]),
							(EngineManager.getGameSession().getUID() + ""));
				} else
					LogUtils.w("can't find purchase id or not logined.");
				break;
			}
			case 109: { // c_change_ui
				LogUtils.w("unsupporte webDlgShow");
				break;
			}
			case 151: { // c_fopen(filename, mode)
				// Mode 0 opens the name from cache or bundle for reading. Any other mode, 1 by
				// default, names a file under the private game_data directory for writing.
				String fop = LangUtils.utf8_decode(args[0]);
				int mode = 1;
				if (argc > 1)
					mode = ((Number) args[1]).intValue();
				if (mode == 0) { // read
					result = new CacheFileDescriptor(fop);
				} else { // write
					result = new CacheFileDescriptor(file_path, fop);
				}
				break;
			}
			case 152: { // c_fexist(file)
				if (args[0] instanceof CacheFileDescriptor) {
					if (((CacheFileDescriptor) args[0]).exist(EngineManager.getGameCache()))
						result = new Integer(1);
					else
						result = new Integer(0);
				}
				break;
			}
			case 153: { // c_funcs(property, file)
				if (args[1] instanceof CacheFileDescriptor) {
					// Property 0 returns the directory flag and property 1 the length.
					int func_type = ((Number) args[0]).intValue();
					CacheFileDescriptor pf = (CacheFileDescriptor) args[1];
					if (func_type == C_FILE_ATTR_TYPE) { // isdir
						result = new Integer(pf.isDirectory());
					} else if (func_type == C_FILE_ATTR_SIZE) { // filesize
						result = new Integer(pf.length());
					}
				}
				break;
			}
			case 154: { // c_ffuncs(file, func_type, data)
				// Argument 0 is the operation and argument 1 the file. Operations that need a
				// second file take it as argument 2, and mkdir's mode is argument 2 or else 0.
				// Each returns 1 on success and 0 on failure, except read and list.
				if (args[1] instanceof CacheFileDescriptor) {
					int func_type = ((Number) args[0]).intValue();
					CacheFileDescriptor pf = (CacheFileDescriptor) args[1];
					if (func_type == C_FILE_READ) { // read
						result = IOUtils.dataFromStream(pf.openInput());
					} else if (func_type == C_FILE_WRITE) { // write
						byte[] data = (byte[]) args[2];
						if (pf.writeData(data))
							result = new Integer(1);
						else
							result = new Integer(0);
					} else if (func_type == C_FILE_DELETE) { // delete
						if (pf.remove())
							result = new Integer(1);
						else
							result = new Integer(0);
					} else if (func_type == C_FILE_LIST) { // listdir
						result = pf.subFiles();
					} else if (func_type == C_FILE_MOVE) { // rename
						if (CacheFileDescriptor.move(pf,
								(CacheFileDescriptor) args[2]))
							result = new Integer(1);
						else
							result = new Integer(0);
					} else if (func_type == C_FILE_COPY) { // copy
						if (CacheFileDescriptor.copy(pf,
								(CacheFileDescriptor) args[2]))
							result = new Integer(1);
						else
							result = new Integer(0);
					} else if (func_type == C_FILE_MKDIR) { // mkpath(path, mode)
						if (pf.mkdir(argc > 2 ? ((Number) args[2]).intValue()
								: 0))
							result = new Integer(1);
						else
							result = new Integer(0);
					}
				}
				break;
			}
			case 155: { // c_exist(path)
				String resname = LangUtils.utf8_decode(args[0]);
				if (EngineManager.getGameCache().existResource(resname))
					result = new Integer(1);
				else
					result = new Integer(0);
				break;
			}
			case 156: { // c_request(res)
				String resname = LangUtils.utf8_decode(args[0]);
				// Returns 1 when requestResource returns true.
				if (EngineManager.getGameCache().requestResource(resname))
					result = new Integer(1);
				else
					result = new Integer(0);
				break;
			}
			case 157: { // c_requests(res, ...)
				// Arguments may be names or lists of names, mixed; list items that are not byte
				// arrays are ignored.
				for (i = 0; i < argc; i++) {
					if (args[i] instanceof byte[]) {
						String resname = LangUtils.utf8_decode(args[i]);
						EngineManager.getGameCache().requestResource(resname);
					} else if (args[i] instanceof Vector) {
						for (Object arg : ((Vector<?>) args[i])) {
							if (arg instanceof byte[])
								EngineManager.getGameCache().requestResource(
										LangUtils.utf8_decode(arg));
						}
					}
				}
				break;
			}
			case 158: { // c_cache(path)
				String fop = LangUtils.utf8_decode(args[0]);
				CacheFileDescriptor pf = EngineManager.getGameCache()
						.cacheOrBundleFD(fop);
				if (pf != null)
					result = pf;
				break;
			}
			case 159: { // c_cacheget(path)
				String fop = LangUtils.utf8_decode(args[0]);
				CacheFileDescriptor pf = EngineManager.getGameCache()
						.cacheOrBundleFD(fop);
				if (pf != null)
					result = IOUtils.dataFromStream(pf.openInput());
				break;
			}
			case 160: { // resource image(path)
				String resname = LangUtils.utf8_decode(args[0]);
				result = EngineManager.getGameCache().resourceImage(resname);
				break;
			}
			case 162: { // c_view_new(type, data)
				// Placement is [x, y, w, h], given as a vector or as four integers, in script
				// units multiplied by scaleX and scaleY: a width of 100 at scaleX 1.5 becomes 150.
				// Anything else gives a zero-size view at 0, 0.
				View view = v_create((Integer) args[0]);
				if (argc == 2 && args[1] instanceof Vector) {
					Vector data = (Vector) args[1];
					int width = (int) (((Integer) data.get(2)).intValue() * scaleX);
					int height = (int) (((Integer) data.get(3)).intValue() * scaleY);
					int x = (int) (((Integer) data.get(0)).intValue() * scaleX);
					int y = (int) (((Integer) data.get(1)).intValue() * scaleY);
					view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
				} else if(argc == 5 && args[1] instanceof Integer) {
					int width = (int) (((Integer) args[3]).intValue() * scaleX);
					int height = (int) (((Integer) args[4]).intValue() * scaleY);
					int x = (int) (((Integer) args[1]).intValue() * scaleX);
					int y = (int) (((Integer) args[2]).intValue() * scaleY);
					view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));					
				} else {
					view.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
				}
				result = view;
				break;
			}
			case 163: { // c_view_main()
				result = this;
				break;
			}

			case 166: { // c_view_remove_me(view)
				// The view must have a parent, or the cast or the removal throws and null is
				// returned.
				ViewGroup parent = (ViewGroup) ((View) args[0]).getParent();
				parent.removeView((View) args[0]);
				break;
			}
			case 164: { // add view to group(group, view)
				((ViewGroup) args[0]).addView((View) args[1]);
				// Returns the group, so calls can be chained.
				result = args[0];
				break;
			}
			case 165: { // c_view_add(group, type, data)
				// Same placement rules as id 162, with the group as the first argument; the new
				// view is added to that group.
				View view = v_create((Integer) args[1]);
				if (argc == 3 && args[2] instanceof Vector) {
					Vector data = (Vector) args[2];
					int width = (int) (((Integer) data.get(2)).intValue() * scaleX);
					int height = (int) (((Integer) data.get(3)).intValue() * scaleY);
					int x = (int) (((Integer) data.get(0)).intValue() * scaleX);
					int y = (int) (((Integer) data.get(1)).intValue() * scaleY);
					view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
				} else if(argc == 6 && args[2] instanceof Integer) {
					int width = (int) (((Integer) args[4]).intValue() * scaleX);
					int height = (int) (((Integer) args[5]).intValue() * scaleY);
					int x = (int) (((Integer) args[2]).intValue() * scaleX);
					int y = (int) (((Integer) args[3]).intValue() * scaleY);
					view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));					
				} else {
					view.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
				}
				((ViewGroup) args[0]).addView(view);
				result = view;
				break;
			}
			case 168: { // c_view_parent()
				result = ((View) args[0]).getParent();
				break;
			}
			case 196: { // c_view_top_most
				if (args[0] instanceof View) {
					View view = (View) args[0];
					view.bringToFront();
				}
				break;
			}
			case 167: { // c_view_children
				ViewGroup group = (ViewGroup) args[0];
				Vector children = new Vector();
				for (i = 0; i < group.getChildCount(); i++)
					children.add(group.getChildAt(i));
				result = children;
				break;
			}

			case 169: { // c_view_pos
				if (args[0] instanceof View) {
					View view = (View) args[0];
					// Values are divided back into script units, so an x of 150 at scaleX 1.5
					// reads as 100. The engine itself reports 0, 0, lw, lh. LayoutParams here is
					// AbsoluteLayout's type, so a view with other params throws and gets null.
					if (argc == 1) { // get
						Vector point = new Vector();
						if (view == this) {
							point.add(0);
							point.add(0);
							point.add(lw);
							point.add(lh);
						} else {
							LayoutParams params = (LayoutParams) view
									.getLayoutParams();
							point.add((int) (params.x / scaleX));
							point.add((int) (params.y / scaleY));
							point.add((int) (params.width / scaleX));
							point.add((int) (params.height / scaleY));
						}
						result = point;
					} else if (argc == 2 && args[1] instanceof Vector) { // set
																			// has width and
																			// height
						Vector data = (Vector) args[1];
						int width = (int) (((Integer) data.get(2)).intValue() * scaleX);
						int height = (int) (((Integer) data.get(3)).intValue() * scaleY);
						int x = (int) (((Integer) data.get(0)).intValue() * scaleX);
						int y = (int) (((Integer) data.get(1)).intValue() * scaleY);
						view.setLayoutParams(new AbsoluteLayout.LayoutParams(
								width, height, x, y));
						result = view;
					} else if (argc == 3 && args[1] instanceof Integer) {
						LayoutParams params = (LayoutParams) view
								.getLayoutParams();
						int width = params.width;
						int height = params.height;
						int x = (int) (((Integer) args[1]).intValue() * scaleX);
						int y = (int) (((Integer) args[2]).intValue() * scaleY);
						view.setLayoutParams(new AbsoluteLayout.LayoutParams(
								width, height, x, y));
						result = view;
					} else if (argc == 5 && args[1] instanceof Integer) {
						int width = (int) (((Integer) args[3]).intValue() * scaleX);
						int height = (int) (((Integer) args[4]).intValue() * scaleY);
						int x = (int) (((Integer) args[1]).intValue() * scaleX);
						int y = (int) (((Integer) args[2]).intValue() * scaleY);
						view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
						result = view;
					}
				}
				break;
			}
			case 170: { // c_view_dim
				if (args[0] instanceof View) {
					View view = (View) args[0];
					// The engine reports lw and lh; other views report their layout size in script
					// units.
					if (argc == 1) { // get
						Vector data = new Vector();
						if (view == this) {
							data.add(lw);
							data.add(lh);
						} else {
							LayoutParams params = (LayoutParams) view
									.getLayoutParams();
							data.add((int) (params.width / scaleX));
							data.add((int) (params.height / scaleY));
						}
						result = data;
					} else if (argc == 2 && args[1] instanceof Vector) { // set
						Vector data = (Vector) args[1];
						LayoutParams params = (LayoutParams) view
								.getLayoutParams();
						int width = (int) (((Integer) data.get(0)).intValue() * scaleX);
						int height = (int) (((Integer) data.get(1)).intValue() * scaleY);
						int x = params.x;
						int y = params.y;
						view.setLayoutParams(new AbsoluteLayout.LayoutParams(
								width, height, x, y));
						result = view;
					} else if (argc == 3 && args[1] instanceof Integer) {
						LayoutParams params = (LayoutParams) view
								.getLayoutParams();
						int width = (int) (((Integer) args[1]).intValue() * scaleX);
						int height = (int) (((Integer) args[2]).intValue() * scaleY);
						int x = params.x;
						int y = params.y;
						view.setLayoutParams(new AbsoluteLayout.LayoutParams(
								width, height, x, y));
						result = view;
					}
				} else if (args[0] instanceof Bitmap) {
					Vector data = new Vector();
					data.add(((Bitmap) args[0]).getWidth());
					data.add(((Bitmap) args[0]).getHeight());
					result = data;
				}
				break;
			}
			case 171: { // c_view_center
				if (args[0] instanceof View) {
					View view = (View) args[0];
					if (argc == 1) { // get
						Vector data = new Vector();
						if (view == this) {
							data.add(lw / 2);
							data.add(lh / 2);
						} else {
							LayoutParams params = (LayoutParams) view
									.getLayoutParams();
							// The centre is read as (x + w / 2) / scale and set as centre * scale
							// - w / 2, keeping the size: a centre of 100 at scale 1 with width 40
							// puts x at 80.
							data.add((int) ((params.x + params.width / 2) / scaleX));
							data.add((int) ((params.y + params.height / 2) / scaleY));
						}
						result = data;
					} else if (argc == 2 && args[1] instanceof Vector) { // set
						Vector data = (Vector) args[1];
						LayoutParams params = (LayoutParams) view
								.getLayoutParams();
						int width = params.width;
						int height = params.height;
						int x = (int) (((Integer) data.get(0)).intValue() * scaleX - params.width / 2);
						int y = (int) (((Integer) data.get(1)).intValue() * scaleY - params.height / 2);
						view.setLayoutParams(new AbsoluteLayout.LayoutParams(
								width, height, x, y));
						result = view;
					} else if (argc == 3 && args[1] instanceof Integer) {
						LayoutParams params = (LayoutParams) view
								.getLayoutParams();
						int width = params.width;
						int height = params.height;
						int x = (int) (((Integer) args[1]).intValue() * scaleX - params.width / 2);
						int y = (int) (((Integer) args[2]).intValue() * scaleY - params.height / 2);
						view.setLayoutParams(new AbsoluteLayout.LayoutParams(
								width, height, x, y));
						result = view;
					}
				}
				break;
			}
			case 172: { // c_view_data
				if (args[0] instanceof View) {
					View view = (View) args[0];
					if (argc == 1) {
						// Reading and writing text both need a TextView or a subclass; the text
						// travels as UTF-8 bytes.
						result = LangUtils.utf8_encode(((TextView) view)
								.getText().toString());
					} else if (argc == 2 && args[1] instanceof byte[]) {
						((TextView) view).setText(LangUtils
								.utf8_decode(args[1]));
						result = view;
					}
				}
				break;
			}
			case 173: { // c_view_style
				if (args[0] instanceof View) {
					View view = (View) args[0];
					result = view;
					// The second argument picks the property; getters take two arguments and
					// setters three or more.
					int key = (Integer) args[1];
					if (key == 0) { // background color
						if (argc == 2) {
							if (bgcolors.containsKey(view)) {
								// A color reads back as [rgb, alpha]: 0x80FF0000 gives [0xFF0000,
								// 0x80]. The mask after the shift removes the sign bits.
								int intColor = bgcolors.get(view)
										.intValue();
								Vector vColor = new Vector();
								vColor.add(intColor & 0x00ffffff);
								vColor.add((intColor >> 24) & 0xff);
								result = vColor;
							} else {
								Vector vColor = new Vector();
								vColor.add(new Integer(0));
								vColor.add(new Integer(0));
								result = vColor;
							}
						} else if (argc >= 3) {
							int intColor = 0;
							// Several values are gathered into a vector for translate_color; a
							// single value is passed alone.
							if (argc > 3) {
								Vector vColor = new Vector();
								for (int ii = 2; ii < argc; ii++)
									vColor.add(args[ii]);
								intColor = translate_color(vColor);
							} else {
							    intColor = translate_color(args[2]);
							}
							bgcolors.put(view, new Integer(intColor));
							if(args[0] instanceof PWebView) {
								((PWebView) view).setBackgroundColor(intColor);
							} else {
								view.setBackgroundColor(intColor);
							}
							view.setBackgroundColor(intColor);
						}
					} else if (key == 1) { // text size and font
						if (argc == 2) {
							ViewFont font = new ViewFont();
							// Size is read back in script units by dividing by scaleX, and set as
							// raw pixels times scaleX.
							font.size = (int) (((TextView) view).getTextSize() / scaleX);
							result = font;
						} else if (argc == 3) {
							ViewFont font = (ViewFont) args[2];
							((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size * scaleX);
							if (font.name == null) {
								 ((TextView) view).setTypeface(Typeface.defaultFromStyle(font.style));
							} else {
								((TextView) view).setTypeface(Typeface.create(font.name, font.style));
							}
						}
					} else if (key == 2) { // text color
						if (argc == 2) {
							int intColor = ((TextView) view).getTextColors().getDefaultColor();
							Vector vColor = new Vector();
							vColor.add(intColor & 0x00ffffff);
							vColor.add((intColor >> 24) & 0xff);
							result = vColor;
						} else if (argc >= 3) {
							int intColor = 0;
							if (argc > 3) {
								Vector vColor = new Vector();
								for (int ii = 2; ii < argc; ii++)
									vColor.add(args[ii]);
								intColor = translate_color(vColor);
							} else {
							    intColor = translate_color(args[2]);
							}
							((TextView) view).setTextColor(intColor);
						}
					} else if (key == 3) { // text align: 0 left, 1 center, 2 right
						if (argc == 2) {
							int intValue = ((TextView) view).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
							if (intValue == Gravity.LEFT) {
								intValue = 0;
							} else if (intValue == Gravity.CENTER_HORIZONTAL) {
								intValue = 1;
							} else if (intValue == Gravity.RIGHT) {
								intValue = 2;
							} else {
								intValue = 0;
							}
							result = new Integer(intValue);
						} else if (argc == 3) {
							int gravity = (Integer) args[2];
							if (gravity == 0) {
								((TextView) view).setGravity(Gravity.LEFT);
							} else if (gravity == 1) {
								((TextView) view).setGravity(Gravity.CENTER_HORIZONTAL);
							} else if (gravity == 2) {
								((TextView) view).setGravity(Gravity.RIGHT);
							} 
						}
					} else if (key == 4) { // image scale type
						if (argc == 3){
							int scale = (Integer)args[2];
							if(scale == 0) {
								((ImageView)view).setScaleType(ImageView.ScaleType.CENTER);
							} else if (scale == 1) {
								((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
							} else if (scale == 2) {
								((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							} else if (scale == 3) {
								((ImageView)view).setScaleType(ImageView.ScaleType.FIT_CENTER);
							} else if (scale == 4) {
								((ImageView)view).setScaleType(ImageView.ScaleType.FIT_END);
							} else if (scale == 5) {
								((ImageView)view).setScaleType(ImageView.ScaleType.FIT_START);
							} else if (scale == 6) {
								((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
							}
						}
					} else if (key == 5) { // max length
						if (argc == 3){
							((EditText) view).setFilters(new InputFilter[]{new InputFilter.LengthFilter((Integer)args[2])});
						}
					} else if (key == 6) { // input type
						if (argc == 2) {
							int nType = ((EditText) view).getInputType();
							result = nType;
						} else if (argc == 3){
							((EditText) view).setInputType((Integer)args[2]);
						}
					} else if (key == 7) { // single line
						// An argument of 0 turns single-line on; any other value turns it off.
						if (argc == 3){
							((EditText) view).setSingleLine(((Integer)args[2]).intValue() == 0);
						}
					} else if (key == 8) { // color filter
						if (argc == 3){
						    if (args[2] == null) {
						        ((ImageView)view).setColorFilter(null);
						    } else if (args[2] instanceof Vector) {
								Vector vMatrix = (Vector) args[2];
								float[] matrix = new float[vMatrix.size()];
								for (int ii = 0; ii < vMatrix.size(); ++ii) {
									// Entries are in hundredths, so 100 means 1.0 in the color
									// matrix.
									matrix[ii] = ((Integer) vMatrix.get(ii))
											.intValue() * 0.01f;
								}
								((ImageView) view)
										.setColorFilter(new ColorMatrixColorFilter(
												matrix));
							}
						}
					}
				}
				break;
			}
			case 174:
			case 309: { // c_view_notify
				if (args[0] instanceof View) {
					View view = (View) args[0];
					result = view;
					int e = (Integer) args[1];
					HashMap<Integer, ViewCallback> cc = null;
					if (callbacks.containsKey(view))
						cc = callbacks.get(view);
					else
						callbacks.put(view,
								(cc = new HashMap<Integer, ViewCallback>()));
					// e is a set of event bits, and each set bit gets the same callback, or loses
					// its callback when the function is null: e = 5 covers down (1) and up (4).
					// The view's map is created on first use.
					for (int ii = 1; ii <= e; ii += ii) {
						if ((e & ii) > 0) {
							if (args[2] == null)
								cc.remove(ii);
							else {
								ViewCallback vc = new ViewCallback();
								vc.func = (ObjNative) args[2];
								if (argc >= 4)
									vc.param = args[3];
								else
									vc.param = null;
								cc.put(ii, vc);
							}
						}
					}
				}
				break;
			}
			case 175: { // c_schedule
				ViewTimer timer = new ViewTimer();
				// Arguments are interval, callback, optional value, optional first delay and
				// optional repeat count; a repeat of 0 means unlimited, like the default -1. The
				// timer object is returned so ids 113, 112 and 114 can pause, restart or stop it.
				timer.interval = (Integer) args[0];
				timer.callback = (ObjNative) args[1];
				if (argc >= 3)
					timer.param = args[2];
				int delay = argc >= 4 ? ((Integer)args[3]).intValue() : 0;
				timer.next = System.currentTimeMillis() + delay;
				if (argc >= 5)
					timer.repeat = (Integer) args[4];
				if (timer.repeat == 0)
					timer.repeat = -1;
				timers.add(timer);
				result = timer;
				break;
			}
			case 176: {// c_schedule_repeating
				ViewTimer timer = (ViewTimer) args[0];
				// 1 while a limited timer still has firings left; 0 for an unlimited or finished
				// one.
				int n = timer.repeat > 0 ? 1 : 0;
				result = new Integer(n);
				break;
			}
			case 177: { // c_nextframe
				// A one-shot timer: a repeat of 1 runs it once after the optional delay. No handle
				// is returned.
				ViewTimer timer = new ViewTimer();
				timer.interval = 0;
				timer.callback = (ObjNative) args[0];
				int delay = argc >= 2 ? ((Integer)args[1]).intValue() : 0;				
				if (argc >= 3)
					timer.param = args[2];
				timer.next = System.currentTimeMillis() + delay;
				timer.repeat = 1;
				timers.add(timer);
				break;
			}
			case 179: { // c_view_update
				if (args[0] instanceof View) {
					View view = (View) args[0];
					view.invalidate();
				}
				break;
			}
			case 180: { // expire resource(path)
				String resname = LangUtils.utf8_decode(args[0]);
				// Returns 1 when the cache reports that it expired the resource.
				if (EngineManager.getGameCache().expireResource(resname))
					result = new Integer(1);
				else
					result = new Integer(0);
				break;
			}
			case 193: { // c_view_visible
				if (args[0] instanceof View) {
					View view = (View) args[0];
					if (argc == 1) {
						result = new Integer(
								view.getVisibility() == View.VISIBLE ? 1 : 0);
					} else if (argc == 2) {
						// Only 1 makes the view visible. Any other value uses GONE, which also
						// frees the view's space in the layout.
						view.setVisibility(((Integer) args[1]).intValue() == 1 ? View.VISIBLE
								: View.GONE);
						result = view;
					}
				}
				break;
			}
			case 194: { // c_font(int s, int b, string family)
				// Size comes first. The second argument is a style number or a family name, and a
				// style can follow a name.
				ViewFont font = new ViewFont();
				if (argc >= 1)
					font.size = (Integer) args[0];
				if (argc >= 2) {
					if (args[1] instanceof Integer) { // style
						font.style = (Integer) args[1];
					} else if (args[1] instanceof byte[]) { // family
						font.name = LangUtils.utf8_decode(args[1]);
						if (argc >= 3)
							font.style = (Integer) args[2];
					}
				}
				result = font;
				break;
			}
			case 195: { // View.autosize(view, width, height)
				if (args[0] instanceof View) {
					View view = (View) args[0];
					result = view;
					if (argc == 1) {
						// measure(0, 0) leaves both directions unspecified. Image views have their
						// natural size multiplied by the scale; other views keep the measured
						// pixels.
						view.measure(0, 0);
						LayoutParams params = (LayoutParams) view
								.getLayoutParams();
						if (view instanceof ImageView) {
							params = new AbsoluteLayout.LayoutParams(
									(int) (view.getMeasuredWidth() * scaleX),
									(int) (view.getMeasuredHeight() * scaleY),
									params.x, params.y);
						} else {
							params = new AbsoluteLayout.LayoutParams(
									view.getMeasuredWidth(),
									view.getMeasuredHeight(), params.x,
									params.y);
						}
						view.setLayoutParams(params);
					} else if (argc == 2) {
						int width = (int) (((Integer) args[1]).intValue() * scaleX);
						// A width of -1, checked after scaling, leaves that direction unspecified;
						// other widths are fixed exactly.
						if (width == -1)
							width = 0;
						else
							width = View.MeasureSpec.makeMeasureSpec(width,
									View.MeasureSpec.EXACTLY);
						view.measure(width, 0);
						LayoutParams params = (LayoutParams) view
								.getLayoutParams();
						params = new AbsoluteLayout.LayoutParams(
								view.getMeasuredWidth(),
								view.getMeasuredHeight(), params.x, params.y);
						view.setLayoutParams(params);
					} else if (argc == 3) {
						int width = (int) (((Integer) args[1]).intValue() * scaleX);
						if (width == -1)
							width = 0;
						else
							width = View.MeasureSpec.makeMeasureSpec(width,
									View.MeasureSpec.EXACTLY);
						int height = (int) (((Integer) args[2]).intValue() * scaleY);
						if (height == -1)
							height = 0;
						else
							height = View.MeasureSpec.makeMeasureSpec(height,
									View.MeasureSpec.EXACTLY);
						view.measure(width, height);
						LayoutParams params = (LayoutParams) view
								.getLayoutParams();
						params = new AbsoluteLayout.LayoutParams(
								view.getMeasuredWidth(),
								view.getMeasuredHeight(), params.x, params.y);
						view.setLayoutParams(params);
					}
				}
				break;
			}
			case 198: { // c_view_image_file
				// Sets or reads a view's image. Every setter first drops the view's pending
				// requests, so only the latest assignment can take effect.
				if (args[0] instanceof View) {
					View view = (View) args[0];
					result = view;
					// With one argument, returns the image view's bitmap, or null when it has
					// none.
					if (argc == 1) { // get_cng4()
						Drawable drawable = ((ImageView)view).getDrawable();
						if (drawable != null) {
							result = ((BitmapDrawable)drawable).getBitmap();
						} else {
							result = null;
						}
					} else if (argc == 2 && args[1] == null) { // clear()
						// Clearing drops every pending image, frame and delayed update for the
						// view before emptying it, so nothing still queued can bring an old image
						// back.
						synchronized (image_requests) {
							image_requests.remove((View) args[0]);
						}
						synchronized (frame_requests) {
							frame_requests.remove((View) args[0]);
						}
						synchronized (delay_updates) {
							delay_updates.remove((View) args[0]);
						}
						if(args[0] instanceof ImageView) 
							((ImageView) args[0]).setImageDrawable(null);
						else 
							((View) args[0]).setBackgroundDrawable(null);						
					} else if (argc == 2 && args[1] instanceof Bitmap) { // data(cng4)
						synchronized (image_requests) {
							image_requests.remove((View) args[0]);
						}
						synchronized (frame_requests) {
							frame_requests.remove((View) args[0]);
						}
						synchronized (delay_updates) {
							delay_updates.remove((View) args[0]);
						}
						if(args[0] instanceof ImageView) 
							((ImageView) args[0]).setImageBitmap((Bitmap) args[1]);
						else
							((View) args[0]).setBackgroundDrawable(new BitmapDrawable((Bitmap) args[1]));						
					} else if (argc == 2 && args[1] instanceof Drawable) { // data(drawable)
						synchronized (image_requests) {
							image_requests.remove((View) args[0]);
						}
						synchronized (frame_requests) {
							frame_requests.remove((View) args[0]);
						}
						synchronized (delay_updates) {
							delay_updates.remove((View) args[0]);
						}
						if(args[0] instanceof ImageView) 
							((ImageView) args[0]).setImageDrawable((Drawable) args[1]);
						else
							((View) args[0]).setBackgroundDrawable((Drawable) args[1]);						
					} else if (argc >= 2 && argc <= 4
							&& args[1] instanceof byte[]) { // image(sprite, scaleType = 1, managed = true)
						synchronized (image_requests) {
							image_requests.remove((View) args[0]);
						}
						synchronized (frame_requests) {
							frame_requests.remove((View) args[0]);
						}
						String resname = LangUtils.utf8_decode(args[1]);

						// A name already decoded under current_matrix and still cached is shown at
						// once; otherwise a request vector is queued for tick.
						Bitmap ld_bmp = null;
						HashMap<String, WeakReference<Bitmap>> bs = bitmap_reverse.get(current_matrix);
						if (bs != null && bs.containsKey(resname)) {
							ld_bmp = bs.get(resname).get();
						}
						
						if (ld_bmp != null) {
							synchronized(delay_updates) {
								delay_updates.remove((View) args[0]);
							}
							if(args[0] instanceof ImageView) 
								((ImageView) args[0]).setImageBitmap(ld_bmp);
							else {
								((View) args[0]).setBackgroundDrawable(new BitmapDrawable(ld_bmp));								
							}
						} else {
							int mode = 1;
							boolean managed = false;
							for (i = 2; i < argc; ++i) {
								// Optional values 0 to 2 choose the format (0 ARGB_8888, 1
								// ARGB_4444, 2 RGB_565), and 4 sets managed. tick treats managed
								// as lazy and keeps the old image on show while loading. Other
								// values are ignored.
								int value = (Integer) args[i];
								if (value >= 0 && value <= 2)
									mode = value;
								else if (value == 4)
									managed = true;
							}
							
							synchronized (image_requests) {
								Vector im = new Vector();
								im.add(resname);
								im.add(mode);
								im.add(0);
								im.add(managed ? 1 : 0);
								im.add(current_matrix);
								image_requests.put((View) args[0], im);
							}
						}
					} else if (argc >= 5) { // frame(frames, look, repeat)
						synchronized (image_requests) {
							image_requests.remove((View) args[0]);
						}
						synchronized (frame_requests) {
							frame_requests.remove((View) args[0]);
						}
						// Builds [0, entries..., repeat, matrix]. A name, Bitmap or null is stored
						// with the next argument as its duration; other values are stored alone as
						// markers. The last argument is the repeat count, unless the loop used it
						// as a duration, in which case the count is 1. (view, "a.png", 100,
						// "b.png", 100, -1) becomes [0, "a.png", 100, "b.png", 100, -1, matrix].
						Vector oo = new Vector();
						oo.add(0);
						for (i = 1; i < argc - 1; i++) {
							if (args[i] == null) {
								oo.add(null);
								oo.add(args[i + 1]);
								i++;
							} else if (args[i] instanceof byte[]) {
								String resname = LangUtils.utf8_decode(args[i]);
								oo.add(resname);
								oo.add(args[i + 1]);
								i++;
							} else if (args[i] instanceof Bitmap) {
								oo.add(args[i]);
								oo.add(args[i + 1]);
								i++;
							} else {
								oo.add(args[i]);
							}
						}
						if (i >= argc)
							oo.add(1);
						else
							oo.add(args[i]);
						oo.add(current_matrix);
						synchronized (frame_requests) {
							frame_requests.put((View) args[0], oo);
						}
					}
				}
				break;
			}
			case 199: { // c_view_animation
				// Runs the given animations together on the view; with no further arguments it
				// stops any running animation.
				if (args[0] instanceof View) {
					final View av = (View) args[0];
					result = av;
					if (argc == 1) { // no args
						av.clearAnimation();
					} else {
						// true makes every animation in the set use the set's interpolator.
						final AnimationSet as = new AnimationSet(true);
						for (int ii = 1; ii < argc; ii++) {
							if (args[ii] instanceof Animation)
								as.addAnimation((Animation) args[ii]);
							else if (args[ii] instanceof Interpolator) {
									as.setInterpolator((Interpolator) args[ii]);
							}
							else if(args[ii] instanceof Integer) {
										int cnt = ((Number) args[ii])
												.intValue();
										if (cnt == -1) {
											// animation loop , intead of
											// setRepeatCount(-1)
											as
													.setAnimationListener(new Animation.AnimationListener() {
														public void onAnimationStart(
																Animation animation) {
														}

														public void onAnimationRepeat(
																Animation animation) {
														}

														public void onAnimationEnd(Animation animation) {
															av
																	.startAnimation(as);
														}
													});
										} else
											as.setRepeatCount(cnt);
								}
						}
						av.startAnimation(as);
					}
				}
				break;
			}
			case 200: { // Animation.rotate()
				// Angles are in degrees, the pivot in script units times scale, then come the
				// start offset and the duration in milliseconds.
				float fromDegrees=((Integer)args[0]).intValue();
				float toDegrees=((Integer) args[1]).intValue();
				float pivotX=((Integer)args[2]).intValue() * scaleX;
				float pivotY=((Integer)args[3]).intValue() * scaleY;
				Animation an = new RotateAnimation(fromDegrees, toDegrees,pivotX,pivotY);
				an.setStartOffset(((Integer) args[4]).intValue());
				an.setDuration(((Integer) args[5]).intValue());
				result = an;
				break;
			}
			case 201: { // Animation.scale()
				// Scale factors are percentages, 150 meaning 1.5; pivots are scaled into pixels.
				float fromX=(float) (((Integer)args[0]).intValue()* 0.01);
				float toX=(float) (((Integer) args[1]).intValue() * 0.01);
				float fromY=(float) (((Integer)args[2]).intValue() * 0.01);
				float toY=(float) (((Integer) args[3]).intValue() * 0.01);
				float pivotX=((Integer)args[4]).intValue() * scaleX;
				float pivotY=((Integer)args[5]).intValue() * scaleY;
				Animation an = new ScaleAnimation(fromX, toX, fromY, toY,pivotX,pivotY);
				an.setStartOffset(((Integer) args[6]).intValue());
				an.setDuration(((Integer) args[7]).intValue());
				result = an;
				break;
			}
			case 202: { // Animation.alpha()
				// Alpha runs from 0 to 100 for 0.0 to 1.0.
				float fromAlpha=(float) (((Integer)args[0]).intValue() * 0.01);
				float toAlpha=(float) (((Integer) args[1]).intValue() * 0.01);
				Animation an = new AlphaAnimation(fromAlpha, toAlpha);
				an.setStartOffset(((Integer) args[2]).intValue());
				an.setDuration(((Integer) args[3]).intValue());
				result = an;
				break;
			}
			case 203: { // the transtale function
				// Deltas are script units multiplied by scaleX and scaleY.
				float fromXDelta=((Integer)args[0]).intValue() * scaleX;
				float toXDelta=((Integer)(args[1])).intValue() * scaleX;
				float fromYDelta=((Integer)args[2]).intValue() * scaleY;
				float toYDelta=((Integer)(args[3])).intValue() * scaleY;
				Animation an = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta,toYDelta);
				an.setStartOffset(((Integer) args[4]).intValue());
				an.setDuration(((Integer)args[5]).intValue());
				result = an;
				break;
			}
			case 204: { // linear interpolator
				Interpolator in = new LinearInterpolator();
				result = in;
				break;
			}
			case 205: { // accelerate interpolator
				// The factor is in hundredths, so 200 gives 2.0, and it is 1.0 when no argument is
				// given; for the cycle interpolator it is the number of cycles.
				float f=argc==0?1.0f:((Integer)args[0]).intValue() * 0.01f;
				Interpolator in = new AccelerateInterpolator(f);
				result = in;
				break;
			}
			case 206: { // cycle interpolator
				float f=argc==0?1.0f:((Integer)args[0]).intValue() * 0.01f;
				Interpolator in = new CycleInterpolator(f);
				result = in;
				break;
			}
			case 207: { // decelerate interpolator
				float f=argc==0?1.0f:((Integer)args[0]).intValue() * 0.01f;
				Interpolator in = new DecelerateInterpolator(f);
				result = in;
				break;
			}
			case 208: { // accelerate-decelerate interpolator
				Interpolator in = new AccelerateDecelerateInterpolator();
				result = in;
				break;
			}
			case 209: { // c_get_chatview()
				LogUtils.w("unsupported getchatview");
				break;
			}
			case 210: {// c_get_player
				LogUtils.w("Don't support getmytableid in this engine");
				break;
			}
			case 211: { // c_register_sensor(sid[, function])
				// One argument removes the slot's callback; a second argument that is a function
				// sets it.
				int sid = (Integer) args[0];
				if (argc == 1)
					register_sensor(sid, null);
				else if (argc == 2 && args[1] instanceof ObjNative)
					register_sensor(sid, (ObjNative) args[1]);
				break;
			}
			case 212: { // c_view_uicounts
				LogUtils.w("Don't support gettablenames in this engine");
				break;
			}
			case 213: { // c_view_focus
				if(args[0] instanceof View) {
					View view = (View)args[0];
					if(argc == 1) {
						result = new Integer(view.isFocused() ? 1 : 0);
					} else if(argc == 2) {
						if(((Integer)args[1]).intValue() == 1) {
							view.requestFocus();
						} else {
							view.clearFocus();
						}
						result = view;
					} 
				}
				break;
			}
			case 214: { // c_view_focusable
				if(args[0] instanceof View) {
					View view = (View)args[0];
					
					if(argc == 1) {
						result = new Integer(view.isFocusable() ? 1 : 0);
					} else if(argc == 2) {
						if(((Integer)args[1]).intValue() == 1) {
							view.setFocusable(true);
	                        view.setFocusableInTouchMode(true);
						} else {
	                        view.setFocusable(false);
	                        view.setFocusableInTouchMode(false);						}
						result = view;						
					}					
				}
				break;
			}
			case 215: { // c_alert_new
				final Vector alerts = new Vector();
				for(int ii = 0;ii < args.length;ii++)
					alerts.add(args[ii]);
				// Arguments are a value handed back to each button, the message, the icon id, and
				// then up to three label and function pairs for the positive, negative and neutral
				// buttons. Each button calls its function with the first argument, its index from
				// 0 to 2 and its label bytes.
				AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("Note")
				.setIcon(LangUtils.intValue(alerts.get(2)))
				.setMessage(LangUtils.utf8_decode(alerts.get(1)))
				.create();
				// i steps over label and function pairs from argument 3 while j counts buttons, so
				// labels at 3, 5 and 7 fill the three slots.
				for(i = 3, j = 0;i < alerts.size() && j < 3;i += 2, j += 1) {
					final int ti = i, tj = j;

					if(j == 0) { // BUTTON_POSITIVE
						dialog.setButton(LangUtils.utf8_decode(alerts.get(i)), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	ObjNative func = (ObjNative) alerts.get(ti + 1);
	                        	callfunc(
	                        			func, new Object[] {alerts.get(0), tj, alerts.get(ti)});
	                        }
	                    }
	                    );
					} else if (j == 1) { // BUTTON_NEGATIVE
		                dialog.setButton2(LangUtils.utf8_decode(alerts.get(i)), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	ObjNative func = (ObjNative) alerts.get(ti + 1);
	                        	callfunc(
	                        			func, new Object[] {alerts.get(0), tj, alerts.get(ti)});
	                        }
	                    }
	                    );
		            } else if (j == 2) { // BUTTON_NEUTRAL
		            	dialog.setButton3(LangUtils.utf8_decode(alerts.get(i)), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	ObjNative func = (ObjNative) alerts.get(ti + 1);
	                        	callfunc(
	                        			func, new Object[] {alerts.get(0), tj, alerts.get(ti)				
	                        		});
	                        }
	                    }
	                    );
		            }
				}
				dialog.show();
				break;
			}
			case 216: { // c_openurl
				if(args[0] instanceof PWebView || args[0] instanceof WebView) {
					// Only a real WebView loads the URL.
					if(args[0] instanceof WebView) ((WebView)args[0]).loadUrl(LangUtils.utf8_decode(args[1]));
					else LogUtils.w("unsupported openurl for PWebView");
				}
				break;
			}
			case 217: { // c_table_id()
				result = room;
				break;
			}
			case 218: {// c_get_player
				LogUtils.w("Don't support gettableids in this engine");
				break;
			}
			case 219: { // c_callJS
				if(args[0] instanceof PWebView) {
					LogUtils.w("unsupporte callJS");
					result = args[0];
				}
				break;
			}
			case 220: { // c_fit_screen
				// With no arguments, the logical size becomes the display size; otherwise the
				// given size is used. onSizeChanged then receives the display size as the new size
				// and sets scaleX and scaleY from it: 480 given on a 960-wide display gives 2.0.
				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				int w = wm.getDefaultDisplay().getWidth();
				int h = wm.getDefaultDisplay().getHeight();
				if (argc == 0) {
				    lw = w;lh = h;
				} else {
				    lw = (Integer) args[0]; 
				    lh = (Integer) args[1];
				}
				onSizeChanged(w, h, getWidth(), getHeight());
				break;
			}
			case 221: { // BitmapDrawable
			    Bitmap b = (Bitmap) args[0];
                BitmapDrawable d = new BitmapDrawable(b); 
                // Tile modes index Shader.TileMode in declared order (CLAMP, REPEAT, MIRROR); an
                // omitted mode defaults to index 2, MIRROR.
                d.setTileModeX(Shader.TileMode.values()[argc <= 1 ? 2 : (((Integer) args[1]).intValue())]);
                d.setTileModeY(Shader.TileMode.values()[argc <= 2 ? 2 : (((Integer) args[2]).intValue())]);
				result = d;
				break;
			}
			case 222: { // GradientDrawable(Orientation orientation, int[] colors)
				// The first argument indexes GradientDrawable.Orientation in declared order, with
				// 0 being TOP_BOTTOM; each later argument is one color for translate_color.
				GradientDrawable.Orientation o = GradientDrawable.Orientation.values()[((Integer)args[0]).intValue()];
				int colors[] = new int[argc - 1];
				for(i = 0;i < argc - 1;i++)
				    colors[i] = translate_color(args[i + 1]);
				result = new GradientDrawable(o, colors);
				break;
			}
			case 223: { // ColorDrawable
				int newColor = 0;
				// Several arguments form one color vector, such as r, g, b; a single argument is a
				// color by itself.
				if (argc > 1) {
					Vector vColor = new Vector();
					for (int ii = 0; ii < argc; ii++)
						vColor.add(args[ii]);
					newColor = translate_color(vColor);
				} else {
				    newColor = translate_color(args[0]);
				}
				result = new ColorDrawable(newColor);
				break;
			}
			case 224: { // getSqrt
				if(args[0] instanceof Integer) {
					// An integer root is truncated, so 10 gives 3.
					result = (int) Math.sqrt(((Integer) args[0]).intValue());
				} else {
					result = Math.sqrt(((Double) args[0]).doubleValue());
				}
				break;
			}

			case 226: { // c_matrix
				// Sets the matrix used by later bitmap loads; passing null turns the transform
				// off.
				Matrix m = (Matrix)args[0];
				result = m;
				current_matrix = m;
				break;
			}
			case 227: {// c_matrices
				// Nine values in hundredths, row by row, so 100, 0, 0, 0, 100, 0, 0, 0, 100 is the
				// identity. Translations here are in hundredths too, unlike id 233.
				if(argc == 1 && args[0] instanceof Vector) {
					Vector vector_args = (Vector)args[0];
					Matrix m = new Matrix();
					float value[] = new float[9];
					for(int t = 0;t < 9;t++) {
						value[t] = ((Integer)vector_args.get(t)).intValue() * 0.01f;
					}
					m.setValues(value);
					result = m;
				} else if(argc == 9) {
					Matrix m = new Matrix();
					float value[] = new float[9];
					for(int t = 0;t < 9;t++) {
						value[t] = ((Integer)args[t]).intValue() * 0.01f;
					}
					m.setValues(value);
					result = m;
				}
				break;
			}

			/************* matrix **************/
			case 228: {// c_matrix_invert
				if(argc == 1 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					// Inverts in place. A matrix with no inverse gives null and is left as it was.
					if(m.invert(m)) 
						result = m;
				}
				break;
			}
			case 229: {// c_matrix_mult
				if(argc >= 2 && args[0] instanceof Matrix) {
					Matrix m0 = (Matrix)args[0];
					Matrix m1 = (Matrix)args[1];
					// postConcat applies m1 after m0's own transform and stores the product in m0.
					m0.postConcat(m1);
					result = m0;
				}
				break;
			}
			case 230: {// c_matrix_rotate
				if(argc >= 4 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					// Angles are in hundredths of a degree, 9000 being 90; the pivot is in pixels
					// and is not scaled.
					m.postRotate(((Integer)args[1]).intValue() * 0.01f,
							((Integer)args[2]).intValue(), ((Integer)args[3]).intValue());
					result = m;
				} else if (argc >= 2 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					m.postRotate(((Integer)args[1]).intValue() * 0.01f);
					result = m;
				}
				break;
			}
			case 231: {// c_matrix_scale
				if(argc >= 5 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					// Scale factors are in hundredths and the pivot is in pixels.
					m.postScale(((Integer)args[1]).intValue() * 0.01f,
							((Integer)args[2]).intValue() * 0.01f, 
							((Integer)args[3]).intValue(), ((Integer)args[4]).intValue());
					result = m;
				} else if (argc >= 3 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					m.postScale(((Integer)args[1]).intValue() * 0.01f,
							((Integer)args[2]).intValue() * 0.01f);
					result = m;
				}
				break;
			}
			case 232: {// c_matrix_skew
				if(argc >= 5 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					// Skew factors are in hundredths and the pivot is in pixels.
					m.postSkew(((Integer)args[1]).intValue() * 0.01f,
							((Integer)args[2]).intValue() * 0.01f, 
							((Integer)args[3]).intValue(), ((Integer)args[4]).intValue());
					result = m;
				} else if (argc >= 3 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					m.postSkew(((Integer)args[1]).intValue() * 0.01f,
							((Integer)args[2]).intValue() * 0.01f);
					result = m;
				}
				break;
			}
			case 233: {// c_matrix_translate
				if(argc >= 3 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					// Offsets are whole pixels.
					m.postTranslate(((Integer)args[1]).intValue(),
							((Integer)args[2]).intValue());
					result = m;
				}
				break;
			}
			/************* matrix **************/
			case 271: { // Svmobject.c_infos(property)
				int m = (Integer) args[0];
				// Keys 0 to 15 are build fields, 16 to 20 GL details, 21 to 24 engine and script
				// counts, and 26, 30 and 32 configuration values; any other key gives null.
				if(m == 0) 
					result = Build.VERSION.INCREMENTAL;
				else if(m == 1)	
					result = Build.VERSION.RELEASE;
				else if(m == 2)
					result = Build.VERSION.SDK;
				else if(m == 3)
					result = Build.BOARD;
				else if(m == 4)
					result = Build.BRAND;
				else if(m == 5)
					result = Build.DEVICE;
				else if(m == 6)
					result = Build.DISPLAY;
				else if(m == 7)
					result = Build.FINGERPRINT;
				else if(m == 8)
					result = Build.HOST;
				else if(m == 9)
					result = Build.ID;
				else if(m == 10)
					result = Build.MODEL;
				else if(m == 11)
					result = Build.PRODUCT;
				else if(m == 12)
					result = Build.TAGS;
				else if(m == 13)
					result = "" + Build.TIME;
				else if(m == 14)
					result = Build.TYPE;
				else if(m == 15)
					result = Build.USER;
				else if(m == 16)
					result = GLVENDOR;
				else if(m == 17)
					result = GLRENDERER;
				else if(m == 18)
					result = GLVERSION;
				else if(m == 19)
					result = GLEXTENSIONS;
				else if(m == 20)
					result = OESsupport ? 1 : 0;
				else if(m == 21)
					result = EngineConfig.VERSION_CODE;
				else if(m == 22)
					result = timers.size();
				else if(m == 23)
					result = getActionLength();
				else if(m == 24)
					result = getNodeLength();
				else if(m == 26)
					result = EngineConfig.SOURCE;
				else if(m == 30)
					result = EngineConfig.LANG;
				else if(m == 32)
					result = RR.PACKAGE_NAME;
				// Strings go back as UTF-8 bytes; numbers are returned as they are.
				if(result instanceof String) result = LangUtils.utf8_encode((String)result);
				break;
			}
			case 272: { // aColorMatrixColorFilter
				if(argc >= 1 && args[0] instanceof Vector) {
					Vector l = (Vector)args[0];
					float mat[] = new float[l.size()];
					// Entries are in hundredths, so a color matrix offset of 255 is passed as
					// 25500.
					for(int jj = 0;jj < l.size();jj++) 
						mat[jj] = ((Integer)(l.get(jj))).intValue() * 0.01f;
					result = new ColorMatrixColorFilter(mat);
				} else if(argc >= 20) {
					float mat[] = new float[20];
					for(int jj = 0;jj < 20;jj++)
						mat[jj] = ((Integer)args[jj]).intValue() * 0.01f;
					result = new ColorMatrixColorFilter(mat);
				}
				break;
			}
			case 346: { // c_vibrate
				if(argc >= 1 && args[0] instanceof Integer) {
					final Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
					if(vibrator != null) {
						final int duration = (Integer)args[0]; 
						// The vibration runs on its own thread so the caller does not wait.
						new Thread() {
							public void run() {
								vibrator.vibrate(duration);
							}
						}.start();
					}
				}
				break;
			}
			case 349: { // c_uri_encode
				if(argc >= 1)
					result = LangUtils.utf8_encode(
							GameHttpRequestManager.uri_encode(args[0]));
				break;
			}
			case 350: {// c_uri_decode
				if(argc >= 1)
					result = LangUtils.utf8_encode(
							GameHttpRequestManager.uri_decode(args[0]));			
				break;
			}
			case 351: { // c_http
				if(argc >= 1) {
					// A non-null third argument makes a POST, taking URL, callback, body, an
					// integer option and a value. Otherwise a GET takes URL, callback, the option
					// from argument 3 and the value from argument 4; argument 2 is not read.
					if(argc > 2 && args[2] != null) { // post
						result = requestManager.addPost(
								LangUtils.utf8_decode(args[0]), false,
								(ObjNative)args[1],
										args[2],
										argc > 3 ? ((Integer)args[3]).intValue() : 0,
												argc > 4 ? args[4] : null);
					} else { // get
						result = requestManager.add(LangUtils.utf8_decode(args[0]), false, 
								argc > 1 ? (ObjNative)args[1] : null, 
										argc > 3 ? ((Integer)args[3]).intValue() : 0, 
												argc > 4 ? args[4] : null);
					}
				}
				break;
			}
			case 352:
			{ // c_get_raw
				if (argc >= 1) {
					result = requestManager.add(LangUtils
							.utf8_decode(args[0]), true,
							argc > 1 ? (ObjNative) args[1] : null,
							argc > 2 ? args[2] : null);
				}
				break;
			}
			case 353: { // c_http_cancel
				// Each argument is a request id to cancel.
				for(i = 0;i < argc;i++) {
					requestManager.cancel((Integer)args[i]);
				}
				break;
			}
			case 354: {// c_json_dumps
				if(argc >= 1) 
					result = LangUtils.utf8_encode(
							GameHttpRequestManager.jsonDumps(args[0]));	
				break;
			}
			case 355: {// c_json_load
				if(argc >= 1)
					result = GameHttpRequestManager.jsonString2java(
							LangUtils.utf8_decode(args[0]));
				break;
			}
			case 365: 
				// Same value as ENGINE_VERSION.
				result = 9;
				break;
			case 367: // c_robotquit
				LogUtils.w("Don't support robotquit in this engine");
				break;
			case 368: {// c_openDb
				// No arguments open database 0 and one integer opens that id; with two arguments,
				// the id comes first and the name second.
				if(argc == 0)
					result = PPYGameDatabaseManager.getInstance().openDatabase(0);
				else if(argc == 1 && args[0] instanceof Integer)
					result = PPYGameDatabaseManager.getInstance().openDatabase(((Integer)args[0]).intValue());
				else if(argc == 2)
					result = PPYGameDatabaseManager.getInstance().openDatabase(
							LangUtils.utf8_decode(args[1]), ((Integer)args[0]).intValue());
				break;
			}
			case 369: { // c_dbsave
				if(args[0] instanceof PPYGameDatabase) {
					PPYGameDatabase db = (PPYGameDatabase)args[0];
					// Three arguments save one key. Any other odd count saves key and value pairs,
					// so five arguments save the pairs at 1, 2 and at 3, 4. An even count logs an
					// error and saves nothing.
					if(argc == 3) { // db
						String key = LangUtils.utf8_decode(args[1]);
						db.kvSaveObject(key, args[2]);
					} else {
						if(argc % 2 == 1) {
							for(i = 1;i < argc;i += 2) {
								String key = LangUtils.utf8_decode(args[i]);
								db.kvSaveObject(key, args[i + 1]);
							}
						} else {
							LogUtils.e("Error length can not be divided by 2 in c_dbsave");
						}
					}
				} else if(argc == 3 && args[1] instanceof byte[]) {
					String field = LangUtils.utf8_decode(args[1]);
					Class cls = null;
					if (args[0] instanceof Class) cls = (Class) args[0];
					else cls = args[0].getClass();
					try {
						Field fld = cls.getField(field);
						fld.set(args[0], args[2]);
					} catch(Exception ex) {
						LogUtils.e(ex, "put failed : PC %d", PC);
					}
				}
				break;
			}
			case 128: // c_dbget
				if(args[0] instanceof PPYGameDatabase) {
					PPYGameDatabase db = (PPYGameDatabase)args[0];
					// One key returns its value; several keys return a list of values in order.
					if(argc == 2) {
						result = db.kvGet(LangUtils.utf8_decode(args[1]));
					} else {
						Vector data = new Vector();
						for(i = 1;i < argc;i++) data.add(db.kvGet(LangUtils.utf8_decode(args[i])));
						result = data;
					}
				} else if(argc == 2 && args[1] instanceof byte[]) {
					String field = LangUtils.utf8_decode(args[1]);
					Class cls = null;
					if (args[0] instanceof Class) cls = (Class) args[0];
					else cls = args[0].getClass();
					try {
						Field fld = cls.getField(field);
						result = fld.get(args[0]);
					} catch(Exception ex) {
						LogUtils.e(ex, "get failed : PC %d", PC);
					}
				}
				break;
			case 111: { // c_atune(bytes)
				// Creates and prepares a music-stream player for a cached or bundled file and
				// tracks it in medias. On failure the player is released and null is returned.
				String fop = LangUtils.utf8_decode(args[0]);
				if(fop.length() > 0) {
					CacheFileDescriptor pp = EngineManager.getGameCache().cacheOrBundleFD(fop);
					if(pp != null) {
						MediaPlayer mp = new MediaPlayer();
						try {
							mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
							pp.setMediaDataSource(mp);
							mp.prepare();
							result = mp;
							medias.add(mp);
						} catch(Exception ex) {
							mp.release();
							LogUtils.w("after stop failded in creating audio %s, ex:%s", 
									fop,
									ex.toString());
						}
					}
				}
				break;
			}
			case 112: { // c_atune_start(obj)
                if(args[0] instanceof MediaPlayer) {
                    ((MediaPlayer) args[0]).start();
                    // A second argument of -1 turns looping on after start.
                    if(args.length > 1 && args[1] instanceof Number && ((Number)args[1]).intValue() == -1)
                        ((MediaPlayer) args[0]).setLooping(true);
                } else if(args[0] instanceof PPYSound) {
                	try {
                		PPYSound ps = ((PPYSound) args[0]);
                		
                        // Any value not given comes from the PPYSound: loop, left and right volume
                        // as percentages, priority, and rate in hundredths, 100 being normal
                        // speed.
                        int loop = 0, priority = 0;
                        float leftVolume = 1, rightVolume = 1, rate = 1.0f;
                        if (argc > 1 && args[1] instanceof Number)
                        	loop = LangUtils.intValue(args[1]);
                        else
                        	loop = ps.getLoop();
                        
                        if (argc > 2 && args[2] instanceof Number)
                        	leftVolume = LangUtils.intValue(args[2]) / 100f;
                        else
                        	leftVolume = ps.getLeftVolume();
                        
                        if (argc > 3 && args[3] instanceof Number)
                        	rightVolume = LangUtils.intValue(args[3]) / 100f;
                        else 
                        	rightVolume = ps.getRightVolume();

                        if (argc > 4 && args[4] instanceof Number)
                        	priority = LangUtils.intValue(args[4]);
                        else
                        	priority = ps.getPriority();

                        if (argc > 5 && args[5] instanceof Number)
                        	rate = LangUtils.intValue(args[5]) / 100.0f;
                        else
                        	rate = ps.getRate();
                        
                        int soundId = ps.getSoundID();
                        PPYSoundPlayer player = new PPYSoundPlayer(
                        		sound,soundId,
                                leftVolume, 
                                rightVolume,
                                priority,
                                loop,
                                rate);
                        // Only looping sounds are tracked, and those are what pause, resume and
                        // cleanup can reach.
                        if(loop == -1 || loop > 1) {
                            soundPlayers.add(player);
                        }
                        result = player;
                	} catch(Exception e) { // fail in playing
                		LogUtils.w("Can't play nonexistent sound");
                	}
                } else if(args[0] instanceof ViewTimer) {
                    ViewTimer vt = (ViewTimer)args[0];
                    try {
                        timers.remove(vt);
                        // A timer restarts after its interval, or after the given number of
                        // milliseconds; it is removed and added again so the queue sees the new
                        // time.
                        vt.next = (System.currentTimeMillis() + (argc == 1 ? vt.interval : (((Integer)args[1]).intValue())));
                        timers.add(vt);
                    } catch(Exception e) {
                    }
                }
			    break;
			}
			case 113: { // c_atune_pause(obj)
			    if(args[0] instanceof MediaPlayer) {
			        ((MediaPlayer) args[0]).pause();
                } else if(args[0] instanceof PPYSoundPlayer) {
                	try {
						sound.pause(((PPYSoundPlayer) args[0]).getPlayID());
					} catch (Exception e) { // fail in pause
						LogUtils.w("Can't pause nonexistent sound");
					}
                } else if(args[0] instanceof ViewTimer) {
                    ViewTimer vt = (ViewTimer)args[0];
                    try {
                        timers.remove(vt);
                        // Pausing a timer pushes it 30 days ahead, because the queue has no paused
                        // state.
                        vt.next = (System.currentTimeMillis() + 86400000L * 30);
                        timers.add(vt);
                    } catch(Exception e) {}
                }
			    break;
			}
			case 114: { // c_atune_stop(obj)
                if(args[0] instanceof MediaPlayer) {
                    ((MediaPlayer) args[0]).stop();
                } else if(args[0] instanceof PPYSoundPlayer) {
                	try {
                		int sid = ((PPYSoundPlayer) args[0]).getPlayID();
						// The player is dropped from tracking before it is stopped, so later pause
						// and resume calls skip it.
						soundPlayers.remove(args[0]);
						sound.stop(sid);
					} catch (Exception e) { // stop
						LogUtils.w("Can't stop an nonexistent sound.");
					}
                } else if(args[0] instanceof ViewTimer) {
                    ViewTimer vt = (ViewTimer)args[0];
                    try {
                        timers.remove(vt);
                    } catch(Exception e) {}
                }
			    break;
			}
			case 115: { // c_atune_release(obj)
                if(args[0] instanceof MediaPlayer) {
                    // The player is removed from medias before release, so cleanup never releases
                    // it twice.
                    medias.remove(args[0]);
                    ((MediaPlayer) args[0]).release();
                } else if(args[0] instanceof PPYSound) {
                	try {
						sound.unload(((PPYSound)args[0]).getSoundID());
					} catch (Exception e) { // release fail
						LogUtils.w("Can't unload nonexistent sound");
					}
                } else if(args[0] instanceof PPYGameDatabase) 
                	PPYGameDatabaseManager.getInstance().dropDB((PPYGameDatabase) args[0]);
			    break;
			}
			case 116: { // c_atune_playing(mp)
                if(args[0] instanceof MediaPlayer) {
                    if(((MediaPlayer) args[0]).isPlaying()) result = new Integer(1);
                    else result = new Integer(0);
                }
                break;
            }
			case 117: { // c_atune_len(mp)
                // Length, position and seek are all in milliseconds.
                if(args[0] instanceof MediaPlayer) result = new Integer(((MediaPlayer) args[0]).getDuration());
                break;
            }
			case 118: { // c_atune_pos(mp)
                if(args[0] instanceof MediaPlayer) result = new Integer(((MediaPlayer) args[0]).getCurrentPosition());
                break;
            }
			case 119: {// c_atune_load(obj)
			    if(args[0] instanceof MediaPlayer) {
			        ((MediaPlayer) args[0]).prepare();
			    }
			    break;
			}
			case 120: { // c_atune_seek(mp, msec)
			    if(args[0] instanceof MediaPlayer) ((MediaPlayer) args[0]).seekTo(((Number)args[1]).intValue());
			    break;
			}
			case 122: { // c_get_screen
				Bitmap ret = null;
				if (argc > 0) {
				    // A negative index returns the view's drawing cache. A buffer index returns an
				    // ARGB_4444 copy, so later drawing into the buffer does not change the result.
				    // Anything else gives null.
				    int i0 = LangUtils.intValue(args[0]);
                    if (i0 < 0) {
                        ret = getDrawingCache();
                    } else if (i0 < buffers.size()){
                        ret = buffers.get(i0);
                        if (ret != null) {
                            ret = ret.copy(Bitmap.Config.ARGB_4444, false);
                        }
                    }
				}
				result = ret;
				
				break;
			}
			case 123: { // c_image_compress
				Bitmap b = (Bitmap)args[0];
				String mime = LangUtils.utf8_decode(args[1]);
				// Quality defaults to 40; "png" picks PNG and any other value JPEG.
				int level = argc > 2 ? LangUtils.intValue(args[2]) : 40;
				if(b != null) {
				    if ("png".equals(mime)) 
				        result = IOUtils.compressBitmap(b, Bitmap.CompressFormat.PNG, level);
				    else
				        result = IOUtils.compressBitmap(b, Bitmap.CompressFormat.JPEG, level);
				}
				break;
			}
			case 124: { // c_image_save
				Bitmap b = (Bitmap)args[0];
				if(b != null) {
					// Saves into the system image store with a fixed title and description.
					MediaStore.Images.Media.insertImage(getContext().getContentResolver(), 
																		 b, 
																		 "Snapshot", 
																		 "Sample Games");
				}
				break;
			}
			case 481: { // init purchase on the UI thread
				EngineManager.runOnUIThread(new Runnable() {
					public void run() {
						PPYBillingManager.initPurchase(CanvasActivity.instance);
					}
				});
				break;
			}

			default:
				// Ids not handled here go to the second table.
				result = javafunc2(id, argc, args, PC);
				break;
			}
			return result;
		} catch(Exception ex) {
			LogUtils.e(ex, "exception in func PC:%d", PC);
		}
		return null;
	}


	public void setstate(int x) {
		state = x;
	}

	/**
	 * rid is not used; the script's reinitialize function is called on the UI thread.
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
	 * Sets orientation, logical size and room, then creates the buffer vectors, the private
	 * game_data directory and the SoundPool before init passes the script bytes to the native
	 * side. Billing is registered last, when a billing object exists.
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
				Context.MODE_PRIVATE);
		if (!file_path.exists())
			file_path.mkdirs();
		sound = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

		hashCode = s.hashCode();
		init(s, this.lw, this.lh);

		PPYBilling15 billing = (PPYBilling15) PPYBillingManager.getBilling();
		if (billing != null)
			billing.register(this);

	}

	/**
	 * Slot 0 gets latitude and longitude split into whole degrees and fractions times 10000.
	 * 12.3456789 gives 12 and 3456, and -12.25 gives -13 and 7500, because floor rounds down.
	 */
	@Override
	public void onBestLocation(Location location) {
		int sid = 0;
		ObjNative cb;
		// Locks are taken engine first and sensors second, the same order cleanup uses when it
		// detaches sensors.
		synchronized (GameEngine.this) {
			synchronized (sensors) {
				cb = sensors[sid];
				if (cb != null) {
					double lat = location.getLatitude();
					double lon = location.getLongitude();
					callfunc(cb, new Object[] { sid, (int) Math.floor(lat), (int) Math.floor(lon),
							(int) ((lat - Math.floor(lat)) * 10000),
							(int) ((lon - Math.floor(lon)) * 10000) });
				}
			}
		}
	}

	/**
	 * Slot 0 gets the two integers as they arrive.
	 */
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
		int id = event.sensor.getType();
		ObjNative cb;
		synchronized (GameEngine.this) {
			synchronized (sensors) {
				// Sensor types are used directly as indices into sensors: ids 0 to 8 belong to the
				// engine, ids 10 to 18 to Sensorf.
				cb = sensors[id];
				if (cb != null) {
					Object[] param = new Object[event.values.length + 1];
					param[0] = id;
					// Values are multiplied by 1000 and truncated, so 9.81 becomes 9810.
					for (int i = 0; i < event.values.length; i++)
						param[i + 1] = (int) (event.values[i] * 1000);
					callfunc(cb, param);
				}
			}
		}
	}

	/**
	 * Listeners change only when a slot goes from empty to set or back again; replacing one
	 * callback with another just swaps the slot. sid must be 0 to 18 or the array access throws,
	 * and for 11 to 18 the Android sensor type is sid - 10.
	 */
	private void register_sensor(int sid, ObjNative cb) {
		synchronized (sensors) {
			ObjNative oldcb = sensors[sid];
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
							.register(sensorf);
				} else if (sid >= 11 && sid <= 18) {
					SensorManager sensorMgr = (SensorManager) context
							.getSystemService(Context.SENSOR_SERVICE);
					sensorMgr.registerListener(sensorf,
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
							sensorf);
				} else if (sid >= 11 && sid <= 18) {
					SensorManager sensorMgr = (SensorManager) context
							.getSystemService(Context.SENSOR_SERVICE);
					sensorMgr.unregisterListener(sensorf,
							sensorMgr.getDefaultSensor(sid - 10));
				}
			}
			sensors[sid] = cb;
		}
	}

	/**
	 * Reads a plist sprite sheet: the texture name from metadata, then each frame's rectangle,
	 * source size and color-rect offset. Each frame becomes [texture, x, y, w, h, source w, source
	 * h, offset x, offset y] and is stored under "fn/name" and under "sheets/name". An error is
	 * logged and stops the load, but frames already stored are kept.
	 */
	public void loadSpriteSheet(String fn) {
		try {
			PListXMLHandler xmlHandler = new PListXMLHandler();
			PListXMLParser xmlparser = new PListXMLParser();
			xmlparser.setHandler(xmlHandler);
			xmlparser.parse(EngineManager.getGameCache().cacheOrBundleFD(fn)
					.openInput());
			PList pl = xmlparser.getHandler().getPlist();
			PListObject po;
			String key;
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
					key = (String) i.next();
					po = (PDict) m1.get(key);
					String frame = ((PString) ((PDict) po).getConfigMap().get(
							"frame")).getValue();
					// Braces are stripped before splitting, so "{{2,4},{30,40}}" becomes
					// "2,4,30,40".
					frame = frame.replace("{", "").replace("}", "");
					String[] li = frame.split(",");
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
					// putrestable runs under the engine lock, like other native calls.
					synchronized (GameEngine.this) {
						putrestable(LangUtils.utf8_encode(fn + "/" + key), v);
						putrestable(LangUtils.utf8_encode("sheets/" + key), v);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.w("Failed to load sprite sheet %s, error: %s", fn,
					e.toString());
		}

	}

	/**
	 * Returns a one-entry map from the root element's name to its tree from getSubNode, with names
	 * and text as UTF-8 bytes; a missing file or a parse error gives null.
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
						factory.setFeature(feature, false);
					} catch (ParserConfigurationException ignored) {
					}
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc;
				if (fromfile) {
					InputStream in = EngineManager.getGameCache()
							.cacheOrBundleFD(data).openInput();
					try {
						doc = builder.parse(in);
					} finally {
						in.close();
					}
				} else {
					doc = builder.parse(new InputSource(new StringReader(data)));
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
	 * Turns an element into a map. "#attributes" maps attribute names to values, "#text" holds
	 * non-blank text, and "#children" is a list of one-entry maps that keeps order and repeated
	 * names. For <a x="1">hi<b/></a>, the map for "a" has #attributes {x: "1"}, #text "hi" and
	 * #children [{b: {}}].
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
				// Whitespace-only text is skipped, but text that is kept is not trimmed; with
				// several text nodes, the last one wins.
				if (node.getNodeValue() != null
						&& node.getNodeValue().trim().length() > 0) {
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
	 * plus alpha. Three items are r, g, b with full alpha. Four or more are r, g, b, a, so
	 * [255,0,0,255] gives 0xffff0000. Other types give 0.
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
				return ((Integer) cc.get(2))
						| (((Integer) cc.get(1)) << 8)
						| (((Integer) cc.get(0)) << 16)
						| (((Integer) cc.get(3)) << 24);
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
	 * Makes a view by type: 0 plain, 1 absolute layout, 2 image, 3 text, 4 edit text, 5 web
	 * placeholder, 6 GL, 8 WebView, 11 camera, 12 transparent GL overlay. Any other type gives
	 * null, and the callers in javafunc then fail and return null.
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
			// GL views created here also become the one that checkglview sees.
			PGLView v = new PGLView(getContext());
			glview = new WeakReference(v);
			ret = v;
		} else if (view_type == 8) {
			WebView web = new WebView(getContext());
			// JavaScript is on; saved form data, saved passwords and zoom are off.
			WebSettings webSettings = web.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSaveFormData(false);
			webSettings.setSavePassword(false);
			webSettings.setSupportZoom(false);
			ret = web;
		} else if (view_type == 11) { // camera view
			// Create an instance of Camera
			Camera camera = getCameraInstance();

			// camera may be null when the camera is unavailable.
			ret = new CameraView(getContext(), camera);
		} else if (view_type == 12) { // camera overlay
			PGLView v = new PGLView(getContext());
			glview = new WeakReference(v);
			// The overlay is drawn above other windows and its surface keeps alpha, so content
			// underneath shows through.
			v.setZOrderOnTop(true);
			v.getHolder().setFormat(PixelFormat.TRANSPARENT);
			ret = v;
		} else if (view_type == 13) { // banner view
			LogUtils.w("unsupporte appflood banner view");
		}
		return ret;
	}
  
  /**
   * Each call moves the script's lifecycle on according to state, resolves pending image and frame
   * requests into delay_updates, posts the updates runnable, and while paused pings the script's
   * inbackground. Every script call made here is posted to the UI thread.
   */
  public void tick() {

    if (state == -1) {
      // -100 blocks later ticks until the posted initialize has run. A null or -1 result moves on
      // to 0; any other result sets -1 again, so initialize is tried again on the next tick.
      setstate(-100);
      EngineManager.runOnUIThread(new Runnable() {
        public void run() {
          Object ret = call("initialize", null);
          if (ret == null) {
            setstate(0);
          } else {
            int t = ((Number) ret).intValue();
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
      // start runs once, and the state then becomes 1.
      setstate(-100);
      EngineManager.runOnUIThread(new Runnable() {
        public void run() {
          call("start", null);
          setstate(1);
        }
      });
    } else if (state == 1) {
      // Each command becomes its own UI-thread call to oncmd.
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

    // A WeakHashMap drops cleared entries even when only asked whether it is empty, so the
    // question is asked under its lock.
    boolean pending;
    synchronized (image_requests) {
      pending = !image_requests.isEmpty();
    }
    if (pending) {
      // The pending map is copied under its lock and worked on without it, so views can add
      // requests in the meantime.
      HashMap<View, Vector> todo = new HashMap<View, Vector>();
      HashMap<View, Vector> todelete = new HashMap<View, Vector>();
      synchronized (image_requests) {
        todo.putAll(image_requests);
      }      
      
      try {
    
        for (View iv : todo.keySet()) {
          Vector po = todo.get(iv);
          String resname = (String) po.get(0);
          // The third entry is the state. State 0 asks requestResource once, and the code reads a
          // true return as not yet available; later ticks only ask existResource.
          boolean request = ((Integer) po.get(2)).intValue() == 0;
          int lazy = ((Integer) po.get(3)).intValue();
      
          Matrix m = (Matrix) po.get(4);
    
          boolean exist;
      
          if (request) {
            exist = !EngineManager.getGameCache().requestResource(resname);
          } else {
            exist = EngineManager.getGameCache().existResource(resname);
          }
      
          if (request) {
            //state is created
            po.set(2, 1);
            // A request that is not yet available clears the view at once unless it is managed; a
            // managed view keeps its old image until the new one is ready.
            if (!exist && lazy == 0) {
              //make it transparent
              synchronized (delay_updates) {
                delay_updates.put(iv, null);
              }
            }
          }
      
          if (exist) {
            //ready to update
            todelete.put(iv, po);
            Object f = po.get(1);
            // Mode 0 loads ARGB_8888, 1 ARGB_4444 and 2 RGB_565; anything else loads ARGB_4444.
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
          // A request is removed only when the map still holds the same vector, so a request
          // replaced in the meantime stays queued.
          if (image_requests.get(iv) == todelete.get(iv)) { //skip requests replaced in the meantime
            image_requests.remove(iv);
          }
        }
      }
    }

    synchronized (frame_requests) {
      pending = !frame_requests.isEmpty();
    }
    if (pending) {

      HashMap<View, Vector> todo = new HashMap<View, Vector>();
      HashMap<View, Vector> todelete = new HashMap<View, Vector>();
      synchronized (frame_requests) {
        todo.putAll(frame_requests);
      }

      try {
        for (View iv : todo.keySet()) {
          Vector oo = todo.get(iv);
          boolean allready = true;
          boolean request = ((Integer) oo.get(0)).intValue() == 0;
          int lazy = 0;
          // The last two entries are the repeat count and the matrix, so only the frame entries
          // are scanned. Every named frame must be available before any of them is loaded.
          for (int ii = 1; ii < oo.size() - 2; ii++) {
            Object oi = oo.get(ii);
            if (oi instanceof String) {
              String resname = (String) oi;
              if (resname != null) {
                allready = allready && (request ? !EngineManager.getGameCache().requestResource(resname) : EngineManager.getGameCache().existResource(resname));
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
            if (!allready && lazy == 0) {
              synchronized (delay_updates) {
                delay_updates.put(iv, null);
              }
            }
          }

          //resolve.
          if (allready) {

            // Format and tile markers apply to the frames that follow them; 3 marks that the next
            // frame carries tile modes.
            boolean nextTile = false; //next bitmap frame gets tile modes
            Bitmap.Config format = Bitmap.Config.ARGB_4444;
            Bitmap bitmap;
            Matrix m = (Matrix) oo.get(oo.size() - 1);
            todelete.put(iv, oo);

            AnimationDrawable ad = new AnimationDrawable();
            for (int ii = 1; ii < oo.size() - 2; ii++) {
              Object oi = oo.get(ii);
              // A null frame shows nothing for its duration.
              if (oi == null) { //for empty draw, like blank. 
                ad.addFrame(new ColorDrawable(0), ((Integer) oo.get(ii+1)).intValue());
                ii ++;
              } else if (oi instanceof String) {
                String resname = (String) oo.get(ii);
                bitmap = resname2Bitmap(resname, format, m);
                BitmapDrawable bd = new BitmapDrawable(bitmap);

                // After a 3 marker, the two values after the frame are its X and Y tile modes, and
                // the duration follows them.
                if (nextTile) {
                  nextTile = false;
                  bd.setTileModeXY(Shader.TileMode.values()[((Integer) oo.get(ii + 1)).intValue()], Shader.TileMode.values()[((Integer) oo.get(ii + 2)).intValue()]);
                  ii += 2;
                }

                ad.addFrame(bd, ((Integer) oo.get(ii + 1)).intValue());
                ii++;

              } else if (oi instanceof Bitmap) { //frame in bitmap.
                bitmap = (Bitmap) oi;
                BitmapDrawable bd = new BitmapDrawable(bitmap);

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
            // Any repeat count other than 1 loops, so two 100 ms frames with -1 give a looping
            // animation.
            ad.setOneShot(repeatCount == 1);
            // A single frame played once is set as a plain drawable, with no animation.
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
          if (frame_requests.get(iv) == todelete.get(iv)) {
            frame_requests.remove(iv);
          }
        }
      }
    }

    // Posts only when no updates run is already queued.
    if (!delay_updates.isEmpty() && shouldUpdate) {
      shouldUpdate = false;
      EngineManager.runOnUIThread(updates);
    }

    // While paused, the script's inbackground is called at most once every BACKGROUND_INTERVAL
    // milliseconds.
    if (shouldPause && (System.currentTimeMillis() - lastbackground) >= BACKGROUND_INTERVAL) {
      EngineManager.runOnUIThread(new Runnable() {
        public void run() {
          call("inbackground", null);
        }
      });

      lastbackground = System.currentTimeMillis();
    }
  }

  /**
   * Works out the scale from the logical size to the real one: a w of 720 over an lw of 480 gives
   * a scaleX of 1.5. Equal sizes reset the scale to 1. While paused, the change is ignored.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (shouldPause) {
      return;
    }
    if (lw == w && lh == h) {
      shouldScale = false;
      scaleY = scaleX = 1.0f;
      
      synchronized (this) {
        // glScaleTo is native and runs under the engine lock, like the renderer's calls.
        glScaleTo(1.0f, 1.0f);
      }
    } else {
      if (LogUtils.D)
        LogUtils.d("new (%d %d),old: (%d, %d), engine:(%d,%d)", w, h, oldw, oldh, lw, lh);
      shouldScale = true;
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
    // tri holds one quadrant (0-90), and the rest of the circle is folded onto it by symmetry; for
    // example sin(200) returns -tri[20]. The input is first brought into 0-359.
    return ii < 90 ? tri[ii] : ii < 180 ? tri[180 - ii] : ii < 270 ? -tri[ii - 180] : -tri[360 - ii];
  }

  /**
   * Text form of a script value: null is "None", a list is "[a,b]" with its items formatted the
   * same way and no spaces, byte arrays are decoded as UTF-8, and anything else uses toString.
   */
  private static final String str(Object i) {
    if (i == null)
      return "None";
    else if (i instanceof Number) {
      return i.toString();
    } else if (i instanceof Vector) {
      // The builder is pooled; releaseStringBuilder returns its text, and nested lists take
      // builders of their own.
      final StringBuilder sb = LangUtils.acquireStringBuilder(0);
      Vector vec = (Vector) i;
      sb.append("[");
      for (int j = 0; j < vec.size(); j++) {
        if (j > 0)
          sb.append(",");
        sb.append(str(vec.elementAt(j)));
      }
      sb.append("]");
      return LangUtils.releaseStringBuilder(sb);
    } else if (i instanceof byte[]) {
      return LangUtils.utf8_decode(i);
    }
    return i.toString();
  }

  /**
   * Only ACTION_MOVE is used: travel on one axis is added and the other axis is reset, so
   * getKeyState sees one direction at a time. Other actions return false and are passed on.
   */
  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    boolean ret = true;
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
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
      // Auto-repeat events are ignored, so holding a key counts as one press.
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

  /**
   * Works out this frame's new presses: bits pressed since the last call that were not already
   * pressed in the call before. Whole units of trackball travel become direction presses, and
   * these always count as new.
   */
  public void getKeyState() {
    //trackball movement is turned into direction key presses
    if (my >= 1.0) {
      my -= 1.0f;
      pressedKeyState |= KeyBit_Down;
      lastPressedKey &= ~KeyBit_Down;
    }
    if (my <= -1.0) {
      my += 1.0f;
      pressedKeyState |= KeyBit_Up;
      lastPressedKey &= ~KeyBit_Up;
    }
    if (mx >= 1.0) {
      mx -= 1.0f;
      pressedKeyState |= KeyBit_Right;
      lastPressedKey &= ~KeyBit_Right;
    }
    if (mx <= -1.0) {
      mx += 1.0f;
      pressedKeyState |= KeyBit_Left;
      lastPressedKey &= ~KeyBit_Left;
    }
    // With Up pressed last frame and Up and Left pressed now, keyState gets only Left.
    keyState = ~lastPressedKey & pressedKeyState;
    lastPressedKey = pressedKeyState;
    // If the last key was not pressed this frame, its double-press count ends.
    if ((pressedKeyState & lastKey) == 0) {
      keyRepeatTimes = 0;
    }
    pressedKeyState = 0;
  }

  int getLastKeyCode() {
    return lastKeyCode;
  }

  /**
   * Marks the key as pressed for the next frame, as held and as due for the repeat delay, and
   * updates the double-press count.
   */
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
    if (lastKey != tmp) {
      keyRepeatTimes = 0;
    }
    lastKey = tmp;
  }

  /**
   * keyRepeated marks a key as held, keyReleased clears it, and showNotify clears every held key.
   */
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
   * Clears the repeat stages that a shorter delay no longer uses: d of 2 keeps only stages 1 and
   * 2.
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
   * True for a key newly pressed this frame. For a held key, each call clears one of up to
   * repeatDelay stages and returns false; once those are used up, it returns true on every call
   * while the key stays down. A key that is not down returns false. With repeatDelay 4, a held key
   * reads true, then false four times, then true.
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
    // True when the latest press was this key and keyRepeatTimes has reached 2.
    return keyRepeatTimes == 2 && (lastKey & key) != 0;
  }

  public NotificationCallback popNotification(int id) {
    return requestManager.popNotification(id);
  }

  public void clearNotification() {
    requestManager.clearNotifications();
  }

  public boolean checkCtrlKey(int key) {
    return (keyState & key) != 0;
  }

  /**
   * The first two items are dropped, and the rest are queued as one command for tick to pass to
   * oncmd.
   */
  public void handleGameScript(Vector data) {
    Vector v = new Vector();
    for (int i = 2; i < data.size(); i++) {
      v.add(data.get(i));
    }
    cmds.add(v);
  }

  /**
   * Back, clear and delete all map to KeyBit_Clear, centre and Enter map to KeyBit_Select, and any
   * key not listed maps to KeyBit_UnKnown.
   */
  private static final int GetKeyBit(int keyCode) {
    int bit;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_CLEAR:
      case KeyEvent.KEYCODE_DEL:
        bit = KeyBit_Clear;
        break;
      case KeyEvent.KEYCODE_0:
        bit = KeyBit_0;
        break;
      case KeyEvent.KEYCODE_1:
        bit = KeyBit_1;
        break;
      case KeyEvent.KEYCODE_2:
        bit = KeyBit_2;
        break;
      case KeyEvent.KEYCODE_3:
        bit = KeyBit_3;
        break;
      case KeyEvent.KEYCODE_4:
        bit = KeyBit_4;
        break;
      case KeyEvent.KEYCODE_5:
        bit = KeyBit_5;
        break;
      case KeyEvent.KEYCODE_6:
        bit = KeyBit_6;
        break;
      case KeyEvent.KEYCODE_7:
        bit = KeyBit_7;
        break;
      case KeyEvent.KEYCODE_8:
        bit = KeyBit_8;
        break;
      case KeyEvent.KEYCODE_9:
        bit = KeyBit_9;
        break;
      case KeyEvent.KEYCODE_STAR:
        bit = KeyBit_Star;
        break;
      case KeyEvent.KEYCODE_POUND:
        bit = KeyBit_Pound;
        break;
      case KeyEvent.KEYCODE_DPAD_UP:
        bit = KeyBit_Up;
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        bit = KeyBit_Down;
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        bit = KeyBit_Left;
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        bit = KeyBit_Right;
        break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        bit = KeyBit_Select;
        break;
      default:
        bit = KeyBit_UnKnown;
        break;
    }
    return bit;
  }

  /**
   * Records the PC and waits 50 ms; an interrupt is printed and ends the wait.
   */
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
   * Both entry points take the engine's lock, so callers on the UI, GL and sensor threads enter
   * the script one at a time.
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

  /**
   * socketManager must be set; any recorded pause point is forgotten before the mode changes.
   */
  public int toggleStatus(int status, int pc2) {
    socketManager.beginRun(status);
    stopPC = -1;
    return toggleRunningStatus(status, pc2);
  }
  
  /**
   * Native stack and memory dumps, decoded from UTF-8.
   */
  public String getJNIStack() {
    
    byte[] stack = getStack();

    return LangUtils.utf8_decode(stack);
  }
  
  public String getJNIData(int addr) {
    return LangUtils.utf8_decode(getData(addr));
  }
  
  /**
   * Appends script bytes at offset, under the engine lock.
   */
  public void extraScript(byte[] bs, int offset) {
     synchronized(this) {
       appendScript(bs, offset);
     }
  }

  /**
   * Deferred through EngineManager.postDelayed. The script gets the transaction id, the product
   * id, 1 or 0, and the payload, with all text as UTF-8 bytes.
   */
  @Override
  public void onBillingFinished(boolean success, String pid, String tid, final String payload) {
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

    class PGLView extends GLSurfaceView implements ViewToImage {
        PGLRenderer renderer;

        public PGLView(Context context) {
            super(context);
            try {
                setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                getHolder().setFormat(PixelFormat.RGBA_8888);
            } catch (Exception e) {
                setEGLConfigChooser(false);
            }
            setDrawingCacheEnabled(false);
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
            boolean handled;
            synchronized (GameEngine.this) {
                handled = GameEngine.this.glTouchEvent(event);
            }
            return handled;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent msg) {
            boolean handled;
            synchronized (GameEngine.this) {
                handled = GameEngine.this.glKeyEvent(6, keyCode, 0);
            }
            return handled;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent msg) {
            boolean handled;
            synchronized (GameEngine.this) {
                handled = GameEngine.this.glKeyEvent(7, keyCode, 0);
            }
            return handled;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            boolean handled;
            synchronized (GameEngine.this) {
                handled = GameEngine.this.glKeyEvent(8, (int) (event.getX() * 1000.0f), (int) (event.getY() * 1000.0f));
            }
            return handled;
        }

        @Override
        public void drawCanvas(Canvas c) {
            dispatchDraw(c);
        }

        public void setTranslucent() {
            setZOrderMediaOverlay(true);
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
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
            if (GameEngine.this.GLVENDOR == null) {
                GameEngine.this.GLVENDOR = gl.glGetString(GL10.GL_VENDOR);
                GameEngine.this.GLRENDERER = gl.glGetString(GL10.GL_RENDERER);
                GameEngine.this.GLVERSION = gl.glGetString(GL10.GL_VERSION);
                GameEngine.this.GLEXTENSIONS = gl.glGetString(GL10.GL_EXTENSIONS);
                GameEngine.this.OESsupport = GameEngine.this.GLEXTENSIONS.indexOf("GL_OES_framebuffer_object") != -1;
            }
            synchronized (GameEngine.this) {
                GameEngine.this.glInit();
            }
        }
    }

    class PEditText extends EditText implements ViewToImage {
        public PEditText(Context context) {
            super(context);
            // Text size is in raw pixels and is scaled by scaleX, so 14 at scaleX 1.5
            // gives 21 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DEFAULT_FONT_SIZE * GameEngine.this.scaleX);
            setDrawingCacheEnabled(false);
            GameEngine.this.setAnimationCacheEnabled(false);
            setSingleLine();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent msg) {
            boolean handled;
            boolean result = super.onKeyDown(keyCode, msg);
            // Pressing Enter hides the soft keyboard, but the key still goes through the
            // normal and callback handling below.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            if (GameEngine.this.callbacks.containsKey(this)) {
                int fid = 64;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(64)) {
                    ViewCallback vc = cb.get(64);
                    if (GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf(fid), vc.param, Integer.valueOf(keyCode)}))) {
                        handled = true;
                    } else {
                        handled = result;
                    }
                    return handled;
                }
            }
            return result;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent msg) {
            boolean handled;
            boolean result = super.onKeyUp(keyCode, msg);
            if (GameEngine.this.callbacks.containsKey(this)) {
                int fid = 128;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(128)) {
                    ViewCallback vc = cb.get(128);
                    if (GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf(fid), vc.param, Integer.valueOf(keyCode)}))) {
                        handled = true;
                    } else {
                        handled = result;
                    }
                    return handled;
                }
            }
            return result;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            if (GameEngine.this.callbacks.containsKey(this) && event.getAction() != MotionEvent.ACTION_MOVE) {
                int fid = 256;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(256)) {
                    ViewCallback vc = cb.get(256);
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf(fid), vc.param, Integer.valueOf((int) (event.getX() * 1000.0f)), Integer.valueOf((int) (event.getY() * 1000.0f))}));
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
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DEFAULT_FONT_SIZE * GameEngine.this.scaleX);
            setDrawingCacheEnabled(false);
            GameEngine.this.setAnimationCacheEnabled(false);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (GameEngine.this.callbacks.containsKey(this)) {
                // Map the touch action to its callback event id
                int action = event.getAction() & ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN) {
                    action = 1;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    action = 2;
                } else if (action == MotionEvent.ACTION_UP) {
                    action = 4;
                } else if (action == MotionEvent.ACTION_OUTSIDE) {
                    action = 512;
                } else if (action == ACTION_POINTER_DOWN) {
                    action = 1024;
                } else if (action == ACTION_POINTER_UP) {
                    action = 2048;
                } else {
                    return false;
                }
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                int fid = action;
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
                if (action == 4 && cb.containsKey(8) && event.getEventTime() - event.getDownTime() < 500) {
                    ViewCallback vc = cb.get(8);
                    GameEngine.this.callfunc(vc.func, new Object[]{this, 8, vc.param});
                }
                if (cb.containsKey(action)) {
                    int cnt = 0;
                    try {
                        if (GameEngine.this.MotionEvent_getPointerCount != null) {
                            cnt = ((Integer) GameEngine.this.MotionEvent_getPointerCount.invoke(event)).intValue();
                        }
                    } catch (IllegalArgumentException e) {
                        LogUtils.e(e, "getPointerCount");
                    } catch (IllegalAccessException e) {
                        LogUtils.e(e, "getPointerCount");
                    } catch (InvocationTargetException e) {
                        LogUtils.e(e, "getPointerCount");
                    }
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
                    ViewCallback vc = cb.get(action);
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
                                // These per-pointer coordinates are not divided by scaleX/scaleY,
                                // unlike X/Y above. They stay in raw view pixels.
                                pid = ((Integer) GameEngine.this.MotionEvent_getPointerId.invoke(event, Integer.valueOf(ii))).intValue();
                                XX = ((Float) GameEngine.this.MotionEvent_getX.invoke(event, Integer.valueOf(ii))).floatValue();
                                YY = ((Float) GameEngine.this.MotionEvent_getY.invoke(event, Integer.valueOf(ii))).floatValue();
                                size = ((Float) GameEngine.this.MotionEvent_getSize.invoke(event, Integer.valueOf(ii))).floatValue();
                                pressure = ((Float) GameEngine.this.MotionEvent_getPressure.invoke(event, Integer.valueOf(ii))).floatValue();
                            } catch (IllegalArgumentException e) {
                                LogUtils.e(e, "getPoint");
                            } catch (IllegalAccessException e) {
                                LogUtils.e(e, "getPoint");
                            } catch (InvocationTargetException e) {
                                LogUtils.e(e, "getPoint");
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
                    GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf(fid), vc.param, Integer.valueOf((int) X), Integer.valueOf((int) Y), Integer.valueOf((int) GX), Integer.valueOf((int) GY), points});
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
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf(fid), vc.param, Integer.valueOf(keyCode)}));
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
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf(fid), vc.param, Integer.valueOf(keyCode)}));
                }
            }
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            if (GameEngine.this.callbacks.containsKey(this) && event.getAction() != MotionEvent.ACTION_MOVE) {
                int fid = 256;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(256)) {
                    ViewCallback vc = cb.get(256);
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf(fid), vc.param, Integer.valueOf((int) (event.getX() * 1000.0f)), Integer.valueOf((int) (event.getY() * 1000.0f))}));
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
            setScaleType(ImageView.ScaleType.FIT_XY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (GameEngine.this.callbacks.containsKey(this)) {
                // Map the touch action to its callback event id
                int action = event.getAction() & ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN) {
                    action = 1;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    action = 2;
                } else if (action == MotionEvent.ACTION_UP) {
                    action = 4;
                } else if (action == MotionEvent.ACTION_OUTSIDE) {
                    action = 512;
                } else if (action == ACTION_POINTER_DOWN) {
                    action = 1024;
                } else if (action == ACTION_POINTER_UP) {
                    action = 2048;
                } else {
                    return false;
                }
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                int fid = action;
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
                if (action == 4 && cb.containsKey(8) && event.getEventTime() - event.getDownTime() < 500) {
                    ViewCallback vc = cb.get(8);
                    GameEngine.this.callfunc(vc.func, new Object[]{this, 8, vc.param});
                }
                if (cb.containsKey(action)) {
                    int cnt = 0;
                    try {
                        if (GameEngine.this.MotionEvent_getPointerCount != null) {
                            cnt = ((Integer) GameEngine.this.MotionEvent_getPointerCount.invoke(event)).intValue();
                        }
                    } catch (IllegalArgumentException e) {
                        LogUtils.e(e, "getPointerCount");
                    } catch (IllegalAccessException e) {
                        LogUtils.e(e, "getPointerCount");
                    } catch (InvocationTargetException e) {
                        LogUtils.e(e, "getPointerCount");
                    }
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
                    ViewCallback vc = cb.get(action);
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
                            } catch (IllegalArgumentException e) {
                                LogUtils.e(e, "getPoint");
                            } catch (IllegalAccessException e) {
                                LogUtils.e(e, "getPoint");
                            } catch (InvocationTargetException e) {
                                LogUtils.e(e, "getPoint");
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
                    GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf(fid), vc.param, Integer.valueOf((int) X), Integer.valueOf((int) Y), Integer.valueOf((int) GX), Integer.valueOf((int) GY), points});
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
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf(fid), vc.param, Integer.valueOf(keyCode)}));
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
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf(fid), vc.param, Integer.valueOf(keyCode)}));
                }
            }
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            if (GameEngine.this.callbacks.containsKey(this) && event.getAction() != MotionEvent.ACTION_MOVE) {
                int fid = 256;
                HashMap<Integer, ViewCallback> cb = GameEngine.this.callbacks.get(this);
                if (cb.containsKey(256)) {
                    ViewCallback vc = cb.get(256);
                    return GameEngine.this.checktrue(GameEngine.this.callfunc(vc.func, new Object[]{this, Integer.valueOf(fid), vc.param, Integer.valueOf((int) (event.getX() * 1000.0f)), Integer.valueOf((int) (event.getY() * 1000.0f))}));
                }
            }
            return false;
        }

        @Override
        public void drawCanvas(Canvas c) {
            dispatchDraw(c);
        }
    }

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
			if (callbacks.containsKey(this)) {
				int action = e.getAction();
				int fid = 0;
				if ((action & ACTION_MASK) == MotionEvent.ACTION_DOWN)
					fid = 1;
				else if ((action & ACTION_MASK) == MotionEvent.ACTION_MOVE)
					fid = 2;
				else if ((action & ACTION_MASK) == MotionEvent.ACTION_UP)
					fid = 4;
				else if ((action & ACTION_MASK) == MotionEvent.ACTION_OUTSIDE)
					fid = 512;
				else if ((action & ACTION_MASK) == ACTION_POINTER_DOWN)
					fid = 1024;
				else if ((action & ACTION_MASK) == ACTION_POINTER_UP)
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
					try {
						if (MotionEvent_getPointerCount != null)
							count = (Integer) MotionEvent_getPointerCount
									.invoke(e);
					} catch (IllegalArgumentException e1) {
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
							try {
								pid = (Integer) MotionEvent_getPointerId
										.invoke(e, ii);
								XX = (Float) MotionEvent_getX.invoke(e, ii);
								YY = (Float) MotionEvent_getY.invoke(e, ii);
								size = (Float) MotionEvent_getSize.invoke(e, ii);
								pressure = (Float) MotionEvent_getPressure
										.invoke(e, ii);
							} catch (IllegalArgumentException e1) {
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
					ViewCallback f = cb.get(fid);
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
					ViewCallback f = cb.get(fid);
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
					ViewCallback f = cb.get(fid);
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
				if (canvass.size() == 0) {
					canvass.add(canvas);
					buffers.addElement(null);
				} else
					canvass.set(0, canvas);
				ViewCallback f = callbacks.get(this).get(32);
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
				if ((action & ACTION_MASK) == MotionEvent.ACTION_DOWN)
					fid = 1;
				else if ((action & ACTION_MASK) == MotionEvent.ACTION_MOVE)
					fid = 2;
				else if ((action & ACTION_MASK) == MotionEvent.ACTION_UP)
					fid = 4;
				else if ((action & ACTION_MASK) == MotionEvent.ACTION_OUTSIDE)
					fid = 512;
				else if ((action & ACTION_MASK) == ACTION_POINTER_DOWN)
					fid = 1024;
				else if ((action & ACTION_MASK) == ACTION_POINTER_UP)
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
					} catch (IllegalArgumentException e1) {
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
							try {
								pid = (Integer) MotionEvent_getPointerId
										.invoke(e, ii);
								XX = (Float) MotionEvent_getX.invoke(e, ii);
								YY = (Float) MotionEvent_getY.invoke(e, ii);
								size = (Float) MotionEvent_getSize.invoke(e, ii);
								pressure = (Float) MotionEvent_getPressure
										.invoke(e, ii);
							} catch (IllegalArgumentException e1) {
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
					ViewCallback f = cb.get(fid);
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
					ViewCallback f = cb.get(fid);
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
					ViewCallback f = cb.get(fid);
					ret = checktrue(callfunc(f.func,
							new Object[] { this, fid, f.param,
									(int) (e.getX() * 1000),
									(int) (e.getY() * 1000) }));
				}
			}
			return ret;
		}
	}

	public class Sensorf implements SensorEventListener,
			PPYGameLocationListener.LocationMonitor {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onBestLocation(Location location) {
			synchronized (this) {
				synchronized (sensors) {
					ObjNative cb = sensors[10];
					if (cb != null) {
						double lat = location.getLatitude();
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
						Object[] param = new Object[event.values.length + 1];
						param[0] = (i + 10);
						for (int ii = 0; ii < event.values.length; ii++)
							param[ii + 1] = (double) event.values[ii];
						callfunc(cb, param);
					}
				}
			}
		}
	}
}
