/*
 * Holds the page number, page size and optional sort field and direction of one query. The setters
 * do no checks: page and size start at 0 and both sort fields at null.
 */
package com.drarotro.composers.api;

/**
 * Paging and sorting of one query; a null sort type sends no "sort" entry.
 */
public class ApiPage {

    /**
     * Fields an answer can be sorted by; _dateParsed matches the article field of that name that
     * JsonParser reads.
     */
    public enum SortType {
        vote,
        _dateParsed
    }

    public enum SortDir {
        DESC,
        ASC
    }

    private int page;
    private int size;
    private SortType sortType;
    private SortDir sortDir;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public SortDir getSortDir() {
        return sortDir;
    }

    public void setSortDir(SortDir sortDir) {
        this.sortDir = sortDir;
    }
}
