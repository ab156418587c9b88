/*
 * Fetches JSON from the news server over HTTP and turns it into BundEntity objects stored in the
 * static fields of LocalCached, which is the only output of the void parse methods. Every request
 * goes through getJsonFromServer or postToServer, and both turn any failure into an empty string,
 * so a failed fetch shows up later as a JSONException. List parsers create their collection on
 * first use, then clear and refill it, while parsePostList merges pages into a map keyed by title.
 * Login and registration store the user name and token that parseWriteComment later sends.
 */
package com.torsavik.bundroidapp.data;

import android.annotation.SuppressLint;
import android.util.Log;

import com.torsavik.bundroidapp.data.BundEntity.PostEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class JsonParser {
	/**
	 * Builds a fresh client for each call and returns the body only for status 200. Any other
	 * status, or a protocol or I/O error, gives the empty string, so callers cannot tell a failure
	 * from an empty body.
	 */
	public static String getJsonFromServer(String strUrl) {
		// the query may carry credentials, so only the part before it is logged
		int query = strUrl == null ? -1 : strUrl.indexOf('?');
		Log.d("xxxxxx", "strUrl=" + (query < 0 ? strUrl : strUrl.substring(0, query)));
		HttpGet httpRequest = new HttpGet(strUrl);
		String strResult = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			Log.d("ghy", String.valueOf(e));
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("ghy", String.valueOf(e));
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases this call's client, which is never
			// reused.
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	/**
	 * Sends param by POST as a UTF-8 JSON body and returns the reply text. Any exception returns
	 * the empty string, such as a failed connect or an error status raised by getInputStream.
	 */
	private static String postToServer(String strUrl, String param) {
		String s = "";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/json; charset=utf-8");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.connect();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(
					conn.getOutputStream(), "utf-8"));
			out.print(param);
			// Closing the writer completes the request body before the reply is read.
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringWriter strBuffer = new StringWriter();
			String tmp;
			// readLine drops line terminators, so a reply spread over several lines comes back
			// joined into one line.
			while ((tmp = reader.readLine()) != null) {
				strBuffer.write(tmp);
			}
			reader.close();
			return strBuffer.getBuffer().toString();
		} catch (Exception e) {
			return s;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Fires a GET at a show-count or click-count URL and throws the reply away; errors are only
	 * logged.
	 */
	public static void requestCountUrl(String url) // click count or show count
	{
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.execute(httpRequest);
		} catch (ClientProtocolException e) {
			Log.d("ghy", String.valueOf(e));
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("ghy", String.valueOf(e));
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Rebuilds LocalCached.mBannerList from a JSON array of objects, copying each known key into a
	 * BannerEntity field. Unknown keys are ignored, and every element is added, even one that has
	 * no known key.
	 */
	public static void parseHomePageBannerPictures(String url) {
		try {
			if (null == LocalCached.mBannerList) {
				LocalCached.mBannerList = new ArrayList<BundEntity.BannerEntity>();
			}
			String pictures = getJsonFromServer(url);
			// The list is cleared after the fetch but before parsing, so an empty or non-array
			// reply leaves it empty.
			LocalCached.mBannerList.clear();
			JSONArray jsonArray = new JSONArray(pictures);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				@SuppressWarnings("rawtypes")
				Iterator it = jsonObj.keys();
				BundEntity.BannerEntity bannerEntity = new BundEntity.BannerEntity();
				while (it.hasNext()) {
					String key = it.next().toString();
					if (key.equalsIgnoreCase("链接")) {
						String id = jsonObj.getString(key);
						if (null != id && !id.isEmpty()) {
							// Only the text after the first mpost/ becomes the id. For a link
							// ending in mpost/abc, nPos points at the m and adding 6 skips mpost/,
							// which gives abc. A link without mpost/ leaves id null.
							int nPos = id.indexOf("mpost/");
							if (nPos >= 0) {
								String strIndex = id.substring(nPos + 6);
								bannerEntity.id = strIndex;
							}
						}
					} else if (key.equalsIgnoreCase("网页链接")) {
						bannerEntity.html_url = jsonObj.getString(key);
					} else if (key.equalsIgnoreCase("图名")) {
						bannerEntity.pic_text = jsonObj.getString(key);
					} else if (key.equals("出现统计")) {
						bannerEntity.show_count_url = jsonObj.getString(key);
					} else if (key.equals("点击统计")) {
						bannerEntity.click_count_url = jsonObj.getString(key);
					} else if (key.equals("filename")) {
						bannerEntity.pic_url = jsonObj.getString(key);
					} else if (key.equals("文件")) {
						bannerEntity.pic_url = jsonObj.getJSONObject("文件").opt(
								"filename").toString();
					}
				}
				LocalCached.mBannerList.add(bannerEntity);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	/**
	 * Maps one post object to a PostEntity. It returns null for a null object, or when any lookup
	 * throws, for example when the 来源 value is not JSON text. Callers skip null entities.
	 */
	private static PostEntity JsonObject2PostEntity(JSONObject jsonObj) {
		if (jsonObj == null) {
			return null;
		}

		PostEntity entity = new PostEntity();
		try {
			@SuppressWarnings("rawtypes")
			Iterator it = jsonObj.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				if (key.equalsIgnoreCase("标题")) {
					entity.post_title = jsonObj.getString(key);
				} else if (key.equals("缩略图")) {
					// optJSONObject gives null when the value is missing or is not an object, so
					// such a thumbnail is ignored instead of failing the whole post.
					JSONObject tempObj = jsonObj.optJSONObject(key);
					if (tempObj != null && !(tempObj.toString().equals("null"))) {
						String file = tempObj.getString("filename");
						entity.post_img_url = "http://www.newsfeed.example/upload/"
								+ file;
					}
				} else if (key.equalsIgnoreCase("图片链接")) // 缩略图优先
				{
					// Together with the unconditional thumbnail assignment above, this makes the
					// thumbnail win in either key order. If 缩略图 comes first, this branch is
					// skipped; if 图片链接 comes first, the later thumbnail overwrites it.
					if (null == entity.post_img_url
							|| entity.post_img_url.isEmpty()) {
						entity.post_img_url = jsonObj.getString(key);
					}
				} else if (key.equalsIgnoreCase("链接"))
				{
					if (null == entity.ad_url || entity.ad_url.isEmpty()) {
						entity.ad_url = jsonObj.getString(key);
					}
				} else if (key.equalsIgnoreCase("发布时间")) {
					entity.post_date = jsonObj.getString(key);
				} else if (key.equals("_id")) {
					entity.id = jsonObj.getString(key);
				} else if (key.equals("来源")) {
					// The source arrives as a string that holds JSON, so it is parsed a second
					// time to read 名称. The literal text null means there is no source.
					String temp = jsonObj.getString(key);
					if (null != temp && !temp.equals("null")) {
						JSONObject srcObj = new JSONObject(temp);
						entity.post_src = srcObj.getString("名称");
					}
				}
			}
		} catch (Exception e) {
			entity = null;
		}
		return entity;
	}

	// 分页显示时，page=1是大首页的第一页，page>1是此外的页
	public static void parsePostList(String url, int page) {
		// Posts are keyed by title. A title already in the cache is dropped, and a title repeated
		// within one reply keeps its first position but ends up with the last entity.
		try {
			if (null == LocalCached.mHomePostList) {
				LocalCached.mHomePostList = new LinkedHashMap<String, PostEntity>();
			}

			String posts = getJsonFromServer(url);
			LinkedHashMap<String, PostEntity> curMap = new LinkedHashMap<String, PostEntity>();
			JSONArray jsonArray = new JSONArray(posts);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				PostEntity entity = JsonObject2PostEntity(jsonObj);
				// A post with a null title is stored under the null key, which LinkedHashMap
				// allows, so only one such post can be kept.
				if (entity == null
						|| LocalCached.mHomePostList.containsKey(entity.post_title)) {
					continue;
				}
				curMap.put(entity.post_title, entity);
			}

			// 逆向载入
			if (page == 1) {
				// On page 1 the new posts must come before the cached ones. The old entries are
				// appended after the fresh ones in curMap, then the cache is rebuilt in that
				// order: a cache of A,B and a reply of C,A gives curMap C, and then C,A,B.
				curMap.putAll(LocalCached.mHomePostList);
				LocalCached.mHomePostList.clear();
				Iterator<String> it = curMap.keySet().iterator();
				while (it.hasNext()) {
					Object key = it.next();
					PostEntity ent = curMap.get(key);
					LocalCached.mHomePostList.put(ent.post_title, ent);
				}
			} else {
				// Later pages append after everything already cached, so a cache of A,B plus a
				// reply of D gives A,B,D.
				LocalCached.mHomePostList.putAll(curMap);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the search list with the reply's posts in reply order, without the title check used
	 * by parsePostList. A failed fetch leaves the list empty, and the hot, mine, category and tag
	 * parsers below follow the same pattern.
	 */
	public static void parseSearchList(String url) {
		try {
			if (null == LocalCached.mSearchPostList) {
				LocalCached.mSearchPostList = new ArrayList<PostEntity>();
			}

			String posts = getJsonFromServer(url);
			LocalCached.mSearchPostList.clear();
			JSONArray jsonArray = new JSONArray(posts);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				PostEntity entity = JsonObject2PostEntity(jsonObj);
				if (null == entity) {
					continue;
				}
				LocalCached.mSearchPostList.add(entity);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	public static void parseHotPostList(String url) {
		try {
			if (null == LocalCached.mHotPostList) {
				LocalCached.mHotPostList = new ArrayList<PostEntity>();
			}

			String posts = getJsonFromServer(url);
			LocalCached.mHotPostList.clear();
			JSONArray jsonArray = new JSONArray(posts);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				PostEntity entity = JsonObject2PostEntity(jsonObj);
				if (null == entity) {
					continue;
				}
				LocalCached.mHotPostList.add(entity);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	public static void parseMinePostList(String url) {
		try {
			if (null == LocalCached.mMinePostList) {
				LocalCached.mMinePostList = new ArrayList<PostEntity>();
			}

			String posts = getJsonFromServer(url);
			Log.d("ghy", "parseMinePostList---" + posts);
			LocalCached.mMinePostList.clear();
			// Unlike the other list parsers, an empty reply returns early with the list cleared,
			// instead of throwing and logging a parse error.
			if (posts.isEmpty()) {
				return;
			}
			JSONArray jsonArray = new JSONArray(posts);
			if (jsonArray == null) {
				return;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				PostEntity entity = JsonObject2PostEntity(jsonObj);
				if (null == entity) {
					continue;
				}
				LocalCached.mMinePostList.add(entity);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	public static void parseCategoryPostList(String url) {
		try {
			if (null == LocalCached.mCategoryPostList) {
				LocalCached.mCategoryPostList = new ArrayList<PostEntity>();
			}

			String posts = getJsonFromServer(url);
			LocalCached.mCategoryPostList.clear();
			JSONArray jsonArray = new JSONArray(posts);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				PostEntity entity = JsonObject2PostEntity(jsonObj);
				if (null == entity) {
					continue;
				}
				LocalCached.mCategoryPostList.add(entity);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	public static void parseTagPostList(String url) {
		try {
			if (null == LocalCached.mTagPostList) {
				LocalCached.mTagPostList = new ArrayList<PostEntity>();
			}

			String posts = getJsonFromServer(url);
			LocalCached.mTagPostList.clear();
			JSONArray jsonArray = new JSONArray(posts);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				PostEntity entity = JsonObject2PostEntity(jsonObj);
				if (null == entity) {
					continue;
				}
				LocalCached.mTagPostList.add(entity);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	/**
	 * Elements without a 图标 key are dropped by the pic_url check below, while 焦点图 is optional.
	 */
	public static void parseFindCategoryList(String url) {
		try {
			if (null == LocalCached.mFindList) {
				LocalCached.mFindList = new ArrayList<BundEntity.FindEntity>();
			}

			String posts = getJsonFromServer(url);
			LocalCached.mFindList.clear();
			JSONArray jsonArray = new JSONArray(posts);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				@SuppressWarnings("rawtypes")
				Iterator it = jsonObj.keys();
				BundEntity.FindEntity findEntity = new BundEntity.FindEntity();
				while (it.hasNext()) {
					String key = it.next().toString();
					if (key.equalsIgnoreCase("标识")) {
						findEntity.category = jsonObj.getString(key);
					} else if (key.equalsIgnoreCase("焦点标题")) {
						findEntity.title_focus = jsonObj.getString(key);
					} else if (key.equals("链接")) {
						findEntity.focus_article_url = jsonObj.getString(key);
					} else if (key.equalsIgnoreCase("图标")) {
						// getJSONObject throws when the value is not an object, which ends the
						// whole parse and keeps only the entries added so far.
						JSONObject obj = jsonObj.getJSONObject(key);
						String strPath = "upload/";
						String strFile = obj.getString("filename");
						findEntity.pic_url = "http://www.newsfeed.example/"
								+ strPath + strFile;
					}

					else if (key.equalsIgnoreCase("焦点图")) {
						JSONObject obj = jsonObj.getJSONObject(key);
						String strPath = "upload/";
						String strFile = obj.getString("filename");
						findEntity.pic_focus = "http://www.newsfeed.example/"
								+ strPath + strFile;
					}
				}
				if (findEntity.pic_url != null) {
					LocalCached.mFindList.add(findEntity);
				}
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same mapping as parseFindCategoryList and also reads 名称, but it adds every element
	 * whether or not it had an icon.
	 */
	public static void parsePostTagList(String url) {
		try {
			if (null == LocalCached.mTagList) {
				LocalCached.mTagList = new ArrayList<BundEntity.ArticleTagEntity>();
			}

			String posts = getJsonFromServer(url);
			LocalCached.mTagList.clear();
			JSONArray jsonArray = new JSONArray(posts);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				@SuppressWarnings("rawtypes")
				Iterator it = jsonObj.keys();
				BundEntity.ArticleTagEntity tagEntity = new BundEntity.ArticleTagEntity();
				while (it.hasNext()) {
					String key = it.next().toString();
					if (key.equalsIgnoreCase("标识")) {
						tagEntity.category = jsonObj.getString(key);
					} else if (key.equalsIgnoreCase("名称")) {
						tagEntity.chn_tag = jsonObj.getString(key);
					} else if (key.equalsIgnoreCase("焦点标题")) {
						tagEntity.title_focus = jsonObj.getString(key);
					} else if (key.equalsIgnoreCase("图标")) {
						JSONObject obj = jsonObj.getJSONObject(key);
						String strPath = "upload/";
						String strFile = obj.getString("filename");
						tagEntity.pic_url = "http://www.newsfeed.example/"
								+ strPath + strFile;
					} else if (key.equalsIgnoreCase("焦点图")) {
						JSONObject obj = jsonObj.getJSONObject(key);
						String strPath = "upload/";
						String strFile = obj.getString("filename");
						tagEntity.pic_focus = "http://www.newsfeed.example/"
								+ strPath + strFile;
					}
				}
				LocalCached.mTagList.add(tagEntity);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	/**
	 * Stores the raw reply text as the count without parsing it as a number. A failed or empty
	 * fetch stores the string 0.
	 */
	public static void parseCommentNumber(String url) {
		try {
			String json_number = getJsonFromServer(url);
			if (null == json_number || json_number.isEmpty()) {
				LocalCached.mCommentNumber = "0";
			} else {
				LocalCached.mCommentNumber = json_number;
			}
		} catch (Exception e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	public static void parseCommentList(String url) {
		try {
			if (null == LocalCached.mCommentList) {
				LocalCached.mCommentList = new ArrayList<BundEntity.CommentEntity>();
			}

			String comments = getJsonFromServer(url);
			LocalCached.mCommentList.clear();
			JSONArray jsonArray = new JSONArray(comments);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				@SuppressWarnings("rawtypes")
				Iterator it = jsonObj.keys();
				BundEntity.CommentEntity commentEntity = new BundEntity.CommentEntity();
				while (it.hasNext()) {
					String key = it.next().toString();
					if (key.equalsIgnoreCase("作者")) {
						JSONObject obj = jsonObj.getJSONObject(key);
						if (null != obj) {
							commentEntity.comment_user = obj
									.getString("username");
						}
					} else if (key.equalsIgnoreCase("时间")) {
						// Shortens the timestamp to month-day and hour:minute. For a value shaped
						// like yyyy-MM-ddTHH:mm:ss, the first substring runs from after the first
						// hyphen up to T, giving MM-dd, and the second takes the five characters
						// after T, giving HH:mm. A value without T, or one too short, makes
						// substring throw. The silent Exception catch then ends the parse and
						// keeps the comments added so far.
						String strDate = jsonObj.getString(key);
						String strMD = strDate.substring(
								strDate.indexOf("-") + 1, strDate.indexOf("T"));
						String strMM = strDate.substring(
								strDate.indexOf("T") + 1,
								strDate.indexOf("T") + 6);
						commentEntity.comment_date = strMD + " " + strMM;
					} else if (key.equals("内容")) {
						JSONObject obj = jsonObj.getJSONObject(key);
						if (null != obj) {
							commentEntity.comment_content = obj
									.getString("md");
						}
					}
				}
				LocalCached.mCommentList.add(commentEntity);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the raw reply to the verification-code request, or an empty string on any failure.
	 */
	public static String parsePhoneVCode(String url) {
		String strRes = "";
		try {
			strRes = getJsonFromServer(url);
		} catch (Exception e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return strRes;
	}

	/**
	 * Posts the registration fields as JSON. A reply that contains username counts as success: its
	 * username and userToken go into LocalCached and 0 is returned. Any other reply comes back as
	 * it is, and a success reply that fails to parse returns an empty string.
	 */
	public static String parseRegSubmit(String url, String phone,
			String vcode, String uname, String pass) {
		try {
			JSONObject param = new JSONObject();
			param.put("no", phone);
			param.put("vcode", vcode);
			param.put("uname", uname);
			param.put("pwd", pass);
			String s = postToServer(url, param.toString());
			if (s.contains("username")) {
				JSONObject obj = new JSONObject(s);
				if (null != obj) {
					LocalCached.mUserName = obj.getString("username");
					LocalCached.mUserToken = obj.getString("userToken");
				}
				s = "0";
			}
			return s;
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		} catch (Exception e) {
		}
		return "";
	}

	public static String parseResetSubmit(String url, String phone,
			String vcode, String pass) {
		String s = "";
		try {
			// The url argument is replaced by a fixed reset endpoint. Each value is URL-encoded,
			// and String.valueOf turns a null argument into the text null instead of throwing.
			url = "http://www.newsfeed.example/app-resetpwd";
			StringBuilder params = new StringBuilder();
			params.append("?no=" + URLEncoder.encode(String.valueOf(phone), "utf-8"));
			params.append("&vcode=" + URLEncoder.encode(String.valueOf(vcode), "utf-8"));
			params.append("&pwd=" + URLEncoder.encode(String.valueOf(pass), "utf-8"));
			String strUrl = url + params.toString();
			s = getJsonFromServer(strUrl);
		} catch (Exception e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Uses the same success rule as parseRegSubmit, but the credentials travel inside the url the
	 * caller built, and success returns 100.
	 */
	public static String parseLoginSubmit(String url) {
		String s = "";
		try {
			s = getJsonFromServer(url);
			if (s.contains("username")) {
				JSONObject obj = new JSONObject(s);
				if (null != obj) {
					LocalCached.mUserName = obj.getString("username");
					LocalCached.mUserToken = obj.getString("userToken");
				}
				Log.d("ghy", "parseLoginSubmit: " + LocalCached.mUserName);
				s = "100";
			}
			return s;
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Like the two methods after it, this returns the raw server reply, or an empty string on
	 * failure, and leaves its meaning to the caller.
	 */
	public static String parsePraiseArticle(String url) {
		String s = "";
		try {
			s = getJsonFromServer(url);
		} catch (Exception e) {
		}
		return s;
	}

	public static String parseCollectArticle(String url) {
		String s = "";
		try {
			s = getJsonFromServer(url);
		} catch (Exception e) {
		}
		return s;
	}

	public static String parseCancelCollectArticle(String url) {
		String s = "";
		try {
			s = getJsonFromServer(url);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Relies on an earlier login or registration for the token sent as c. With a null token,
	 * org.json put removes the key, so c is left out of the body. Returns the raw POST reply, or
	 * an empty string on failure.
	 */
	public static String parseWriteComment(String article_id, String content) {
		try {
			String url = "http://www.newsfeed.example/app-comment";
			JSONObject param = new JSONObject();
			param.put("c", LocalCached.mUserToken);
			param.put("p", article_id);
			param.put("content", content);
			return postToServer(url, param.toString());
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Fills LocalCached.mStartupAd in place from the launch endpoint's single object. The same
	 * entity is reused across calls, so a field whose key is missing keeps its earlier value.
	 */
	public static void parseStartupInfo() {
		try {
			if (null == LocalCached.mStartupAd) {
				LocalCached.mStartupAd = new BundEntity.BannerEntity();
			}

			String url = "http://www.newsfeed.example/app-launch";
			String res = getJsonFromServer(url);
			// A failed fetch gives an empty string, which throws here and leaves the startup ad as
			// it was.
			JSONObject jsonObj = new JSONObject(res);
			@SuppressWarnings("rawtypes")
			Iterator it = jsonObj.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				if (key.equalsIgnoreCase("图片")) {
					JSONObject obj = jsonObj.getJSONObject(key);
					String strPath = "upload/";
					String strFile = obj.getString("filename");
					LocalCached.mStartupAd.pic_url = "http://www.newsfeed.example/"
							+ strPath + strFile;
				} else if (key.equals("窄带链接")) {
					LocalCached.mStartupAd.html_url = jsonObj.getString(key);
				} else if (key.equals("出现统计")) {
					LocalCached.mStartupAd.show_count_url = jsonObj
							.getString(key);
				} else if (key.equals("点击统计")) {
					LocalCached.mStartupAd.click_count_url = jsonObj
							.getString(key);
				}
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		} catch (Exception e) {
		}
	}
}
