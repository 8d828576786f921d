package com.jalvedex.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import com.jalvedex.base.EngineManager;
import com.jalvedex.billing.PPYBilling15;
import com.jalvedex.game.location.PPYGameLocationListener;
import com.jalvedex.game.utils.CacheFileDescriptor;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.Vector;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, PPYGameLocationListener.LocationMonitor,
		PPYBilling15.BillingDelegate {
	Canvas g;
	Paint canvasFont;
	int lw;
	int lh;
	HashMap<String, ViewCallback> res_requests = new HashMap<String, ViewCallback>();
	
	class ViewCallback {
		ObjNative func;
		Object param;
	}
	class ViewTimer {
		long next = 0;
		int	 interval;
		int  count = 0;
		int  repeat = -1;	// defaults to repeat forever
		Object param = null;
		ObjNative callback;
	}
	public PriorityQueue<ViewTimer> timers = new PriorityQueue<ViewTimer>(10, new Comparator<ViewTimer>() {
		@Override
		public int compare(ViewTimer o1, ViewTimer o2) {
			// Never returns 0 for two distinct timers, even with equal due times, so each timer
			// counts as a separate entry; timers due at the same instant come out in no fixed
			// order.
			return o1 == o2 ? 0 : (o1.next - o2.next > 0 ? 1 : -1);
		}
		
	});
	public long next_timer(long mm) {
		// Leaves mm unchanged while a drain pass is pending or the engine is paused, so callers do
		// not wake early for timers that cannot run yet.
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
	int thread_count = 0;
	
	public void run_timer(final long mm) {
		if (shouldPause) return;
		if (thread_count != 0) return;
		ViewTimer t = timers.peek();
		if (shouldPause || t == null || t.next > mm) return;
		
		// While this counter is non-zero, run_timer and next_timer ignore the queue, so only one
		// drain pass is queued at a time; each return path in the runnable decrements it.
		thread_count++;
		// run the due timer callbacks on the UI thread
		EngineManager.runOnUIThread(new Runnable() {
			public void run() {
				if (shouldPause) {
					thread_count--;
					return;
				}

				synchronized (GameEngine.this) {
					ViewTimer vt = timers.peek();
					// Drains every timer due by mm in one UI-thread pass; a timer that is re-added
					// with a due time at or before mm runs again in this same loop.
					while (vt != null && vt.next <= mm) {
						timers.poll();
						vt.next += vt.interval;
						// A late timer is moved to the current time rather than left in the past,
						// so it does not fire over and over to catch up on missed intervals.
						if (vt.next < System.currentTimeMillis())
							vt.next = System.currentTimeMillis();
						
						// A negative repeat never counts down, so a timer with repeat -1 runs
						// until it is removed; a positive repeat is used up one firing at a time.
						if (vt.repeat > 0)
							vt.repeat--;
						
						// The timer is re-queued before its callback runs, so the callback can
						// change or remove it and see it as a queued entry.
						if (vt.repeat != 0)
							timers.add(vt);
						
						// The callback gets the timer, its firing count before the increment (0 on
						// the first call) and the caller's param.
						callfunc(vt.callback, new Object[] { vt, vt.count++, vt.param });
						
						vt = timers.peek();
					}
				}
				thread_count--;
			}
		});
	} 
	Object currentFont;
	public Vector<Canvas> canvass;
    public Vector<Bitmap> buffers;
    
    boolean shouldPause = false;
    Context context;
    
    
    void gsetColor(int co) {
	    canvasFont.setColor(0xFF000000 | co);
	    if (currentFont instanceof Paint) 
	    	((Paint)currentFont).setColor(0xFF000000 | co);
    }

    void gfillRect(int x, int y, int w, int h) {
	    canvasFont.setStyle(Paint.Style.FILL);
	    g.drawRect(x, y, x + w, y + h, canvasFont);        
    }

    void gdrawLine(int x, int y, int x2, int y2) {
	        g.drawLine(x, y, x2, y2, canvasFont);
	}
	void gsetClip(int x, int y, int w, int h) {
		g.clipRect(x, y, x + w, y + h, Region.Op.REPLACE);
	}

    /**
     * Anchor r is a 1–9 grid: 1–3 bottom row, 4–6 middle row, 7–9 top row; within a row r%3 gives
     * 1 left, 2 center, 0 right. For example r=5 with a 20x10 bitmap shifts the position by
     * (-10,-5).
     */
    void gdrawImage(Bitmap b, int x, int y, int r) {
    	// set x,y to left-top position
    	if (r == 0) r = 7;	// default to top-left
    	// 0 is changed to 7 above, so the r%3 tests below still treat it as top-left.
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

   	void gdrawRoundRect(int x, int y, int w, int h, int r1, int r2) {
       	canvasFont.setStyle(Paint.Style.STROKE);
       	g.drawRoundRect(new RectF(x, y, x + w, y + h), r1, r2, canvasFont);
   	}
   	void gfillRoundRect(int x, int y, int w, int h, int r1, int r2) {
       	canvasFont.setStyle(Paint.Style.FILL);
       	g.drawRoundRect(new RectF(x, y, x + w, y + h), r1, r2, canvasFont);
   	}
   	void gfillArc(int x, int y, int w, int h, int r1, int r2) {
	    canvasFont.setStyle(Paint.Style.FILL);
        g.drawArc(new RectF(x, y, x + w, y + h), r1, r2, false, canvasFont);
   	}
	void gdrawArc(int x, int y, int w, int h, int r1, int r2) {
		canvasFont.setStyle(Paint.Style.STROKE);
		g.drawArc(new RectF(x, y, x + w, y + h), r1, r2, false, canvasFont);
	}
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
				// Only values 3–5 reach this point, so the lineBreak==2 branch is never taken here
				// and 2 gets no ellipsis.
				if (lineBreak >= 3 && lineBreak <= 5) {
					if (lineBreak == 2)
						trunc = TextUtils.TruncateAt.END;
					else if (lineBreak == 3)
						trunc = TextUtils.TruncateAt.START;
					else if (lineBreak == 4)
						trunc = TextUtils.TruncateAt.END;
					else if (lineBreak == 5)
						trunc = TextUtils.TruncateAt.MIDDLE;
					// The text is ellipsized to one line of maxWidth before the layout is built;
					// the same trunc is passed on to the StaticLayout.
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
			textWidth = (int)layout.getWidth();
			// The layout width is always maxWidth, so it is narrowed to the real text bounds for
			// short text; this keeps right and center anchoring tied to the visible text.
			if (textWidth > bounds.width())
				textWidth = bounds.width();
			textHeight = (int)layout.getHeight();
		}
		else {
			textHeight = (int)bounds.height();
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
    	
    	// drawText takes a baseline, so textHeight is added to turn the top-left y into that
    	// baseline.
    	if (layout == null)
    		g.drawText(s, x, y + textHeight, font);
    	else {
    		// Saves state before translate and clip so restore leaves later drawing with the
    		// canvas state it had before.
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
    private Object setbuffer(int i) {
        // An index already in range only switches the current canvas.
        if( i >= 0 && i < buffers.size() ) {
        	g = canvass.elementAt(i);            
        } else {

            Canvas cc = null;
            // Grows the buffer list until index i exists, filling any gap with full-size lw x lh
            // bitmaps. Index 1 is created as RGB_565 with no alpha and all others as ARGB_4444; g
            // ends up on the last canvas created, which is index i.
            while( i >= buffers.size() ) {
                Bitmap img = Bitmap.createBitmap(lw, lh, i == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_4444);
                buffers.addElement(img);                
                cc = new Canvas(img);
                canvass.addElement(cc);
            }
            g = cc;
        }
        return g;
    }
    private int addbuffer(int w, int h) {
        Bitmap img = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas cc = new Canvas(img);
        buffers.addElement(img); 
        canvass.addElement(cc);

        // Returns the new buffer's index for later setbuffer calls.
        return buffers.size() - 1; 
    }

	protected void requestResponsed(final String key, final int succ) {
		// Only keys that have a registered callback are handled; other responses are ignored.
		if (res_requests.containsKey(key)) {
			final ViewCallback cb; 
			synchronized (res_requests) {
				cb = res_requests.get(key);
			}
			
			if (cb != null) {
				final String n = key;
				EngineManager.runOnUIThread(new Runnable() {
					public void run() {
						callfunc(cb.func, new Object[] { LangUtils.utf8_encode(n), succ, cb.param });
						synchronized (res_requests) {
							// The callback is removed only after it runs, so each registration
							// gets at most one response.
							res_requests.remove(n);
						}
					}
				});
			}
		}
	}
	
	private boolean existres(String key) {
		return EngineManager.getGameCache().existResource(key);
	}
	
	private byte[] loadres(String key) {
		CacheFileDescriptor pf = null;
		pf = EngineManager.getGameCache().cacheOrBundleFD(key); 
		
		if (pf != null)
			return IOUtils.dataFromStream(pf.openInput());
		else
			return null;
	}
	
	private boolean request(String key, boolean force, Object func, Object param) {
		boolean ret = false;
		if (force || !EngineManager.getGameCache().existResource(key)) {
			ret = EngineManager.getGameCache().addRequest(key);
		}
		
		// A callback is stored only when a request was actually added, so a cache hit that is not
		// forced gets no callback.
		if (ret && func != null && func instanceof ObjNative) {
			ViewCallback cb = new ViewCallback();
			cb.func = (ObjNative)func;
			cb.param = param;
			synchronized (res_requests) {
				res_requests.put(key, cb);
			}
		}
		
		return ret;
	}
	
	private boolean type_match(Class a, Class b) {
		// Also lets a boxed argument match a primitive parameter, since the argument classes taken
		// from boxed values are always wrapper types.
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
	
	private Object newobj(Class cls, Object[] params) {
		try {
			Class[] params_class = new Class[params.length];
			int ii;
			// Each param must be non-null because getClass is called on it; a null goes to the
			// catch block and the result is null.
			for (ii = 0; ii < params.length; ii++)
				params_class[ii] = params[ii].getClass();
			
			Constructor found = null;
			Constructor constructors[] = cls.getConstructors();
			for (Constructor c : constructors) {
				Class[] p = c.getParameterTypes();
				if (p.length != params.length) continue;
				boolean ok = true;
				for (ii = 0; ii < p.length; ii++) {
					if (ok && type_match(p[ii], params_class[ii]))
						ok = true;
					else
						ok = false;
				}
				if (!ok) continue;
				// The first constructor that matches is used, in the order getConstructors returns
				// them, so overloads that fit the same arguments can go either way.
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
	private Object callobj(ObjJavaCallback cb, Object[] params)  {
		try {
			Object obj = cb.obj;
			Class cls;
			// A Class object as target means the method is looked up on that class and invoked
			// with it as the receiver.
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
					if (ok && type_match(p[ii], params_class[ii]))
						ok = true;
					else
						ok = false;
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

    private Vector<String> loadedTable = new Vector<String>();
    public void addResTable(String key) {
    	if (!loadedTable.contains(key)) {
    		int succ = 1;
    		try {
    	    	loadSpriteSheet(key);
    		} catch (Exception e) {
    			if (LogUtils.DW) LogUtils.dw(e, "Failed to load restable");
    			succ = 0;
    		} finally {
    			// The key is marked loaded even when loading fails, so a later call does not retry
    			// it; the outcome is still reported through requestResponsed.
    			loadedTable.add(key);
    			final int si = succ;
    			// Posted instead of called directly so the response comes after the current call
    			// returns.
    			EngineManager.postDelayed(new Runnable() {
    				public void run() { requestResponsed(key, si); }
    			}, 0);
    		}
    	}
    }
	private void loadResTable(final String key, boolean force, ObjNative callback, Object param) {
		if (callback != null) {
			ViewCallback cb = new ViewCallback();
			cb.func = (ObjNative)callback;
			cb.param = param;
			synchronized (res_requests) {
				res_requests.put(key, cb);
			}
		}

		// A cached table loads at once. Otherwise it is requested, and the callback stored above
		// waits for requestResponsed.
		if (!force && EngineManager.getGameCache().existResource(key))
			addResTable(key);
		else // request the restable when forced or when it does not exist
			EngineManager.getGameCache().addResTableRequest(key);
	}

	private Object fetch(byte[] n, int o) {
		String fn = LangUtils.utf8_decode(n);
		// o==1 returns the cached bytes. Any other value returns the name bytes unchanged if the
		// entry exists, and null if it does not.
		if (o == 1)
			n = EngineManager.getGameCache().data(fn);
		else if (EngineManager.getGameCache().data(fn) == null)
			n = null;
		return n;
	}	 	
	
	private void setfont(String fontName, int size) {
		currentFont = canvasFont;
		if (size > 0) 
			canvasFont.setTextSize(size);
		
		// Set font name
		Typeface typeface = Typeface.DEFAULT;
		int style = Typeface.NORMAL;
		if (fontName != null) {
			fontName = fontName.toLowerCase();
			// The combined "bold italic" is checked first, since it also contains each single
			// style word.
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
    private void setfont(Object f) {
    	if (f == null) {
	    	// A null font resets the shared paint to 14 bold, so the size and typeface that were
	    	// set before are lost.
	    	canvasFont.setTextSize(14);
	    	canvasFont.setTypeface(Typeface.DEFAULT_BOLD);	    			
	    	currentFont = canvasFont;
    	} 
    	else {
    		currentFont = f;
    	}
    }
    
    WeakReference<PGLView> glview = null; 
    private void checkglview() {
    	// Creates a new view only if none exists or the weak reference has been cleared.
    	if (glview == null || glview.get() == null) {
    		PGLView v = new PGLView(context);
    		glview = new WeakReference<PGLView>(v);
    		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    	addView(v);
    	}    	
    }

}
