/*
 * Collects a six-digit PIN from an on-screen number pad and stores it as a salted PBKDF2 hash in
 * the "UserPrefs" preferences. Each pad button goes to addDigit or deleteDigit, which move
 * currentIndex through pinDigits and redraw the six dots. The sixth digit calls confirmPin at
 * once, which writes the hash, clears "pin_attempts" and finishes with RESULT_OK.
 */
package com.belbeza.userapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PinSetupActivity extends AppCompatActivity {

    /**
     * Must equal the count in PinVerificationActivity, because that class recomputes the hash from
     * the stored salt and compares the whole string.
     */
    private static final int PIN_HASH_ITERATIONS = 10000;

    private SharedPreferences sharedPreferences;
    private int[] pinDigits = new int[6];
    /**
     * Number of digits entered so far, from 0 to 6, and also the slot the next digit goes into.
     */
    private int currentIndex = 0;
    private View[] dots = new View[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_setup);

        sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);

        // Initialize dots
        dots[0] = findViewById(R.id.dot1);
        dots[1] = findViewById(R.id.dot2);
        dots[2] = findViewById(R.id.dot3);
        dots[3] = findViewById(R.id.dot4);
        dots[4] = findViewById(R.id.dot5);
        dots[5] = findViewById(R.id.dot6);

        // Setup number pad
        setupNumberPad();

        // Cancel button
        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> finish());
    }

    private void setupNumberPad() {
        int[] buttonIds = {
                R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
                R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9,
                R.id.btnDelete
        };

        // Buttons missing from the layout come back null and are skipped. A digit button's label
        // is parsed as an integer, so it must read as one decimal digit.
        for (int buttonId : buttonIds) {
            View button = findViewById(buttonId);
            if (button != null) {
                button.setOnClickListener(v -> {
                    if (v.getId() == R.id.btnDelete) {
                        deleteDigit();
                    } else {
                        String digit = ((Button) v).getText().toString();
                        addDigit(digit);
                    }
                });
            }
        }
    }

    private void addDigit(String digit) {
        // Presses after the sixth digit are ignored.
        if (currentIndex < 6) {
            pinDigits[currentIndex] = Integer.parseInt(digit);
            currentIndex++;
            updateDots();

            // There is no separate confirm step: the sixth digit saves the PIN right away.
            if (currentIndex == 6) {
                confirmPin();
            }
        }
    }

    private void deleteDigit() {
        if (currentIndex > 0) {
            currentIndex--;
            pinDigits[currentIndex] = 0;
            updateDots();
        }
    }

    private void updateDots() {
        for (int i = 0; i < 6; i++) {
            if (i < currentIndex) {
                dots[i].setBackgroundResource(R.drawable.pin_dot_filled);
            } else {
                dots[i].setBackgroundResource(R.drawable.pin_dot_empty);
            }
        }
    }

    private void confirmPin() {
        if (currentIndex == 6) {
            // Each slot holds one digit, so {0,1,2,3,4,5} becomes "012345", and leading zeros are
            // kept.
            StringBuilder pin = new StringBuilder();
            for (int digit : pinDigits) {
                pin.append(digit);
            }

            // Save PIN
            sharedPreferences.edit()
                    .putString("user_pin", hashPin(pin.toString()))
                    .putBoolean("is_first_time", false)
                    .putBoolean("pin_setup_shown", true)
                    .remove("pin_attempts")
                    .apply();

            // Removing "pin_attempts" above also lifts any lockout that PinVerificationActivity
            // would apply when it next starts.
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, "Please enter 6 digits", Toast.LENGTH_SHORT).show();
        }
    }

    private static String hashPin(String pin) {
        // A fresh random salt on each call means the same PIN gives a different stored string
        // every time. Verification reads the salt back from the part before the colon.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // A 256-bit key length makes a 32-byte hash.
        PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt, PIN_HASH_ITERATIONS, 256);
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            // Stored as "salt:hash". ':' is not in the Base64 alphabet, so the first colon always
            // splits the two parts.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm becomes an unchecked exception, so nothing is written.
            throw new IllegalStateException(e);
        } finally {
            // Clears the spec's copy of the PIN characters whether or not derivation succeeded.
            spec.clearPassword();
        }
    }
}
