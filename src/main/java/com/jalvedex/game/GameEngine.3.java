package com.jalvedex.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.base.EngineManager;
import com.jalvedex.billing.PPYBilling15;
import com.jalvedex.billing.PPYBillingManager;
import com.jalvedex.game.location.PPYGameLocationListener;
import com.jalvedex.game.svg.SVGParser;
import com.jalvedex.game.utils.CacheFileDescriptor;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, PPYGameLocationListener.LocationMonitor, PPYBilling15.BillingDelegate {
    GameHttpRequestManager requestManager = new GameHttpRequestManager(this);
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    Context context;

    private SoundPool sound;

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
                        attach.put("secret", (int) (System.currentTimeMillis() / 1000.0));
                    }
                    return requestManager.addQuery("add_payment", attach, len > 1 ? (ObjNative) argv[1]
                            : null, len > 2 ? argv[2] : null);
                }
                case 357: {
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
                        return CanvasActivity.instance.menuvisible ? new Integer(1) : new Integer(0);
                    }
                    return null;
                }
                case 376: {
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
                    loadResTable(LangUtils.utf8_decode(argv[0]), (len > 1 ? (Integer)argv[1] == 1 : false),
                            (len > 2 ? (ObjNative)argv[2] : null), (len > 3 ? argv[3] : null));
                    return null;
                }
                case 379: {
                    String name = LangUtils.utf8_decode(argv[0]);
                    HashMap map = parseXML(name, len > 1 ? (Integer)argv[1] == 1: false);
                    return map;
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
                case 430: {
                    if (argv[0] instanceof Integer) {
                        double v20 = Math.atan(((Integer)argv[0]).intValue() / 100D);
                        return new Integer((int)((v20 * 180) / Math.PI));
                    } else {
                        return new Double((Math.atan(((Double) argv[0]).doubleValue()) * 180) / Math.PI);
                    }
                }
                case 431: {
                    if (argv[0] instanceof Integer) {
                        double v20 = Math.atan2(((Integer)argv[0]).intValue(), ((Integer)argv[1]).intValue());
                        return new Integer((int)((v20 * 180) / Math.PI));
                    } else {
                        return new Double((Math.atan2(((Double) argv[0]).doubleValue(), ((Double) argv[1]).doubleValue()) * 180) / Math.PI);
                    }
                }
                case 432: {
                    if (argv[0] instanceof Integer) {
                        double v20 = Math.asin(((Integer)argv[0]).intValue() / 100D);
                        return new Integer((int)((v20 * 180) / Math.PI));
                    } else {
                        return new Double((Math.asin(((Double) argv[0]).doubleValue()) * 180) / Math.PI);
                    }
                }
                case 433: {
                    if (argv[0] instanceof Integer) {
                        double v20 = Math.acos(((Integer)argv[0]).intValue() / 100D);
                        return new Integer((int)((v20 * 180) / Math.PI));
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
                case 445:
                    // get url
                    return EngineConfig.BASE_URL.toString().getBytes();
                case 448: {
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
                                        boolean type_match = true;
                                        for (int i = 0; i < types.length; ++i)
                                            type_match = type_match && type_match(types[i],class_types[i]);
                                        if (type_match) {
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
                        ObjJavaCallback oc = new ObjJavaCallback();
                        oc.obj = argv[0];
                        oc.func = LangUtils.utf8_decode(argv[1]);
                        return oc;
                    } else {
                        return null;
                    }
                }
                case 472: {
                    if (len == 1) {
                        String classname = null;
                        if(argv[0] instanceof String)
                            classname = (String) argv[0];
                        else
                            classname = LangUtils.utf8_decode(argv[0]);
                        try {
                            Class<?> clazz = Class.forName(classname);
                            return clazz;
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
}
