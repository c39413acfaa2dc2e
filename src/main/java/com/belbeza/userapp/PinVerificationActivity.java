/*
 * Checks a six-digit PIN against the one PinSetupActivity stored, with a lockout counter kept in
 * preferences. onCreate reads "pin_attempts" and closes with RESULT_CANCELED if the limit is
 * already reached. Otherwise the number pad fills pinDigits through addDigit, and the sixth digit
 * calls verifyPin. On a match, a stored value without a salt is rewritten as "salt:hash", the
 * counter is cleared and the result is RESULT_OK. On a mismatch, the counter is raised and saved,
 * and either entry restarts with feedback or the activity closes once the limit is hit.
 */
package com.belbeza.userapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PinVerificationActivity extends AppCompatActivity {

    /**
     * Has to match PinSetupActivity's count, or a correct PIN hashes to a different string and
     * fails.
     */
    private static final int PIN_HASH_ITERATIONS = 10000;

    private SharedPreferences sharedPreferences;
    private int[] pinDigits = new int[6];
    private int currentIndex = 0;
    private View[] dots = new View[6];
    private TextView tvSubtitle;
    private TextView tvAttempts;
    /**
     * Kept in "pin_attempts", so a new instance or a rotation goes on counting. A right PIN or a
     * new PIN from PinSetupActivity clears it.
     */
    private int attempts = 0;
    /**
     * The counter is persisted, so three wrong PINs across separate launches also trigger the
     * lockout.
     */
    private static final int MAX_ATTEMPTS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_verification);

        sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        attempts = sharedPreferences.getInt("pin_attempts", 0);
        if (attempts >= MAX_ATTEMPTS) {
            Toast.makeText(this, "Too many failed attempts", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            // finish() does not end onCreate, so without this return the views and listeners would
            // still be set up on a closing activity.
            return;
        }

        tvSubtitle = findViewById(R.id.tvSubtitle);
        tvAttempts = findViewById(R.id.tvAttempts);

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
        // Leaves without setResult, so the caller sees the default RESULT_CANCELED and the attempt
        // counter is unchanged.
        btnCancel.setOnClickListener(v -> finish());
    }

    private void setupNumberPad() {
        int[] buttonIds = {
                R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
                R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9,
                R.id.btnDelete
        };

        // Missing buttons are skipped. Digit labels are parsed as integers, as in
        // PinSetupActivity.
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
        if (currentIndex < 6) {
            pinDigits[currentIndex] = Integer.parseInt(digit);
            currentIndex++;
            updateDots();

            // Verification runs as soon as the sixth digit arrives.
            if (currentIndex == 6) {
                verifyPin();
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

    private void verifyPin() {
        if (currentIndex == 6) {
            StringBuilder enteredPin = new StringBuilder();
            for (int digit : pinDigits) {
                enteredPin.append(digit);
            }

            final String savedPin = sharedPreferences.getString("user_pin", "");

            if (matchesPin(enteredPin.toString(), savedPin)) {
                // PIN is correct
                if (savedPin.indexOf(':') < 0) {
                    byte[] salt = new byte[16];
                    new SecureRandom().nextBytes(salt);
                    sharedPreferences.edit()
                            .putString("user_pin", hashPin(enteredPin.toString(), salt))
                            .apply();
                }
                // Any success resets the count of failures in a row.
                sharedPreferences.edit().remove("pin_attempts").apply();
                setResult(RESULT_OK);
                finish();
            } else {
                // PIN is wrong
                attempts++;
                // Saved right away, so leaving and reopening the screen does not reset the count.
                sharedPreferences.edit().putInt("pin_attempts", attempts).apply();

                // Shake animation
                shakeView(getWindow().getDecorView());

                // The third wrong PIN in a row ends the activity with RESULT_CANCELED.
                if (attempts >= MAX_ATTEMPTS) {
                    // Max attempts reached
                    Toast.makeText(this, "Too many failed attempts", Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // Update UI with remaining attempts
                    int remainingAttempts = MAX_ATTEMPTS - attempts;
                    Toast.makeText(this, "Invalid PIN. Attempts left: " + remainingAttempts, Toast.LENGTH_SHORT).show();
                    tvSubtitle.setText("Enter your 6-digit PIN");

                    if (remainingAttempts == 1) {
                        tvSubtitle.setTextColor(0xFFFF4444);
                        tvSubtitle.setText("Last attempt!");
                    }
                    tvAttempts.setVisibility(View.VISIBLE);
                    tvAttempts.setText("Attempts remaining: " + remainingAttempts);

                    // Reset PIN entry
                    currentIndex = 0;
                    // Entry restarts from slot 0 with an all-zero array, so no digits carry over
                    // from the rejected try.
                    pinDigits = new int[6];
                    updateDots();

                    // Vibrate
                    vibrate();
                }
            }
        }
    }

    /**
     * A saved value with no colon is compared directly with the entered digits. Otherwise the salt
     * before the colon is decoded and the entered PIN is hashed with it to rebuild the full
     * "salt:hash" string. MessageDigest.isEqual then compares the byte contents.
     */
    private static boolean matchesPin(String pin, String savedPin) {
        int separator = savedPin.indexOf(':');
        if (separator < 0) {
            return MessageDigest.isEqual(pin.getBytes(StandardCharsets.UTF_8),
                    savedPin.getBytes(StandardCharsets.UTF_8));
        }
        byte[] salt;
        try {
            // A salt part that is not valid Base64 throws IllegalArgumentException. That is
            // treated as a mismatch and counted as a wrong attempt.
            salt = Base64.decode(savedPin.substring(0, separator), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Both strings share the same salt prefix, so only the hash part can differ.
        return MessageDigest.isEqual(hashPin(pin, salt).getBytes(StandardCharsets.UTF_8),
                savedPin.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Unlike the version in PinSetupActivity, the salt is passed in, so the same PIN and salt
     * always give the same string.
     */
    private static String hashPin(String pin, byte[] salt) {
        PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt, PIN_HASH_ITERATIONS, 256);
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } finally {
            spec.clearPassword();
        }
    }

    private void shakeView(View view) {
        // Moves the view +20, then -40, then +20 (a net of zero), and then snaps translationX back
        // to 0. That is four 100 ms steps, each chained through withEndAction.
        view.animate()
                .translationXBy(20)
                .setDuration(100)
                .withEndAction(() ->
                        view.animate()
                                .translationXBy(-40)
                                .setDuration(100)
                                .withEndAction(() ->
                                        view.animate()
                                                .translationXBy(20)
                                                .setDuration(100)
                                                .withEndAction(() ->
                                                        view.animate()
                                                                .translationX(0)
                                                                .setDuration(100)
                                                )
                                )
                ).start();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // No vibration happens when the device offers no vibrator service.
        if (vibrator != null) {
            // API 26 and up takes a VibrationEffect, while older versions use the millisecond
            // overload. Both vibrate for 200 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(200);
            }
        }
    }
}
