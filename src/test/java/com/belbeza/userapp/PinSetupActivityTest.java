/*
 * Drives PinSetupActivity through its on-screen keypad under Robolectric and checks what it stores
 * and how it finishes. The static helpers type, prefs, dot and HASHED_PIN are shared with
 * PinVerificationActivityTest, so a PIN set here can be verified there. Tests cover a six-digit
 * entry saving a salted hash and finishing OK, cancel saving nothing, delete removing only the
 * last digit, and R constants resolving to this package's resource names.
 */
package com.belbeza.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinSetupActivityTest {

    /**
     * Indexed by digit value, so DIGIT_BUTTONS[d] is the button for digit d.
     */
    private static final int[] DIGIT_BUTTONS = {
            R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9
    };

    /**
     * A stored "salt:hash": a 16-byte salt and a 32-byte key, each in Base64.
     */
    static final String HASHED_PIN = "[A-Za-z0-9+/]{22}==:[A-Za-z0-9+/]{43}=";

    /**
     * Presses the keypad button of each digit in turn.
     */
    static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns a character into its index, e.g. '7' gives 7 and R.id.btn7; any
            // non-digit character falls outside 0..9 and throws ArrayIndexOutOfBoundsException.
            activity.findViewById(DIGIT_BUTTONS[digit - '0']).performClick();
        }
    }

    static SharedPreferences prefs() {
        // The preferences file the tests read the stored PIN and setup flags from, and write a
        // plain PIN into.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    /**
     * The drawable resource that a view's background was loaded from.
     */
    static int dot(Activity activity, int dotId) {
        // Tells filled from empty dots by the resource the drawable came from, not by its pixels.
        return shadowOf(activity.findViewById(dotId).getBackground()).getCreatedFromResId();
    }

    @Test
    public void sixDigitsSaveHashedPinAndFinishOk() {
        PinSetupActivity activity = Robolectric.buildActivity(PinSetupActivity.class).setup().get();
        type(activity, "123456");

        // 16 bytes take six Base64 groups, 24 characters ending in two padding signs, and 32 bytes
        // take eleven, 44 characters ending in one, which is what HASHED_PIN expects on each side
        // of the colon.
        assertTrue(prefs().getString("user_pin", "").matches(HASHED_PIN));
        // Each default is the opposite of the expected value, so a key that was never written
        // fails.
        assertFalse(prefs().getBoolean("is_first_time", true));
        assertTrue(prefs().getBoolean("pin_setup_shown", false));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void deleteTakesBackLastDigitAndCancelSavesNothing() {
        PinSetupActivity cancelled = Robolectric.buildActivity(PinSetupActivity.class).setup().get();
        type(cancelled, "12345");
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // Five digits never reach the save, so after cancel no PIN key exists.
        assertFalse(prefs().contains("user_pin"));

        PinSetupActivity activity = Robolectric.buildActivity(PinSetupActivity.class).setup().get();
        type(activity, "12349");
        activity.findViewById(R.id.btnDelete).performClick();
        // After "12349" and delete, the fifth dot is empty again while the fourth stays filled, so
        // only the 9 was removed.
        assertEquals(R.drawable.pin_dot_filled, dot(activity, R.id.dot4));
        assertEquals(R.drawable.pin_dot_empty, dot(activity, R.id.dot5));
        type(activity, "56");

        // Verification accepting 123456 shows the saved PIN was built from the digits left after
        // the deletion plus "56".
        PinVerificationActivity verification = Robolectric.buildActivity(PinVerificationActivity.class).setup().get();
        type(verification, "123456");
        assertEquals(Activity.RESULT_OK, shadowOf(verification).getResultCode());
    }

    @Test
    public void handWrittenIdsAreTheCompiledOnes() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Each constant must resolve to the expected package-qualified resource name.
        assertEquals("com.belbeza.userapp:id/btn0", resources.getResourceName(R.id.btn0));
        assertEquals("com.belbeza.userapp:id/tvSubtitle", resources.getResourceName(R.id.tvSubtitle));
        assertEquals("com.belbeza.userapp:drawable/pin_dot_filled", resources.getResourceName(R.drawable.pin_dot_filled));
        assertEquals("com.belbeza.userapp:layout/activity_pin_verification",
                resources.getResourceName(R.layout.activity_pin_verification));
        assertEquals("com.belbeza.userapp:style/AppTheme", resources.getResourceName(R.style.AppTheme));
    }
}
