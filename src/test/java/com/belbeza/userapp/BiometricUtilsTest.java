/*
 * Checks BiometricUtils against a Robolectric device whose keyguard and biometric answers are set
 * per test. setUp takes the application context, extracts the shadow of its BiometricManager and
 * marks the device secure. Each test then picks a biometric status through setStatus before
 * calling the utility methods, so a failing check comes from that status alone. One test swaps in
 * a nested shadow that fails only strong queries, which reaches the weak-biometric branch, and a
 * last test checks the answers given for a null context.
 */
package com.belbeza.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

@RunWith(RobolectricTestRunner.class)
public class BiometricUtilsTest {

    private Context context;
    /**
     * Shadow of the context's BiometricManager; answers set on it are what BiometricUtils sees
     * through the same context.
     */
    private ShadowBiometricManager biometrics;

    /**
     * A device whose only biometric is weak: a strong query fails, any other succeeds.
     */
    @Implements(BiometricManager.class)
    public static class ShadowWeakOnlyBiometricManager extends ShadowBiometricManager {

        @Implementation
        protected int canAuthenticate(int authenticators) {
            // Equality, not a bit test, so only a query for exactly BIOMETRIC_STRONG fails; a
            // combined mask that includes the strong bit, or a weak query, gets BIOMETRIC_SUCCESS.
            return authenticators == BiometricManager.Authenticators.BIOMETRIC_STRONG
                    ? BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
                    : BiometricManager.BIOMETRIC_SUCCESS;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        biometrics = Shadow.extract(context.getSystemService(BiometricManager.class));
        // Starting secure lets each test turn security off only where it checks the keyguard path.
        setDeviceSecure(true);
    }

    private void setDeviceSecure(boolean secure) {
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(secure);
    }

    /**
     * Makes every biometric query answer {@code status}.
     */
    private void setStatus(int status) {
        // Only success sets canAuthenticate true and BIOMETRIC_STRONG as the type; for an error
        // such as BIOMETRIC_ERROR_NO_HARDWARE, canAuthenticate is false and that error constant
        // itself is passed as the authenticator type.
        biometrics.setCanAuthenticate(status == BiometricManager.BIOMETRIC_SUCCESS);
        biometrics.setAuthenticatorType(status == BiometricManager.BIOMETRIC_SUCCESS
                ? BiometricManager.Authenticators.BIOMETRIC_STRONG : status);
    }

    @Test
    public void shouldUseBiometricNeedsEnrolledBiometricOnSecureDevice() {
        setStatus(BiometricManager.BIOMETRIC_SUCCESS);
        assertTrue(BiometricUtils.shouldUseBiometric(context));

        // With enrolled biometrics still in place, an insecure keyguard alone must make
        // shouldUseBiometric false.
        setDeviceSecure(false);
        assertFalse(BiometricUtils.isDeviceSecure(context));
        assertFalse(BiometricUtils.shouldUseBiometric(context));

        // Security is restored first so the false results come only from the missing hardware.
        setDeviceSecure(true);
        setStatus(BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE);
        assertFalse(BiometricUtils.hasBiometricHardware(context));
        assertFalse(BiometricUtils.shouldUseBiometric(context));
    }

    @Test
    public void hardwareCountsUnlessHardwareErrorWhileEnrolledNeedsSuccess() {
        // None enrolled still counts as hardware present, yet neither enrolled nor available.
        setStatus(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        assertTrue(BiometricUtils.hasBiometricHardware(context));
        assertFalse(BiometricUtils.hasEnrolledBiometrics(context));
        assertFalse(BiometricUtils.isBiometricAvailable(context));

        // Unlike none enrolled, an unavailable-hardware error counts as no hardware.
        setStatus(BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE);
        assertFalse(BiometricUtils.hasBiometricHardware(context));
    }

    @Test
    public void biometricTypeIsStrongFirstElseNotAvailable() {
        setStatus(BiometricManager.BIOMETRIC_SUCCESS);
        assertEquals("Strong Biometric (Fingerprint/Iris/Face)", BiometricUtils.getBiometricType(context));

        // The strong label needs success; a none-enrolled status gives "Not Available" rather than
        // falling to the weak label.
        setStatus(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        assertEquals("Not Available", BiometricUtils.getBiometricType(context));
    }

    @Test
    @Config(shadows = ShadowWeakOnlyBiometricManager.class)
    public void biometricTypeIsWeakWhenOnlyWeakAuthenticates() {
        // No setStatus here: the weak-only shadow fails the strong query and passes the weak one,
        // so the type is weak and shouldUseBiometric still accepts it.
        assertEquals("Weak Biometric (Face)", BiometricUtils.getBiometricType(context));
        assertTrue(BiometricUtils.shouldUseBiometric(context));
    }

    @Test
    public void statusReportsEachCheck() {
        setStatus(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        // One line per check in fixed order, each ending in a newline; the version line expects
        // the SDK level the test runs at.
        assertEquals("Android Version: 35\nDevice Secure: true\nHardware Available: true\n"
                        + "Biometrics Enrolled: false\nBiometric Available: false\nBiometric Type: Not Available\n",
                BiometricUtils.getBiometricStatus(context));
    }

    @Test
    public void nullContextAnswers() {
        // A null context gives "Unknown" for the type, not "Not Available", a fixed status
        // message, and false from every boolean check.
        assertEquals("Unknown", BiometricUtils.getBiometricType(null));
        assertEquals("Context is null", BiometricUtils.getBiometricStatus(null));
        assertFalse(BiometricUtils.shouldUseBiometric(null));
        assertFalse(BiometricUtils.hasBiometricHardware(null));
        assertFalse(BiometricUtils.hasEnrolledBiometrics(null));
        assertFalse(BiometricUtils.isDeviceSecure(null));
    }
}
