/*
 * Builds the client's server endpoint strings from one base address, read from the server.address
 * system property or a built-in default, and derives each URL from it once, when the class loads.
 */
package com.ralviren.app.client.net;

public class UrlPool {
    // 服务器地址可由系统属性 server.address 指定（测试、本机运行）
    public static final String ADDRESS = System.getProperty("server.address", "https://www.app-server.example/");
    public static final String CANCEL_URL = ADDRESS + "rest.php?from=android&";
    public static final String COUNTDOWN_URL = ADDRESS + "rest.php?from=android&";
    public static final String UPLOAD_URL = ADDRESS + "rest.php?method=user.avatarFromApp";
    public static final String APP_URL = ADDRESS + "rest.php?from=android";
    public static final String DOWNLOAD_URL = ADDRESS + "download.html";
    public static String channelid = "0000";
    public static String version = "";
    public static String versionName = "";
    /**
     * Not final, and ends with v=, so whatever text is appended next becomes that parameter's
     * value.
     */
    public static String BASE_URL = ADDRESS + "rest.php?from=android&v=";
    public static String GET_FRIEND_PHOTO_URL = ADDRESS + "rest.php?method=user.getAvatar&size=big&uid="; // 获取好友头像地址
}
