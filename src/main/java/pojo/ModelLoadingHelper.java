package pojo;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;

/**
 * Paging state of one video list. page is the page number the URL builders request, starting
 * at 0.
 */
public class ModelLoadingHelper implements Serializable {
    public int page;
    public boolean isLoading;
    public boolean isLastPage;
    public int visibleThreshold = 5;
    public RequestParams params;
    public int lastVisibleItem, totalItemCount;
    public String tag;
    public int categoryId;
    public int userId;

    /**
     * Back to the first page, not loading, not at the end, without request params.
     */
    public void reset() {
        page = 0;
        isLoading = false;
        isLastPage = false;
        params = null;
    }

    @Override
    public String toString() {
        return "page=" + page + " isLoading=" + isLoading + " isLastPage=" + isLastPage
                + " tag=" + tag + " categoryId=" + categoryId + " userId=" + userId;
    }
}
