/* Stand-in for livefront bridge's SavedStateHandler: does the actual saving / restoring of a target's fields. */
package com.livefront.bridge;

import android.os.Bundle;

public interface SavedStateHandler {
    void saveInstanceState(Object target, Bundle state);

    void restoreInstanceState(Object target, Bundle state);
}
