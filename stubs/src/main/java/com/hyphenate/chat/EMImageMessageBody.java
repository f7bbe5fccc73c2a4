// Stand-in for the Easemob IM SDK (not usable here: native code and no server): the picture of an
// image message.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMFileMessageBody {
    EMImageMessageBody(String localUrl, String remoteUrl) {
        super(localUrl, remoteUrl);
    }
}
