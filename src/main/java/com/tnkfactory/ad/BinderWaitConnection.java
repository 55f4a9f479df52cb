/*
 * Turns asynchronous service binding into a blocking call: the system delivers the binder to
 * onServiceConnected, which puts it in a queue, and awaitBinder blocks until it can take it.
 * Android calls ServiceConnection methods on the main thread, so awaitBinder must be called from
 * another thread or it will wait forever.
 */
package com.tnkfactory.ad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class BinderWaitConnection
    implements ServiceConnection
{
    private final BlockingQueue binderQueue = new LinkedBlockingQueue();
    boolean bound = false;

    public BinderWaitConnection() {
        bound = false;
    }

    /**
     * Single use: the first call sets bound, and any later call throws IllegalStateException
     * before touching the queue.
     */
    public IBinder awaitBinder()
        throws InterruptedException
    {
        if(bound)
            throw new IllegalStateException();
        bound = true;
        return (IBinder)binderQueue.take();
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        try {
            // The queue has no size limit, so put does not wait for a reader.
            binderQueue.put(ibinder);
        }
        catch(InterruptedException _ex) { }
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
    }
}
