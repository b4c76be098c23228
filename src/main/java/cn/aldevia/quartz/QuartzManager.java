package cn.aldevia.quartz;

import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Singleton that schedules the heartbeat job.
 */
public class QuartzManager {

    /**
     * Seconds between two heartbeats.
     */
    public static final int HEART_BEAT_INTERVAL_SECONDS = 30;

    private static final QuartzManager singleton = new QuartzManager();

    public static QuartzManager instance() {
        return singleton;
    }

    private QuartzManager() {
    }

    /**
     * Starts a scheduler that runs XagentHeartBeatJob at once and then every
     * HEART_BEAT_INTERVAL_SECONDS for as long as the process lives.
     */
    public void init() throws SchedulerException {
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        scheduler.scheduleJob(JobBuilder.newJob(XagentHeartBeatJob.class).build(),
                TriggerBuilder.newTrigger().startNow()
                        .withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(HEART_BEAT_INTERVAL_SECONDS))
                        .build());
        scheduler.start();
    }
}
