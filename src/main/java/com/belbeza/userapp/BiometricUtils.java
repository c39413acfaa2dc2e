/*
 * Reports whether biometric login can be offered on this device, splitting each check by Android
 * API level. On API 29 and above it asks the androidx BiometricManager about strong-or-weak
 * authenticators. Below that it looks up the platform fingerprint service by name and calls its
 * methods by reflection. Every public method handles a null Context up front, and each helper
 * catches exceptions, prints the stack trace and falls back to false or a fixed label. No state is
 * kept, so each call queries the system again; shouldUseBiometric and getBiometricStatus build on
 * the single checks.
 */
package com.belbeza.userapp;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricManager;

import java.lang.reflect.Method;

/**
 * Biometric utility functions to detect device support and availability
 * Handles Android version differences gracefully
 */
public class BiometricUtils {

    private BiometricUtils() {
        // Private constructor to prevent instantiation
    }

    /**
     * Check if biometric authentication is available on the device
     * Works across Android versions
     */
    public static boolean isBiometricAvailable(Context context) {
        // Returning early keeps a null Context from reaching either helper, both of which would
        // dereference it.
        if (context == null) {
            return false;
        }

        // Check if device is Android 10 (API 29) or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Any SDK below Q takes the reflection path, not only Android 6 to 9.
            return isBiometricAvailableQAndAbove(context);
        } else {
            return isBiometricAvailableMToP(context);
        }
    }

    /**
     * Check biometric availability for Android 10+ (Q and above)
     * Uses BiometricManager from androidx.biometric library
     */
    private static boolean isBiometricAvailableQAndAbove(Context context) {
        try {
            BiometricManager biometricManager = BiometricManager.from(context);
            
            // Check if any biometric authentication is possible
            int canAuthenticate = biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG | 
                BiometricManager.Authenticators.BIOMETRIC_WEAK
            );

            // Only BIOMETRIC_SUCCESS counts, so a device with a sensor but nothing enrolled
            // returns false here. So does one whose hardware is busy or unavailable.
            return canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Check biometric availability for Android 6-9 (M to P)
     * Uses FingerprintManager via reflection
     */
    private static boolean isBiometricAvailableMToP(Context context) {
        try {
            // The service is fetched by its string name and driven by reflection, so no
            // compile-time reference to the fingerprint manager type is needed. A null result
            // means the device offers no such service.
            Object fingerprintManager = context.getSystemService("fingerprint");
            
            if (fingerprintManager == null) {
                return false;
            }

            // Call isHardwareDetected and hasEnrolledFingerprints via reflection
            Method isHardwareDetected = 
                fingerprintManager.getClass().getMethod("isHardwareDetected");
            Method hasEnrolledFingerprints = 
                fingerprintManager.getClass().getMethod("hasEnrolledFingerprints");

            // invoke returns an Object, and the Boolean cast unboxes it; a method that cannot be
            // found or invoked lands in the catch and yields false.
            boolean hardwareDetected = (Boolean) isHardwareDetected.invoke(fingerprintManager);

            // The && short-circuits, so enrollment is queried only when hardware was detected.
            return hardwareDetected && (Boolean) hasEnrolledFingerprints.invoke(fingerprintManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Check if device has biometric hardware (scanner, face recognition, etc.)
     */
    public static boolean hasBiometricHardware(Context context) {
        if (context == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return hasBiometricHardwareQAndAbove(context);
        } else {
            return hasBiometricHardwareMToP(context);
        }
    }

    /**
     * Check hardware for Android 10+ (Q and above)
     */
    private static boolean hasBiometricHardwareQAndAbove(Context context) {
        try {
            BiometricManager biometricManager = BiometricManager.from(context);
            int canAuthenticate = biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG | 
                BiometricManager.Authenticators.BIOMETRIC_WEAK
            );

            // Hardware counts as present for every result except the two hardware errors. For
            // example, BIOMETRIC_ERROR_NONE_ENROLLED still gives true, because the sensor exists
            // but nothing is enrolled yet.
            return canAuthenticate != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE &&
                   canAuthenticate != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Check hardware for Android 6-9 (M to P)
     */
    private static boolean hasBiometricHardwareMToP(Context context) {
        try {
            Object fingerprintManager = context.getSystemService("fingerprint");
            if (fingerprintManager == null) {
                return false;
            }

            Method isHardwareDetected = 
                fingerprintManager.getClass().getMethod("isHardwareDetected");
            return (Boolean) isHardwareDetected.invoke(fingerprintManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Check if user has enrolled any biometric on the device
     */
    public static boolean hasEnrolledBiometrics(Context context) {
        if (context == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return hasEnrolledBiometricsQAndAbove(context);
        } else {
            return hasEnrolledBiometricsMToP(context);
        }
    }

    /**
     * Check enrolled biometrics for Android 10+ (Q and above)
     */
    private static boolean hasEnrolledBiometricsQAndAbove(Context context) {
        try {
            BiometricManager biometricManager = BiometricManager.from(context);
            
            // If BIOMETRIC_SUCCESS, biometrics are available and enrolled
            int canAuthenticate = biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG | 
                BiometricManager.Authenticators.BIOMETRIC_WEAK
            );

            // This is the same query and test as the availability check, so on API 29 and above
            // hasEnrolledBiometrics and isBiometricAvailable always return the same value.
            return canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Check enrolled biometrics for Android 6-9 (M to P)
     */
    private static boolean hasEnrolledBiometricsMToP(Context context) {
        try {
            Object fingerprintManager = context.getSystemService("fingerprint");
            if (fingerprintManager == null) {
                return false;
            }

            Method isHardwareDetected = 
                fingerprintManager.getClass().getMethod("isHardwareDetected");
            Method hasEnrolledFingerprints = 
                fingerprintManager.getClass().getMethod("hasEnrolledFingerprints");

            boolean hardwareDetected = (Boolean) isHardwareDetected.invoke(fingerprintManager);

            // This is the same hardware-and-enrollment combination as the availability check, so
            // the two public methods agree on older levels too.
            return hardwareDetected && (Boolean) hasEnrolledFingerprints.invoke(fingerprintManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Check if device is secure (has lock screen or PIN/pattern)
     */
    public static boolean isDeviceSecure(Context context) {
        if (context == null) {
            return false;
        }

        try {
            KeyguardManager keyguardManager = 
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            
            // KeyguardManager.isDeviceSecure is true when a PIN, pattern or password protects the
            // lock screen; a missing service gives false.
            return keyguardManager != null && keyguardManager.isDeviceSecure();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get biometric type, checked per Android version
     */
    public static String getBiometricType(Context context) {
        if (context == null) {
            // The label methods use fixed strings instead of booleans, and "Unknown" appears only
            // for a null Context.
            return "Unknown";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getBiometricTypeQAndAbove(context);
        } else {
            return getBiometricTypeMToP(context);
        }
    }

    /**
     * Get biometric type for Android 10+ (Q and above)
     */
    private static String getBiometricTypeQAndAbove(Context context) {
        try {
            BiometricManager biometricManager = BiometricManager.from(context);
            
            // Strong is tested first, so a device passing both tests is reported as strong; the
            // weak test runs only when strong fails.
            if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    == BiometricManager.BIOMETRIC_SUCCESS) {
                return "Strong Biometric (Fingerprint/Iris/Face)";
            }
            
            if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    == BiometricManager.BIOMETRIC_SUCCESS) {
                return "Weak Biometric (Face)";
            }

            // This label covers every non-success result, including hardware that is present but
            // has no enrollment.
            return "Not Available";
        } catch (Exception e) {
            e.printStackTrace();
            // A distinct label lets a caller tell a thrown exception apart from a plain lack of
            // support.
            return "Error checking";
        }
    }

    /**
     * Get biometric type for Android 6-9 (M to P)
     */
    private static String getBiometricTypeMToP(Context context) {
        try {
            Object fingerprintManager = context.getSystemService("fingerprint");
            
            if (fingerprintManager == null) {
                return "Not Available";
            }

            Method isHardwareDetected = 
                fingerprintManager.getClass().getMethod("isHardwareDetected");

            // Only hardware is tested here, so "Fingerprint" can be returned even when no
            // fingerprint is enrolled and isBiometricAvailable is false.
            if ((Boolean) isHardwareDetected.invoke(fingerprintManager)) {
                return "Fingerprint";
            }

            return "Not Available";
        } catch (Exception e) {
            e.printStackTrace();
            return "Error checking";
        }
    }

    /**
     * Check if biometrics should be used (combines availability + enrollment + secure device)
     */
    public static boolean shouldUseBiometric(Context context) {
        // Evaluation stops at the first false, so the keyguard and enrollment checks run only when
        // availability passed. Since enrollment repeats the availability test on every API level,
        // the result amounts to availability plus a secure lock screen.
        return isBiometricAvailable(context) && 
               isDeviceSecure(context) && 
               hasEnrolledBiometrics(context);
    }

    /**
     * Get detailed biometric status for debugging
     */
    public static String getBiometricStatus(Context context) {
        // A null Context yields a message instead of a report, matching the null handling of the
        // other methods.
        if (context == null) {
            return "Context is null";
        }

        StringBuilder status = new StringBuilder();
        // Each line runs its own check, so the report makes a separate system query per entry.
        // Every entry has the form "Label: value" plus a newline, for example "Device Secure:
        // true".
        status.append("Android Version: ").append(Build.VERSION.SDK_INT).append("\n");
        status.append("Device Secure: ").append(isDeviceSecure(context)).append("\n");
        status.append("Hardware Available: ").append(hasBiometricHardware(context)).append("\n");
        status.append("Biometrics Enrolled: ").append(hasEnrolledBiometrics(context)).append("\n");
        status.append("Biometric Available: ").append(isBiometricAvailable(context)).append("\n");
        status.append("Biometric Type: ").append(getBiometricType(context)).append("\n");

        return status.toString();
    }
}
