/*
 * Checks four RequestHost kinds: framework and support activities and fragments. check submits a
 * record and reads the session in an order that depends on the kind of host, running pending
 * fragment transactions in between. It then asserts that the session stays the same and holds
 * exactly that record. The other tests show that a cleared fragment reference gives no context,
 * and that a plain fragment under WorkflowHostFragment.TAG gives no session while submitRecord
 * still returns.
 */
package app.auth.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RequestHostsTest {

    /**
     * Shared by all four check calls, so the single-record assertion holds only if each host's
     * session is its own.
     */
    private final InteractiveRequestRecord record = new InteractiveRequestRecord("r1", new Bundle());

    /** The host adds its workflow fragment once, finds it again, and keeps the record in its session. */
    private void check(RequestHost host, Runnable executeTransactions, boolean fragmentHost) {
        // Fragment hosts get the record before any session exists; submitRecord is expected to put
        // the wrapped fragment into the record's bundle.
        if (fragmentHost) {
            host.submitRecord(record);
            assertNotNull(record.wrappedFragmentBundle.get("wrappedFragment"));
            executeTransactions.run();
        }
        RequestSession session = host.getSession();
        // Runs any commit that getSession queued, so the second getSession finds the fragment the
        // first one added instead of adding another.
        executeTransactions.run();
        assertSame(session, host.getSession());
        if (!fragmentHost) {
            host.submitRecord(record);
        }
        // For fragment hosts this also shows that the record submitted before the session existed
        // reached it.
        assertEquals(Collections.singletonList(record), ((DefaultRequestSession) session).pendingRequests);
    }

    @Test
    public void hostsKeepRecordsInTheirWorkflowFragmentSession() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        check(new ActivityRequestHost(activity), activity.getFragmentManager()::executePendingTransactions, false);

        FragmentActivity support = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        check(new SupportActivityRequestHost(support), support.getSupportFragmentManager()::executePendingTransactions, false);

        Activity holder = Robolectric.buildActivity(Activity.class).setup().get();
        android.app.Fragment fragment = new android.app.Fragment();
        holder.getFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        check(new FragmentRequestHost(fragment), holder.getFragmentManager()::executePendingTransactions, true);

        FragmentActivity supportHolder = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        androidx.fragment.app.Fragment supportFragment = new androidx.fragment.app.Fragment();
        supportHolder.getSupportFragmentManager().beginTransaction().add(supportFragment, "host").commitNow();
        check(new SupportFragmentRequestHost(supportFragment), supportHolder.getSupportFragmentManager()::executePendingTransactions, true);
    }

    @Test
    public void aCollectedFragmentGivesNoContext() {
        FragmentRequestHost host = new FragmentRequestHost(new android.app.Fragment());
        SupportFragmentRequestHost supportHost = new SupportFragmentRequestHost(new androidx.fragment.app.Fragment());
        // getContext must then return null rather than fail.
        host.fragmentRef.clear(); // as the collector leaves it
        supportHost.fragmentRef.clear();
        assertNull(host.getContext());
        assertNull(supportHost.getContext());
    }

    @Test
    public void aForeignFragmentUnderTheTagGivesNoSession() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(new androidx.fragment.app.Fragment(), WorkflowHostFragment.TAG).commitNow();
        SupportActivityRequestHost host = new SupportActivityRequestHost(activity);
        assertNull(host.getSession());
        // With no session, submitRecord must still return without throwing; the test needs nothing
        // more of it.
        host.submitRecord(record);

        Activity framework = Robolectric.buildActivity(Activity.class).setup().get();
        framework.getFragmentManager().beginTransaction().add(new android.app.Fragment(), WorkflowHostFragment.TAG).commitNow();
        assertNull(new ActivityRequestHost(framework).getSession());
    }
}
