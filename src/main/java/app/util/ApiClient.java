package app.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.net.URLEncoder;

import app.CustomApp;
import pojo.ModelVideos;

/**
 * The app's HTTP calls: one shared loopj client and the server's URLs, all under CustomApp.apiUrl.
 * Paged lists carry their page (0 first) and filters as query parameters.
 */
public class ApiClient {

    // loopj hands its one HttpContext to every request and HttpClient keeps each request's connection there, so
    // overlapping requests could use each other's released connection; each request gets a child context of its own.
    public static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
        return client.get(url, params, handler);
    }

    public static RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
        return client.post(url, params, handler);
    }

    private static String api(String path) {
        return CustomApp.apiUrl + path;
    }

    // '#' would end the URL, so tags and terms are sent without it.
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text.replace("#", "").trim(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Type 1: languageId is sent in the request params.
    public static String getHomeUrl(int page) {
        return api("videos/random?page=" + page);
    }

    public static String getTrendingUrl(int page, int languageId) {
        return api("videos/language?page=" + page + "&language=" + languageId);
    }

    public static String getLatestUrl(int page, int languageId) {
        return api("videos/popular?page=" + page + "&language=" + languageId);
    }

    public static String getUserVideosUrl(int page, int userId) {
        return api("videos/user?page=" + page + "&user=" + userId);
    }

    // The videos of the users that myUserId follows.
    public static String getUserLikedUrl(int page, int myUserId) {
        return api("videos/following?page=" + page + "&user=" + myUserId);
    }

    public static String getTagUrl(int page, String tag) {
        return api("videos/tag?page=" + page + "&tag=" + encode(tag));
    }

    public static String getCategoryUrl(int page, int categoryId) {
        return api("videos/category?page=" + page + "&category=" + categoryId);
    }

    public static String getSettingsUrl() {
        return api("settings");
    }

    public static String getAppConfigUrl() {
        return api("config");
    }

    public static String getFollowersUrl(int userId) {
        return api("followers?user=" + userId);
    }

    public static String getFollowingsUrl(int userId) {
        return api("followings?user=" + userId);
    }

    public static String getUserStatusUrl(int profileUserId, int myUserId) {
        return api("user_status?user=" + profileUserId + "&me=" + myUserId);
    }

    // The server toggles the follow of targetId by myId.
    public static String getFollowRequestUrl(int targetId, int myId, int status) {
        return api("follow?target=" + targetId + "&user=" + myId + "&status=" + status);
    }

    public static String getExploreUrl() {
        return api("explore");
    }

    public static String getLoginUrl() {
        return api("login");
    }

    public static String getEditProfileUrl() {
        return api("edit_profile");
    }

    public static String getUploadUrl() {
        return api("upload");
    }

    public static String getCommentsUrl(int videoId) {
        return api("comments?video=" + videoId);
    }

    public static String getAddCommentUrl() {
        return api("comment/add");
    }

    public static String getEditCommentUrl() {
        return api("comment/edit");
    }

    public static String getDeleteCommentUrl() {
        return api("comment/delete");
    }

    public static String getDeleteVideoUrl() {
        return api("video/delete");
    }

    public static String getReportUrl() {
        return api("report");
    }

    public static void recordVideoView(ModelVideos video) {
        RequestParams params = new RequestParams();
        params.put("id", video.id);
        post(api("video/view"), params, new BlackholeHttpResponseHandler());
    }

    public static boolean isLikeAllowed(ModelVideos video) {
        RequestParams params = new RequestParams();
        params.put("id", video.id);
        post(api("video/like"), params, new BlackholeHttpResponseHandler());
        return true;
    }
}
