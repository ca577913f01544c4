/*
 * Binds interactive requests to an androidx Fragment held through a weak reference, finding or
 * adding a WorkflowSupportFragment under WorkflowHostFragment.TAG in the Fragment's own fragment
 * manager. submitRecord does this lookup itself instead of calling getSession. It then stores a
 * reference to the requesting Fragment in a Bundle on the record and queues the record in the host
 * fragment's pending session under that session's lock. getContext returns the Fragment's
 * activity, and a collected Fragment makes each method return null or do nothing.
 */
package app.auth.interactive;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;
import com.amazon.identity.auth.device.interactive.WorkflowSupportFragment;

import java.lang.ref.WeakReference;

public final class SupportFragmentRequestHost implements RequestHost
{
    public final WeakReference<Fragment> fragmentRef;

    public SupportFragmentRequestHost(final Fragment fragment)
    {
        if (fragment == null)
        {
            throw new IllegalArgumentException("fragment must be non-null");
        }

        fragmentRef = new WeakReference<Fragment>(fragment);
    }

    @Override
    public void submitRecord(final InteractiveRequestRecord record)
    {
        final Fragment host = fragmentRef.get();
        if (host != null)
        {
            // This is the manager that holds the host Fragment, so the workflow fragment is added
            // beside it, not into its child manager.
            final FragmentManager authFragmentManager = host.getFragmentManager();
            try
            {
                WorkflowHostFragment hostFragment = (WorkflowHostFragment)authFragmentManager.findFragmentByTag(WorkflowHostFragment.TAG);
                if (hostFragment == null)
                {
                    // Host fragment is not found, create it.
                    final WorkflowSupportFragment workflowFragment = new WorkflowSupportFragment();
                    hostFragment = workflowFragment;
                    // commit() throws IllegalStateException if this manager has already saved its
                    // state; only the support activity host uses commitAllowingStateLoss.
                    authFragmentManager.beginTransaction().add(workflowFragment, WorkflowHostFragment.TAG).commit();
                }

                // A null record still leaves the host fragment created but queues nothing.
                if (record != null)
                {
                    final Bundle requestReferenceBundle = new Bundle();
                    // putFragment writes a reference under "wrappedFragment" that getFragment on
                    // this same manager turns back into host; it throws IllegalStateException if
                    // host is not currently in this manager.
                    authFragmentManager.putFragment(requestReferenceBundle, "wrappedFragment", host);
                    record.wrappedFragmentBundle = requestReferenceBundle;

                    final DefaultRequestSession pendingRequestSession = hostFragment.getPendingSession();
                    // Additions are serialized on the session's monitor, so concurrent submits
                    // cannot interleave on pendingRequests.
                    synchronized (pendingRequestSession)
                    {
                        pendingRequestSession.pendingRequests.add(record);
                    }
                }
            }
            catch (final ClassCastException e)
            {
                // The fragment under this tag is not a workflow host fragment; ignore it.
            }
        }
    }

    @Override
    public Object getHost()
    {
        return fragmentRef.get();
    }

    @Override
    public RequestSession getSession()
    {
        final Fragment host = fragmentRef.get();
        if (host != null)
        {
            final FragmentManager fm = host.getFragmentManager();
            try
            {
                WorkflowHostFragment hostFragment = (WorkflowHostFragment)fm.findFragmentByTag(WorkflowHostFragment.TAG);
                if (hostFragment == null)
                {
                    // Host fragment is not found, create it.
                    final WorkflowSupportFragment workflowFragment = new WorkflowSupportFragment();
                    hostFragment = workflowFragment;

                    fm.beginTransaction().add(workflowFragment, WorkflowHostFragment.TAG).commit();
                }
                // This is the same session that submitRecord fills for as long as this host
                // fragment stays under the tag.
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
        // Exact class comparison keeps this from equaling a platform Fragment host over a
        // different object type.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final SupportFragmentRequestHost other = (SupportFragmentRequestHost)obj;
        if (fragmentRef == null)
        {
            if (other.fragmentRef != null)
            {
                return false;
            }
        }
        else if (other.fragmentRef == null)
        {
            return false;
        }
        else if (fragmentRef.get() == null)
        {
            // Two hosts whose fragments have both been collected compare equal.
            if (other.fragmentRef.get() != null)
            {
                return false;
            }
        }
        else if (!fragmentRef.get().equals(other.fragmentRef.get()))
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
        // Gives 31 plus the Fragment's hash while it is alive, and 31 once it has been collected.
        result = prime * result + ((fragmentRef == null || fragmentRef.get() == null) ? 0 : fragmentRef.get().hashCode());
        return result;
    }

    @Override
    public Context getContext()
    {
        // Null once the fragment has been collected; getActivity() returns null while it is detached.
        final Fragment fragment = fragmentRef.get();
        return fragment == null ? null : fragment.getActivity();
    }
}
