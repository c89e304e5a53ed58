package android.support.v4.c;

import android.content.BroadcastReceiver;

/**
 * Stand-in for the support library's receiver base: a plain BroadcastReceiver.
 */
public abstract class k extends BroadcastReceiver {
}
