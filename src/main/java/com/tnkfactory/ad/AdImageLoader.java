package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the images of list and grid cells on one worker thread, newest request first, and sets
 * each on its ImageView unless the view has been given another image meanwhile (recycled cells).
 * pause holds the queue (while the list flings), resume lets it run again.
 */
class AdImageLoader {

	interface Source {
		Bitmap load();
	}

	private static class Job {
		final ImageView view;
		final String key;
		final Source source;

		Job(ImageView view, String key, Source source) {
			this.view = view;
			this.key = key;
			this.source = source;
		}
	}

	final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final LinkedList<Job> queue = new LinkedList<Job>();
	private boolean paused = false;
	private Thread worker = null;

	AdImageLoader(Context context) {
		this.context = context;
	}

	/** The app icon of an ad, as new as its update time. */
	void load(ImageView view, final long appId, final long updateMillis) {
		enqueue(view, "icon:" + appId + ":" + updateMillis, new Source() {
			@Override
			public Bitmap load() {
				Bitmap icon = IconCache.getInstance().getIcon(context, appId, updateMillis);
				return icon != null ? icon : IconCache.getInstance().loadDefaultIcon(context, appId);
			}
		});
	}

	void loadAppImage(ImageView view, long appId, long updateMillis) {
		load(view, appId, updateMillis);
	}

	void loadBannerImage(ImageView view, final String url) {
		enqueue(view, "url:" + url, new Source() {
			@Override
			public Bitmap load() {
				return ImageLoader.loadImage(context, url, 0);
			}
		});
	}

	synchronized void pause() {
		paused = true;
	}

	synchronized void resume() {
		paused = false;
		notifyAll();
	}

	/** Forgets the view's wanted image, so no pending load sets it, and clears it. */
	synchronized void clear(ImageView view) {
		wanted.remove(view);
		view.setImageDrawable(null);
	}

	synchronized void enqueue(ImageView view, String key, Source source) {
		if (key.equals(wanted.get(view))) {
			return;
		}
		wanted.put(view, key);
		view.setImageDrawable(null);
		queue.addFirst(new Job(view, key, source));
		if (worker == null) {
			worker = new Thread("tnkad-images") {
				@Override
				public void run() {
					work();
				}
			};
			worker.setDaemon(true);
			worker.start();
		}
		notifyAll();
	}

	private void work() {
		while (true) {
			final Job job;
			synchronized (this) {
				while (paused || queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				job = queue.removeFirst();
			}
			if (!job.key.equals(wanted.get(job.view))) {
				continue;
			}
			final Bitmap bitmap;
			try {
				bitmap = job.source.load();
			} catch (Exception e) {
				Logger.e("AILW " + job.key + " : " + e);
				continue;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (bitmap != null && job.key.equals(wanted.get(job.view))) {
						job.view.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
