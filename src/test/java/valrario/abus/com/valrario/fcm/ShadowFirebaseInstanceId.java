package valrario.abus.com.valrario.fcm;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * For tests (robolectric.properties, so that every test shares one sandbox): the FCM token call needs Google's
 * servers. While a test sets token, the instance id answers with it; else the real SDK runs (no FirebaseApp: fails).
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

	public static String token;

	@Implementation
	protected static FirebaseInstanceId getInstance() {
		return token == null ? Shadow.directlyOn(FirebaseInstanceId.class, "getInstance") : Shadow.newInstanceOf(FirebaseInstanceId.class);
	}

	@Implementation
	protected Task<InstanceIdResult> getInstanceId() {
		final String result = token;
		return Tasks.forResult(new InstanceIdResult() {
			@Override
			public String getId() {
				return "id-1";
			}

			@Override
			public String getToken() {
				return result;
			}
		});
	}
}
