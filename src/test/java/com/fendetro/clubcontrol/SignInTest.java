package com.fendetro.clubcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.fendetro.clubcontrol.common.activity.LoginRegisterActivity;
import com.fendetro.clubcontrol.common.activity.MainActivity;
import com.fendetro.clubcontrol.common.activity.RefreshDataActivity;
import com.fendetro.clubcontrol.common.util.DBUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {
    private LoginRegisterActivity fillIn(String email, String password) {
        LoginRegisterActivity login = start(LoginRegisterActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        return login;
    }

    @Test
    public void signingInStoresTheSessionAndRefreshesTheData() {
        LoginRegisterActivity login = fillIn(WAITRESS, WAITRESS_PASSWORD);
        follow(login, RefreshDataActivity.class);
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals(WAITRESS_ID, DBUtils.getSetting(context, "USER_ID", "-1"));
        assertEquals("2", DBUtils.getSetting(context, "SETTING_KEY_USER_TYPE_ID", "-1"));
        assertEquals("Wendy Walker", DBUtils.getSetting(context, "USER_FULL_NAME", ""));
        assertEquals(WAITRESS, DBUtils.getSetting(context, "USER_EMAIL", ""));
        long lastActivity = Long.parseLong(DBUtils.getSetting(context, "SETTING_KEY_LAST_ACTIVITY_TIME", "0"));
        assertEquals(System.currentTimeMillis(), lastActivity, 60000);
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutARequest() {
        LoginRegisterActivity login = fillIn(WAITRESS, "");
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("-1", DBUtils.getSetting(login, "USER_ID", "-1"));
    }

    @Test
    public void aWrongPasswordStaysOnTheScreenWithAMessage() {
        LoginRegisterActivity login = fillIn(WAITRESS, "wrong");
        waitFor(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("-1", DBUtils.getSetting(login, "USER_ID", "-1"));
    }

    @Test
    public void aSignedInUserSkipsTheForm() {
        MainActivity main = signIn(WAITRESS, WAITRESS_PASSWORD);
        LoginRegisterActivity again = start(LoginRegisterActivity.class);
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(main);
    }
}
