/*
 * A screen that runs the Wi-Fi upload server inherited from WebServActivity, shows its URL, lists
 * files in the accompaniment directory, and returns the path of the one tapped. onCreate calls
 * initObjs, then initViews (which may restore a running server), then initData (check network and
 * storage, bind the service, load the list off the UI thread). WSReceiver callbacks are turned
 * into W_* messages on mHandler, which reloads on upload, drops entries on delete and shows the
 * no-Wi-Fi view on stop or error. needResumeServer remembers a server stopped by network loss so
 * it restarts when the network returns.
 */
package com.torbelio.voice.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelio.library.bean.FileBean;
import com.torbelio.library.ui.views.WordTextView;
import com.torbelio.library.util.DateUtils;
import com.torbelio.library.util.MediaCache;
import com.torbelio.umic.R;
import com.torbelio.voice.SolviFenApplication;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.receiver.OnWsListener;
import com.torbelio.wifi.ws.receiver.WSReceiver;
import com.torbelio.wifi.ws.ui.WebServActivity;
import com.torbelio.wifi.ws.util.CommonUtil;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.player.FileShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * wifi伴奏文件列表
 */

public class WIFIAccomActivity extends WebServActivity implements View.OnClickListener,
        OnWsListener {

    private static final String TAG = "WIFIAccomActivity";

    /**
     * 启动服务状态变化
     */
    private static final int W_START = 257;

    /**
     * 停止服务状态变化
     */
    private static final int W_STOP = 258;

    /**
     * 服务错误
     */
    private static final int W_ERROR = 259;

    /**
     * 服务更新
     */
    private static final int W_UPDATE = 260;

    /**
     * 上传跟新
     */
    private static final int W_UPLOADED_FILE = 261;

    /**
     * 删除更新
     */
    private static final int W_DELETE = 262;

    /*********************************************
     * 通用参数
     *******************************************/
    private CommonUtil mCommonUtil;

    /**
     * 返回(上)
     */
    private Button backBt;
    /**
     * 取消按钮(上)
     */
    private Button cancelBt;
    /**
     * 中央文本(上)
     */
    private TextView centerTv;

    /**
     * wifi提示的联结或者是共享目录路径
     */
    private WordTextView wifiHint;
    /**
     * 手机连接wifi
     */
    private WordTextView wifiPleaseConnect;
    /**
     * wifi提示的联结或者是共享目录或者ip地址
     */
    private TextView wifiIp;
    /**
     * 没有wifi
     */
    private LinearLayout wifiHintNoWifi;
    /**
     * 文件列表
     */
    private ListView wifiListview;

    /**
     * Local IP from CommonUtil. It is set back to null when the server stops.
     */
    private String ipAddr;

    private File accomDir;
    /**
     * Rebuilt on each load. It is null until the first load finishes.
     */
    private MediaCache fileListAdapter;
    /**
     * wifi上传的集合
     */
    public static List<FileBean> fileList;

    /**
     * Set when the network drops while the server runs, and cleared once onServAvailable restarts
     * it.
     */
    private boolean needResumeServer = false;

    /**
     * The result code for both a picked file and cancel.
     */
    private int resultCode = 1;
    /**
     * The single directory passed to doBindService along with the base directory.
     */
    private String[] webAppointDirectory = new String[]{FileConstants.ACCOM_DIR_NO_SEP};

    /*********************************************
     * 生命周期方法
     *******************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_accom_wifi);

        // 初始化对象
        initObjs(savedInstanceState);
        // 初始化界面
        initViews(savedInstanceState);
        // 业务
        initData();
        // Paired with exitWifiMode in onDestroy.
        SolviFenApplication.getInstance().enterWifiMode();
        // Paired with WSReceiver.unregister in onDestroy.
        WSReceiver.register(this, this);
    }

    /*********************************************
     * 业务
     *******************************************/
    private void initData() {
        // The server needs both a network and mounted external storage.
        if (!isWebServAvailable()) {
            showNoWifiState(); // 显示没网
            return;
        }
        // If no IP is found this shows the no-Wi-Fi view without binding, but the file list below
        // still loads.
        doStartClick(); // 启动服务

        accomDir = new File(FileConstants.ACCOM_DIR);
        // A new empty list is assigned before the loader starts. loadAudioFileData builds a new
        // list, which replaces it on the UI thread.
        fileList = new ArrayList<>();

        //配置上传器信息
        FileShareUtils.init(getApplicationContext());
        // Listing and sorting the directory touches storage, so it runs off the UI thread. Only
        // the UI thread swaps the list and sets the adapter.
        Thread thread = new Thread() {
            @Override
            public void run() {
                //加载wifi传送的数据
                final List<FileBean> loaded = loadAudioFileData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileList = loaded;
                        /**
                         * 初始化数据
                         */
                        fileListAdapter = new MediaCache(getApplicationContext(), fileList);
                        wifiListview.setAdapter(fileListAdapter);
                        /**
                         * 文件列表点击监听事件
                         */
                        wifiListview.setOnItemClickListener(new ListItemClickListener());
                    }
                });
            }
        };
        thread.start();
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            onItemClicks(position);
        }

    }

    /**
     * 点击文件
     *
     * @param position 点击的位置
     */
    private void onItemClicks(int position) {
        // position indexes fileList, the same list the adapter was built from.
        if (fileList != null) {
            backValue(fileList.get(position).getUri());
        }
    }

    /**
     * 返回
     *
     * @param filePath 选中的文件路径
     */
    private void backValue(String filePath) {
        Intent intent = new Intent();
        // getUri holds the file path set in loadAudioFileData.
        intent.putExtra("filePath", filePath);
        // The result code is always resultCode (1). Cancel sends the same code with an empty
        // path, so callers tell the two apart by the "filePath" extra.
        setResult(resultCode, intent);
        WIFIAccomActivity.this.finish();
    }

    /*********************************************
     * 初始化
     *******************************************/

    private void initObjs(Bundle savedInstanceState) {
        mCommonUtil = CommonUtil.getSingleton();
    }

    private void initViews(Bundle savedInstanceState) {
        backBt = (Button) findViewById(R.id.top_left_bt);
        backBt.setOnClickListener(this);
        cancelBt = (Button) findViewById(R.id.top_right_bt);
        cancelBt.setOnClickListener(this);
        cancelBt.setText(getString(R.string.wifi_cancel));
        /**
         * 中央文本(上)
         */
        centerTv = (TextView) findViewById(R.id.title_center_tv);
        centerTv.setText(getResources().getString(R.string.wifi_file_transmission));
        //没有wifi界面
        wifiHintNoWifi = (LinearLayout) findViewById(R.id.wifi_hint_no_wifi);
        wifiHint = (WordTextView) findViewById(R.id.wifi_hint);
        //请确定手机与电脑处在同一局域网
        wifiPleaseConnect = (WordTextView) findViewById(R.id.wifi_please_connect);
        // wifi提示的ip
        wifiIp = (TextView) findViewById(R.id.wifi_ip);
        //文件list列表
        wifiListview = (ListView) findViewById(R.id.wifi_listview);

        /**
         * 数据恢复
         */
        if (null != savedInstanceState) {
            // If the saved state marks the server as running, the URL is shown again and the
            // service rebound.
            ipAddr = savedInstanceState.getString("ipAddr");
            needResumeServer = savedInstanceState.getBoolean("needResumeServer", false);
            boolean isRunning = savedInstanceState.getBoolean("isRunning", false);
            if (isRunning) {
                setUrlText(ipAddr);
                doBindService(FileConstants.BASE_DIR, webAppointDirectory);
            }
        }

        initViewData();
    }

    private void initViewData() {
        /*********************************************
         * 设置样式、文字
         *******************************************/
        wifiHint.setMyText(getString(R.string.wifi_input_address));
        wifiHint.setTextSize(15);
        wifiHint.setTextColor(getResources().getColor(R.color.wifi_file_transfer_text_color));
        wifiHint.invalidate();
    }

    /*********************************************
     * 公共方法
     *******************************************/

    private void showNoWifiState() {
        // 显示没有wifi的界面
        wifiIp.setVisibility(View.GONE);
        wifiHintNoWifi.setVisibility(View.VISIBLE);
        //请确定手机与电脑处在同一局域网
        wifiPleaseConnect.setMyText(getString(R.string.wifi_please_connect_phone_computer_in_network));
        wifiPleaseConnect.setTextSize(15);
        wifiPleaseConnect.setTextColor(getResources().getColor(R.color.wifi_file_transfer_text_color));
        wifiPleaseConnect.invalidate();
    }

    /*********************************************
     * 重写父类方法(继承方法)
     *******************************************/

    @Override
    public void onClick(View view) {
        // Back finishes without setResult, so the caller gets Activity's default canceled result.
        switch (view.getId()) {
            case R.id.top_left_bt:
                // 返回
                finish();
                break;

            case R.id.top_right_bt:
                // 取消
                cancel();
                break;
        }
    }

    /**
     * 取消
     */
    private void cancel() {
        backValue("");
    }

    /**
     * 设置访问ip
     *
     * @param addr ip地址
     */
    private void setUrlText(String addr) {
        String url = "http://" + addr + ":" + Constants.Config.PORT + "/";
        wifiHintNoWifi.setVisibility(View.GONE);
        wifiIp.setVisibility(View.VISIBLE);
        wifiIp.setText(url);
    }

    /**
     * 是否可用
     */
    private boolean isWebServAvailable() {
        return mCommonUtil.isNetworkAvailable() && (mCommonUtil.isExternalStorageMounted());
    }

    /**
     * 服务开始
     */
    private void doStartClick() {
        // A null IP means no usable network, so the screen shows the no-Wi-Fi view and the service
        // is not bound.
        ipAddr = mCommonUtil.getLocalIpAddress();
        if (ipAddr == null) {
            showNoWifiState();
            return;
        }
        String url = "http://" + ipAddr + ":" + Constants.Config.PORT + "/";
        wifiHintNoWifi.setVisibility(View.GONE);
        wifiIp.setVisibility(View.VISIBLE);
        wifiIp.setText(url);
        doBindService(FileConstants.BASE_DIR, webAppointDirectory);
    }

    /**
     * 服务停止
     */
    private void doStopClick() {
        // The view switches before unbinding, and the address is cleared last.
        showNoWifiState();
        doUnbindService();
        ipAddr = null;
    }

    /**
     * 获取wifi上传的文件数据
     */
    public List<FileBean> loadAudioFileData() {
        // 加载音乐数据
        File[] listfiles = accomDir.listFiles();
        List<File> audiofilelist = new ArrayList<File>();
        // listFiles returns null when the directory is missing or unreadable. The loop guard then
        // leaves the list empty.
        for (int i = 0; listfiles != null && i < listfiles.length; i++) {
            audiofilelist.add(listfiles[i]);
        }
        List<File> list = FileShareUtils.sortFiles((ArrayList<File>) audiofilelist, 2);

        //遍历文件信息
        List<FileBean> loaded = new ArrayList<>();
        // Walks the sorted list backwards, so entries appear in the reverse of sortFiles' order.
        for (int i = list.size() - 1; i >= 0; i--) {
            File file = list.get(i);
            FileBean fileBean = new FileBean();
            fileBean.setName(file.getName());
            fileBean.setUri(file.getPath());
            // The division is in long before widening, so sizes are whole megabytes. 3,670,016
            // bytes gives 3.0, and any file under 1 MB gives 0.0.
            double size = file.length() / 1024 / 1024;
            fileBean.setSize(size);
            fileBean.setSizeText(String.valueOf(size));
            fileBean.setModifiedTime(DateUtils.formatDate(file.lastModified()));
            loaded.add(fileBean);
        }
        return loaded;
    }

    /*********************************************
     * WS接口回调
     *******************************************/

    @Override
    public void onStarted() {
        // 开始启动服务
        mHandler.sendEmptyMessage(W_START);
    }

    @Override
    public void update(long current, long total, int state) {
        long progress = 100 * current / total;
    }

    @Override
    public void uploadedFile(File file) {
        // 上传文件刷新
        mHandler.sendEmptyMessage(W_UPLOADED_FILE);
    }

    @Override
    public void delete(File file, String result) {
        // Only successful deletes reach the list.
        if (result.equals(Constants.DELETE_OK)) {
            Message msg = mHandler.obtainMessage(W_DELETE);
            msg.obj = file;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStopped() {
        // 停止服务
        mHandler.sendEmptyMessage(W_STOP);
    }

    @Override
    public void onError(int errorCode) {
        Message msg = mHandler.obtainMessage(W_ERROR);
        msg.arg1 = errorCode;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onServAvailable() {
        // Restarts a server that onServUnavailable stopped.
        if (needResumeServer) {
            doStartClick();
            needResumeServer = false;
        }
    }

    @Override
    public void onServUnavailable() {
        // 服务不可用：停止服务
        if (webService != null && webService.isRunning()) {
            doStopClick();
            needResumeServer = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WSReceiver.unregister(this);
        SolviFenApplication.getInstance().exitWifiMode();
    }

    /**
     * 服务状态handler
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case W_START:
                    // Shows the URL view that doStartClick filled in.
                    wifiHintNoWifi.setVisibility(View.GONE);
                    wifiIp.setVisibility(View.VISIBLE);
                    break;

                case W_STOP:
                    showNoWifiState();
                    break;

                case W_ERROR:
                    doStopClick();
                    break;
                case W_UPDATE:
                    break;
                case W_UPLOADED_FILE:
                    // An upload reloads the whole list. It also calls doStartClick again through
                    // initData.
                    initData();
                    break;
                case W_DELETE:
                    delete(msg);
                    break;
            }
        }

    };

    /**
     * 删除
     *
     * @param msg 携带被删除文件的消息
     */
    private void delete(Message msg) {
        File file = (File) msg.obj;
        // If the accompaniment directory itself is deleted, the whole list is reloaded. Otherwise
        // entries are matched by file name and removed, and the adapter is notified.
        if (file.getPath().equals(FileConstants.ACCOM_DIR_NO_SEP)) {
            initData();
        } else {
            if (fileList == null)
                return;
            if (null != fileListAdapter) {
                for (int i = 0; i < fileList.size(); i++) {
                    String name = fileList.get(i).getName();
                    if (name.equals(file.getName())) {
                        fileList.remove(i);
                        fileListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the adapter's pending load work when the screen leaves the foreground.
        cancelLoadTask();
    }

    public void cancelLoadTask() {
        if (null != fileListAdapter)
            fileListAdapter.cancelLoadTask();
    }

}
