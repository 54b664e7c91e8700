/* Stand-in for icepick's Bundler (custom field bundling); the checked-in injectors use none. */
package icepick;

import android.os.Bundle;

public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
