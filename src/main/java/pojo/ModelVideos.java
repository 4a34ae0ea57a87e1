package pojo;

import java.io.Serializable;

/**
 * One row of a video list. viewType 1 is a video, 2 a native ad row, 3 the loading row.
 */
public class ModelVideos implements Serializable {
    public int viewType;
    public int id;
    public int userId;
    public String userName;
    public String userImage;
    public String thumbnailUrl;
    public String videoUrl;
    public String title;
    public String description;
    public long likeCount;
    public long commentCount;
    public long downloadCount;
    public long viewCount;
    /** 1 portrait, 2 landscape. */
    public int orientation;
    public boolean inReview;

    public ModelVideos(int viewType) {
        this.viewType = viewType;
    }
}
