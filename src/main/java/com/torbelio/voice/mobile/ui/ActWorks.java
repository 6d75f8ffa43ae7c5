/*
 * A file library screen that lists the app's audio, video and other files in a grid. onResume
 * resets selection mode and calls loadFileList, which scans the three directories on a background
 * thread. It turns each file into a FileBean in the shared fileList, then signals mHandler, which
 * pushes the list into the adapter. The adapter drives selection mode; the title bar's cancel
 * label and the back key leave it. The delete and send buttons act on the selected items, and
 * deleting reloads the list afterward.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.torbelio.library.bean.FileBean;
import com.torbelio.library.util.DateUtils;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.adapter.FileListAdapter;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.torbelio.voice.mobile.widget.dialog.MessageDialog;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.player.FileShareUtils;
import com.solvifen.alaya.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActWorks extends BaseActivity implements View.OnClickListener {

    private FileListAdapter fileAdapter;
    private View bottomBar;
    private TitleBar titleBar;
    private File extraDir;
    private File videoDir;
    private File audioDir;
    private List<FileBean> fileList = new ArrayList<>();
    private GridView fileGrid;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_works);

        titleBar = getTitleBar();
        titleBar.showBackButton();
        // The cancel label leaves selection mode with the same four steps as the back key in
        // onKeyDown.
        titleBar.setRightLabel(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.setRightVisible(false);
                titleBar.setTitle(getString(R.string.str_file_list));
                fileAdapter.setSelectionMode(false);
                setBottomBarVisible(false);
            }
        });
        titleBar.setRightVisible(false);

        // The adapter is created here, so onResume, which runs after onCreate, can use it.
        refreshState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen clears any selection and rescans the directories, so files
        // made elsewhere show up.
        fileAdapter.setSelectionMode(false);
        refreshFileList();
    }

    @Override
    public void refreshState() {
        fileGrid = ViewUtils.findView(baseActivity, R.id.gv_file);
        bottomBar = ViewUtils.findView(baseActivity, R.id.tab_bottom);
        fileAdapter = new FileListAdapter(baseActivity, titleBar);
        fileGrid.setAdapter(fileAdapter);
        ViewUtils.findView(baseActivity, R.id.fl_delete).setOnClickListener(this);
        ViewUtils.findView(baseActivity, R.id.fl_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_delete:
                // With nothing selected, the buttons do nothing.
                if (fileAdapter.getSelectedItems().isEmpty()) {
                    return;
                }
                // Files are deleted only after the dialog is confirmed, using the selection as it
                // stands at that time.
                MessageDialog.showDeleteDialog(baseActivity, getString(R.string.str_delete_file), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFiles(fileAdapter.getSelectedItems());
                    }
                });
                break;
            case R.id.fl_send:
                if (fileAdapter.getSelectedItems().isEmpty()) {
                    return;
                }
                shareFiles(baseActivity, fileAdapter.getSelectedItems());
                fileAdapter.setSelectionMode(false);
                setBottomBarVisible(false);
                break;
        }
    }

    /**
     * 文件分享
     */
    public static void shareFiles(Context context, List<FileBean> files) {
        // A null or empty list shares nothing.
        if (files == null || files.isEmpty()) {
            return;
        }
        int size = files.size();

        ArrayList<Uri> fileUris = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Each bean's uri holds a plain file path, which is wrapped as a file: Uri.
            File file = new File(files.get(i).getUri());
            fileUris.add(Uri.fromFile(file));
        }
        String type = "*/*";
        if (1 == size) {
            String url = files.get(0).getUri();
            String extension = url.substring(url.lastIndexOf("."));
            if (extension.equals(".wav") || extension.equals(".aac")) {
                type = "audio/*";
            } else if (extension.equals(".mp4")) {
                type = "video/*";
            }
            FileShareUtils.shareSingle(context, fileUris.get(0), type);
        } else {
            FileShareUtils.shareMultiple(context, fileUris, "*/*");
        }
    }

    /**
     * 文件删除
     */
    private void deleteFiles(final List<FileBean> files) {
        // Deletion runs off the UI thread. The result of each delete is not checked, and the list
        // is then reloaded from disk in full, so files that could not be deleted stay listed.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    for (FileBean file : files) {
                        File f = new File(file.getUri());
                        f.delete();
                    }
                    loadFileList(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 刷新文件列表
     */
    private void refreshFileList() {
        audioDir = new File(FileConstants.AUDIO_DIR);
        videoDir = new File(FileConstants.VIDEO_DIR);
        extraDir = new File(FileConstants.BIG_DIR);
        // The directories are created before the listing.
        FileShareUtils.createDirs(baseActivity);
        loadFileList(true);
    }

    public void loadFileList(final boolean clearFirst) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing and filling the shared field happens on this worker thread; the list
                // reaches the adapter only through the handler message at the end.
                if (clearFirst) fileList.clear();
                File[] audios = audioDir.listFiles();
                File[] videos = videoDir.listFiles();
                File[] extras = extraDir.listFiles();
                // Videos are collected first, then audio, then the other files, and that combined
                // order is what sortFiles receives.
                List<File> validFileList = FileShareUtils.toFileList(videos);// 视频
                validFileList.addAll(FileShareUtils.toFileList(audios));// 音频
                validFileList.addAll(FileShareUtils.toFileList(extras));// 其他
                // This local list hides the field of the same name; beans are added to the field
                // through ActWorks.this.
                List<File> fileList = FileShareUtils.sortFiles((ArrayList<File>) validFileList, 2);
                int size = fileList.size();
                // Walking from the last index to the first adds the beans in the reverse of
                // sortFiles' order.
                for (int i = size - 1; i >= 0; i--) {
                    File file = fileList.get(i);
                    FileBean fileBean = new FileBean();
                    int sufLength = ".mp4".length();
                    String path = file.getPath();
                    String suf = path.substring(path.length() - sufLength);
                    // A path ending in ".mp4" marks a video. Anything under the big-file directory
                    // is flagged as both video and big, whatever its extension.
                    if (suf.equals(".mp4")) {
                        fileBean.setVideo(true);// 是否视频文件
                    }
                    String bigdir = FileConstants.BIG_DIR;
                    if (file.getPath().trim().contains(bigdir.trim())) {
                        fileBean.setVideo(true);
                        fileBean.setBigFile(true);// 大文件
                    }
                    fileBean.setName(file.getName());
                    fileBean.setUri(file.getPath());
                    // The division is done on whole numbers before it becomes a double, so
                    // 5,767,168 bytes gives 5.0 and "5.0".
                    double sizeMb = file.length() / 1024 / 1024;
                    fileBean.setSize(sizeMb);
                    fileBean.setSizeText(sizeMb + "");
                    fileBean.setCreateTime(DateUtils.formatDate(file.lastModified()));
                    fileBean.setType(1);
                    ActWorks.this.fileList.add(fileBean);
                }
                // The empty message tells mHandler that fileList is ready.
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * 设置下方按钮状态
     */
    public void setBottomBarVisible(boolean isVisible) {
        bottomBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After the list is loaded, the grid leaves selection mode and the bottom bar is
            // hidden. A toast is shown when no files were found.
            if (fileAdapter != null) {
                fileAdapter.setSelectionMode(false);
                if (fileList.isEmpty()){
                    ToastUtils.show(R.string.str_tip_no_works);
                }
                fileAdapter.setItems(fileList);
                setBottomBarVisible(false);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only in selection mode, where it leaves that mode instead of closing
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && fileAdapter != null && fileAdapter.isSelectionMode()) {
            titleBar.setRightVisible(false);
            titleBar.setTitle(getString(R.string.str_file_list));
            fileAdapter.setSelectionMode(false);
            setBottomBarVisible(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
