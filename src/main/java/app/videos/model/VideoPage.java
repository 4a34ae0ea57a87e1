/*
 * Holds one page of videos with its page index, next-page value, cursor and item count.
 */
package app.videos.model;

import java.util.ArrayList;

import pojo.ModelVideos;

public class VideoPage {
    public int pageIndex;
    public String nextPage = null;
    public String cursor = null;
    public int count = 0;
    public ArrayList<ModelVideos> videos;

    public VideoPage(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
