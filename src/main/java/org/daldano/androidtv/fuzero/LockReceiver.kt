/*
 * Locks FuzeroPinLock whenever any broadcast reaches this receiver; the intent's contents are
 * never read.
 */
package org.daldano.androidtv.fuzero

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LockReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        FuzeroPinLock.lock()
    }
}
