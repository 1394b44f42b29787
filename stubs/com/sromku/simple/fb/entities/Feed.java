// Stand-in for SimpleFacebook's Feed (a post to a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.entities;

import java.util.HashMap;
import java.util.Map;

public class Feed {

	private String message;
	private String name;
	private String caption;
	private String description;
	private String picture;
	private String link;

	// Used by the SimpleFacebook stand-in: what the post carries.
	public Map<String, String> fields() {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("message", message);
		fields.put("name", name);
		fields.put("caption", caption);
		fields.put("description", description);
		fields.put("picture", picture);
		fields.put("link", link);
		return fields;
	}

	public static class Builder {
		private final Feed feed = new Feed();

		public Builder setMessage(String message) {
			feed.message = message;
			return this;
		}

		public Builder setName(String name) {
			feed.name = name;
			return this;
		}

		public Builder setCaption(String caption) {
			feed.caption = caption;
			return this;
		}

		public Builder setDescription(String description) {
			feed.description = description;
			return this;
		}

		public Builder setPicture(String picture) {
			feed.picture = picture;
			return this;
		}

		public Builder setLink(String link) {
			feed.link = link;
			return this;
		}

		public Feed build() {
			return feed;
		}
	}
}
