/*
 * A single operation that the scheduled job calls to process overdue instalments.
 */
package com.thoughtworks.midas.scheduler.job.overdue;

public interface OverdueInstalmentService {
    public void handleOverdueInstalments();
}
