/* Stand-in for the BP account SDK's listener of the same name (see BPPlatformEntry). */
package com.bp.sdkplatform.listener;

public interface BPInitDidFinishListener {
    public void callback(int retCode);
}
