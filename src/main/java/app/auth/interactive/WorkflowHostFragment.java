package app.auth.interactive;

/**
 * A headless fragment that a request host adds under TAG to keep its pending session.
 */
public interface WorkflowHostFragment
{
    String TAG = "app.auth.interactive.WorkflowHostFragment";

    DefaultRequestSession getPendingSession();
}
