package com.lannoren.appmakerstorenative.utils;

import android.support.annotation.NonNull;
import android.util.Patterns;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates a form's fields together: each field shows the error of its first failing validator.
 */
public class METMassValidator {

    private final List<MaterialEditText> mEditTexts = new ArrayList<>();

    public void add(MaterialEditText editText, METValidator validator) {
        // One field may get several validators, but it is listed only once.
        editText.addValidator(validator);
        if (!mEditTexts.contains(editText)) {
            mEditTexts.add(editText);
        }
    }

    /** Forgets the fields, for a form built again. */
    public void clear() {
        // The validators stay on the fields; only this list is emptied.
        mEditTexts.clear();
    }

    /** Validates every field (so each shows its error); true when all are valid. */
    public boolean validate() {
        boolean valid = true;
        for (MaterialEditText editText : mEditTexts) {
            // &= does not short-circuit, so every field is validated and shows its error even
            // after one fails.
            valid &= editText.validate();
        }
        return valid;
    }

    public static class EmptyValidator extends METValidator {

        public EmptyValidator(String errorMessage) {
            super(errorMessage);
        }

        @Override
        public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
            // Text that is only whitespace counts as empty.
            return text.toString().trim().length() > 0;
        }
    }

    /** An empty field passes; an obligatory one also gets an {@link EmptyValidator}. */
    public static class EmailValidator extends METValidator {

        public EmailValidator(String errorMessage) {
            super(errorMessage);
        }

        @Override
        public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
            // Trimmed first, so spaces around the address do not fail the match.
            return isEmpty || Patterns.EMAIL_ADDRESS.matcher(text.toString().trim()).matches();
        }
    }

    /** A web address (an empty field is left to EmptyValidator). */
    public static class LinkValidator extends METValidator {

        public LinkValidator(String errorMessage) {
            super(errorMessage);
        }

        @Override
        public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
            return isEmpty || Patterns.WEB_URL.matcher(text.toString().trim()).matches();
        }
    }

    public static class LengthValidator extends METValidator {

        private final int mMinLength;

        public LengthValidator(String errorMessage, int minLength) {
            super(errorMessage);
            mMinLength = minLength;
        }

        @Override
        public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
            // Counts untrimmed characters, and an empty field is not skipped. Example: with
            // minLength 6, "" and "abc" fail and "abcdef" passes.
            return text.length() >= mMinLength;
        }
    }
}
