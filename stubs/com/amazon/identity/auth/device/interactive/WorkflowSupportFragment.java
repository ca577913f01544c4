// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// the headless androidx fragment that keeps a host's pending session.
package com.amazon.identity.auth.device.interactive;

import androidx.fragment.app.Fragment;

import app.auth.interactive.DefaultRequestSession;
import app.auth.interactive.WorkflowHostFragment;

public class WorkflowSupportFragment extends Fragment implements WorkflowHostFragment {

    private final DefaultRequestSession session = new DefaultRequestSession();

    @Override
    public DefaultRequestSession getPendingSession() {
        return session;
    }
}
