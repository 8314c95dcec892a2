package manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every live activity, so that all of them can be finished at once.
 */
public class ActivityStack {

    public static List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every held activity and empties the stack.
     */
    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
