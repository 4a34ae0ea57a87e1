package app.util;

import android.os.Handler;
import android.os.Looper;

import app.CustomApp;
import app.videos.model.VideoLoadResult;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import pojo.ModelVideos;
import pojo.UserModel;

/**
 * The app's event bus (Otto). Every event is delivered on the main thread.
 */
public class UserStorage {
    public static final Bus bus = new Bus(ThreadEnforcer.ANY);

    /**
     * result: a grown list for its listType; languageId != -1: the language changed to that id;
     * video: a video to drop from the lists.
     */
    public static class DataEvent {
        public VideoLoadResult result;
        public int languageId = -1;
        public ModelVideos video;
    }

    public static class UserEvent {
        public UserModel user;
    }

    public static void register(Object subscriber) {
        bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    /** Tells the subscribers that the stored user changed. */
    public static void save(UserModel user) {
        UserEvent event = new UserEvent();
        event.user = user;
        post(event);
    }

    public static void removeVideo(ModelVideos video) {
        DataEvent event = new DataEvent();
        event.video = video;
        post(event);
    }

    public static void saveLoadResult(VideoLoadResult result) {
        DataEvent event = new DataEvent();
        event.result = result;
        post(event);
    }

    /** Stores the chosen language and tells the home lists to reload. */
    public static void setLanguageId(int languageId) {
        CustomApp.getInstance().getSettings().setLanguageId(languageId);
        DataEvent event = new DataEvent();
        event.languageId = languageId;
        post(event);
    }

    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
