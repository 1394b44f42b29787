// Stand-in for SimpleFacebook's configuration (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {

	final Permission[] permissions;

	private SimpleFacebookConfiguration(Permission[] permissions) {
		this.permissions = permissions;
	}

	public static class Builder {
		private Permission[] permissions = new Permission[0];

		/**
		 * Ignored in this stub; the library's configuration keeps the app id for its Facebook
		 * sessions.
		 */
		public Builder setAppId(String appId) {
			return this;
		}

		public Builder setNamespace(String namespace) {
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			this.permissions = permissions;
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration(permissions);
		}
	}
}
