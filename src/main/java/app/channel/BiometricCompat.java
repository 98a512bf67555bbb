/*
 * Wraps single platform calls that build biometric prompts and crypto objects around a Cipher.
 * They also attach a negative button whose clicks go to a CancelClickListener on a given executor,
 * and set unlocked-device or StrongBox requirements on key specs.
 */
package app.channel;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.security.keystore.KeyGenParameterSpec;

import java.util.concurrent.ExecutorService;

import javax.crypto.Cipher;

public abstract class BiometricCompat {
    public static BiometricPrompt.Builder newPromptBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }

    public static BiometricPrompt.CryptoObject newCryptoObject(Cipher cipher) {
        return new BiometricPrompt.CryptoObject(cipher);
    }

    /**
     * Returns the same builder so the call can be chained; requireUnlockedDevice below sets the
     * same flag without returning anything.
     */
    public static KeyGenParameterSpec.Builder withUnlockedDeviceRequired(KeyGenParameterSpec.Builder builder) {
        return builder.setUnlockedDeviceRequired(true);
    }

    public static void noOp() {}

    public static void setNegativeButton(BiometricPrompt.Builder builder, CharSequence text, ExecutorService executor,
            CancelClickListener listener) {
        builder.setNegativeButton(text, executor, listener);
    }

    public static void requireUnlockedDevice(KeyGenParameterSpec.Builder builder) {
        builder.setUnlockedDeviceRequired(true);
    }

    // Only verifies that the value is an AuthenticationResult.
    public static void checkAuthenticationResult(Object obj) {
        // A null value passes this cast, while any other type that is not an AuthenticationResult
        // throws ClassCastException.
        BiometricPrompt.AuthenticationResult result = (BiometricPrompt.AuthenticationResult) obj;
    }

    public static void setCancelButton(BiometricPrompt.Builder builder, CharSequence text, ExecutorService executor,
            CancelClickListener listener) {
        builder.setNegativeButton(text, executor, listener);
    }

    public static void requireStrongBox(KeyGenParameterSpec.Builder builder) {
        // Generating a key from this spec then throws StrongBoxUnavailableException on devices
        // without StrongBox hardware.
        builder.setIsStrongBoxBacked(true);
    }
}
