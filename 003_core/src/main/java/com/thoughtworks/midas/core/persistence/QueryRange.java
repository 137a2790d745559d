/*
 * Paging window whose factories clamp their input: a page below 1 becomes 1, and a limit outside 1
 * to 20 becomes 10. getStart and getLimit therefore give an offset and a page size from 1 to 20.
 */
package com.thoughtworks.midas.core.persistence;

public class QueryRange {
    private static final int MAX_PAGE_LIMIT = 20;
    private static final int DEFAULT_PAGE_LIMIT = 10;

    private long page;
    private long pageLimit;

    private QueryRange(long page, long pageLimit) {
        this.page = page;
        this.pageLimit = pageLimit;
    }

    public long getPage() {
        return page;
    }

    /**
     * Zero-based row offset: page 3 with limit 10 gives (3 - 1) * 10 = 20.
     */
    public long getStart() {
        return (page - 1) * pageLimit;
    }

    public long getLimit() {
        return pageLimit;
    }

    public static QueryRange create(long page, long pageLimit) {
        return new QueryRange(consolidatePage(page), consolidatePageLimit(pageLimit));
    }

    public static QueryRange create(long page) {
        return create(page, DEFAULT_PAGE_LIMIT);
    }

    private static long consolidatePage(long page) {
        if (page > 0) {
            return page;
        } else {
            return 1;
        }
    }

    private static long consolidatePageLimit(long pageLimit) {
        // For example, create(0, 50) yields page 1, limit 10 and start 0.
        if (pageLimit > 0 && pageLimit <= MAX_PAGE_LIMIT) {
            return pageLimit;
        } else {
            return DEFAULT_PAGE_LIMIT;
        }
    }
}
