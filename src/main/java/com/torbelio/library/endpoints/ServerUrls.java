/*
 * Holds the app's server endpoint addresses as public static String constants that callers read
 * directly; nothing here builds, checks or changes them at run time.
 */
package com.torbelio.library.endpoints;

/**
 * The hostname URLs and the two IP/port-444 bases are separate literals, so changing the server
 * means editing both groups. The IP base is read from the "umic.server" setting when it is set.
 */
public class ServerUrls {
    public static final String URL = "https://app-server.example/";
    public static final String historyListUrl = "https://app-server.example/user/listHistorys";
    public static final String historyRemoveUrl = "https://app-server.example/user/historyRemove";
    public static final String messageListUrl = "https://app-server.example/" + "message/list";
    public static final String contentPlayUrl = "https://app-server.example/" + "content/play";
    public static final String historySaveUrl = "https://app-server.example/user/historySave";
    /**
     * Appending resourceIdParam, a resource id, userIdParam and a user id yields a query such as
     * index.html?resourceId=7&userId=3, because this value already ends in '?' and userIdParam
     * carries its own '&'.
     */
    public static final String weixinIndexUrl = "https://app-server.example/weixin/index.html?";
    public static final String resourceIdParam = "resourceId=";
    public static final String userIdParam = "&userId=";
    public static final String commentListUrl = "https://app-server.example/user/listComments";
    public static final String noteUrl = "https://app-server.example/note/";
    public static final String adviceSuggestUrl = "https://app-server.example/advice/suggest";
    public static final String upgradeCheckUrl = "https://app-server.example/upgrade/checkversion.json";
    /**
     * Read once, when the class is first initialized, so a later change to the umic.server
     * property has no effect, and the default is used when the property is absent.
     */
    public static final String ipBaseUrl = System.getProperty("umic.server", "https://203.0.113.10:444/");
    /**
     * Unlike ipBaseUrl, this base is fixed and ignores the umic.server setting, so uploadBaseUrl
     * and watermarkUrl always point at the hostname.
     */
    public static final String baseUrlPort444 = "https://app-server.example:444/";
    /**
     * This and the next five fields are built from ipBaseUrl at class initialization rather than
     * compiled in, so they follow the umic.server setting; ipBaseUrl must stay declared above
     * them, since a forward reference to it here would not compile.
     */
    public static final String ipUserUpsertUrl = ipBaseUrl + "user/upsert";
    public static final String ipUpgradeCheckUrl = ipBaseUrl + "upgrade/checkversion.json";
    public static final String ipFeedbackUrl = ipBaseUrl + "feedback/advice";
    public static final String ipWeixinIndexUrl = ipBaseUrl + "weixin/index.html?";
    public static final String ipContentUpsertUrl = ipBaseUrl + "content/upsert";
    /**
     * Same path and query as uploadPhotoUrl, but on the port-444 IP base instead of the hostname.
     */
    public static final String UPLOAD = ipBaseUrl + "upload?updatePhoto=true";
    public static final String uploadBaseUrl = baseUrlPort444 + "upload/";
    public static final String watermarkUrl = uploadBaseUrl + "watermark.png";
    public static final String verificationUrl = "https://app-server.example/user/getVerification";
    public static final String userUpsertUrl = "https://app-server.example/user/upsert";
    public static final String loginUrl = "https://app-server.example/user/lgn";
    public static final String uploadPhotoUrl = "https://app-server.example/upload?updatePhoto=true";
    public static final String homeUrl = "https://app-server.example/home";
    public static final String userDetailUrl = "https://app-server.example/user/detail";
    public static final String searchUrl = "https://app-server.example/search";
    public static final String userCollectionUrl = "https://app-server.example/user/collection";
    public static final String userFollowUrl = "https://app-server.example/user/follow";
    public static final String contentLikeUrl = "https://app-server.example/content/like";
    public static final String contentRemoveUrl = "https://app-server.example/content/remove";
    public static final String contentDetailUrl = "https://app-server.example/content/detail";
    public static final String contentListUrl = "https://app-server.example/content/list";
    public static final String responseListUrl = "https://app-server.example/response/list";
    public static final String responseUpsertUrl = "https://app-server.example/response/upsert";
    public static final String followListUrl = "https://app-server.example/user/listFollows";
    public static final String collectionListUrl = "https://app-server.example/user/listCollections";
}
