/*
 * Serves subject lists and counts filtered by a list of statuses by handing both straight to
 * SubjectMapper; findSubjects narrows the result to one QueryRange page.
 */
package com.thoughtworks.midas.core.domain.subject.mybatis;

import com.google.inject.Injector;
import com.thoughtworks.midas.core.domain.persistence.SubjectMapper;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.subject.SubjectRepository;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.List;

import javax.inject.Inject;

public class MyBatisSubjectRepository implements SubjectRepository {
    @Inject
    private Injector injector;

    @Inject
    private SubjectMapper subjectMapper;

    @Override
    public List<Subject> findSubjects(List<Subject.Status> statuses, QueryRange queryRange) {
        return subjectMapper.findAllSubjects(statuses, queryRange);
    }

    /**
     * Takes the same status list but no range, so it gives the total behind the pages of
     * findSubjects.
     */
    @Override
    public long countSubjects(List<Subject.Status> statuses) {
        return subjectMapper.countAllSubjects(statuses);
    }
}
