/*
 * Tests PinVerificationActivity against PINs stored by PinSetupActivity, reusing that test's
 * keypad and preference helpers. verify builds a fresh activity and types a PIN into it; stored
 * preferences outlive each instance within a test, so successive calls share both the stored PIN
 * and the failure count. Tests cover acceptance, a countdown to cancel after three wrong entries,
 * a count that carries across instances until a new PIN is set, and a plain stored PIN being
 * accepted and rewritten as a hash.
 */
package com.belbeza.userapp;

import static com.belbeza.userapp.PinSetupActivityTest.HASHED_PIN;
import static com.belbeza.userapp.PinSetupActivityTest.dot;
import static com.belbeza.userapp.PinSetupActivityTest.prefs;
import static com.belbeza.userapp.PinSetupActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinVerificationActivityTest {

    private static PinVerificationActivity verify(String digits) {
        // setup() brings the activity to resumed so the keypad views exist; typing six digits is
        // enough to trigger the check.
        PinVerificationActivity activity = Robolectric.buildActivity(PinVerificationActivity.class).setup().get();
        type(activity, digits);
        return activity;
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void acceptsPinSetByPinSetupActivity() {
        // Only the PIN this stores matters; the setup activity itself is dropped.
        type(Robolectric.buildActivity(PinSetupActivity.class).setup().get(), "802519");

        PinVerificationActivity activity = verify("802519");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongPinsCountDownThenCancel() {
        type(Robolectric.buildActivity(PinSetupActivity.class).setup().get(), "111111");

        // After one wrong PIN the activity stays open, shows two attempts left, resets the
        // subtitle and empties the dots for the next try.
        PinVerificationActivity activity = verify("222222");
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvAttempts).getVisibility());
        assertEquals("Attempts remaining: 2", text(activity, R.id.tvAttempts));
        assertEquals("Enter your 6-digit PIN", text(activity, R.id.tvSubtitle));
        assertEquals(R.drawable.pin_dot_empty, dot(activity, R.id.dot1));

        type(activity, "333333");
        assertFalse(activity.isFinishing());
        assertEquals("Last attempt!", text(activity, R.id.tvSubtitle));
        assertEquals("Attempts remaining: 1", text(activity, R.id.tvAttempts));

        // Differs from the stored PIN only in the last digit, so the whole PIN is compared; this
        // third failure cancels.
        type(activity, "111112");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void failedAttemptsCountAcrossInstancesUntilNewPin() {
        type(Robolectric.buildActivity(PinSetupActivity.class).setup().get(), "111111");
        verify("222222");
        verify("333333");

        // Two failures on earlier instances carry over, so this instance cancels on its first
        // wrong entry.
        PinVerificationActivity third = verify("444444");
        assertTrue(third.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(third).getResultCode());

        // Once the limit is reached, even the right PIN ends cancelled until a new PIN is set.
        PinVerificationActivity locked = verify("111111");
        assertTrue(locked.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(locked).getResultCode());

        type(Robolectric.buildActivity(PinSetupActivity.class).setup().get(), "555555");
        verify("666666");
        assertEquals(Activity.RESULT_OK, shadowOf(verify("555555")).getResultCode());
        // One failure before the success and two after it stay open, where a count kept across the
        // success would reach three and cancel, so a correct PIN also clears the count.
        verify("777777");
        assertFalse(verify("888888").isFinishing());
    }

    @Test
    public void legacyPinIsRehashedAndMissingPinMatchesNothing() {
        // With no stored PIN any entry counts as wrong, leaving two attempts.
        PinVerificationActivity noPin = verify("123456");
        assertFalse(noPin.isFinishing());
        assertEquals("Attempts remaining: 2", text(noPin, R.id.tvAttempts));

        // A plain six-digit value stands where a hash is expected; verification accepts it, stores
        // a hash in its place, and the next verification succeeds against that hash.
        prefs().edit().putString("user_pin", "123456").commit();
        assertEquals(Activity.RESULT_OK, shadowOf(verify("123456")).getResultCode());
        assertTrue(prefs().getString("user_pin", "").matches(HASHED_PIN));
        assertEquals(Activity.RESULT_OK, shadowOf(verify("123456")).getResultCode());
    }
}
