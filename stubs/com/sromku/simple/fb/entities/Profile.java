// Stand-in for SimpleFacebook's Profile (a Facebook sign-in service's user), not rebuilt here.
// A profile holds only the fields that were asked for; the test's accounts hold no birthday,
// currency, hometown, link, locale, middle name or user name.
package com.sromku.simple.fb.entities;

import com.facebook.FacebookService;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.util.HashSet;
import java.util.Set;

public class Profile {

	public static class Properties {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String FIRST_NAME = "first_name";
		public static final String LAST_NAME = "last_name";
		public static final String GENDER = "gender";
		public static final String EMAIL = "email";
		public static final String PICTURE = "picture";
		public static final String BIRTHDAY = "birthday";
		public static final String WORK = "work";
		public static final String AGE_RANGE = "age_range";
		public static final String INSTALLED = "installed";

		private final Set<String> fields;

		private Properties(Set<String> fields) {
			this.fields = fields;
		}

		public static class Builder {
			private final Set<String> fields = new HashSet<String>();

			public Builder add(String property) {
				fields.add(property);
				return this;
			}

			/**
			 * The picture attributes are ignored in this stub, while the library sends them with
			 * the request to size the returned picture.
			 */
			public Builder add(String property, PictureAttributes attributes) {
				fields.add(property);
				return this;
			}

			public Properties build() {
				return new Properties(new HashSet<String>(fields));
			}
		}
	}

	private String id;
	private String name;
	private String firstName;
	private String lastName;
	private String gender;
	private String email;
	private String picture;

	// Used by the SimpleFacebook stand-in: the person's fields that were asked for (all when null).
	public static Profile of(FacebookService.Person person, Properties properties) {
		Set<String> asked = properties == null ? null : properties.fields;
		Profile profile = new Profile();
		if (asked == null || asked.contains(Properties.ID)) {
			profile.id = person.id;
		}
		if (asked == null || asked.contains(Properties.NAME)) {
			profile.name = person.firstName + " " + person.lastName;
		}
		if (asked == null || asked.contains(Properties.FIRST_NAME)) {
			profile.firstName = person.firstName;
		}
		if (asked == null || asked.contains(Properties.LAST_NAME)) {
			profile.lastName = person.lastName;
		}
		if (asked == null || asked.contains(Properties.GENDER)) {
			profile.gender = person.gender;
		}
		if (asked == null || asked.contains(Properties.EMAIL)) {
			profile.email = person.email;
		}
		if (asked == null || asked.contains(Properties.PICTURE)) {
			profile.picture = person.picture;
		}
		return profile;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * This stub returns null for every profile, as do the other fixed getters below; the library
	 * fills these from the Graph response when they were requested.
	 */
	public String getMiddleName() {
		return null;
	}

	public String getUsername() {
		return null;
	}

	public String getGender() {
		return gender;
	}

	public String getEmail() {
		return email;
	}

	public String getPicture() {
		return picture;
	}

	public String getBirthday() {
		return null;
	}

	public String getCurrency() {
		return null;
	}

	public String getHometown() {
		return null;
	}

	public String getLink() {
		return null;
	}

	public String getLocale() {
		return null;
	}
}
