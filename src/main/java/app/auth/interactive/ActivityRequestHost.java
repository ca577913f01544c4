/*
 * Binds interactive requests to a platform Activity held only through a weak reference, so a
 * pending request does not keep the Activity alive. getSession looks in the Activity's fragment
 * manager for the workflow host fragment under WorkflowHostFragment.TAG and returns its pending
 * session, adding a new WorkflowFragment first if none is there. submitRecord goes through
 * getSession and appends the record to that session's pending list. Once the Activity has been
 * collected, each method returns null or does nothing.
 */
package app.auth.interactive;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import com.amazon.identity.auth.device.api.InvalidIntegrationException;
import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;
import com.amazon.identity.auth.device.interactive.WorkflowFragment;

import java.lang.ref.WeakReference;

public final class ActivityRequestHost implements RequestHost
{
    public final WeakReference<Activity> activityRef;

    public ActivityRequestHost(final Activity activity)
    {
        // A null activity is rejected here, so activityRef always holds a reference object, though
        // its referent can later be cleared.
        if (activity == null)
        {
            throw new IllegalArgumentException("activity must be non-null");
        }

        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void submitRecord(final InteractiveRequestRecord record)
    {
        final RequestSession session = getSession();
        // getSession returns null when the Activity is gone or the tag belongs to a fragment of
        // another type, and the record is then dropped without any error.
        if (session != null)
        {
            final DefaultRequestSession pendingSession = (DefaultRequestSession)session;
            // The add runs under the session's own monitor, so it cannot interleave with other
            // code that locks the same session object.
            synchronized (pendingSession)
            {
                pendingSession.pendingRequests.add(record);
            }
        }
    }

    @Override
    public Object getHost()
    {
        return activityRef.get();
    }

    @Override
    public RequestSession getSession()
    {
        final Activity host = activityRef.get();
        if (host != null)
        {
            // The class is only loaded, not initialized (the flag is false), so no static code
            // runs; a missing class surfaces as an InvalidIntegrationException with guidance
            // instead of failing later.
            try
            {
                // let's see if fragments are available
                Class.forName("android.app.Fragment", false, ActivityRequestHost.class.getClassLoader());
            }
            catch (final ClassNotFoundException e)
            {
                throw new InvalidIntegrationException(
                    "android.app.Fragment not found. To make a request from an activity, use minSdkVersion "
                        + "of at least 11, or use FragmentActivity from Android Support Library v4", e);
            }

            final FragmentManager fm = host.getFragmentManager();
            try
            {
                WorkflowHostFragment hostFragment = (WorkflowHostFragment)fm.findFragmentByTag(WorkflowHostFragment.TAG);
                if (hostFragment == null)
                {
                    // Host fragment is not found, create it.
                    final WorkflowFragment workflowFragment = new WorkflowFragment();
                    hostFragment = workflowFragment;

                    // commit() only schedules the add, but the new instance is returned at once,
                    // so its pending session is usable before the fragment is attached.
                    fm.beginTransaction().add(workflowFragment, WorkflowHostFragment.TAG).commit();
                }
                return hostFragment.getPendingSession();
            }
            catch (final ClassCastException e)
            {
                // The fragment under this tag is not a workflow host fragment; ignore it.
                return null;
            }
        }

        return null;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class comparison means this never equals a host of another kind, even one over the
        // same object.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final ActivityRequestHost other = (ActivityRequestHost)obj;
        if (activityRef == null)
        {
            if (other.activityRef != null)
            {
                return false;
            }
        }
        else if (other.activityRef == null)
        {
            return false;
        }
        else if (activityRef.get() == null)
        {
            // Two hosts whose activities have both been collected compare equal.
            if (other.activityRef.get() != null)
            {
                return false;
            }
        }
        else if (!activityRef.get().equals(other.activityRef.get()))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Gives 31 plus the Activity's hash while it is alive, and 31 once it has been collected.
        result = prime * result + ((activityRef == null || activityRef.get() == null) ? 0 : activityRef.get().hashCode());
        return result;
    }

    @Override
    public Context getContext()
    {
        return activityRef.get();
    }
}
