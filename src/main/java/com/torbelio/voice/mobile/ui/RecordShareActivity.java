/*
 * Lets the user share a recorded work: it shows the work's cover and an editable title, uploads
 * (releases) the work on the first share tap, and hands the server's release result to a share
 * platform. initData reads a ReleaseInformationBean from the intent extra "key_obj" and derives
 * the file path, cover path and default title from it. onClick ignores taps until the
 * SaveFileProgressView reports completion. shareByType then either reuses the cached releaseResult
 * or runs prepareShare, which shows the upload dialog and continues to shareWithResult from the
 * dialog's callback. shareWithResult builds a ShareInfo, and doShare maps the index to a ShareSDK
 * platform or copies the link. Leaving through exitActivity stores a non-empty title text as the
 * record's description.
 */
package com.torbelio.voice.mobile.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import com.torbelio.library.bean.ReleaseInformationBean;
import com.torbelio.library.bean.MediaInfo;
import com.torbelio.library.bean.PlayerState;
import com.torbelio.library.bean.ShareInfo;
import com.torbelio.library.util.NetworkUtils;
import com.torbelio.library.util.TextHelper;
import com.torbelio.library.util.ShareUtils;
import com.torbelio.library.util.UserPrefs;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.util.BitmapUtils;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.widget.SaveFileProgressView;
import com.torbelio.voice.mobile.widget.dialog.Dialogs;
import com.torbelio.voice.mobile.widget.dialog.UploadProgressDialog;
import com.torbelio.voice.tv.util.ViewAnimations;
import com.solvifen.alaya.util.Logger;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.alaya.video.util.VideoInfoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class RecordShareActivity extends BaseActivity implements View.OnClickListener {

    private EditText titleEdit;

    private ImageView coverImage;
    private TextView tipView;

    private File workFile;

    private SaveFileProgressView saveProgressView;

    // 权限
    private boolean isPublic = true;

    private MediaInfo shareContent; // 分享的内容
    /**
     * Stays null until the upload dialog returns a result. Once it is set, every later share tap
     * skips the upload and reuses it.
     */
    private PlayerState.ContentResult releaseResult; // 发布返回的数据

    private String filePath; // 需要分享的Work的本地文件路径

    private ReleaseInformationBean releaseInfo;

    private String title; // 作品标题
    /**
     * Built from RecordFileUtil.buildImagePath(filePath). For media type 1 it is only assigned on
     * the UI thread after the background bitmap decode finishes; otherwise it is assigned directly
     * in initData.
     */
    private File coverFile;

    private TextView titleView;

    /**
     * Gate for onClick, flipped once by the progress-complete listener; until then every button
     * tap, including the finish button, is ignored.
     */
    private boolean progressDone = false;

    /**
     * Only one of these two layouts is made visible, chosen in initData from the device locale.
     */
    private LinearLayout zhLayout;
    private LinearLayout enLayout;

    @Override
    public void exitActivity() {
        // The text is trimmed and saved only when non-empty, so an emptied or whitespace-only
        // field never overwrites the stored description with a blank.
        String text = titleEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            RecordFileUtil.saveRecordDescription(filePath, text);
        }
        super.exitActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_share);

        // Order matters: refreshState binds the views (layouts, cover image) that initData writes
        // to, so it must run first.
        refreshState();
        initData();
    }

    @Override
    public void refreshState() {
        titleView = ViewUtils.findView(activity, R.id.tv_title);
        titleEdit = ViewUtils.findView(activity, R.id.et_title);
        coverImage = ViewUtils.findView(activity, R.id.iv_cover);
        tipView = ViewUtils.findView(activity, R.id.tv_tip);
        // Hidden until the save progress completes; the listener below shows it briefly.
        tipView.setVisibility(View.GONE);

        saveProgressView = ViewUtils.findView(activity, R.id.spv_progress);

        zhLayout = ViewUtils.findView(activity, R.id.zh_layout);
        enLayout = ViewUtils.findView(activity, R.id.en_layout);

        // Both button sets route to the same onClick; share_type_fourth_en and share_type_fourth
        // both map to share index 3.
        ViewUtils.findView(activity, R.id.share_type_first_en).setOnClickListener(this);
        ViewUtils.findView(activity, R.id.share_type_second_en).setOnClickListener(this);
        ViewUtils.findView(activity, R.id.share_type_third_en).setOnClickListener(this);
        ViewUtils.findView(activity, R.id.share_type_fourth_en).setOnClickListener(this);

        ViewUtils.findView(activity, R.id.share_type_fourth).setOnClickListener(this);
        ViewUtils.findView(activity, R.id.share_type_fiveth).setOnClickListener(this);
        ViewUtils.findView(activity, R.id.share_type_sixth).setOnClickListener(this);
        ViewUtils.findView(activity, R.id.share_type_seventh).setOnClickListener(this);
        ViewUtils.findView(activity, R.id.share_type_eighth).setOnClickListener(this);

        ViewUtils.findView(activity, R.id.share_success).setOnClickListener(this);

        saveProgressView.setProgressCompleteListener(new SaveFileProgressView.ProgressCompleteListener() {
            @Override
            public void onProgressComplete() {
                // The completion callback may arrive more than once; this guard makes the tip
                // appear only on the first one.
                if (progressDone) {
                    return;
                }
                progressDone = true;

                tipView.setVisibility(View.VISIBLE);
                // The tip is hidden again 2000 ms after it is shown.
                tipView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipView.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });

        // Any touch on the root layout asks ViewAnimations to move focus to the title view;
        // returning false lets the touch carry on to normal handling.
        findViewById(R.id.activity_record_share).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewAnimations.requestViewFocus(titleView);
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // language
        String language = activity.getResources().getConfiguration().locale.getLanguage();
        zhLayout.setVisibility(View.GONE);
        enLayout.setVisibility(View.GONE);
        // getLanguage gives a language code, so "en" selects the English layout, while any other
        // code, for example "zh", falls through to the Chinese layout.
        if (language.endsWith("en")) {
            enLayout.setVisibility(View.VISIBLE);
        } else {
            zhLayout.setVisibility(View.VISIBLE);
        }

        // intent
        releaseInfo = getIntent().getParcelableExtra("key_obj");
        filePath = releaseInfo.getFilePath();
        final String imagePath = RecordFileUtil.buildImagePath(filePath);

        // Media type 1 is the same case for which prepareShare reads video info. Its cover is
        // decoded from the work file itself, sampled to about 500x320 off the UI thread, and the
        // bitmap is then posted back to the UI thread.
        if (releaseInfo.getMediaType() == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapUtils.decodeSampledBitmap(filePath, 500, 320);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            coverImage.setImageBitmap(bitmap);
                            coverFile = new File(imagePath);
                        }
                    });
                }
            }).start();
        } else {
            // Other media types load the already existing image file at imagePath.
            coverFile = new File(imagePath);
            ViewUtils.loadImage(coverImage, coverFile, 500, 320);
        }

        if (filePath != null) {
            workFile = new File(filePath);
            // The default title is the file name including its extension, e.g.
            // "/sdcard/rec/song.mp3" gives "song.mp3".
            title = workFile.getName();
        }
    }

    @Override
    public void onClick(View v) {
        if (!progressDone) {
            return;
        }
        // Buttons map to indexes 0 to 7, which doShare turns into a platform; index 7 copies the
        // link instead of opening a platform.
        switch (v.getId()) {
            case R.id.share_type_first_en:// youtube
                shareByType(0);
                break;
            case R.id.share_type_second_en:// facebook
                shareByType(1);
                break;
            case R.id.share_type_third_en:// twitter
                shareByType(2);
                break;
            case R.id.share_type_fourth_en:// weixin
                shareByType(3);
                break;
            case R.id.share_type_fourth:// weixin
                shareByType(3);
                break;
            case R.id.share_type_fiveth:// friends moment
                shareByType(4);
                break;
            case R.id.share_type_sixth:// weibo
                shareByType(5);
                break;
            case R.id.share_type_seventh:// QQ
                shareByType(6);
                break;
            case R.id.share_type_eighth:// copy link
                shareByType(7);
                break;
            case R.id.share_success:
                exitActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     *
     * @param shareType
     */
    private void shareByType(int shareType) {
        // The first share triggers the upload; once releaseResult exists, the cached result is
        // shared directly without uploading again.
        if (releaseResult != null) {
            shareWithResult(shareType);
        } else {
            prepareShare(shareType);
        }
    }

    private void prepareShare(final int shareType) {
        // check network status
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.network_conn_status);
            return;
        }

        if (releaseInfo == null) {
            ToastUtils.show(R.string.release_av_file_info_error);
            return;
        }

        String[] videoInfo = null;
        if (releaseInfo.getMediaType() == 1) {
            // Only media type 1 needs video metadata; if it cannot be read the upload is abandoned
            // with an error toast.
            videoInfo = VideoInfoUtils.getVideoInfo(workFile.getPath());
            if (videoInfo == null) {
                ToastUtils.show(R.string.release_av_file_info_error);
                return;
            }
        }

        // 显示发布进度框
        shareContent = buildShareContent(title, titleEdit.getText().toString(), null, videoInfo);
        // The result arrives asynchronously. A null result closes the screen via finish(), which
        // bypasses exitActivity, so the title is not saved as a description in that case.
        Dialogs.showUploadDialog(activity, shareContent, new UploadProgressDialog.ResultListener() {
            @Override
            public void onResult(PlayerState.ContentResult result) {
                releaseResult = result;
                if (releaseResult == null) {
                    finish();
                    return;
                }
                // On success the share the user originally tapped continues with the same index.
                shareWithResult(shareType);
            }
        });
    }

    private void shareWithResult(int shareType) {
        // Copies the server's release id back onto releaseInfo so later MediaInfo objects built
        // from it carry the id.
        if (releaseInfo != null && releaseResult.getReleaseId() != null) {
            releaseInfo.setReleaseId(releaseResult.getReleaseId());
        }
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setContext(activity);
        // Null server fields are replaced with "" so ShareInfo never receives a null title, text,
        // image name or share id.
        shareInfo.setTitle(releaseResult.getTitle() == null ? "" : releaseResult.getTitle());
        shareInfo.setText(releaseResult.getBody() == null ? "" : releaseResult.getBody());

        String imageName = releaseResult.getImageName() == null ? "" : releaseResult.getImageName();

        // The image URL is a fixed upload prefix plus the image name; an empty name leaves only
        // the prefix.
        String imageUrl = "https://share.example:444/upload/" + imageName;
        Logger.log("platformShare", "imageUrl = " + imageUrl);
        shareInfo.setImageUrl(imageUrl);
        shareInfo.setShareUrl(RecordFileUtil.buildShareUrl(releaseResult.getShareId() == null ? "" : releaseResult.getShareId()));

        doShare(shareInfo, shareType);
    }

    /**
     * 统一处理分享
     *
     * @param shareInfo
     * @param shareType
     */
    private void doShare(ShareInfo shareInfo, int shareType) {
        Logger.log("share", "shareType = " + shareType);
        // Stays null for index 7 and for unknown indexes, so nothing is passed to ShareUtils in
        // those cases.
        Platform platform = null;
        switch (shareType) {
            case 0:
                platform = ShareSDK.getPlatform(Youtube.NAME);
                break;
            case 1:
                platform = ShareSDK.getPlatform(Facebook.NAME);
                break;
            case 2:
                platform = ShareSDK.getPlatform(Twitter.NAME);
                break;
            case 3:
                platform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case 4:
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case 5:
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                break;
            case 6:
                platform = ShareSDK.getPlatform(QQ.NAME);
                break;
            case 7:
                TextHelper.copyToClipboard(activity, shareInfo.getShareUrl());
                ToastUtils.show(R.string.share_platform_copy_link_success);
                break;
            default:
                break;
        }

        // The action listener is attached to the same Platform instance right after the share call
        // is made.
        if (platform != null) {
            ShareUtils.shareContent(platform.getName(), shareInfo);
            setShareListener(platform);
        }

    }

    /**
     * 设置分享进度监听
     *
     * @param platform
     */
    private void setShareListener(Platform platform) {
        // Only a completed share shows feedback. Errors are just logged with the platform name and
        // message, and a cancel does nothing.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Logger.log("平台:" + platform.getName());
                Logger.log("异常信息:" + throwable.getMessage());
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.show(R.string.release_av_works_share_success);
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }

    /**
     * Assembles the upload payload from the current screen state. Tags are passed through
     * (prepareShare passes null), orientation and source are fixed at 0, and the share flag comes
     * from isPublic, which nothing in this class changes from true. The cover file is null for
     * media type 1 if the background decode has not finished yet, and videoInfo is null for other
     * types.
     */
    private MediaInfo buildShareContent(String shareTitle, String description, List<String> tags, String[] videoInfo) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setContext(activity);
        mediaInfo.setTitle(shareTitle);
        mediaInfo.setBody(description);
        mediaInfo.setTags(tags);
        mediaInfo.setSourceFile(workFile);
        mediaInfo.setUserId(UserPrefs.getUserId(activity));
        mediaInfo.setCategory(releaseInfo.getMediaType());
        mediaInfo.setCoverUrl(releaseInfo.getCoverUrl());
        mediaInfo.setReleaseId(releaseInfo.getReleaseId());
        mediaInfo.setOrientation(0);
        mediaInfo.setSource(0);
        mediaInfo.setShare(isPublic);
        // video info
        mediaInfo.setPhotoFile(coverFile);
        mediaInfo.setVideoInfo(videoInfo);

        return mediaInfo;
    }
}
