package cn.sharesdk.wechat.moments;

/**
 * STAND-IN for the sharing service's WechatMoments platform: its name.
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
