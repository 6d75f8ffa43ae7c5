/*
 * Binds recordings to TV list rows, showing each name, creation time and play length. Lengths come
 * from DurationCache when present; otherwise a pool of three threads opens the file with
 * MediaPlayer, caches the formatted result and posts it to the row. A tag holding the file path on
 * the duration view keeps a late result from landing on a row recycled for another file. Clicking
 * a row calls playFile on the host, so the context must be a TVRecordActivity.
 */
package com.torbelio.voice.tv.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelio.library.bean.FileBean;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseListAdapter;
import com.torbelio.voice.mobile.base.DurationCache;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.tv.activity.TVRecordActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileListAdapter extends BaseListAdapter<FileBean> {
    private boolean loading = false;

    public boolean getLoading() {
        return loading;
    }

    // 显示的数据列表
    protected List<FileBean> files = new ArrayList<FileBean>();
    /**
     * At most three lengths are probed at once; later rows queue behind them.
     */
    private ExecutorService executor= Executors.newFixedThreadPool(3);
    public FileListAdapter(Activity context) {
        super(context);
    }

    public List<FileBean> getFiles() {
        if (this.files == null) {
            this.files = new ArrayList<FileBean>();
        }

        return this.files;
    }

    /**
     * Keyed by file path and shared through getInstance, so a length probed once is reused by
     * later binds.
     */
    private DurationCache cache=DurationCache.getInstance();

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = ViewUtils.inflate(R.layout.item_file_tv);

            holder = new ViewHolder();
            holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FileBean bean = items.get(position);
        holder.nameView.setText(RecordFileUtil.getFileName(bean.getUri()));
        holder.createTimeView.setText(bean.getCreateTime());

        // The tag is set before the lookup, so a result that finishes for an earlier file is
        // dropped.
        holder.durationView.setTag(bean.getUri());
        showDuration(bean, holder.durationView);


        // Clicks re-read items at this position, so they play whatever the list holds at that
        // moment.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TVRecordActivity)mContext).playFile(items.get(position));
            }
        });
        return convertView;
    }

    private void showDuration(final FileBean bean, final TextView durationView) {
        // A cache hit is shown at once, with no background work.
        String duration=cache.get(bean.getUri());
        if(!TextUtils.isEmpty(duration)){
            durationView.setText(duration);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String filePath = bean.getUri();
                File file=new File(filePath);
                long dur = 0;
                // Missing or empty files, and files MediaPlayer cannot open, keep a length of 0
                // and so show 00'00'00.
                if(file.exists()&&file.length()>0) {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(filePath);
                        mediaPlayer.prepare();
                        long playerDuration = mediaPlayer.getDuration(); // 将 duration 存储在毫秒中
                        bean.setDuration("" + playerDuration);
                        dur = playerDuration;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block releases the player in every case, including after a
                        // failed prepare.
                        mediaPlayer.release();
                    }
                }
                final String formatted = formatDuration(dur);
                // formatDuration never returns an empty string, so zero results are cached too and
                // not probed again.
                if(!TextUtils.isEmpty(formatted)) cache.put(bean.getUri(),formatted);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The row may have been rebound to another file while probing; its tag
                        // then holds another path and the text is left alone.
                        if(durationView.getTag().equals(bean.getUri())){
                            durationView.setText(formatted);
                        }
                    }
                });

            }
        });
    }


    /**
     * For example, 3,725,000 ms is 3725 s: one hour leaves 125 s, which is 2 minutes and 5
     * seconds, printed as 01'02'05. Hours are not capped at 24.
     */
    public static String formatDuration(long duration) {
        // 将 duration 从毫秒转换为秒
        long totalSeconds = duration / 1000;

        // 计算小时、分钟和秒
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        return String.format("%1$02d'%2$02d'%3$02d", hours, minutes, seconds);
    }

    public void setSelection(int position) {
    }

    /**
     * Holds each row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView createTimeView;
        TextView durationView;
        TextView nameView;
    }


}
