package com.lannoren.appmakerstorenative;

/**
 * A fragment that handles the back key before its host activity does.
 */
public interface OnBackPressedListener {

    /** True when the fragment has handled the back key. */
    boolean onBackPressed();
}
