// Stand-in for a Google sign-in service (used by GoogleLoginActivity): a sign-in service, not rebuilt here.
// Nobody is signed in unless a test signs an account in through its hook below.
package com.google.signin;

public class GoogleSignIn {

	public static class Account {
		private final String id;
		private final String name;
		private final String gender;
		private final String email;

		Account(String id, String name, String gender, String email) {
			this.id = id;
			this.name = name;
			this.gender = gender;
			this.email = email;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getGender() {
			return gender;
		}

		public String getEmail() {
			return email;
		}
	}

	private static Account signedIn;

	/** Returns the signed-in account, or null when nobody signs in. */
	public static synchronized Account signIn() {
		return signedIn;
	}

	/** The test's hook: signs this account in for later signIn() calls. */
	public static synchronized void signInForTest(String id, String name, String gender, String email) {
		signedIn = new Account(id, name, gender, email);
	}

	/** The test's hook: nobody signed in again. */
	public static synchronized void reset() {
		signedIn = null;
	}
}
