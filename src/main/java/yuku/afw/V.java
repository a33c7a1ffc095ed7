/*
 * Finds a view in the activity by id, cast unchecked to whatever View type the caller assigns it
 * to.
 */
package yuku.afw;

import android.app.Activity;
import android.view.View;

public class V {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
