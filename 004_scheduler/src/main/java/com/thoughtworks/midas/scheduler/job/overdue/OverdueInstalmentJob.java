/*
 * A Quartz job that, on each firing, builds a Guice injector and injects its own fields. It then
 * hands the overdue handling to OverdueInstalmentService.
 */
package com.thoughtworks.midas.scheduler.job.overdue;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.thoughtworks.midas.ModelModule;
import com.thoughtworks.midas.core.domain.user.UserRepository;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class OverdueInstalmentJob implements Job {
    private static Logger logger = Logger.getLogger(OverdueInstalmentJob.class);
    @Inject
    private Injector injector;
    @Inject
    private UserRepository userRepository;
    @Inject
    private OverdueInstalmentService overdueInstalmentService;


    public void execute(JobExecutionContext context) throws JobExecutionException {
        logger.info("job start");
        // Quartz builds the job itself, so the @Inject fields stay empty until injectMembers
        // below. The environment comes from the env system property, defaulting to test:mysql.
        injector = Guice.createInjector(new ModelModule(System.getProperty("env", "test:mysql")), new AbstractModule() {
            protected void configure() {
                // This binding makes the service a Guice-created DefaultOverdueInstalmentService,
                // which lets its @Transactional interception apply.
                bind(OverdueInstalmentService.class).to(DefaultOverdueInstalmentService.class);
            }
        });
        injector.injectMembers(this);
        overdueInstalmentService.handleOverdueInstalments();
    }
}
