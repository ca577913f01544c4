/*
 * Binds interactive requests to an androidx FragmentActivity held through a weak reference.
 * getSession looks in the support fragment manager for the workflow host fragment under
 * WorkflowHostFragment.TAG and returns its pending session, adding a WorkflowSupportFragment first
 * if none is there. submitRecord calls getSession and appends the record to that session's list
 * under the session's lock. Once the activity has been collected, each method returns null or does
 * nothing.
 */
package app.auth.interactive;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;
import com.amazon.identity.auth.device.interactive.WorkflowSupportFragment;

import java.lang.ref.WeakReference;

public final class SupportActivityRequestHost implements RequestHost
{
    public final WeakReference<FragmentActivity> activityRef;

    public SupportActivityRequestHost(final FragmentActivity supportActivity)
    {
        if (supportActivity == null)
        {
            throw new IllegalArgumentException("activity must be non-null");
        }

        activityRef = new WeakReference<FragmentActivity>(supportActivity);
    }

    @Override
    public void submitRecord(final InteractiveRequestRecord record)
    {
        final RequestSession session = getSession();
        if (session != null)
        {
            // The session comes from getPendingSession, whose result the fragment hosts assign
            // directly to DefaultRequestSession, so this cast holds.
            final DefaultRequestSession pendingSession = (DefaultRequestSession)session;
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
        final FragmentActivity host = activityRef.get();
        if (host != null)
        {
            // The support manager is needed because WorkflowSupportFragment is an androidx
            // fragment, which the platform manager cannot hold.
            final FragmentManager fm = host.getSupportFragmentManager();
            try
            {
                WorkflowHostFragment hostFragment = (WorkflowHostFragment)fm.findFragmentByTag(WorkflowHostFragment.TAG);
                if (hostFragment == null)
                {
                    // Host fragment is not found, create it.
                    final WorkflowSupportFragment workflowFragment = new WorkflowSupportFragment();
                    hostFragment = workflowFragment;

                    // Unlike commit(), commitAllowingStateLoss does not throw once the activity
                    // has saved its state, but the add can then be lost if the activity is
                    // recreated from that saved state.
                    fm.beginTransaction().add(workflowFragment, WorkflowHostFragment.TAG).commitAllowingStateLoss();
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
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final SupportActivityRequestHost other = (SupportActivityRequestHost)obj;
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
        // Gives 31 plus the activity's hash while it is alive, and 31 once it has been collected.
        result = prime * result + ((activityRef == null || activityRef.get() == null) ? 0 : activityRef.get().hashCode());
        return result;
    }

    @Override
    public Context getContext()
    {
        return activityRef.get();
    }
}
