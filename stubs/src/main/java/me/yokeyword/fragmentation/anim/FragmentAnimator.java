// Stand-in for Fragmentation (not served here): the animations of a fragment's start and pop.
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
    /** Animation resource played when the fragment is started, 0 for none. */
    public final int enter;
    /** Animation resource played when the fragment is popped, 0 for none. */
    public final int exit;

    public FragmentAnimator(int enter, int exit) {
        this.enter = enter;
        this.exit = exit;
    }
}
