/* Stand-in for the BP account SDK's listener of the same name (see BPPlatformEntry). */
package com.bp.sdkplatform.listener;

public interface BPLoginListener {
    /** 0 signed in, 1 failed */
    public void finishLogin(int notify);

    public void onCanceled();
}
