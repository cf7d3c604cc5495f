package com.dalvofen.periodcalendar.ui.callback;

/**
 * Simple interface that defines an API for controlling pages
 */
public interface PageController {

    int getPageCount();

    /**
     * pageNo is meant to fall within the count reported by getPageCount.
     */
    void setPage(int pageNo);

    void refresh();
}
