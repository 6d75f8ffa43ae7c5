/*
 * Binds each recorded FileBean to a recycled list row that shows its name, creation time, duration
 * and thumbnail. Duration and thumbnail are loaded lazily: a cached or on-disk result is shown at
 * once, otherwise the work runs on a three-thread pool and is posted back to the UI thread only if
 * the row's tag still holds the same URI. A long press toggles a selection mode that is shared
 * with the title bar and the hosting activity's bottom bar. In that mode a tap flips a file's
 * selected flag and updates selectedItems with it; outside it, a tap opens a player activity for
 * the file.
 */
package com.torbelio.voice.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.library.bean.FileBean;
import com.torbelio.library.bean.ReleaseInformationBean;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseListAdapter;
import com.torbelio.voice.mobile.base.DurationCache;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.ActAudioPlayer;
import com.torbelio.voice.mobile.ui.ActMediaPlayer;
import com.torbelio.voice.mobile.ui.ActWorks;
import com.torbelio.voice.mobile.util.BitmapUtils;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.util.ResourceUtil;
import com.torbelio.voice.mobile.widget.RoundCornerImageView;
import com.torbelio.voice.mobile.widget.TitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileListAdapter extends BaseListAdapter<FileBean> {
    /**
     * Holder of the row bound most recently; getView overwrites it on every call, so the loaders
     * take their views as arguments and the listeners capture the file rather than reading this
     * field later.
     */
    private ViewHolder currentHolder = null;
    /**
     * Shared by all rows; while true every row shows its selection mark and background overlay,
     * and a tap selects the file instead of opening it.
     */
    private boolean selectionMode = false;
    private TitleBar titleBar;
    /**
     * Kept in step with the selected flag on each FileBean: a click adds or removes a file exactly
     * when it flips that flag, and leaving selection mode clears both.
     */
    protected List<FileBean> selectedItems = new ArrayList<>();
    /**
     * Three threads shared by the duration and thumbnail tasks, so further tasks queue while rows
     * scroll.
     */
    private ExecutorService threadPool;
    /**
     * Shared instance keyed by file URI, so a duration measured once is reused when a row is
     * rebound instead of preparing the media again.
     */
    private DurationCache durationCache;

    public FileListAdapter(Activity activity, TitleBar titleBar) {
        super(activity);
        this.titleBar = titleBar;
        this.threadPool = Executors.newFixedThreadPool(3);
        durationCache = DurationCache.getInstance();
    }

    /**
     * Entering selection mode only sets the flag and redraws; leaving it also resets the title and
     * edit mode and clears every selection, both the list and the per-file flags.
     */
    public void setSelectionMode(boolean selected) {
        selectionMode = selected;

        if (!selectionMode) {
            selectedItems.clear();
            titleBar.setTitle(ResourceUtil.getString(R.string.str_file_list));
            titleBar.setEditMode(false);
            clearSelection();
        }

        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Returns the live list, not a copy, so callers that remove or clear entries change what the
     * adapter treats as selected without touching the FileBean flags.
     */
    public List<FileBean> getSelectedItems() {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        return selectedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and their child views cached in a ViewHolder stored as the row's
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = ViewUtils.inflate(R.layout.item_gridview_word);
            currentHolder = new ViewHolder();
            currentHolder.iconView = convertView.findViewById(R.id.iv_icon);
            currentHolder.selectedMarkView = convertView.findViewById(R.id.iv_selected);
            currentHolder.createTimeView = convertView.findViewById(R.id.tv_create_time);
            currentHolder.durationView = convertView.findViewById(R.id.tv_duration);
            currentHolder.descriptionView = convertView.findViewById(R.id.tv_des);
            currentHolder.backgroundView = convertView.findViewById(R.id.view_bg);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (ViewHolder) convertView.getTag();
        }

        final FileBean file = items.get(position);

        currentHolder.selectedMarkView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        currentHolder.backgroundView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        currentHolder.selectedMarkView.setSelected(file.isSelected());

        currentHolder.descriptionView.setText(RecordFileUtil.getSavedRecordFileName(file.getUri()));
        currentHolder.createTimeView.setText(file.getCreateTime());
        // Both tags hold the URI this row is now bound to; the async loaders compare against them
        // before writing, so a late result for a file that scrolled away is dropped.
        currentHolder.durationView.setTag(file.getUri());
        currentHolder.iconView.setTag(file.getUri());
        loadDuration(file, currentHolder.durationView);

        currentHolder.iconView.setTag(file.getUri());
        loadThumbnail(file, currentHolder.iconView);

        // Listeners are rebuilt on every bind so that they capture this position's file.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on any row toggles the mode but does not select the pressed file;
                // leaving through here clears selections the same way setSelectionMode(false)
                // does. The context must be an ActWorks, or the bottom-bar call throws
                // ClassCastException.
                selectionMode = !selectionMode;
                if (selectionMode) {
                    titleBar.setTitle(ResourceUtil.getString(R.string.str_alteradly_selected) + selectedItems.size() + ResourceUtil.getString(R.string.str_item));
                    titleBar.setEditMode(true);
                } else {
                    titleBar.setEditMode(false);
                    titleBar.setTitle(ResourceUtil.getString(R.string.str_file_list));
                    selectedItems.clear();
                    clearSelection();
                }

                ((ActWorks) mContext).setBottomBarVisible(selectionMode);

                notifyDataSetChanged();
                // consumed, so the release is not also taken as a click
                return true;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    // Flag and list change together, so the list holds each selected file once;
                    // the title then shows the new count, so selecting a second file shows 2.
                    file.setSelected(!file.isSelected());

                    if (file.isSelected()) {
                        selectedItems.add(file);
                    } else {
                        selectedItems.remove(file);
                    }

                    titleBar.setTitle(ResourceUtil.getString(R.string.str_alteradly_selected) + selectedItems.size() + ResourceUtil.getString(R.string.str_item));
                    titleBar.setEditMode(true);

                    notifyDataSetChanged();
                } else {

                    // A file without a URI does nothing when tapped.
                    String url = file.getUri();
                    if (url != null) {
                        Intent intent = new Intent();
                        ReleaseInformationBean obj = new ReleaseInformationBean();
                        obj.setFilePath(url);
                        obj.setDate(file.getCreateTime());

                        // The media type tells the player which layout to use: 0 for landscape
                        // video and 1 for other video, both opened in ActMediaPlayer, and 2 for
                        // any non-video file, opened in ActAudioPlayer.
                        if (file.isVideo()) {
                            if (file.isLandscape()) {
                                obj.setMediaType(0);
                            } else {
                                obj.setMediaType(1);
                            }

                            intent.setClass(mContext.getApplicationContext(), ActMediaPlayer.class);
                        } else {
                            obj.setMediaType(2);
                            intent.setClass(mContext.getApplicationContext(), ActAudioPlayer.class);
                        }
                        obj.setSize(file.getSize());
                        obj.setDescription("");
                        obj.setFileName(file.getName());
                        // These extra keys equal AppConfig.PrefKeys.basicKey and objKey, so the
                        // literals must change together with those constants.
                        intent.putExtra("key_basic", false);
                        intent.putExtra("key_obj", obj);
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Selection is stored on the beans, so without this reset a file would show as selected again
     * when selection mode is re-entered; it returns quietly if no items are set.
     */
    private void clearSelection() {
        if (items == null) {
            return;
        }

        for (FileBean fileBean : items) {
            fileBean.setSelected(false);
        }
    }

    /**
     * Cached text is shown directly. Otherwise a MediaPlayer is prepared on a pool thread only to
     * read the length and is always released in finally; if setDataSource or prepare throws
     * IOException the length stays 0, which formats to 00'00'00 and is cached like any other
     * value.
     */
    private void loadDuration(FileBean file, TextView durationView) {
        String value = durationCache.get(file.getUri());
        if (!TextUtils.isEmpty(value)) {
            durationView.setText(value);
        } else {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    long duration = 0;
                    MediaPlayer mediaPlayer = new MediaPlayer();

                    try {
                        mediaPlayer.setDataSource(file.getUri());
                        mediaPlayer.prepare();
                        duration = mediaPlayer.getDuration();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        mediaPlayer.release();
                    }

                    final String durationText = formatDuration(duration);
                    if (!TextUtils.isEmpty(durationText)) {
                        durationCache.put(file.getUri(), durationText);
                    }

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // the view may have been recycled for another file meanwhile
                            if (durationView.getTag().equals(file.getUri())) {
                                durationView.setText(durationText);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * An existing thumbnail file goes to the image loader, which crops it for landscape files. A
     * missing one is built in the background only when the file allows it; otherwise the default
     * cover is set.
     */
    private void loadThumbnail(FileBean file, ImageView imageView) {
        File thumbnailFile = new File(file.getThumbnailPath());
        if (thumbnailFile.exists()) {
            if (file.isLandscape()) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.loadCroppedImage(imageView, thumbnailFile, file.getUri());

            } else {
                ViewUtils.loadImage(imageView, thumbnailFile, file.getUri());
            }
        } else {
            if (!file.canCreateThumbnail()) {
                imageView.setImageResource(R.drawable.ic_default_list_cover);
                return;
            }

            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread; a null result is handled by the check on the UI
                    // thread below.
                    final Bitmap bitmap = BitmapUtils.createThumbnail(file.getUri(), 500, 320);

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Drops the result when the row has been rebound to another file while
                            // the bitmap was being built.
                            if (imageView.getTag() != file.getUri()) {
                                return;
                            }

                            if (!file.canCreateThumbnail() || bitmap == null) {
                                return;
                            }

                            if (file.isLandscape()) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }
    }

    /**
     * Converts milliseconds to hours'minutes'seconds, each at least two digits: 3725000 ms becomes
     * 3725 s, which gives 01'02'05. Hours are not wrapped, so 100 hours prints as 100'00'00, and
     * the result is never empty.
     */
    public static String formatDuration(long duration) {
        duration /= 1000;
        return String.format("%1$02d'%2$02d'%3$02d", duration / 3600, duration % 3600 / 60, duration % 60);
    }

    /**
     * Views of one row, looked up once at inflation and reused while the row is recycled.
     */
    class ViewHolder {
        View backgroundView;
        RoundCornerImageView iconView;
        ImageView selectedMarkView;
        TextView createTimeView;
        TextView durationView;
        TextView descriptionView;
    }
}
