// placeholder until issue I
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

public abstract class KKPGCMBaseIntentService extends android.app.IntentService {
  public KKPGCMBaseIntentService(String a0) {super(a0);}
  protected void onDeletedMessages(Context a0, int a1) { throw new UnsupportedOperationException("issue I"); }
  protected void onError(Context a0, String a1) { throw new UnsupportedOperationException("issue I"); }
  protected void onMessage(Context a0, Intent a1) { throw new UnsupportedOperationException("issue I"); }
  protected boolean onRecoverableError(Context a0, String a1) { throw new UnsupportedOperationException("issue I"); }
  protected void onRegistered(Context a0, String a1) { throw new UnsupportedOperationException("issue I"); }
  protected void onUnregistered(Context a0, String a1) { throw new UnsupportedOperationException("issue I"); }
  protected final void onHandleIntent(Intent a0) { throw new UnsupportedOperationException("issue I"); }
  public static void runIntentInService(Context a0, Intent a1) { throw new UnsupportedOperationException("issue I"); }
}
