package com.talnerel.wallet.testsupport;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives each test its own SnackbarManager. The library keeps one for the whole process, so a test
 * would start with the last test's snackbar still current, and its first message would wait
 * behind that one. On a loaded machine such a message was at times never shown.
 */
@Implements(className = ShadowSnackbarManager.MANAGER)
public class ShadowSnackbarManager {
    static final String MANAGER = "com.google.android.material.snackbar.SnackbarManager";

    private static Application application;
    private static Object manager;

    @Implementation
    protected static Object getInstance() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            manager = ReflectionHelpers.callConstructor(
                    ReflectionHelpers.loadClass(ShadowSnackbarManager.class.getClassLoader(), MANAGER));
        }
        return manager;
    }
}
