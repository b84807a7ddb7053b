/*
 * Collects an ordered list of intents forming a synthetic back stack and launches them as a new
 * task. Intents are appended with addIntent, or added together with their ancestors by
 * addParentStack, which resolves an activity's parent intent and lets addParentStacks walk parent
 * metadata upward. startActivitiesWithOptions then starts the whole list, the first intent at the
 * task root.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

public final class TaskStackBuilder implements Iterable {

    public final ArrayList intents;
    public final Context context;

    public interface SupportParentable {
        Intent getSupportParentIntent();
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder(Context context) {
        this.intents = new ArrayList();
        this.context = context;
    }

    public TaskStackBuilder addIntent(Intent intent) {
        this.intents.add(intent);
        return this;
    }

    /**
     * The activity's own SupportParentable intent wins over the parent declared for NavUtils; with
     * neither, nothing is added.
     */
    public TaskStackBuilder addParentStack(Activity activity) {
        Intent parentActivityIntent;
        Intent intent = activity instanceof SupportParentable ? ((SupportParentable) activity).getSupportParentIntent() : null;
        if (intent != null) {
            parentActivityIntent = intent;
        } else {
            parentActivityIntent = NavUtils.getParentActivityIntent(activity);
        }
        if (parentActivityIntent != null) {
            ComponentName target = parentActivityIntent.getComponent();
            // An implicit parent intent is resolved through the package manager so its own
            // ancestors can be looked up by component.
            if (target == null) {
                target = parentActivityIntent.resolveActivity(this.context.getPackageManager());
            }
            addParentStacks(target);
            addIntent(parentActivityIntent);
        }
        return this;
    }

    public TaskStackBuilder addParentStacks(ComponentName target) {
        // insertAt stays fixed, so each higher ancestor lands before the ones just added. Example:
        // list [X], target C whose parent is B and B's parent is A: B goes to index 1, then A to
        // index 1, giving [X, A, B].
        int insertAt = intents.size();
        ComponentName componentName = target;
        // Walk up the parent chain, inserting each parent before the ones already added
        while (true) {
            try {
                Intent parent = NavUtils.getParentActivityIntent(this.context, componentName);
                if (parent == null) {
                    return this;
                }
                this.intents.add(insertAt, parent);
                componentName = parent.getComponent();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
                // A component not found in the package is reported to the caller as an invalid
                // argument.
                throw new IllegalArgumentException(e);
            }
        }
    }

    public void startActivities() {
        startActivitiesWithOptions(null);
    }

    @Override
    public Iterator iterator() {
        return this.intents.iterator();
    }

    public void startActivitiesWithOptions(Bundle options) {
        if (this.intents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities");
        }
        // The first intent is copied before flags are added, so the stored one is unchanged; the
        // flags clear any existing task and start a new one above home.
        Intent[] intents = (Intent[]) this.intents.toArray(new Intent[0]);
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        if (!ContextCompat.startActivities(this.context, intents, options)) {
            // Fall back to starting only the topmost activity in a new task
            Intent intent = new Intent(intents[intents.length - 1]);
            // NEW_TASK lets the start succeed from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }
}
