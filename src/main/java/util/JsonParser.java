package util;

import java.util.ArrayList;

import app.videos.model.VideoPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.ModelComment;
import pojo.ModelLanguageAndCategory;
import pojo.ModelVideos;
import pojo.UserModel;

/**
 * Turns the server's JSON arrays into models. Every method appends to the given list; an element
 * that is not an object or lacks its "id" throws JSONException, keeping the items added before it.
 */
public class JsonParser {

    /**
     * Languages or categories, {"id","name"}. With clear the list is emptied first; without it
     * the items follow what the list already holds (e.g. a "Select ..." row).
     */
    public static void parseLanguages(JSONArray array, ArrayList<ModelLanguageAndCategory> list, boolean clear) throws JSONException {
        if (clear)
            list.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ModelLanguageAndCategory model = new ModelLanguageAndCategory();
            model.id = object.getInt("id");
            model.name = object.getString("name");
            list.add(model);
        }
    }

    /**
     * One video row (viewType 1) per element, in order. Every list type has the same shape.
     */
    public static void parseVideos(JSONArray array, ArrayList<ModelVideos> list, int listType) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ModelVideos video = new ModelVideos(1);
            video.id = object.getInt("id");
            video.videoUrl = object.getString("video_url");
            video.userId = object.optInt("user_id");
            video.userName = text(object, "user_name");
            video.userImage = text(object, "user_image");
            video.thumbnailUrl = text(object, "thumbnail_url");
            video.title = text(object, "title");
            video.description = text(object, "description");
            video.viewCount = object.optLong("views");
            video.likeCount = object.optLong("likes");
            video.commentCount = object.optLong("comments");
            video.downloadCount = object.optLong("downloads");
            video.orientation = object.optInt("orientation", 1);
            video.inReview = object.optBoolean("in_review");
            list.add(video);
        }
    }

    /** {"id","user_id","user_name","user_image","comment","created_at"} */
    public static void parseComments(JSONArray array, ArrayList<ModelComment> list) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ModelComment comment = new ModelComment();
            comment.id = object.getInt("id");
            comment.userId = object.optInt("user_id");
            comment.userName = text(object, "user_name");
            comment.userImage = text(object, "user_image");
            comment.text = text(object, "comment");
            comment.createdAt = text(object, "created_at");
            list.add(comment);
        }
    }

    /** {"id","name","image"} */
    public static void parseUsers(JSONArray array, ArrayList<UserModel> list) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            UserModel user = new UserModel();
            user.id = object.getInt("id");
            user.name = text(object, "name");
            user.image = text(object, "image");
            list.add(user);
        }
    }

    /**
     * Explore categories, {"id","name","count"}: pageIndex is the category id, cursor its name
     * and count its number of videos.
     */
    public static void parseCategories(JSONArray array, ArrayList<VideoPage> list) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            VideoPage page = new VideoPage(object.getInt("id"));
            page.cursor = object.getString("name");
            page.count = object.optInt("count");
            list.add(page);
        }
    }

    /** The string value, or null when the key is missing or JSON null. */
    public static String text(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }
}
