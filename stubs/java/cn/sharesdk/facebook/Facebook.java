package cn.sharesdk.facebook;

/**
 * STAND-IN for the sharing service's Facebook platform: its name.
 */
public class Facebook {
    public static final String NAME = "Facebook";
}
