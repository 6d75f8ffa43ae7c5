package cn.sharesdk.youtube;

/**
 * STAND-IN for the sharing service's YouTube platform: its name.
 */
public class Youtube {
    public static final String NAME = "Youtube";
}
