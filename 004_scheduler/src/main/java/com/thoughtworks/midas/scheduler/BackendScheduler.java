/*
 * Runs OverdueInstalmentJob on a Quartz cron schedule. main builds one job and one trigger in the
 * same group, registers the pair with the default scheduler, and then starts it. Scheduling
 * failures are only logged.
 */
package com.thoughtworks.midas.scheduler;

import com.thoughtworks.midas.scheduler.job.overdue.OverdueInstalmentJob;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

import static com.thoughtworks.midas.scheduler.PropertiesLoader.loadProperties;
import static org.quartz.CronScheduleBuilder.cronSchedule;
import static org.quartz.JobBuilder.newJob;
import static org.quartz.TriggerBuilder.newTrigger;

public class BackendScheduler {
    private static Logger logger = Logger.getLogger(BackendScheduler.class);
    public static void main(String[] args) {
        logger.info("****** SET UP SCHEDULER ******");
        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
            // The job must be registered with its trigger before start(). startNow only sets the
            // earliest fire time; actual firings follow the cron expression.
            scheduler.scheduleJob(createJob(), createOverdueTrigger());
            logger.info("****** START SCHEDULER *******");
            scheduler.start();
        } catch (SchedulerException se) {
            // Only SchedulerException is caught here. Its message is logged and main returns
            // without rethrowing.
            logger.error(se.getMessage());
        }

    }

    private static Trigger createOverdueTrigger() {
        // The cron expression is read from the overdue.instalment.job.cron key of
        // scheduler.properties each time this method is called.
        return newTrigger().withIdentity("overdue-instalment-trigger", "overdue-instalment-group").startNow()
                .withSchedule(cronSchedule(loadProperties("scheduler.properties").getProperty("overdue.instalment.job.cron")))
                .build();
    }

    private static JobDetail createJob() {
        return newJob(OverdueInstalmentJob.class).withIdentity("overdue-instalment-job", "overdue-instalment-group").build();
    }

}
