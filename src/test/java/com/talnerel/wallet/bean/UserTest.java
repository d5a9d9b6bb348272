/*
 * Saves a User through addToDataBase and changes its password through updateUserPwdByUserId. After
 * each step it reads the pwd column back with a raw query, to check that the typed password never
 * appears in it.
 */
package com.talnerel.wallet.bean;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnerel.wallet.database.DatebaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The local account table keeps no password in clear text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserTest {

    /**
     * Reads the pwd column of the row for 13800000001, the id the test saves. The test adds that
     * row before calling here, so the cursor has a row to move to.
     */
    private static String storedPwd(Application app) {
        SQLiteDatabase db = new DatebaseHelper(app).getReadableDatabase();
        try (Cursor c = db.query(User.TBL_NAME, new String[]{UserColumn.pwd}, UserColumn.userId + "=?",
                new String[]{"13800000001"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void passwordIsNotStoredInClearText() {
        Application app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUserId("13800000001");
        user.setPwd("abc12345");
        user.addToDataBase(app);
        // contains tests for the clear text as a substring, so a stored value that merely wraps
        // the password unchanged also fails.
        assertFalse(storedPwd(app).contains("abc12345"));
        user.updateUserPwdByUserId(app, "13800000001", "xyz67890");
        assertFalse(storedPwd(app).contains("xyz67890"));
    }
}
