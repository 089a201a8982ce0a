/*
 * Job target for FirebaseJobDispatcher, as scheduled by the messaging service; it only logs, and
 * returning false from both callbacks reports the work as finished with no retry.
 */
package valrario.abus.com.valrario.fcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
