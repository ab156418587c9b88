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
    public static boolean getHomeBannerPictures() {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 1;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-carousel";
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getPostListJson(String n, String p) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 3;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-post?n=" + n + "&p=" + p;
        bund.putString("URL", url);
        bund.putInt("page", Integer.parseInt(p));

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getCategoryPostListJson(String n, String p, String category) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 17;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-post?n=" + n + "&p=" + p + "&c=" + category;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getTagPostListJson(String n, String p, String category) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 29;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-post?n=" + n + "&p=" + p + "&c=" + category;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getCommentNumberJson(String aid) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 7;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/comment-count?id=" + aid;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getArticleTagJson(String aid) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 15;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-postcategory?id=" + aid;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getCommentListJson(String aid, String n, String p) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 5;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/comment?id=" + aid + "&n=" + n + "&p=" + p;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getHotPostListJson(String hotType, String n) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 9;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/hots?t=" + hotType + "&n=" + n;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getCollectionListJson() {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 24;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-favlist?c=" + LocalCached.mUserToken;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getPostCategoryJson() {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 11;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-category";
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean getPhoneVCodeJson(String phone, boolean isReset) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 19;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-vcode?no=" + phone;
        bund.putString("URL", url);
        bund.putBoolean("reset", isReset);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean submitReg(String no, String uname, String vcode, String pwd) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 20;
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

    public static boolean submitReset(String no, String vcode, String pwd) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 22;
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

    public static boolean submitLogin(String phone, String pwd) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 21;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-login?no=" + phone + "&pwd=" + pwd;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static boolean praiseArticle(String act, String p) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 23;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-thumbup?act=" + act + "&p=" + p +
                "&c=" + LocalCached.mUserToken;
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);

        return true;
    }

    public static void collectArticle(String aid, BundHandler msgHandler) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 25;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-addfav?c=" + LocalCached.mUserToken +
                "&p=" + aid;
        bund.putString("URL", url);
        bund.putSerializable("handler", msgHandler);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);
    }

    public static void cancelCollectArticle(String aid, BundHandler msgHandler) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 30;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/app-delfav?c=" + LocalCached.mUserToken +
                "&p=" + aid;
        bund.putString("URL", url);
        bund.putSerializable("handler", msgHandler);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);
    }

    public static void writetArticle(String aid, String content) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 26;
        Bundle bund = new Bundle();
        bund.putString("article_id", aid);
        bund.putString("content", content);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);
    }

    public static void search(String count, String keyword) {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 27;
        Bundle bund = new Bundle();
        String url = "http://www.appserver.example/search?n=" + count + "&wd=" + URLEncoder.encode(keyword, StandardCharsets.UTF_8);
        bund.putString("URL", url);

        msg.setData(bund);
        HandlerShare.gClientThreadHandler.sendMessage(msg);
    }

    public static void getStartupInfo() {
        Message msg = HandlerShare.gClientThreadHandler.obtainMessage();

        msg.arg1 = 31;

        HandlerShare.gClientThreadHandler.sendMessage(msg);
    }

}
