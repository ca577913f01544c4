/*
 * Binds interactive requests to a platform Fragment held through a weak reference, using the
 * Fragment's own fragment manager to find or add the workflow host fragment under
 * WorkflowHostFragment.TAG. Unlike the Activity host, submitRecord does this lookup itself instead
 * of calling getSession. Before queueing, it stores a reference to the requesting Fragment in a
 * Bundle on the record, so the record can later be tied back to that Fragment through the same
 * manager. getContext returns the Fragment's Activity, and a collected Fragment makes each method
 * return null or do nothing.
 */
package app.auth.interactive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;
import com.amazon.identity.auth.device.interactive.WorkflowFragment;

import java.lang.ref.WeakReference;

public final class FragmentRequestHost implements RequestHost
{
    public final WeakReference<Fragment> fragmentRef;

    public FragmentRequestHost(final Fragment fragment)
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
            // beside it rather than into its child manager.
            final FragmentManager authFragmentManager = host.getFragmentManager();
            try
            {
                WorkflowHostFragment hostFragment = (WorkflowHostFragment)authFragmentManager.findFragmentByTag(WorkflowHostFragment.TAG);
                if (hostFragment == null)
                {
                    // Host fragment is not found, create it.
                    final WorkflowFragment workflowFragment = new WorkflowFragment();
                    hostFragment = workflowFragment;
                    // The host fragment is created even when record is null, so a null record
                    // still leaves it added but queues nothing.
                    authFragmentManager.beginTransaction().add(workflowFragment, WorkflowHostFragment.TAG).commit();
                }

                if (record != null)
                {
                    final Bundle requestReferenceBundle = new Bundle();
                    // putFragment writes a reference under the key "wrappedFragment" that
                    // getFragment on this same manager resolves back to host; it throws
                    // IllegalStateException if host is not currently in this manager.
                    authFragmentManager.putFragment(requestReferenceBundle, "wrappedFragment", host);
                    record.wrappedFragmentBundle = requestReferenceBundle;

                    // The session comes from the fragment found or just created above; this path
                    // does not call getSession.
                    final DefaultRequestSession pendingRequestSession = hostFragment.getPendingSession();
                    synchronized (pendingRequestSession)
                    {
                        // Additions are serialized on the session's monitor, as in the other
                        // hosts.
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
                // After the scheduled add has run, findFragmentByTag returns that same fragment,
                // so later calls get the same pending session.
                WorkflowHostFragment hostFragment = (WorkflowHostFragment)fm.findFragmentByTag(WorkflowHostFragment.TAG);
                if (hostFragment == null)
                {
                    // Host fragment is not found, create it.
                    final WorkflowFragment workflowFragment = new WorkflowFragment();
                    hostFragment = workflowFragment;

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
        // Exact class comparison keeps this from equaling an Activity host or an androidx host.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final FragmentRequestHost other = (FragmentRequestHost)obj;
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
        // Null once the fragment has been collected; getActivity() is null while it is not attached.
        final Fragment fragment = fragmentRef.get();
        return fragment == null ? null : fragment.getActivity();
    }
}
