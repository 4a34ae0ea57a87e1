package app.videos.model;

import java.util.ArrayList;

import pojo.ModelLoadingHelper;
import pojo.ModelVideos;

/**
 * One load outcome; videos and loadingHelper are null and listType 0 until assigned.
 */
public class VideoLoadResult {
    public ModelLoadingHelper loadingHelper;
    public ArrayList<ModelVideos> videos;

    public int listType;
}
