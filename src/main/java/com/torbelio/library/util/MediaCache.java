/*
 * A list adapter whose rows show a file's name, size and a video duration that is looked up off
 * the main thread and kept in memory. getView tags each row's duration view with the file's URI
 * and calls loadDuration. A cache hit is shown at once. A miss starts a DurationLoadTask, which
 * reads the length with MediaPlayer, formats it, stores it in durationCache and writes it back
 * only if the view's tag still matches. Thumbnails follow the same path through bitmapCache and
 * ThumbnailLoadTask.
 */
package com.torbelio.library.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.library.bean.FileBean;
import com.torbelio.umic.R;

import java.io.IOException;
import java.util.List;

public class MediaCache extends BaseAdapter {
	
	/**
	 * A null list makes getCount report 0, so no rows are asked for.
	 */
	private List<FileBean> files;
	/**
	 * Holds only the most recently started thumbnail task, since each miss overwrites this field.
	 */
	private ThumbnailLoadTask thumbnailTask;
	private DurationLoadTask durationTask;
	private LruCache<String, String> stringCache;
	private LruCache<String, String> textCache;
	private LruCache<String, Bitmap> bitmapCache;
	private LruCache<String, Integer> sizeCache;
	private LruCache<String, String> durationCache;
	
	/**
	 * Cancels with interruption and clears the two task fields, but only the last task of each
	 * kind is reachable here; earlier ones keep running.
	 */
	public void cancelLoadTask(){
		if (thumbnailTask != null && !thumbnailTask.isCancelled()) {
			thumbnailTask.cancel(true);
			thumbnailTask = null;
			
		}		
		if (durationTask != null && !durationTask.isCancelled()) {
			durationTask.cancel(true);
			durationTask = null;
		}
	}
	
	private Context context;
	private String path;
	private ImageView thumbView;
	
