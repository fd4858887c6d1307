/*
 * Builds a signed-in state directly through the storage and token classes, with MemoryStorage
 * installed for the database, and then checks each piece after MyApplication.logout().
 */
package com.welritor.erp.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.db.MemoryStorage;
import com.welritor.erp.chain.db.MessageController;
import com.welritor.erp.library.http.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Signing out (MyApplication.logout) leaves no session behind: the app_server token, the company
 * settings, the user and the cached members are gone.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void signIn() throws Exception {
        // The steps run in order: the context first, then the storage, then the facade and its
        // token user before the token refresh, and the member cache loaded last from the
        // application.
        ApplicationLoader.applicationContext = RuntimeEnvironment.getApplication();
        MemoryStorage.install();
        SessionManager.getInstance().saveFacade("app_server", "http://app.example/app/");
        SessionManager.getInstance().setFacadeToken("app_server", "u01", "secret");
        AppFacadeToken.getInstance().refreshToken();
        CompanyPrefs.saveCompanyInfo("shop01", "hx-key");
        CompanyPrefs.saveUserPrimaryValue("p01");
        ClientUserManager.getInstance().saveUser(1L, Collections.singletonMap("USERGUID", "ug01"));
        MessageController.getInstance().onLoadLocalData(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        MemoryStorage.uninstall();
    }

    @Test
    public void logoutClearsTokenCompanyUserAndCache() {
        // These checks, taken before logout, prove the setup really filled the user and the cache,
        // so the checks after logout test clearing rather than an empty start.
        assertEquals("u01", ClientUserManager.getCurrentUser().userId);
        assertFalse(MessageController.getInstance().getUserCacheMap().isEmpty());
        String signedInToken = AppFacadeToken.getInstance().getToken();

        MyApplication.logout();

        // The app_server token must now read as an empty string, while the app-facade token is
        // only required to differ from the signed-in one.
        Pair<String, String> session = SessionManager.getInstance().getFacade("app_server").handleToken();
        assertEquals("", session.second);
        assertNotEquals(signedInToken, AppFacadeToken.getInstance().getToken());
        assertEquals("", CompanyPrefs.getShopOrgGuid());
        assertEquals("", CompanyPrefs.getHxAppKey());
        assertEquals("", CompanyPrefs.getUserPrimaryValue());
        assertNull(ClientUserManager.getCurrentUser().userGUID);
        assertTrue(MessageController.getInstance().getUserCacheMap().isEmpty());
    }
}
