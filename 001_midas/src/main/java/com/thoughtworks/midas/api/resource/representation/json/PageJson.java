/*
 * Holds one page of results with paging figures, reporting page 0 when there are no results and
 * computing the total page count.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import java.util.List;

public class PageJson<T> {
    private long page;
    private long pageLimit;
    private long totalCount;
    private List<T> items;

    public PageJson(long page, long pageLimit, long totalCount, List<T> items) {
        this.page = page;
        this.pageLimit = pageLimit;
        this.totalCount = totalCount;
        this.items = items;
    }

    /**
     * Gives 0 when nothing matched, whatever page was asked for.
     */
    public long getPage() {
        return totalCount > 0 ? page : 0;
    }

    public long getPageLimit() {
        return pageLimit;
    }

    public long getTotalCount() {
        return totalCount;
    }

    /**
     * Rounds up: 25 items at 10 per page gives 2 + 1 = 3, and 20 gives exactly 2. pageLimit must
     * be positive, since zero throws ArithmeticException.
     */
    public long getTotalPage() {
        return totalCount / pageLimit + (totalCount % pageLimit == 0 ? 0:1);
    }

    public List<T> getItems() {
        return items;
    }
}
