package com.bellelin.basdk.databases;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bellelin.basdk.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The per-user database behind BAProvider, through the SDK's settings store.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A device creates the manifest's providers at start; Robolectric does so on first use. */
    @Before
    public void startProvider() {
        context.getContentResolver().acquireContentProviderClient("com.bellelin.imm.provider").close();
    }

    private SettingsStore freshStore() {
        SettingsStore.getInstance().release();
        SettingsStore store = SettingsStore.getInstance();
        store.load(context);
        return store;
    }

    @Test
    public void settingIsKeptPerDatabase() {
        BAProvider.setDbName("user_a.db");
        freshStore().setSound(false);
        assertFalse(freshStore().getSound());

        // Another user's database is separate and starts empty, with the defaults.
        BAProvider.setDbName("user_b.db");
        assertTrue(freshStore().getSound());

        BAProvider.setDbName("user_a.db");
        assertFalse(freshStore().getSound());
    }
}
