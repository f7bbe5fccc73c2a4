// Stand-in for the Easemob IM SDK (not usable here: native code and no server): the content of a
// message, one subclass per message type.
package com.hyphenate.chat;

public abstract class EMMessageBody {
    EMMessageBody() {
    }
}
