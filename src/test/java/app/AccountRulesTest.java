/*
 * Robolectric tests of the login rules: how stored login entries become the logged-in user, which
 * entries a profile update may rewrite, the redirect to login for a logged-out user, and Facebook
 * login against the stub server, covering both a refused and an accepted profile.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.LoginActivity;
import com.ncrypt.helo.video.status.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.util.AppPrefs;
import app.util.VideoAppHelper;
import pojo.UserModel;
import stubserver.HeloServer;

public class AccountRulesTest extends AppTest {

    static AppPrefs prefs() {
        return CustomApp.getInstance().getSettings();
    }

    @Test
    public void loggedInUserIsReadFromStoredEntries() throws Exception {
        // No user is stored at the start of the test.
        assertNull(VideoAppHelper.getLoggedInUser());
        // Entries are name/value pairs; the unnamed entry is skipped, and "url" is not read as the
        // image, so image stays null.
        prefs().saveLoginValues(new JSONArray("[{name:id,value:7},{name:token,value:t7},{name:name,value:Ann},"
                + "{value:'no name'},{name:url,value:'http://x/a.png'}]"));
        UserModel user = VideoAppHelper.getLoggedInUser();
        assertEquals(7, user.id);
        assertEquals("t7", user.key);
        assertEquals("Ann", user.name);
        assertNull(user.image);
    }

    @Test
    public void updateUserInfoRewritesOnlyExistingEntries() throws Exception {
        prefs().saveLoginValues(new JSONArray("[{name:id,value:7},{name:name,value:Ann}]"));
        // Only entries already present are rewritten: the name changes, but no image entry is
        // added, so the count stays 2.
        VideoAppHelper.updateUserInfo("Bo", "http://x/b.png");
        JSONArray stored = new JSONArray(prefs().getUserData());
        assertEquals(2, stored.length());
        assertEquals("Bo", VideoAppHelper.getLoggedInUser().name);
        assertNull(VideoAppHelper.getLoggedInUser().image);
    }

    @Test
    public void requireLoginSendsLoggedOutUserToLogin() throws Exception {
        UserModel other = new UserModel();
        other.id = 2;
        // Without a login, opening another user's profile finishes the screen and starts
        // LoginActivity.
        FragmentActivity act = Robolectric.buildActivity(AllUserProfileActivity.class,
                new Intent().putExtra("user_model", other)).setup().get();
        assertTrue(act.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // Logged in, your own id shows your own profile.
        prefs().saveLoginValues(new JSONArray("[{name:id,value:2},{name:name,value:Ben},{name:token,value:tok-ben-2}]"));
        assertTrue(VideoAppHelper.requireLogin(act));
        // Logged in as id 2, opening user 2 shows the own-profile view, with the stored name Ben,
        // since the passed model has no name.
        act = Robolectric.buildActivity(AllUserProfileActivity.class, new Intent().putExtra("user_model", other)).setup().get();
        // Lets pending work finish before the fragment's views are read.
        AccountTest.idle();
        View v = act.getSupportFragmentManager().findFragmentById(R.id.containerUser).getView();
        assertEquals("Edit Profile", AccountTest.text(v, R.id.txtBtnFollowUnFollowEditProfile));
        assertEquals("Ben", AccountTest.text(v, R.id.txtNameUserProfile));
    }

    @Test
    public void facebookLoginAndRefusals() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The Facebook button hands off to the Facebook SDK's activity.
        login.findViewById(R.id.imgBtnLoginFacebook).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A failed Google sign-in result and a profile the server refuses (no id) keep the screen.
        login.onActivityResult(1012, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Error while login !", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        JSONObject profile = new JSONObject().put("name", "Femi Ade").put("id", "")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", server.domain() + "media/avatar1.png")));
        LoginActivity.handleFacebookUser(login, profile);
        // The profile is handled asynchronously, so the test polls for the toast before asserting
        // that the screen stays open and no login is stored.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error while login !", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(prefs().isLoggedIn());

        // JSONObject.put returns the same object, so this resends the profile with only its id
        // replaced.
        LoginActivity.handleFacebookUser(login, profile.put("id", "fb-42"));
        waitFor(login::isFinishing);
        assertEquals("Successfully logged in", ShadowToast.getTextOfLatestToast());
        HeloServer.User stored;
        // Reads the stub server's user list under its lock.
        synchronized (server) {
            stored = server.users.stream().filter(u -> u.username.equals("fb-42")).findFirst().get();
        }
        // The account is stored under the Facebook id as its username, and the token the server
        // issued becomes the logged-in user's key.
        assertEquals("facebook", stored.type);
        assertEquals("Femi Ade", VideoAppHelper.getLoggedInUser().name);
        assertEquals(stored.token, VideoAppHelper.getLoggedInUser().key);
    }
}
