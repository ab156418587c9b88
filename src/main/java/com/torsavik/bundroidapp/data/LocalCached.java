/*
 * Holds app-wide state as public static fields with no methods: post lists for each screen,
 * banners, the startup ad, comments, tags, find entries, and the user's token and name. Any class
 * may read or replace them.
 */
package com.torsavik.bundroidapp.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LocalCached {

    /**
     * A LinkedHashMap keyed by String keeps insertion order, unlike the plain lists below.
     */
    public static LinkedHashMap<String, BundEntity.PostEntity> mHomePostList;
    public static ArrayList<BundEntity.PostEntity> mMinePostList;
    public static ArrayList<BundEntity.PostEntity> mHotPostList;
    public static ArrayList<BundEntity.PostEntity> mSearchPostList;
    public static ArrayList<BundEntity.PostEntity> mCategoryPostList;
    public static ArrayList<BundEntity.PostEntity> mTagPostList;
    public static ArrayList<BundEntity.BannerEntity> mBannerList;
    public static BundEntity.BannerEntity mStartupAd;
    public static ArrayList<BundEntity.CommentEntity> mCommentList;
    public static ArrayList<BundEntity.ArticleTagEntity> mTagList;
    public static ArrayList<BundEntity.FindEntity> mFindList;
    public static String mCommentNumber;
    public static String mUserToken;
    public static String mUserName;

}
