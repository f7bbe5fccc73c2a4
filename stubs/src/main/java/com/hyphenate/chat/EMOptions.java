// Stand-in for the Easemob IM SDK (not usable here: native code and no server): the options given to
// EMClient.init. The app sets none, and this stand-in reads none.
package com.hyphenate.chat;

public class EMOptions {
}
