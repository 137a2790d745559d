/*
 * MyBatis mapper for subjects, their agreements and their status history. Single and per-owner
 * lookups take the owning User. Status is written through two statements, updateStatus and
 * saveStatus, and histories come back as Subject.StatusHistory lists.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.subject.agreement.SubjectAgreement;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SubjectMapper {
    void save(@Param("subject") Subject subject);

    Subject findSubject(@Param("owner") User owner, @Param("id") long id);

    List<Subject> findSubjects(@Param("owner") User owner);

    void saveSubjectAgreement(@Param("subject") Subject subject, @Param("subjectAgreement") SubjectAgreement subjectAgreement);

    void lock(@Param("subject") Subject subject);

    void updateCurrentInvestmentAmount(@Param("subject") Subject subject);

    void updateStatus(@Param("subject") Subject subject);

    void saveStatus(@Param("subject") Subject subject);

    List<Subject.StatusHistory> findStatusHistories(@Param("subject") Subject subject);

    /**
     * The statuses list is passed as one parameter to filter on, alongside a QueryRange. The
     * matching count method takes the same list, so a listing and its total agree.
     */
    List<Subject> findAllSubjects(@Param("statuses") List<Subject.Status> statuses, @Param("range") QueryRange queryRange);

    long countAllSubjects(@Param("statuses") List<Subject.Status> statuses);
}
