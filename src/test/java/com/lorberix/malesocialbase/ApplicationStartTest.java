/*
 * Robolectric tests of what application start leaves behind and of the user store's life cycle.
 * The first test checks that the manifest's application class is the running singleton, that it
 * holds an application delegate and a thread pool, and that a guest user is current. The second
 * saves a user, switches to guest, reloads the saved user, and then clears the store.
 */
package com.lorberix.malesocialbase;

import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.base.application.BaseApplication;
import com.lorberix.malesocialbase.view.base.application.BaseApplicationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationStartsAsTheManifestDeclaresIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        BaseApplication app = BaseApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        // The delegate is read by reflection from the private "applicationLike" field, so renaming
        // that field breaks this test.
        assertTrue(ReflectionHelpers.getField(app, "applicationLike") instanceof BaseApplicationLike);
        assertNotNull(app.getThreadPoolExecutor());
        // Before any login, the current user is expected to be the guest, whose id is 100040.
        assertEquals(100040, User.getInstance().getUser().getUserId());
        assertTrue(User.getInstance().isGuest());
    }

    @Test
    public void savedUserIsLoadedUntilLogout() {
        UserBean bean = new UserBean();
        bean.setUserId(7);
        bean.setNickName("小明");
        bean.setUserName("13800000001");
        User.getInstance().saveUser(bean);
        User.getInstance().change2Guest();

        // The next assertion expects loadUser to make the stored user current again: right after
        // change2Guest, getUser reports id 7.
        UserBean loaded = User.getInstance().loadUser();
        assertEquals(7, loaded.getUserId());
        assertEquals("13800000001", loaded.getUserName());
        assertEquals(7, User.getInstance().getUser().getUserId());

        User.getInstance().change2Guest();
        // Switching to guest before clean is followed by a loadUser that returns null, so clean is
        // expected to remove the saved user.
        User.getInstance().clean();
        assertNull(User.getInstance().loadUser());
        assertTrue(User.getInstance().isGuest());
    }
}
