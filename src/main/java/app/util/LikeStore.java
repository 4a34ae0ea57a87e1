/*
 * Keeps the user's liked videos in a private SharedPreferences file as one JSON array string,
 * rebuilt and rewritten in full on every change. add puts the new entry first and drops any older
 * entry with the same id, remove filters one id out, and isLiked scans for it. getLikedVideos
 * turns the stored array back into video rows through JsonParser.parseVideos, which reads the keys
 * toJson writes. The public methods are synchronized on the store, so one read-modify-write cannot
 * interleave with another through the same instance.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.ModelVideos;
import util.JsonParser;

/**
 * The videos the user liked, kept on the device as one JSON array (server video keys), newest
 * first.
 */
public class LikeStore {
    /**
     * Name of the preferences file; the whole list sits under the single key "videos" inside it.
     */
    public static final String PREFS_NAME = "liked_videos";
    public SharedPreferences prefs;

    public LikeStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Re-liking moves a video to the front rather than duplicating it: with stored ids [3, 5],
     * add(5) writes [5, 3].
     */
    public synchronized void add(ModelVideos video) {
        JSONArray stored = read();
        JSONArray updated = new JSONArray();
        try {
            updated.put(toJson(video));
        } catch (JSONException e) {
            // If the video cannot be turned into JSON, the stored list is left untouched.
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < stored.length(); i++) {
            JSONObject item = stored.optJSONObject(i);
            // Elements that are not JSON objects are dropped from the rewritten list.
            if (item != null && item.optInt("id") != video.id)
                updated.put(item);
        }
        write(updated);
    }

    /**
     * An id that is not stored still rewrites the same list.
     */
    public synchronized void remove(int videoId) {
        JSONArray stored = read();
        JSONArray updated = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject item = stored.optJSONObject(i);
            if (item != null && item.optInt("id") != videoId)
                updated.put(item);
        }
        write(updated);
    }

    /**
     * Parses the whole stored string on every call.
     */
    public synchronized boolean isLiked(int videoId) {
        JSONArray stored = read();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject item = stored.optJSONObject(i);
            if (item != null && item.optInt("id") == videoId)
                return true;
        }
        return false;
    }

    /**
     * The liked videos as list rows (viewType 1), newest first.
     */
    public synchronized ArrayList<ModelVideos> getLikedVideos() {
        ArrayList<ModelVideos> videos = new ArrayList<>();
        try {
            // Stops at the first element lacking "id" or "video_url", returning the rows parsed
            // before it.
            JsonParser.parseVideos(read(), videos, 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * A missing key yields "[]", an empty list; an unreadable string also gives an empty array,
     * which the next write then replaces.
     */
    public JSONArray read() {
        try {
            return new JSONArray(prefs.getString("videos", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public void write(JSONArray videos) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString("videos", videos.toString()).apply();
    }

    /**
     * The keys match what JsonParser.parseVideos reads; viewType is not stored, and parsing always
     * recreates rows as type 1.
     */
    public static JSONObject toJson(ModelVideos video) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", video.id);
        object.put("user_id", video.userId);
        object.put("user_name", video.userName);
        object.put("user_image", video.userImage);
        object.put("title", video.title);
        object.put("description", video.description);
        object.put("video_url", video.videoUrl);
        object.put("thumbnail_url", video.thumbnailUrl);
        object.put("views", video.viewCount);
        object.put("likes", video.likeCount);
        object.put("comments", video.commentCount);
        object.put("downloads", video.downloadCount);
        object.put("orientation", video.orientation);
        object.put("in_review", video.inReview);
        return object;
    }
}
