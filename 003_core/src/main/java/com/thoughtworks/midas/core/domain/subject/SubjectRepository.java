/*
 * Paged query and count of subjects, filtered by a list of statuses.
 */
package com.thoughtworks.midas.core.domain.subject;

import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.List;

public interface SubjectRepository {
    List<Subject> findSubjects(List<Subject.Status> statuses, QueryRange range);
    long countSubjects(List<Subject.Status> statuses);
}
