/*
 * Builds server requests as Messages and hands them to the client thread handler; none of these
 * methods touches the network itself. Each one takes a pooled Message from gClientThreadHandler
 * and sets arg1. It puts the request URL under the "URL" key of a Bundle, along with any extra
 * fields, and sends it. The boolean methods return true unconditionally, so the value says nothing
 * about the outcome. Several URLs read LocalCached.mUserToken at the moment they are built, and a
 * token that was never assigned is concatenated as the text null.
 */
package com.torsavik.bundroidapp.net;

import android.os.Bundle;
import android.os.Message;

import com.torsavik.bundroidapp.common.BundHandler;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.data.LocalCached;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// Each request is posted to the client thread; arg1 selects the request type.
public class JsonFromServer {
    /**
     * Only the URL goes into the bundle, since the carousel request takes no parameters.
     */
    public static boolean getHomeBannerPictures() {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.REQ_BANNER_PIC_HOME_PAGE_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-carousel";
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * n and p are concatenated into the query as given, without encoding.
     */
    public static boolean getPostListJson(String n, String p) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.REQ_POST_LIST_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-post?n=" + n + "&p=" + p;
        bund.putString("URL", url);
        // p must also parse as an int: "2" stores page 2, while "abc" throws NumberFormatException
        // before any message is sent.
        bund.putInt("page", Integer.parseInt(p));

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * Unlike getPostListJson, no page number is stored, so only the URL tells the receiver which
     * page was asked for.
     */
    public static boolean getCategoryPostListJson(String n, String p, String category) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.REQ_CATEGORY_POST_LIST_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-post?n=" + n + "&p=" + p + "&c=" + category;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * Builds the same URL as getCategoryPostListJson, and only arg1 (TAG_POST_MSG) differs, so the
     * two are told apart by message type alone.
     */
    public static boolean getTagPostListJson(String n, String p, String category) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.TAG_POST_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-post?n=" + n + "&p=" + p + "&c=" + category;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * For aid "42" the URL ends in comment-count?id=42, with aid inserted unencoded.
     */
    public static boolean getCommentNumberJson(String aid) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.REQ_COMMENT_NUMBER_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/comment-count?id=" + aid;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getArticleTagJson(String aid) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.REQ_ARTICLE_TAG_LIST_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-postcategory?id=" + aid;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * For aid "42", n "10" and p "1" the URL ends in comment?id=42&n=10&p=1.
     */
    public static boolean getCommentListJson(String aid, String n, String p) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.REQ_COMMENT_LIST_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/comment?id=" + aid + "&n=" + n + "&p=" + p;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * hotType and n go into the query unencoded, and no page parameter exists for this list.
     */
    public static boolean getHotPostListJson(String hotType, String n) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.REQ_HOT_POST_LIST_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/hots?t=" + hotType + "&n=" + n;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * The only parameter is the current token, so the list returned depends on whoever is signed
     * in when this is called.
     */
    public static boolean getCollectionListJson() {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.REQ_COLLECTION_LIST_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-favlist?c=" + LocalCached.mUserToken;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getPostCategoryJson() {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.REQ_FIND_CATEGORY_LIST_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-category";
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * The same vcode URL serves both flows, and the "reset" flag in the bundle is what tells
     * registration apart from password reset.
     */
    public static boolean getPhoneVCodeJson(String phone, boolean isReset) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.REG_ASK_PHONE_CHECK_CODE_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-vcode?no=" + phone;
        bund.putString("URL", url);
        bund.putBoolean("reset", isReset);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * The user's fields go into the bundle as separate keys rather than into the URL, so the URL
     * stays fixed.
     */
    public static boolean submitReg(String no, String uname, String vcode, String pwd) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.REG_SUBMIT_MSG;
        Bundle bund = new Bundle();
        bund.putString("no", no);
        bund.putString("uname", uname);
        bund.putString("vcode", vcode);
        bund.putString("pwd", pwd);
        String url = "http://www.appserver.example/app-join";
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * Mirrors submitReg without uname, and uses RESET_PWD_SUBMIT_MSG and the resetpwd URL.
     */
    public static boolean submitReset(String no, String vcode, String pwd) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.RESET_PWD_SUBMIT_MSG;
        Bundle bund = new Bundle();
        bund.putString("no", no);
        bund.putString("vcode", vcode);
        bund.putString("pwd", pwd);
        String url = "http://www.appserver.example/app-resetpwd";
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * Unlike submitReg, phone and pwd are carried in the query string, unencoded.
     */
    public static boolean submitLogin(String phone, String pwd) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.LOGIN_SUBMIT_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-login?no=" + phone + "&pwd=" + pwd;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * act and p are passed through as given, and the token identifies the user.
     */
    public static boolean praiseArticle(String act, String p) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.PRAISE_ARTICLE_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-thumbup?act=" + act + "&p=" + p +
                "&c=" + LocalCached.mUserToken;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    /**
     * The caller's handler travels in the bundle under "handler", which putSerializable only
     * accepts because BundHandler is Serializable. Nothing is returned.
     */
    public static void collectArticle(String aid, BundHandler msgHandler) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.COLLECT_ARTICLE_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-addfav?c=" + LocalCached.mUserToken +
                "&p=" + aid;
        bund.putString("URL", url);
        // Storing the handler lets the receiver of this message answer the specific caller rather
        // than a shared handler.
        bund.putSerializable("handler", msgHandler);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);
    }

    /**
     * Same shape as collectArticle, with the delfav URL and CANCEL_COLLECT_ARTICLE_MSG.
     */
    public static void cancelCollectArticle(String aid, BundHandler msgHandler) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.CANCEL_COLLECT_ARTICLE_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-delfav?c=" + LocalCached.mUserToken +
                "&p=" + aid;
        bund.putString("URL", url);
        bund.putSerializable("handler", msgHandler);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);
    }

    /**
     * The bundle has no "URL" entry, only article_id and content.
     */
    public static void writeComment(String aid, String content) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.WRITE_COMMENT_MSG;
        Bundle bund = new Bundle();
        bund.putString("article_id", aid);
        bund.putString("content", content);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);
    }

    /**
     * The keyword is the only parameter URL-encoded, as UTF-8, so "a b" becomes "a+b". count is
     * inserted as is.
     */
    public static void search(String count, String keyword) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.FIND_SEARCH_MSG;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/search?n=" + count + "&wd=" + URLEncoder.encode(keyword, StandardCharsets.UTF_8);
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);
    }

    /**
     * Sends a bare message with no bundle at all, so arg1 alone describes the request.
     */
    public static void getStartupInfo() {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = HandlerShare.GET_STARTUP_INFO_MSG;

        HandlerShare.gClientThreadHandler.sendMessage(msg);
    }

}
