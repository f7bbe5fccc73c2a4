// Stand-in for Fragmentation (not served here): what every fragment of the back stack offers.
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface ISupportFragment {
    int STANDARD = 0;
    /** Reuses the top fragment when it is of the started class. */
    int SINGLETOP = 1;
    /** Pops back to a fragment of the started class when the stack holds one. */
    int SINGLETASK = 2;

    int RESULT_OK = -1;

    SupportFragmentDelegate getSupportDelegate();

    /** The bundle handed to onNewBundle when a launch mode reuses an existing fragment instead of this one. */
    void putNewBundle(Bundle newBundle);
}
