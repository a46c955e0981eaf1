/*
 * Stateless static checks for the account forms; both return false for null rather than throwing.
 */
package zaltelor.glaa91.com.post.util;

import android.util.Patterns;

/**
 * Checks of the texts typed into the login, register, reset and rename forms.
 */
public class InputValidator {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** True when the text holds more than blanks. */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
