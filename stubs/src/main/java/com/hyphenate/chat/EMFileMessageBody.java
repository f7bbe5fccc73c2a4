// Stand-in for the Easemob IM SDK (not usable here: native code and no server): the file of an image
// or voice message: the local file on the sending side, the relay's copy once it has been sent.
package com.hyphenate.chat;

public abstract class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;
    private volatile String remoteUrl;

    EMFileMessageBody(String localUrl, String remoteUrl) {
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
    }

    /** The file's path on this device, or null for a message that came from the relay. */
    public String getLocalUrl() {
        return localUrl;
    }

    /** The file's address on the relay, or null before the message has been sent. */
    public String getRemoteUrl() {
        return remoteUrl;
    }

    void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
