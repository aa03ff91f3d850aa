// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), not served by the registry: only what this app needs.
package standin.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** No Google account service is reachable: sign-in always answers "not signed in". */
public final class GoogleSignIn {

	public static final class Account {
		public final String id, email, firstName, lastName;

		public Account(String id, String email, String firstName, String lastName) {
			this.id = id;
			this.email = email;
			this.firstName = firstName;
			this.lastName = lastName;
		}
	}

	public interface Listener {
		/** account is null when sign-in failed. */
		void onSignInResult(Account account);
	}

	private GoogleSignIn() {
	}

	public static void signIn(Activity activity, final Listener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSignInResult(null);
			}
		});
	}

	public static void signOut() {
		// nothing is ever signed in, so there is nothing to drop
	}
}
