/*
 * Keeps a host's outstanding requests in a list. A response is matched by comparing its "state"
 * query parameter with each record's request id, and the first match is removed and returned.
 */
package app.auth.interactive;

import android.net.Uri;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Session kept by a workflow fragment. Hosts add records under the session's own lock.
 */
public final class DefaultRequestSession implements RequestSession
{
    public final List<InteractiveRequestRecord> pendingRequests = new ArrayList<InteractiveRequestRecord>();

    @Override
    public synchronized InteractiveRequestRecord onResponse(final Uri response)
    {
        // A null or non-hierarchical URI gives a null state, which matches no request id, so the
        // call returns null.
        final String state = response != null && response.isHierarchical() ? response.getQueryParameter("state") : null;
        for (final InteractiveRequestRecord record : pendingRequests)
        {
            if (record.getRequestId().equals(state))
            {
                pendingRequests.remove(record);
                return record;
            }
        }
        return null;
    }
}
