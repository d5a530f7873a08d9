package com.alteto.finance;

import android.os.AsyncTask;
import android.os.Message;
import android.os.MessageQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's message queues: the app's process ends when its test ends (Robolectric resets the
 * loopers) and when the app restarts (Host.reset). The threads alive then, but for the main thread
 * and the AsyncTask pool, belong to the ended process (the banner loop, timers, requests): a
 * message one of them sends afterwards ends that thread instead of reaching a looper. A test's end
 * first lets the pool's running tasks deliver. Ending the threads and clearing the queue hold the
 * lock that every send holds, so no message of an ended thread reaches the next test.
 */
@Implements(MessageQueue.class)
public class ProcessEndMessageQueue extends ShadowPausedMessageQueue {

	private static final Set<Thread> ENDED = Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>());

	@Implementation
	@Override
	protected boolean enqueueMessage(Message msg, long when) {
		synchronized (ENDED) {
			if (ENDED.contains(Thread.currentThread())) {
				throw new ThreadDeath();
			}
			return super.enqueueMessage(msg, when);
		}
	}

	@Override
	public void reset() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0; quiet < 3; quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0) {
			Host.sleep(10);
		}
		synchronized (ENDED) {
			endProcess();
			super.reset();
		}
	}

	/** The app's process ends: its threads, all but the calling (main) thread and the pool's, with it. */
	static void endProcess() {
		synchronized (ENDED) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t != Thread.currentThread() && !t.getName().startsWith("AsyncTask #")) {
					ENDED.add(t);
				}
			}
		}
	}
}
