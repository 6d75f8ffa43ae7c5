package cn.sharesdk.tencent.qq;

/**
 * STAND-IN for the sharing service's QQ platform: its name.
 */
public class QQ {
    public static final String NAME = "QQ";
}
