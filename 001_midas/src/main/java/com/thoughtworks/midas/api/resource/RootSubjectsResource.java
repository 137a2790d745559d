/*
 * Lists subjects at the top-level subjects path, paged and filtered by any number of status values
 * taken from repeated status query parameters. The status strings are turned into enums, and the
 * same list drives both the page query and the total count. Each item's JSON is built with the
 * subject's own owner.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.exception.MidasBadRequestException;
import com.thoughtworks.midas.api.resource.representation.json.PageJson;
import com.thoughtworks.midas.api.resource.representation.json.SubjectJson;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.subject.SubjectRepository;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Path("subjects")
public class RootSubjectsResource {

    @Inject
    private SubjectRepository subjectRepository;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public PageJson<SubjectJson> getSubjects(@QueryParam("page") long page,
                                             @QueryParam("pageLimit") long pageLimit,
                                             @QueryParam("status") List<String> status,
                                             @Context UriInfo uriInfo) {
        QueryRange range = QueryRange.create(page, pageLimit);
        List<SubjectJson> items = subjectRepository.findSubjects(parseStatuses(status), range).stream()
                .map(s -> SubjectJson.create(s.getOwner(), s, uriInfo))
                .collect(Collectors.toList());
        // parseStatuses runs again with the same input, so the count and the page use the same
        // filter.
        return new PageJson<>(range.getPage(), range.getLimit(), subjectRepository.countSubjects(parseStatuses(status)), items);
    }

    /**
     * Only IllegalArgumentException is caught, which valueOf throws for a name that matches no
     * constant exactly, case included.
     */
    private List<Subject.Status> parseStatuses(List<String> statuses) {
        try {
            return statuses.stream().map(Subject.Status::valueOf).collect(Collectors.toList());
        } catch (IllegalArgumentException exception) {
            throw new MidasBadRequestException();
        }
    }
}
