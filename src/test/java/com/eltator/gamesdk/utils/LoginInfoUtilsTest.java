/*
 * Tests the saved-account lists in LoginInfoUtils. One list is a private file under the files
 * directory; the other is a shared copy on external storage, read only while
 * WRITE_EXTERNAL_STORAGE is granted. The cases cover removing duplicate accounts, deleting
 * accounts along with the preferences of the last one, the permission check, and the shared copy
 * keeping no password.
 */
package com.eltator.gamesdk.utils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.eltator.gamesdk.utils.LoginInfoUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.eltator.SdkTestBase;
import com.eltator.gamesdk.net.model.LoginInfo;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class LoginInfoUtilsTest extends SdkTestBase {
    @Test
    public void duplicatesRemovedByAccount() throws Exception {
        File f = new File(activity.getFilesDir(), "logininfo/logininfo.ini");
        f.getParentFile().mkdirs();
        // Account a appears twice. Both de-duplication methods keep its first password, 1, and the
        // original order, which gives a1b2.
        Files.write(f.toPath(), "[{\"a\":\"1\"},{\"b\":\"2\"},{\"a\":\"3\"}]".getBytes());
        for (List<LoginInfo> l : Arrays.asList(removeRepartLoginInfo(getInnerLoginInfo()), removeRepartLoginInfoNew(getInnerLoginInfo()))) {
            assertEquals(2, l.size());
            assertEquals("a1b2", l.get(0).getU() + l.get(0).getP() + l.get(1).getU() + l.get(1).getP());
        }
    }

    @Test
    public void deletingLastAccountClearsItsPreferences() {
        addLoginInfoToSDCard(activity, "a", "1", true);
        addLoginInfoToSDCard(activity, "b", "2", true);
        delAccountFormSDCard("a");
        // The account preference follows the last add, b. Deleting a leaves it unchanged, and
        // deleting b as well empties the account and password preferences and the private list.
        assertEquals("b", TwUtils.getStringKeyForValue(activity, "eltator_account"));
        delAccountFormSDCard("b");
        assertEquals("", TwUtils.getStringKeyForValue(activity, "eltator_account") + TwUtils.getStringKeyForValue(activity, "eltator_password"));
        assertTrue(getInnerLoginInfo().isEmpty());
    }

    @Test
    public void storagePathsSkippedWithoutPermission() {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        addLoginInfoToSDCard(activity, "a", "1", true);
        assertEquals("a", getLoginInfoFormSDCard().get(0).getU());
        assertTrue(isHaveAccountFormSDCard("a"));
        shadowOf(activity.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // Once the permission is denied, reading the shared file gives an empty list, yet
        // isHaveAccountFormSDCard still finds a.
        assertTrue(getLoginInfoFormSDCard().isEmpty());
        assertTrue(isHaveAccountFormSDCard("a"));
    }

    @Test
    public void sharedStorageKeepsNoPassword() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        login("carol", "hunter2");
        File shared = new File(Environment.getExternalStorageDirectory(), "eltator/logininfo/logininfo.ini");
        // The shared copy stores the account with an empty password, while the private file keeps
        // the password.
        assertEquals("[{\"carol\":\"\"}]", new String(Files.readAllBytes(shared.toPath())));
        assertEquals("hunter2", getInnerLoginInfo().get(0).getP());
    }
}
