/*
 * Runs a scheduled job that refreshes the home location's current weather when it is stale.
 * onStartJob builds a current-weather request for the safe home id and skips it when that request
 * is already loading or needs no update; otherwise it starts a WeatherLoadTask and returns true to
 * keep the job open. The saved JobParameters and the pending task are shared with the finish
 * listener, which checks the task, detaches itself, clears the pending task and calls jobFinished.
 */
package yo.host;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.task.TaskEvent;

import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;

@TargetApi(21)
public class WeatherUpdateJobService extends JobService{
    private JobParameters myPendingJobParameters;
    private WeatherLoadTask myPendingWeatherTask;
    
    private EventListener onWeatherTaskFinish = new EventListener() {
        public void onEvent(Event event) {
            D.p("DummyJobService.onWeatherTaskFinish()");
            WeatherLoadTask task = (WeatherLoadTask)((TaskEvent)event).getTask();
            // The finish event must come from the task this service started, since the saved job
            // parameters belong to that task alone.
            if(myPendingWeatherTask != task)throw new RuntimeException("myPendingWeatherTask != task");
            task.onFinishSignal.remove(this);
            // Clearing the field before jobFinished leaves the service with no pending task once
            // the job is reported done.
            myPendingWeatherTask = null;
            // Only a failed load asks the scheduler to run the job again under its backoff policy.
            WeatherUpdateJobService.this.jobFinished(myPendingJobParameters, task.getError() != null);
        }
    };
    
    @Override
    public boolean onStartJob(JobParameters params) {
        String homeId = Host.geti().getModel().getLocationManager().getSafeHomeId();
        D.p("WeatherUpdateJobService.onStartJob(), homeId=" + homeId);
        WeatherRequest request = Host.geti().getModel().getLocationManager().createCurrentLoadRequest(homeId);
        D.p("WeatherUpdateJobService.onStartJob(), currentRequest=" + request);
        boolean isWeatherLoading = WeatherManager.geti().isLoading(request.locationId, request.requestId);
        if (isWeatherLoading) {
            D.p("Weather update skipped because the weather is loading");
        }
        else if (!WeatherManager.geti().needWeatherUpdate(request.locationId, request.requestId)) {
            //weather is up to date, nothing to load
            D.p("Weather update skipped because the weather is up to date");
        }
        else {
            //need to save jobParams and call jobFinished in response to task complete
            myPendingJobParameters = params;
            WeatherLoadTask task = new WeatherLoadTask(request);
            task.setName(task.getName() + ", from WeatherUpdateJobService");
            task.setForce(false);
            task.onFinishSignal.add(onWeatherTaskFinish);
            myPendingWeatherTask = task;
            task.start();
            // True tells the job scheduler the work goes on asynchronously until the listener
            // calls jobFinished.
            return true;
        }
        // False reports the job as already complete, with nothing pending.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        D.p("WeatherUpdateJobService.onStopJob()");
        // False asks the scheduler not to reschedule a stopped job; the running task is not
        // cancelled and its listener still calls jobFinished when it ends.
        return false;
    }
}
