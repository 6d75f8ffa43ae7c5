/*
 * Drives a TV recording screen whose focus groups act as tabs: group 0 holds the record panel,
 * group 1 the recordings list and a player for one file, and group 2 two seek bars and the mix
 * switch. onCreate finds the views in refreshState before initData wires listeners and focus
 * groups, because initListener uses those views. loadFileList scans the audio directory on a
 * worker thread and hands the result to handleMessage, which replaces fileList and the adapter
 * contents. playingPath is shared state: non-empty means group 1 shows the player, and
 * exitActivity then returns to the list instead of calling the base exitActivity.
 */
package com.torbelio.voice.tv.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.library.bean.FileBean;
import com.torbelio.library.util.DateUtils;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseTVActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.util.ControlSettings;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.widget.MonitorSeekBarListener;
import com.torbelio.voice.mobile.widget.ScaledReverbSeekListener;
import com.torbelio.voice.mobile.widget.dialog.Dialogs;
import com.torbelio.voice.tv.adapter.FileListAdapter;
import com.solvifen.alaya.player.AacPlayer;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.player.FileShareUtils;
import com.solvifen.alaya.player.PlaybackCallback;
import com.solvifen.alaya.util.Logger;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.recorder.AudioRecordManager;
import com.solvifen.recorder.RecordManager;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.model.MixState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TVRecordActivity extends BaseTVActivity implements View.OnClickListener{

    /**
     * handleMessage matches this value for a list posted by loadFileList, whose obj carries the
     * new List<FileBean>.
     */
    private static final int MSG_FILES_LOADED = 0;
    private AudioWave recordWave;
    private File audioDir;
    private ListView fileListView;
    private FileListAdapter fileAdapter;
    /**
     * Backs the key listener's index lookup and the empty check in showPlayerTab; it is only ever
     * replaced whole on the UI side, never filled in place.
     */
    private List<FileBean> fileList = new ArrayList<>();
    private View tabFirst;
    private View tabSecond;
    private View tabThird;
    private View recordPanel;
    private View recordButton;
    private View playPanel;
    private TextView fileNameText;
    private AudioWave playWave;
    private AacPlayer player;
    private View backButton;

    private View controlView;

    private SeekBar seekBarFirst;
    private SeekBar seekBarSecond;
    private TextView seekBarFirstValue;
    private TextView seekBarSecondValue;
    private View mixView;
    private TextView firstLabel;
    private TextView secondLabel;
    private SeekBar playSeekBar;
    private ImageView connTypeIcon;
    private TextView connTypeText;
    private View playButton;
    /**
     * Mirrors the saved mix state: showMixTab reloads it from ControlSettings, and the mix click
     * flips, applies and saves it.
     */
    private boolean mixEnabled = true;
    /**
     * Length reported by the current player, used to turn progress into a percentage; zero leaves
     * progress values unscaled.
     */
    private long duration = 0;
    /**
     * Path of the file open in the player, or empty while the list is shown; exitActivity and
     * showPlayerTab branch on it.
     */
    private String playingPath="";


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FILES_LOADED:
                if (fileAdapter != null) {
                    // The list is loaded on a worker thread, which posts it with this message. The
                    // shared list, the adapter and the selection are updated here.
                    fileList = (List<FileBean>) msg.obj;
                    // An empty scan still replaces the list and the adapter contents, so old rows
                    // vanish, and the no-works tip is shown.
                    if(fileList.isEmpty()){
                        ToastUtils.show(R.string.str_tip_no_works);
                    }
                    fileAdapter.setItems(fileList);
                    // Each load puts the selection back on the first row, which the key listener
                    // then reads.
                    fileListView.setSelection(0);
                }
                break;
        }
    }

    @Override
    protected RecordManager createRecorder() {
      // The recorder is bound to this activity and to recordWave, which refreshState looks up.
      AudioRecordManager recordManager = new AudioRecordManager();
      recordManager.init(baseActivity, this,recordWave);
        return recordManager;
    }

    @Override
    public void onRecordSaved(String path) {
        ToastUtils.showText("路径："+path+"\n save success");

        // Rescans the directory so the saved recording appears in the list.
        loadFileList();
    }

    @Override
    protected void onRecordingUiStart() {
        recordButton.setSelected(true);
        // The title comes from getRecordTitle with true while recording and false when stopped, as
        // connectDevice also does.
        connTypeText.setText(getRecordTitle(true));
        // The blink is attached only when the base class supplied an animation; onRecordingUiStop
        // clears it under the same check.
        if(blinkAnimation!=null)
        recordButton.setAnimation(blinkAnimation);
    }

    @Override
    protected void onRecordingUiStop() {
        recordButton.setSelected(false);
        connTypeText.setText(getRecordTitle(false));
        if(blinkAnimation!=null)
        recordButton.clearAnimation();
    }

    @Override
    protected void connectDevice(String deviceName) {
        connTypeText.setText(getRecordTitle(false));
        // A resource id of 0 or less means there is no icon for this device name, so the icon view
        // is hidden instead of given a background.
        int deviceIcon = AppConfig.DeviceIcons.getDeviceIcon(deviceName);
        ViewUtils.setVisible(connTypeIcon, deviceIcon > 0);
        if (deviceIcon > 0) {
            connTypeIcon.setBackgroundResource(deviceIcon);
        }
    }

    @Override
    public void exitActivity() {
        // With a file open, back closes the player: it stops playback, clears playingPath and the
        // play state, and shows the list again rather than leaving the screen.
        if(!TextUtils.isEmpty(playingPath)){
            playingPath="";
            if (player != null) player.stop();
            playing = false;
            playButton.setSelected(false);
            playPanel.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            fileListView.setVisibility(View.VISIBLE);
            moveFocus(true);
        }else
        super.exitActivity();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The firmware update tip is offered on every resume, not only on first start.
        Dialogs.showFirmwareUpdateTip(baseActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_record_tv);
        // refreshState must run before initData, since initListener and loadFileList use the views
        // and adapter it sets up.
        refreshState();
        initData();
    }

    @Override
    public void refreshState() {
        // The root view takes clicks too; its id matches no case in onClick, so those clicks do
        // nothing.
        ViewUtils.findView(baseActivity, R.id.ll_root).setOnClickListener(this);
        timeView = (TextView) ViewUtils.findView(baseActivity, R.id.title_ecenter_tv);
        connTypeIcon = (ImageView) ViewUtils.findView(baseActivity, R.id.iv_conn_type);
        connTypeText = (TextView) ViewUtils.findView(baseActivity, R.id.tv_conn_type);
        recordWave = (AudioWave) findViewById(R.id.record_audio_wave_form);

        tabFirst = ViewUtils.findView(baseActivity, R.id.view_tab_first);
        tabSecond = ViewUtils.findView(baseActivity, R.id.view_tab_second);
        tabThird = ViewUtils.findView(baseActivity, R.id.view_tab_third);

        recordPanel = ViewUtils.findView(baseActivity, R.id.ll_record);
        recordButton = ViewUtils.findView(baseActivity, R.id.fl_record);

        fileListView = (ListView) ViewUtils.findView(baseActivity, R.id.lv_file);

        playPanel = ViewUtils.findView(baseActivity, R.id.ll_file_play);
        backButton = ViewUtils.findView(baseActivity, R.id.fl_back);
        fileNameText = (TextView) ViewUtils.findView(baseActivity, R.id.tv_file_name);
        playWave = (AudioWave) ViewUtils.findView(baseActivity, R.id.play_wave);
        playButton = ViewUtils.findView(baseActivity, R.id.fl_play);
        playSeekBar = (SeekBar) ViewUtils.findView(baseActivity, R.id.seekbar_play);
        // The player panel starts hidden; playFile shows it.
        playPanel.setVisibility(View.GONE);
        // The adapter exists before loadFileList first runs, so handleMessage finds it non-null.
        fileAdapter = new FileListAdapter(baseActivity);
        fileListView.setAdapter(fileAdapter);
        // 控制面板
        controlView = ViewUtils.findView(baseActivity, R.id.ll_control);
        seekBarFirst = (SeekBar) ViewUtils.findView(baseActivity, R.id.sb_control_first);
        seekBarFirstValue = (TextView) ViewUtils.findView(baseActivity, R.id.tv_seekbar_num_first);
        mixView = ViewUtils.findView(baseActivity, R.id.view_mix);
        seekBarSecond = (SeekBar) ViewUtils.findView(baseActivity, R.id.sb_control_second);
        seekBarSecondValue = (TextView) ViewUtils.findView(baseActivity, R.id.tv_seekbar_num_second);
        firstLabel = (TextView) ViewUtils.findView(baseActivity, R.id.tv_sb_first);
        secondLabel = (TextView) ViewUtils.findView(baseActivity, R.id.tv_sb_second);

    }

    private void initListener() {
        // 三个tab页
        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);
        tabThird.setOnClickListener(this);

        recordButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        mixView.setOnClickListener(this);

        // Focus groups: the tabs sit in -1, the record button in 0, the list and player buttons in
        // 1, and the seek bars and mix switch in 2; onFocusGroupChanged receives these numbers.
        addFocusView(tabFirst, -1);
        addFocusView(tabSecond, -1);
        addFocusView(tabThird, -1);

        addFocusView(recordButton, 0);

        addFocusView(fileListView, 1);
        addFocusView(backButton, 1);
        addFocusView(playButton, 1);

        seekBarFirst.setTag(firstLabel);
        seekBarSecond.setTag(secondLabel);

        addFocusView(seekBarFirst, 2);
        addFocusView(seekBarSecond, 2);
        addFocusView(mixView, 2);
        // SeekBar 值变化监听
        seekBarFirst.setOnSeekBarChangeListener(new MonitorSeekBarListener(seekBarFirst,seekBarFirstValue));
        seekBarSecond.setOnSeekBarChangeListener(new ScaledReverbSeekListener(seekBarSecondValue));



        // 文件夹列表点击监听
        fileListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With no selection, ListView gives -1 (INVALID_POSITION), which is clamped to the
                // first row.
                int index = fileListView.getSelectedItemPosition();
                index = index < 0 ? 0 : index;
                // Only key release counts, so one press starts playback once. ENTER and
                // DPAD_CENTER both play; with no recordings there is nothing to play.
                if (KeyEvent.ACTION_UP == event.getAction() && index < fileList.size()
                        &&(KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode)) {
                    playFile(fileList.get(index));
                    return true;
                }
                return false;
            }
        });
        // The first scan starts only after all listeners are set.
        loadFileList();
    }


    /**
     * Switches tab 1 from the list to the player view, releases the last player and builds a new
     * AacPlayer for the file. A null file is ignored.
     */
    public void playFile(FileBean file) {
        if (file==null) return;
        playPanel.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        fileListView.setVisibility(View.GONE);
        // Setting playingPath switches group 1 into player mode for showPlayerTab and
        // exitActivity.
        playingPath = file.getUri();

        String sfileName = RecordFileUtil.getSavedRecordFileName(playingPath);
        fileNameText.setText(sfileName);
        if(playWave!=null) {
            // The previous player is released before a new one is built for the chosen path.
            if (player != null) player.release();
            player = new AacPlayer(playingPath,playWave);
          duration = player.getDuration();
        }
        player.setListener(new PlaybackCallback() {
            @Override
            public void onComplete() {
                playSeekBar.setProgress(0);
            }

            @Override
            public void onProgress(long l) {
                // Progress becomes a percentage: at 3000 of a 12000 duration, 3000*100/12000 = 25.
                // With a duration of 0, the raw value is used.
                if(duration>0)l=l*100/duration;
                playSeekBar.setProgress((int) l);

            }
        });
        // moveFocus(false) here pairs with moveFocus(true) when exitActivity returns to the list.
        moveFocus(false);
    }

    /**
     * Shows or hides the controls; on show it reloads the saved values so the bars, labels and mix
     * switch match the stored settings.
     */
    private void showMixTab(boolean isShow){
        ViewUtils.setVisible(controlView, isShow);
        ViewUtils.setVisible(mixView, isShow);
        if(isShow){
            int[] values = ControlSettings.loadControlValues();
            // Saved values are five times the bar progress: a stored 60 sets progress 12 while the
            // label shows 60.
            seekBarFirst.setProgress(values[0] / 5);
            seekBarSecond.setProgress(values[1] / 5);
            seekBarFirstValue.setText("" + values[0]);
            seekBarSecondValue.setText("" + values[1]);
            // The mix switch is on only when the third saved value equals OpenStateValue.
            mixEnabled = AppConfig.OpenStateValue == values[2];
            mixView.setSelected(mixEnabled);
        }

    }

    /**
     * Group 1 shows either the list or the player, depending on playingPath. Hiding it stops
     * playback without clearing playingPath, so coming back shows the player view again.
     */
    private void showPlayerTab(boolean isShow) {
        if(isShow) {
            if (TextUtils.isEmpty(playingPath)) {
                ViewUtils.setVisible(fileListView, true);
                ViewUtils.setVisible(playPanel, false);
                ViewUtils.setVisible(playButton, false);
                ViewUtils.setVisible(backButton, false);
            }else{
                ViewUtils.setVisible(fileListView, false);
                ViewUtils.setVisible(playPanel, true);
                ViewUtils.setVisible(playButton, true);
                ViewUtils.setVisible(backButton, true);

            }
        }
        else {
            ViewUtils.setVisible(fileListView, false);
            ViewUtils.setVisible(playPanel, false);
            ViewUtils.setVisible(playButton, false);
            ViewUtils.setVisible(backButton, false);
            if (player != null) player.stop();
        }
        // An empty list is rescanned each time group 1 is shown, so files added since the last
        // empty scan appear.
        if(isShow&&fileList.isEmpty()) loadFileList();
    }
    private void showRecordTab(boolean isShow) {
        ViewUtils.setVisible(recordPanel, isShow);
        ViewUtils.setVisible(recordButton, isShow);
    }

    @Override
    protected void onFocusGroupChanged(int currentFocusGroup) {
        Logger.e("onResetTabView", "currentTab = " + currentFocusGroup);
        // One panel is shown for each of groups 0 to 2; for any other value, such as the tab group
        // -1, all three are hidden and no tab is selected.
        showRecordTab(currentFocusGroup==0);
        showPlayerTab(currentFocusGroup==1);
        showMixTab(currentFocusGroup==2);

        tabFirst.setSelected(currentFocusGroup == 0);
        tabSecond.setSelected(1 == currentFocusGroup);
        tabThird.setSelected(2 == currentFocusGroup);
    }

    @Override
    public void initData() {
        super.initData();
        initListener();
    }

    /**
     * Whether the current player was started by the play button; exitActivity resets it.
     */
    boolean playing=false;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_tab_first:
                //录音模式
                setFocusIndex(0);
                break;
            case R.id.view_tab_second:
                //播放模式
                setFocusIndex(1);
                break;
            case R.id.view_tab_third:
                //控制面板
                setFocusIndex(2);
                break;
            case R.id.fl_back:
                exitActivity();
                break;
            case R.id.fl_play:
                //播放
                if(playing)
                player.stop();
                else
                    player.start();
                playing = !playing;
                playButton.setSelected(playing);
                break;
            case R.id.view_mix:
                // Flipping mix applies it through SwissManager and saves it, so showMixTab
                // restores it later.
                mixEnabled = !mixEnabled;
                mixView.setSelected(mixEnabled);
                SwissManager.getInstance().setMix(mixEnabled ? MixState.OPEN : MixState.CLOSE);
                ControlSettings.saveControlValue("alaya_set_mix", mixEnabled ? AppConfig.OpenStateValue : AppConfig.CloseStateValue);
                break;
            case R.id.fl_record:
                toggleRecording(false);
                break;
        }
    }

    /**
     * The first call sets the audio directory and creates the folders. A new thread then scans the
     * directory on every call into a new list and posts it with MSG_FILES_LOADED when done.
     */
    public void loadFileList() {
        // The directory and folders are set up only on the first call; later calls reuse audioDir.
        if (audioDir == null) {
            audioDir = new File(FileConstants.AUDIO_DIR);
            FileShareUtils.createDirs(baseActivity);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each scan builds a fresh list, so the list posted never shares storage with
                // fileList.
                List<FileBean> loaded = new ArrayList<>();
                // 遍历录音文件目录
                File[] listFiles = audioDir.listFiles();
                List<File> files = FileShareUtils.toFileList(listFiles);
                // The list is sorted with mode 2 and then walked from the end, so rows appear in
                // the reverse of that order.
                files = FileShareUtils.sortFiles((ArrayList) files, 2);

                for (int i = files.size() - 1; i >= 0; i--) {
                    File file = files.get(i);
                    FileBean bean = new FileBean();
                    bean.setName(file.getName());
                    bean.setUri(file.getPath());
                    // The long division happens before widening to double, so 3,500,000 bytes
                    // gives 3.0.
                    double sizeMb = file.length() / 1024 / 1024;
                    bean.setSize(sizeMb);
                    bean.setSizeText(String.valueOf(sizeMb));
                    bean.setCreateTime(DateUtils.formatDate(file.lastModified()));
                    bean.setType(1);
                    loaded.add(bean);
                }

                // The list goes back through the handler, so fileList and the adapter change on
                // the thread that handles MSG_FILES_LOADED.
                handler.obtainMessage(MSG_FILES_LOADED, loaded).sendToTarget();
            }
        }).start();
    }
}
