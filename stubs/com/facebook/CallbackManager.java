/*
 * Stand-in for the Facebook SDK (com.facebook): the sign-in here does not go through an activity,
 * so no activity result is the SDK's.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false, unlike the SDK's, which handles login results.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
