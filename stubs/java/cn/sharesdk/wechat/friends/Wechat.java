package cn.sharesdk.wechat.friends;

/**
 * STAND-IN for the sharing service's Wechat platform: its name.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
