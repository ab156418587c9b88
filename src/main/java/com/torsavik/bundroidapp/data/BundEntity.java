/*
 * Plain data holders that JsonParser fills from server JSON and keeps in LocalCached: posts,
 * comments, banners or ads, category entries and tag entries. Every field is a public String left
 * null when its key is missing from the reply.
 */
package com.torsavik.bundroidapp.data;

public class BundEntity {
	public static class PostEntity implements Cloneable {
		public String post_date;
		public String post_title;
		public String post_src;
		public String post_img_url;
		public String ad_url;
		public String id;

		@Override
		public Object clone() {
			PostEntity postEntity = null;
			try {
				postEntity = (PostEntity) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return postEntity;
		}
	}

	public static class CommentEntity {
		public String comment_user;
		public String comment_date;
		public String comment_content;
	}

	public static class BannerEntity {
		public String pic_text;
		public String id;
		public String pic_url;
		public String html_url;
		public String show_count_url;
		public String click_count_url;
		public String click_count;
	}

	public static class FindEntity {
		public String category;
		public String title_focus;
		public String focus_article_url;
		public String pic_url;
		public String pic_focus;
	}

	public static class ArticleTagEntity {
		public String category;
		public String chn_tag;
		public String pic_url;
		public String title_focus;
		public String pic_focus;
	}
}
