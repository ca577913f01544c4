package app.auth.interactive;

import android.content.Context;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;

/**
 * What an interactive request runs in (an activity or a fragment, framework or androidx): it keeps
 * the request's records in a session that lives in a headless workflow fragment of the host.
 */
public interface RequestHost
{
    /** Adds the record to the host's pending session; dropped when there is none. */
    void submitRecord(InteractiveRequestRecord record);

    /** The wrapped activity or fragment, or null once it is gone. */
    Object getHost();

    /** The pending session of the host's workflow fragment, or null when there is none. */
    RequestSession getSession();

    Context getContext();
}