	@SuppressLint("NewApi")
	public MediaCache(Context context, List<FileBean> list) {
		this.files = list;
		this.context = context;
		// Every cache gets a capacity of one eighth of the heap limit, but sizeOf gives each cache
		// its own unit. For example, a 256 MB limit gives a budget of 32 MB of bitmap bytes, but
		// 32 million characters for a string cache.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return bitmapSize(key, value);
			}
			protected int bitmapSize(String key, Bitmap value) {

				return value.getByteCount();
			}
		};
		durationCache = new LruCache<String, String>(cacheSize) {
			@Override
			protected int sizeOf(String key, String value) {
				return stringSize(key, value);
			}
			protected int stringSize(String key, String value) {
				return value.length();
			}
		};
		stringCache = new LruCache<String, String>(cacheSize) {
			@Override
			protected int sizeOf(String key, String value) {
				return stringSize(key, value);
			}
			protected int stringSize(String key, String value) {
				return value.length();
			}
		};

		textCache = new LruCache<String, String>(cacheSize) {
			@Override
			protected int sizeOf(String key, String value) {
				return stringSize(key, value);
			}
			protected int stringSize(String key, String value) {
				return value.length();
			}
		};
		
		sizeCache = new LruCache<String, Integer>(cacheSize) {
			@Override
			protected int sizeOf(String key, Integer value) {
				return integerSize(key, value);
			}
			protected int integerSize(String key, Integer value) {
				// Each entry counts as 4 units, since Integer.SIZE is 32 bits.
				return Integer.SIZE/8;
			}
		};
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A file row: name, size in MB and the duration, loaded through the cache.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row; otherwise the old view is refilled.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_wifi_file, null);
		}
		FileBean bean = files.get(position);
		TextView durationView = convertView.findViewById(R.id.tv_duration);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.tv_size)).setText(bean.getSize() + "M");
		// The tag must be set before loadDuration so that a task finishing later can tell whether
		// this row has since been reused for another file.
		durationView.setTag(bean.getUri());
		loadDuration(bean.getUri(), durationView, position);
		return convertView;
	}

	/**
	 * Stores only when the path is not already cached and the path and bitmap are non-null, so a
	 * failed thumbnail (null) is never cached and is retried next time.
	 */
	public void putBitmap(String path, Bitmap bitmap) {

		if (getBitmap(path) == null) {
			if (bitmapCache != null && path != null && bitmap != null) {
				bitmapCache.put(path, bitmap);
			}
		}

	}
	public void putDuration(String path, String string) {
		if (getDurationText(path) == null) {
			durationCache.put(path, string);
		}
	}
	public String getDurationText(String path) {
		return durationCache.get(path);
	}
	public Bitmap getBitmap(String path) {
		return bitmapCache.get(path);
	}
	/**
	 * The caller must tag the view with the path before calling; otherwise the task's result is
	 * never shown.
	 */
	public void loadThumbnail(String path, ImageView view) {
		if (getBitmap(path) == null) {
			thumbnailTask = new ThumbnailLoadTask(view, path);
			thumbnailTask.execute(path);
		} else {
			view.setImageBitmap(getBitmap(path));
		}
	}
	public void loadDuration(String path, TextView view, int position) {
		if (getDurationText(path)==null) {
			durationTask = new DurationLoadTask(view, path, position);
			durationTask.execute(path);
		} else {
			view.setText(getDurationText(path));
		}
	}
	
	/**
	 * 获取视频文件时长
	 * @param path 视频文件路径
	 * @return 视频文件时长，单位：毫秒
	 * */
	public static long getVideoDuration(String path){
		// prepare() runs synchronously, so this is meant for a worker thread. On IOException the
		// result stays 0, and release runs in finally on every path.
		MediaPlayer player = new MediaPlayer();
		long duration = 0;
		try {
			player.setDataSource(path);
			player.prepare();
			duration = player.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			player.release();
		}
		return duration;
	}
	
	/**
	 * 获取一个字符串，表示毫秒数转换为时长的字符串表示
	 * @param duration 时长，单位：毫秒
	 * @return 毫秒数对应的时长字符串表示
	 * */
	public static String formatDuration(long duration){
		// Example: 3725000 ms becomes 3725 s, giving 1 h, 125 % 60... rather 125 / 60 = 2 min and
		// 5 s, so "01'02'05".
		duration /= 1000;
	    return String.format("%1$02d'%2$02d'%3$02d", 
	            duration / 3600, duration % 3600 / 60, duration % 60);	
	}

	private static Bitmap createThumbnail(String path, int thumbWidth, int thumbHeight, int kind) {
		Bitmap bitmap = null;
		try {
			// The full-size frame is scaled and cropped to the target size, and
			// OPTIONS_RECYCLE_INPUT frees the intermediate bitmap. Any failure is caught and
			// yields null.
			bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	class DurationLoadTask extends AsyncTask<String, Void, String> {

		private TextView durationView;
		private String path;
		private int position;

		public DurationLoadTask(TextView durationView, String path, int position) {
			super();
			this.durationView = durationView;
			this.path = path;
			this.position = position;
		}

		/**
		 * Runs on the worker thread and stores the text in the cache before returning, so the next
		 * getView for this path gets a hit.
		 */
		protected String queryDuration(String... params) {
			long duration = getVideoDuration(path);
			String durationText = formatDuration(duration);
			if (durationText != null) {
				if (getDurationText(params[0]) == null) {
					putDuration(path, durationText);
				}
			}
			return durationText;
		}

		@Override
		protected String doInBackground(String... params) {
			return queryDuration(params);
		}

		@Override
		protected void onPostExecute(String duration) {
			showDuration(duration);
		}

		protected void showDuration(String duration) {
				// Compares the row's current tag with this task's path on the main thread, so a
				// recycled row is never given another file's duration.
				if (durationView.getTag().equals(path)) {
					durationView.setText(duration);
				}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView imageView;
		private String path;

		public ThumbnailLoadTask(ImageView imageView, String path) {
			super();
			this.imageView = imageView;
			this.path = path;
		}

		protected Bitmap queryThumbnail(String... params) {
			// Fixed 336×190 target size for every thumbnail.
			int thumbWidth = 336;
			int thumbHeight = 190;
			int kind = MediaStore.Images.Thumbnails.MINI_KIND;
			Bitmap bitmap = createThumbnail(params[0], thumbWidth, thumbHeight, kind);
			if (getBitmap(params[0]) == null) {
				putBitmap(path, bitmap);
			}
			return bitmap;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return queryThumbnail(params);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showBitmap(bitmap);
		}
		protected void showBitmap(Bitmap bitmap) {
			if (imageView.getTag().equals(path)) {
				imageView.setImageBitmap(bitmap);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
