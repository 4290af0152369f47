// Stand-in for the Facebook SDK (com.facebook): routes activity results to Facebook callbacks. Logins here answer
// without an activity, so no result is ever pending.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
