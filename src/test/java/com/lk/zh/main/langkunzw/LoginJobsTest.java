/*
 * Robolectric tests of the login screen against the server that JobTest starts. Each one fills in
 * name and password and presses the button. A good login then asynchronously starts MainActivity
 * and stores the user, while a refused or incomplete one shows a toast and starts nothing.
 */
package com.lk.zh.main.langkunzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lk.zh.main.langkunzw.data.DataSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job: log in (LoginActivity). */
public class LoginJobsTest extends JobTest {

    /**
     * Each call builds a new LoginActivity through resume, so a second call in one test works on a
     * fresh screen.
     */
    private LoginActivity type(String name, String password) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        ((EditText) a.findViewById(R.id.login_name)).setText(name);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_btn).performClick();
        return a;
    }

    @Test
    public void goodPasswordOpensMainAndStoresTheUser() throws Exception {
        LoginActivity a = type("zhangsan", "123456");
        // The login request answers asynchronously. Peeking waits for the start without taking it,
        // so getNextStartedActivity can still read it.
        waitUntil("MainActivity", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // u1 is the server's id for zhangsan.
        assertEquals("u1", DataSharedPreferences.getInstance(a).getUserID());
    }

    @Test
    public void wrongPasswordAndEmptyFieldSaySoAndStay() throws Exception {
        LoginActivity a = type("zhangsan", "");
        // The empty password is caught before any request, so the toast is there without waiting.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        LoginActivity b = type("zhangsan", "wrong");
        waitUntil("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(b).getNextStartedActivity());
        // A refused login stores no user.
        assertEquals("", DataSharedPreferences.getInstance(b).getUser());
    }
}
