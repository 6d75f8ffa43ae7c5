package cn.sharesdk.sina.weibo;

/**
 * STAND-IN for the sharing service's SinaWeibo platform: its name.
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
