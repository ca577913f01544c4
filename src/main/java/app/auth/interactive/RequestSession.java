package app.auth.interactive;

import android.net.Uri;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;

/**
 * The requests a host has sent out and not yet had answered.
 */
public interface RequestSession
{
    /**
     * A response reached the host: answers the pending record whose request id the response names
     * in its "state" parameter and takes it out of the session, so a response is handed on once.
     * Null when no pending request matches.
     */
    InteractiveRequestRecord onResponse(Uri response);
}
