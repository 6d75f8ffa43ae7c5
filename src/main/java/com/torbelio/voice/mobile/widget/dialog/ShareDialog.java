/*
 * Builds a bottom share sheet and relays share outcomes to a ShareListener. buildDialog inflates
 * the layout and wires every button to this object. It then shows either the English or the
 * Chinese platform row according to the locale, and only then creates the Dialog in setupWindow.
 * onClick maps each button id to a share method, to copying the link, or to cancel. Each share
 * method pauses the listener, hands the platform name and ShareInfo to ShareUtils, and attaches a
 * PlatformActionListener that reports the outcome. The Back key and the cancel button both end in
 * cancel, which notifies the listener and dismisses the sheet.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.youtube.Youtube;

import com.torbelio.library.bean.ShareInfo;
import com.torbelio.library.util.DateUtils;
import com.torbelio.library.util.ShareUtils;
import com.torbelio.library.util.TextHelper;
import com.solvifen.alaya.util.Logger;
import com.solvifen.alaya.util.ToastUtils;
import com.torbelio.umic.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as the click listener for every button and as the Dialog's key listener, so all user
 * input passes through onClick and onKey.
 */
public class ShareDialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private ShareInfo shareInfo;
    private ShareListener listener;

    private LinearLayout zhLayout;
    private LinearLayout enLayout;

    public ShareDialog(Context context, ShareInfo shareInfo, ShareListener listener) {
        this.context = context;
        this.shareInfo = shareInfo;
        this.listener = listener;
    }

    /**
     * Must run before setCancelable, setCanceledOnTouchOutside or show, because those dereference
     * dialog without a null check.
     */
    public ShareDialog buildDialog() {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_share_platform_umic, null);
        initViews(layout);
        // Besides choosing the visible row, this call ends in setupWindow, so the Dialog exists
        // only after buildDialog returns.
        updateLanguageLayout(layout);
        return this;
    }

    private void updateLanguageLayout(View layout){
        Locale locale =context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Matches on the language code, e.g. "en" selects the English row; "zh" or any code not
        // ending in "en" selects the Chinese row.
        if (language.endsWith("en")) {
            zhLayout.setVisibility(View.GONE);
            enLayout.setVisibility(View.VISIBLE);
        }else{
            zhLayout.setVisibility(View.VISIBLE);
            enLayout.setVisibility(View.GONE);
        }
        setupWindow(layout);
    }

    private void initViews(View layout) {
        // Both rows are bound and wired whatever the locale; only their visibility differs.
        zhLayout = layout.findViewById(R.id.zh_layout);
        enLayout = layout.findViewById(R.id.en_layout);
        // zh_layout
        layout.findViewById(R.id.fl_fourth).setOnClickListener(this);  //WeChat
        layout.findViewById(R.id.fl_fiveth).setOnClickListener(this);  //Wechat moments
        layout.findViewById(R.id.fl_sixth).setOnClickListener(this);   //Sina Weibo
        layout.findViewById(R.id.fl_seventh).setOnClickListener(this); //QQ
        layout.findViewById(R.id.fl_eighth).setOnClickListener(this);  //copy link
        // en_layout
        layout.findViewById(R.id.fl_first_en).setOnClickListener(this);  //Youtube
        layout.findViewById(R.id.fl_second_en).setOnClickListener(this); //Facebook
        layout.findViewById(R.id.fl_third_en).setOnClickListener(this);  //Twitter
        // WeChat and copy-link appear in both rows under distinct ids, and onClick maps each such
        // pair to the same action.
        layout.findViewById(R.id.fl_fourth_en).setOnClickListener(this); //Wechat
        layout.findViewById(R.id.fl_eighth_en).setOnClickListener(this); //copy link

        layout.findViewById(R.id.cancel_bt).setOnClickListener(this);
    }

    private void setupWindow(View layout) {
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Integer arithmetic: on a 1080-pixel-wide screen the sheet is 972 px wide and, being
        // bottom-aligned, sits 54 px above the bottom edge.
        lp.width = width * 9 / 10;
        lp.y = width / 20;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        // The content view takes the same 90% width as the window.
        dialog.addContentView(layout, new LinearLayout.LayoutParams(lp.width, LinearLayout.LayoutParams.MATCH_PARENT));

        //拦截返回键
        dialog.setOnKeyListener(this);
    }

    @Override
    public void onClick(View view) {
        // Returns early before any id is checked whenever DateUtils.isFastRepeat(500L) is true, so
        // the cancel button is gated too.
        if (DateUtils.isFastRepeat(500L)) {
            return;
        }
        int id = view.getId();
        if (R.id.fl_first_en == id) {
            Logger.e("onClick", "外国视频网站");
            shareToYoutube();
        } else if (R.id.fl_second_en == id) {
            Logger.e("onClick", "feckbook");
            shareToFacebook();
        } else if (R.id.fl_third_en == id) {
            Logger.e("onClick", "Twitter");
            shareToTwitter();
        } else if (R.id.fl_fourth == id|| R.id.fl_fourth_en == id) {
            Logger.e("onClick", "微信");
            shareToWechat();
        } else if (R.id.fl_fiveth == id) {
            Logger.e("onClick", "朋友圈");
            shareToWechatMoments();
        } else if (R.id.fl_sixth == id) {
            Logger.e("onClick", "新浪");
            shareToSinaWeibo();
        } else if (R.id.fl_seventh == id) {
            Logger.e("onClick", "qq");
            shareToQq();
        } else if (R.id.fl_eighth == id|| R.id.fl_eighth_en == id) {
            Logger.e("onClick", "复制链接");
            copyLink();
        } else if (R.id.cancel_bt == id) {
            cancel();
        }
    }

    /**
     * Every share method follows this order: pause the listener, pass the platform name and
     * shareInfo to ShareUtils, then attach the result listener to that Platform.
     */
    private void shareToYoutube(){
        if (listener != null) {
            listener.pause();
        }
        Platform platform = ShareSDK.getPlatform(Youtube.NAME);
        ShareUtils.shareContent(platform.getName(), shareInfo);
        setActionListener(platform);
    }

    private void shareToTwitter(){
        if (listener != null) {
            listener.pause();
        }
        Platform platform = ShareSDK.getPlatform(Twitter.NAME);
        ShareUtils.shareContent(platform.getName(), shareInfo);
        setActionListener(platform);
    }

    private void shareToFacebook(){
        if (listener != null) {
            listener.pause();
        }
        Platform platform = ShareSDK.getPlatform(Facebook.NAME);
        ShareUtils.shareContent(platform.getName(), shareInfo);
        setActionListener(platform);
    }
    /**
     *@Overview 微信
     */
    private void shareToWechat() {
        if (listener != null) {
            listener.pause();
        }
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        ShareUtils.shareContent(platform.getName(), shareInfo);
        setActionListener(platform);
    }

    /**
     *@Overview QQ
     */
    private void shareToQq() {
        if (listener != null) {
            listener.pause();
        }
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        ShareUtils.shareContent(platform.getName(), shareInfo);
        setActionListener(platform);
    }

    /**
     *@Overview 微信朋友圈
     */
    private void shareToWechatMoments() {
        if (listener != null) {
            listener.pause();
        }
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        ShareUtils.shareContent(platform.getName(), shareInfo);
        setActionListener(platform);
    }

    /**
     *@Overview 新浪微博
     */
    private void shareToSinaWeibo() {
        // A second isFastRepeat(500L) check runs after the one in onClick; when it is true the
        // share is skipped and the listener is not paused.
        if (DateUtils.isFastRepeat(500L)) {
            return;
        }
        if (listener != null) {
            listener.pause();
        }
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        ShareUtils.shareContent(platform.getName(), shareInfo);
        setActionListener(platform);
    }

    /**
     *@Overview 拷贝链接
     */
    private void copyLink() {
        // Copies and shows the toast only when both fields are set; it neither pauses the listener
        // nor dismisses the sheet.
        if (context != null && shareInfo != null) {
            TextHelper.copyToClipboard(context, shareInfo.getShareUrl());
            ToastUtils.show(R.string.share_platform_copy_link_success);
        }
    }

    private void setActionListener(Platform platform) {
        // Error and platform cancel both report onCancel and leave the sheet open, while
        // completion reports onComplete and then dismisses.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Logger.e("平台:" + platform.getName());
                Logger.e("action:" + i);
                // getCause may be null, in which case string concatenation logs "null".
                Logger.e("异常信息:" + throwable.getCause());
                Logger.e("异常信息:" + throwable.getMessage());
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap hashMap) {
                if (listener != null) {
                    listener.onComplete();
                }
                dismiss();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Differs from the platform cancel path by calling listener.cancel, and it always dismisses.
     */
    private void cancel() {
        if (listener != null) {
            listener.cancel();
        }
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Returning false leaves the key to the Dialog's default handling, so the Back key still
        // reaches the Dialog after cancel runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancel();
        }
        return false;
    }

    /**
     * Null-guarded, unlike the public setters and show below.
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Throws NullPointerException if buildDialog has not run yet.
     */
    public ShareDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public ShareDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * pause precedes each platform share, onComplete reports success, onCancel reports a platform
     * error or cancel, and cancel reports the user closing the sheet.
     */
    public interface ShareListener {
        void pause();

        void onComplete();

        void onCancel();

        void cancel();
    }
}
