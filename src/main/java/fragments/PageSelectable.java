package fragments;

/**
 * A pager page that wants to know when it becomes the current page.
 */
public interface PageSelectable {
    void onPageSelected();
}
