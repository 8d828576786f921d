package com.jalvedex.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.jalvedex.game.database.PPYGameDatabase;
import com.jalvedex.game.database.PPYGameDatabaseManager;
import com.jalvedex.game.location.PPYGameLocationListener;
import com.jalvedex.game.utils.CacheFileDescriptor;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Vector;
import java.util.WeakHashMap;

public class GameEngine extends AbsoluteLayout implements SensorEventListener,
		PPYGameLocationListener.LocationMonitor, PPYBilling15.BillingDelegate {

	private SoundPool sound;

	File file_path;

	Canvas g;
	
	int lw, lh;

	public int room;

	GameHttpRequestManager requestManager = new GameHttpRequestManager(this); // for
																				// http

	Paint canvasFont;

	Object currentFont;

	public Vector<Bitmap> buffers; // the array of bitmap

	float scaleX = 1.0f, scaleY = 1.0f;

	class ViewCallback {
		ObjNative func;

		Object param;
	}

	WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks = new WeakHashMap<View, HashMap<Integer, ViewCallback>>();

	WeakHashMap<View, Integer> bgcolors = new WeakHashMap<View, Integer>();

	// view load image for lazylist
	WeakHashMap<View, Vector> image_requests = new WeakHashMap<View, Vector>();

	WeakHashMap<View, Vector> frame_requests = new WeakHashMap<View, Vector>();

	HashMap<View, Drawable> delay_updates = new HashMap<View, Drawable>();

	Vector<MediaPlayer> medias = new Vector<MediaPlayer>();

	private Vector<PPYSoundPlayer> soundPlayers = new Vector<PPYSoundPlayer>();

	Matrix current_matrix = null;

	HashMap<Matrix, HashMap<String, WeakReference<Bitmap>>> bitmap_reverse = new HashMap<Matrix, HashMap<String, WeakReference<Bitmap>>>();

	class ViewTimer {
		long next = 0;

		int count = 0, repeat = -1, interval;

		Object param = null;

		ObjNative callback;
	}

	public PriorityQueue<ViewTimer> timers = new PriorityQueue<ViewTimer>(10,
			new Comparator<ViewTimer>() {
				@Override
				public int compare(ViewTimer o1, ViewTimer o2) {
					if (o1 == o2)
						return 0;

					return o1.next - o2.next > 0 ? 1 : -1;
				}
			});

	String GLVENDOR = null;

	String GLRENDERER = null;

	String GLVERSION = null;

	String GLEXTENSIONS = null;

	boolean OESsupport = false;

	Context context;

	class ViewFont {
		int size = 14, style = Typeface.NORMAL;

		String name = null;

		Calendar cal = Calendar.getInstance();
	}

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

	private static final Random rand[] = new Random[8];

	interface ViewToImage {
		void drawCanvas(Canvas c);
	}

	private Object javafunc(int id, int argc, Object[] args, int PC) {

		try {

			Object result = null;

			int i = 0, j = 0;

			switch (id) {
			case 0: { // busy wait for the given milliseconds
				long until = ((Number) args[0]).intValue() + System.currentTimeMillis();
				Thread.yield();
				while (until > System.currentTimeMillis())
					Thread.yield();
				break;
			}
			case 1: { // random(range, generator)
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
				bs[0] = (byte) ((Number) args[0]).intValue();
				result = bs;
				break;
			}
			case 4: { // hex string
				result = Integer.toHexString(((Number) args[0]).intValue()).getBytes();
				break;
			}
			case 5: { // range(start, stop, step)
				Vector range = new Vector();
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
				int now = (int) System.currentTimeMillis();
				if (argc != 0)
					now /= ((Number) args[0]).intValue();
				result = new Integer(now);
				break;
			}
			case 8: { // sin
				if (args[0] instanceof Integer) {
					result = new Integer(sin(((Number) args[0]).intValue()));
				} else {
					result = new Double(Math.sin((Double) args[0] * Math.PI / 180.0));
				}
				break;
			}
			case 9: { // cos
				if (args[0] instanceof Integer) {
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
				byte[] src = ((byte[]) args[0]);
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
							&& pieces.size() + 1 >= maxsplit) {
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
								if (matched && src[ii + jj] == sep[jj])
									matched = true;
								else
									matched = false;
							}
							if (matched) {
								pos = ii;
								break;
							}
						}
					}
					if (pos != -1) {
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
					if (ii > src.length - search.length)
						break;
					boolean matched = true;
					int jj = 0;
					for (jj = 0; jj < search.length; jj++) {
						if (matched && src[ii + jj] == search[jj])
							matched = true;
						else
							matched = false;
					}
					if (matched) {
						rs = ii;
						if (jj == 34)
							break;
					}
				}
				result = new Integer(rs);
				break;
			}
			case 31: { // replace
				byte[] src = (byte[]) args[0];
				byte[] old_bytes = (byte[]) args[1];
				byte[] new_bytes = (byte[]) args[2];
				for (int ii = 0; ii <= src.length - old_bytes.length; ii++) {
					boolean matched = true;
					for (int jj = 0; jj < old_bytes.length; jj++) {
						if (matched && src[ii + jj] == old_bytes[jj])
							matched = true;
						else
							matched = false;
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
				String s32 = LangUtils.utf8_decode(args[0]);
				result = new Integer(s32.length());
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
				Vector data = new Vector();
				data.addElement(new Integer(173));
				data.addElement(new Integer(room));
				for (int ii = 0; ii < args.length; ii++)
					data.addElement(args[ii]);
				EngineManager.papaya().send(data);
				break;
			}
			case 93: { // c_exit_q
				if (CanvasActivity.instance != null && CanvasActivity.instance != null) {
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
					int func_type = ((Number) args[0]).intValue();
					CacheFileDescriptor pf = (CacheFileDescriptor) args[1];
					if (func_type == 0) { // isdir
						result = new Integer(pf.isDirectory());
					} else if (func_type == 1) { // filesize
						result = new Integer(pf.length());
					}
				}
				break;
			}
			case 154: { // c_ffuncs(file, func_type, data)
				if (args[1] instanceof CacheFileDescriptor) {
					int func_type = ((Number) args[0]).intValue();
					CacheFileDescriptor pf = (CacheFileDescriptor) args[1];
					if (func_type == 0) { // read
						result = IOUtils.dataFromStream(pf.openInput());
					} else if (func_type == 1) { // write
						byte[] data = (byte[]) args[2];
						if (pf.writeData(data))
							result = new Integer(1);
						else
							result = new Integer(0);
					} else if (func_type == 2) { // delete
						if (pf.remove())
							result = new Integer(1);
						else
							result = new Integer(0);
					} else if (func_type == 3) { // listdir
						result = pf.subFiles();
					} else if (func_type == 4) { // rename
						if (CacheFileDescriptor.move(pf,
								(CacheFileDescriptor) args[2]))
							result = new Integer(1);
						else
							result = new Integer(0);
					} else if (func_type == 5) { // copy
						if (CacheFileDescriptor.copy(pf,
								(CacheFileDescriptor) args[2]))
							result = new Integer(1);
						else
							result = new Integer(0);
					} else if (func_type == 6) { // mkpath(path, mode)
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
				if (EngineManager.getGameCache().requestResource(resname))
					result = new Integer(1);
				else
					result = new Integer(0);
				break;
			}
			case 157: { // c_requests(res, ...)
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
				ViewGroup parent = (ViewGroup) ((View) args[0]).getParent();
				parent.removeView((View) args[0]);
				break;
			}
			case 164: { // add view to group(group, view)
				((ViewGroup) args[0]).addView((View) args[1]);
				result = args[0];
				break;
			}
			case 165: { // c_view_add(group, type, data)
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
					int key = (Integer) args[1];
					if (key == 0) { // background color
						if (argc == 2) {
							if (bgcolors.containsKey(view)) {
								int intColor = ((Number) bgcolors.get(view))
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
							font.size = (int) (((TextView) view).getTextSize() / scaleX);
							result = font;
						} else if (argc == 3) {
							ViewFont font = (ViewFont) args[2];
							((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (font.size * scaleX));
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
							int intValue = ((TextView) view).getGravity();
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
						if (argc == 3){
							((EditText) view).setSingleLine(((Integer)args[2]).intValue() == 0 ? true : false);
						}
					} else if (key == 8) { // color filter
						if (argc == 3){
						    if (args[2] == null) {
						        ((ImageView)view).setColorFilter(null);
						    } else if (args[2] instanceof Vector) {
								Vector vMatrix = (Vector) args[2];
								float[] matrix = new float[vMatrix.size()];
								for (int ii = 0; ii < vMatrix.size(); ++ii) {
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
				int n = timer.repeat > 0 ? 1 : 0;
				result = new Integer(n);
				break;
			}
			case 177: { // c_nextframe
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
						view.setVisibility(((Integer) args[1]).intValue() == 1 ? View.VISIBLE
								: View.GONE);
						result = view;
					}
				}
				break;
			}
			case 194: { // c_font(int s, int b, string family)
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
				if (args[0] instanceof View) {
					View view = (View) args[0];
					result = view;
					if (argc == 1) { // get_cng4()
						Drawable drawable = ((ImageView)view).getDrawable();
						if (drawable != null) {
							result = ((BitmapDrawable)drawable).getBitmap();
						} else {
							result = null;
						}
					} else if (argc == 2 && args[1] == null) { // clear()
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
							} else if (args[i] instanceof Integer) {
								oo.add(args[i]);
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
				if (args[0] instanceof View) {
					final View av = (View) args[0];
					result = av;
					if (argc == 1) { // no args
						av.clearAnimation();
					} else {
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
				float fromAlpha=(float) (((Integer)args[0]).intValue() * 0.01);
				float toAlpha=(float) (((Integer) args[1]).intValue() * 0.01);
				Animation an = new AlphaAnimation(fromAlpha, toAlpha);
				an.setStartOffset(((Integer) args[2]).intValue());
				an.setDuration(((Integer) args[3]).intValue());
				result = an;
				break;
			}
			case 203: { // the transtale function
				float fromXDelta=((Integer)args[0]).intValue() * scaleX;
				float toXDelta=((Integer)(args[1])).intValue() * scaleY;
				float fromYDelta=((Integer)args[2]).intValue() * scaleX;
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
				if (CanvasActivity.instance != null) {
				}
				LogUtils.w("unsupported getchatview");
				break;
			}
			case 210: {// c_get_player
				LogUtils.w("Don't support getmytableid in this engine");
				break;
			}
			case 211: { // c_register_sensor(sid[, function])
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
				AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("Note")
				.setIcon(LangUtils.intValue(alerts.get(2)))
				.setMessage(LangUtils.utf8_decode(alerts.get(1)))
				.create();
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
					((WebView)args[0]).loadUrl(LangUtils.utf8_decode(args[1]));
					LogUtils.w("unsupported openurl for PWebView");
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
                d.setTileModeX(Shader.TileMode.values()[argc <= 1 ? 2 : (((Integer) args[1]).intValue())]);
                d.setTileModeY(Shader.TileMode.values()[argc <= 2 ? 2 : (((Integer) args[2]).intValue())]);
				result = d;
				break;
			}
			case 222: { // GradientDrawable(Orientation orientation, int[] colors)
				GradientDrawable.Orientation o = GradientDrawable.Orientation.values()[((Integer)args[0]).intValue()];
				int colors[] = new int[argc - 1];
				for(i = 0;i < argc - 1;i++)
				    colors[i] = translate_color(args[i + 1]);
				result = new GradientDrawable(o, colors);
				break;
			}
			case 223: { // ColorDrawable
				int newColor = 0;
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
					result = (int) Math.sqrt(((Integer) args[0]).intValue());
				} else {
					result = Math.sqrt(((Double) args[0]).doubleValue());
				}
				break;
			}

			case 226: { // c_matrix
				Matrix m = (Matrix)args[0];
				result = m;
				current_matrix = m;
				break;
			}
			case 227: {// c_matrices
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
					if(m.invert(m)) 
						result = m;
				}
				break;
			}
			case 229: {// c_matrix_mult
				if(argc >= 2 && args[0] instanceof Matrix) {
					Matrix m0 = (Matrix)args[0];
					Matrix m1 = (Matrix)args[1];
					m0.postConcat(m1);
					result = m0;
				}
				break;
			}
			case 230: {// c_matrix_rotate
				if(argc >= 4 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					m.postRotate((float)((Integer)args[1]).intValue() * 0.01f,
							((Integer)args[2]).intValue(), ((Integer)args[3]).intValue());
					result = m;
				} else if (argc >= 2 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					m.postRotate((float)((Integer)args[1]).intValue() * 0.01f);
					result = m;
				}
				break;
			}
			case 231: {// c_matrix_scale
				if(argc >= 5 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					m.postScale((float)((Integer)args[1]).intValue() * 0.01f,
							(float)((Integer)args[2]).intValue() * 0.01f, 
							((Integer)args[3]).intValue(), ((Integer)args[4]).intValue());
					result = m;
				} else if (argc >= 3 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					m.postScale((float)((Integer)args[1]).intValue() * 0.01f,
							(float)((Integer)args[2]).intValue() * 0.01f);
					result = m;
				}
				break;
			}
			case 232: {// c_matrix_skew
				if(argc >= 5 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					m.postSkew((float)((Integer)args[1]).intValue() * 0.01f,
							(float)((Integer)args[2]).intValue() * 0.01f, 
							((Integer)args[3]).intValue(), ((Integer)args[4]).intValue());
					result = m;
				} else if (argc >= 3 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					m.postSkew((float)((Integer)args[1]).intValue() * 0.01f,
							(float)((Integer)args[2]).intValue() * 0.01f);
					result = m;
				}
				break;
			}
			case 233: {// c_matrix_translate
				if(argc >= 3 && args[0] instanceof Matrix) {
					Matrix m = (Matrix)args[0];
					m.postTranslate((float)((Integer)args[1]).intValue(),
							(float)((Integer)args[2]).intValue());
					result = m;
				}
				break;
			}
			/************* matrix **************/
			case 271: { // Svmobject.c_infos(property)
				int m = (Integer) args[0];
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
				if(result instanceof String) result = LangUtils.utf8_encode((String)result);
				break;
			}
			case 272: { // aColorMatrixColorFilter
				if(argc >= 1 && args[0] instanceof Vector) {
					Vector l = (Vector)args[0];
					float mat[] = new float[l.size()];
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
						final int ll = (Integer)args[0]; 
						new Thread() {
							public void run() {
								vibrator.vibrate(ll);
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
				result = 9;
				break;
			case 367: // c_robotquit
				LogUtils.w("Don't support robotquit in this engine");
				break;
			case 368: {// c_openDb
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
                    if(args.length > 1 && args[1] instanceof Number && ((Number)args[1]).intValue() == -1)
                        ((MediaPlayer) args[0]).setLooping(true);
                } else if(args[0] instanceof PPYSound) {
                	try {
                		PPYSound ps = ((PPYSound) args[0]);
                		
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
                        
                        SoundPool s = sound;
                        int playId = ps.getSoundID();
                        PPYSoundPlayer player = new PPYSoundPlayer(
                        		s,playId,
                                leftVolume, 
                                rightVolume,
                                priority,
                                loop,
                                rate);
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
				result = javafunc2(id, argc, args, PC);
				break;
			}
			return result;
		} catch(Exception ex) {
			LogUtils.e(ex, "exception in func PC:%d", PC);
		}
		return null;
	}


}
