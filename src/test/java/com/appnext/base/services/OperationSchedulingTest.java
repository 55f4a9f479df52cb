/*
 * Robolectric tests that start the background operation scheduler the ways it gets started: a
 * user's path through the app, a boot broadcast, an event broadcast, a due alarm, and direct calls
 * on the job and alarm schedulers. Before each test, the SDK's static singletons are reset by
 * reflection, so every test starts empty. drain waits for the SDK's worker thread so that checks
 * see its queued work. Results are read from the JobScheduler's pending jobs, the shadow alarm
 * manager and the "_lastupdate" times the operations write to shared preferences.
 */
package com.appnext.base.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v4.view.ViewPager;

import com.appnext.base.database.OperationDatabase;
import com.appnext.base.database.model.OperationConfig;
import com.appnext.base.services.scheduler.AlarmOperationScheduler;
import com.appnext.base.services.scheduler.JobOperationScheduler;
import com.appnext.base.services.scheduler.OperationScheduler;
import com.appnext.base.utils.TaskExecutor;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The background operations scheduler, started the ways the app and the system start it. */
@RunWith(RobolectricTestRunner.class)
public class OperationSchedulingTest {
    private static final long MINUTE = 60 * 1000L;

    /** The SDK keeps one set of singletons per process; each test is a new process here. */
    @Before
    public void newProcess() throws Exception {
        // Drains first, so no task left from a previous test writes into the state being reset.
        drain();
        for (String[] f : new String[][] {{"Appnext", "initialized"}, {"utils.SdkInitializer", "appContext"},
                {"database.OperationDatabase", "instance"}, {"utils.PreferenceStore", "instance"},
                {"services.manager.OperationSchedulerManager", "instance"}}) {
            Field field = Class.forName("com.appnext.base." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // The open database is closed before its instance field is dropped, so the next
            // getInstance opens a fresh one.
            if (field.get(null) instanceof OperationDatabase) ((OperationDatabase) field.get(null)).close();
            // Boolean flags go back to false and reference fields to null. Setting null on any
            // other primitive type would throw.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    @Test
    public void otherPicksInitSchedulesTheScheduleOperationAndItsJobSchedulesTheStoredConfigs() throws Exception {
        // The server is needed only for the UI path and is stopped in finally, even if login or
        // launch fails.
        Server server = TestApp.startServer();
        try {
            TestApp.logIn("stub-token-0001");
            TestApp.grantStartPermissions();
            Activity activity = TestApp.launch();
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3, false);
            TestApp.settle();
        } finally {
            server.stop();
        }
        // Drained so that work queued by the UI path is done before the database is read.
        drain();
        OperationConfig stored = OperationDatabase.getInstance().getConfigDao().getByKey("scdle");
        // Jobs are looked up by the hashCode of the config's service key, which the assertions
        // show is the job id.
        JobInfo job = jobs().getPendingJob(stored.getServiceKey().hashCode());
        assertEquals(OperationJobService.class.getName(), job.getService().getClassName());
        assertEquals("scdle", job.getExtras().getString("key"));

        // A config the SDK stored before (every 30 minutes); the schedule operation schedules it.
        OperationDatabase.getInstance().getConfigDao().insert(
                new OperationConfig("on", "30", "minute", "1", "interval", "cfg", "cfg-1", "{}"));
        // Running the "scdle" job must finish, record its last update, and schedule the config
        // inserted just above.
        assertTrue(Shadows.shadowOf(runJob(job)).getIsJobFinished());
        assertTrue(lastUpdate("scdle") > 0);
        JobInfo cfg = jobs().getPendingJob("cfg-1".hashCode());
        // An interval of 30 with unit "minute" becomes 30 × 60,000 = 1,800,000 ms.
        assertEquals(30 * MINUTE, cfg.getIntervalMillis());
        assertEquals("{}", cfg.getExtras().getString("data"));
    }

    @Test
    public void bootReschedulesAndAnEventOrADueAlarmRunsTheOperation() throws Exception {
        // After boot, the "scdle" config exists and its job is pending but has not run, so its
        // last update time is still 0.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        OperationConfig stored = OperationDatabase.getInstance().getConfigDao().getByKey("scdle");
        assertNotNull(jobs().getPendingJob(stored.getServiceKey().hashCode()));
        assertEquals(0, lastUpdate("scdle"));

        // setPackage keeps the broadcast inside this app, and the extra names the config whose
        // operation runs.
        Intent event = new Intent("callbackFromActivityRecognation").setPackage(TestApp.app().getPackageName())
                .putExtra("config_data_obj", "scdle");
        broadcast(event);
        // The event enqueues work for EventsJobIntentService under the id "scdle".hashCode(). The
        // test then runs that work itself.
        assertEquals(EventsJobIntentService.class.getName(), jobs().getPendingJob("scdle".hashCode()).getService().getClassName());
        Robolectric.buildService(EventsJobIntentService.class).create().get().onHandleWork(event);
        assertTrue(lastUpdate("scdle") > 0);

        // Below API 21 the SDK uses alarms (the manager picks jobs here, so this builds the alarm scheduler).
        prefs().edit().clear().commit();
        new AlarmOperationScheduler(TestApp.app()).schedule(
                new OperationConfig("on", "2", "hours", "1", "interval", "scdle", "alarm-1", null), false, null);
        AlarmManager alarms = (AlarmManager) TestApp.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarms).peekNextScheduledAlarm();
        // An interval of 2 in unit "hours" becomes 2 × 60 = 120 minutes.
        assertEquals(120 * MINUTE, alarm.getIntervalMs());
        Shadows.shadowOf(alarms).fireAlarm(alarm);
        Intent started = Shadows.shadowOf(TestApp.app()).getNextStartedService();
        Robolectric.buildService(OperationService.class, started).create().startCommand(0, 1);
        // The service finishes its work off the test thread, so this polls every 20 ms for up to 5
        // seconds.
        for (long end = System.currentTimeMillis() + 5000; lastUpdate("scdle") == 0 && System.currentTimeMillis() < end; ) Thread.sleep(20);
        assertTrue(lastUpdate("scdle") > 0);
    }

    @Test
    public void theSchedulingRules() throws Exception {
        // The boot broadcast brings the SDK up, as in the test above.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        OperationScheduler jobsScheduler = new JobOperationScheduler(TestApp.app());
        // Off, or an interval that can't be read: nothing.
        jobsScheduler.schedule(new OperationConfig("off", "30", "minute", "1", "interval", "a", "a-1", null), false, null);
        jobsScheduler.schedule(new OperationConfig("on", "often", "minute", "1", "interval", "b", "b-1", null), false, null);
        // Neither the "off" config nor the unreadable "often" interval leaves a pending job.
        assertNull(jobs().getPendingJob("a-1".hashCode()));
        assertNull(jobs().getPendingJob("b-1".hashCode()));

        // Ran a minute ago, every hour: the first run waits, and that run only reschedules.
        prefs().edit().putLong("cfg_lastupdate", System.currentTimeMillis() - MINUTE).commit();
        OperationConfig hourly = new OperationConfig("on", "1", "hour", "1", "interval", "cfg", "cfg-1", null);
        OperationDatabase.getInstance().getConfigDao().insert(hourly);
        jobsScheduler.schedule(hourly, false, null);
        JobInfo waiting = jobs().getPendingJob("cfg-1".hashCode());
        assertEquals("true", waiting.getExtras().getString("schedule"));
        assertTrue(waiting.getMinLatencyMillis() > 58 * MINUTE);
        // Running the delayed job (schedule="true") replaces it with the periodic job and does not
        // run the operation. So the stored time stays a minute old, older than 30 seconds.
        runJob(waiting);
        JobInfo periodic = jobs().getPendingJob("cfg-1".hashCode());
        assertEquals(60 * MINUTE, periodic.getIntervalMillis());
        assertNull(periodic.getExtras().getString("schedule"));
        assertTrue(lastUpdate("cfg") < System.currentTimeMillis() - 30 * 1000);

        // A daily time, from boot: due now, then every 24 hours.
        jobsScheduler.schedule(new OperationConfig("on", "0930", "time", "1", "daily", "d", "d-1", null), true, null);
        // The daily "0930" config, scheduled from boot, gets a 24 × 60 = 1440-minute period.
        assertEquals(24 * 60 * MINUTE, jobs().getPendingJob("d-1".hashCode()).getIntervalMillis());
    }

    private static JobScheduler jobs() {
        return (JobScheduler) TestApp.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static SharedPreferences prefs() {
        return TestApp.app().getSharedPreferences("appnext_base", Context.MODE_PRIVATE);
    }

    private static long lastUpdate(String key) {
        return prefs().getLong(key + "_lastupdate", 0);
    }

    private static OperationJobService runJob(JobInfo job) throws Exception {
        OperationJobService service = Robolectric.buildService(OperationJobService.class).create().get();
        // onStartJob must return true, meaning the job continues in the background; drain then
        // waits for that work.
        assertTrue(service.onStartJob(parameters(job.getId(), job.getExtras())));
        drain();
        return service;
    }

    /** JobParameters as JobScheduler hands them over: the job's id and extras. */
    private static JobParameters parameters(int id, PersistableBundle extras) throws Exception {
        // JobParameters has no public constructor, so the declared constructor with the most
        // parameters is picked and called by reflection.
        Constructor<?> c = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> other : JobParameters.class.getDeclaredConstructors()) {
            if (other.getParameterCount() > c.getParameterCount()) c = other;
        }
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0, ints = 0; i < args.length; i++) {
            Class<?> type = c.getParameterTypes()[i];
            // The first int parameter gets the job id and later ints get 0. Booleans get false,
            // PersistableBundle gets the extras, Bundle gets an empty one, and anything else gets
            // null.
            args[i] = type == int.class ? (Object) (ints++ == 0 ? id : 0) : type == boolean.class ? (Object) false
                    : type == PersistableBundle.class ? extras : type == Bundle.class ? new Bundle() : null;
        }
        c.setAccessible(true);
        return (JobParameters) c.newInstance(args);
    }

    private static void broadcast(Intent intent) throws InterruptedException {
        TestApp.app().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to its receivers; drain then waits for
        // what they queued.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        drain();
    }

    /** Waits until the SDK's worker thread has done what was queued on it. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A no-op task is queued behind the pending work, and its countdown marks that point. The
        // 10-second cap turns a stuck worker into a failed assertion instead of a hang.
        TaskExecutor.getInstance().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
