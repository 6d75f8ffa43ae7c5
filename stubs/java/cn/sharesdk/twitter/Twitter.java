package cn.sharesdk.twitter;

/**
 * STAND-IN for the sharing service's Twitter platform: its name.
 */
public class Twitter {
    public static final String NAME = "Twitter";
}
