// Stand-in for Fragmentation (not served here): the activity that holds the back stack of fragments.
// Navigation goes through the top fragment; the back key goes to the top fragment's
// onBackPressedSupport(), else pops it, else finishes the activity.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportActivity extends AppCompatActivity {

    /** Adds the first fragment of the back stack to the container. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        SupportFragmentDelegate.add(getSupportFragmentManager(), containerId, toFragment);
    }

    /** The fragment on top of the back stack, or null. */
    public ISupportFragment getTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment top = SupportFragmentDelegate.at(fm, fm.getBackStackEntryCount() - 1);
        return top instanceof ISupportFragment ? (ISupportFragment) top : null;
    }

    public void start(ISupportFragment toFragment) {
        SupportFragment top = (SupportFragment) getTopFragment();
        if (top != null) {
            top.start(toFragment);
        }
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        SupportFragment top = (SupportFragment) getTopFragment();
        if (top != null) {
            top.start(toFragment, launchMode);
        }
    }

    /** The top fragment is the starter that gets the result. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        SupportFragment top = (SupportFragment) getTopFragment();
        if (top != null) {
            top.startForResult(toFragment, requestCode);
        }
    }

    public void startWithPop(ISupportFragment toFragment) {
        SupportFragment top = (SupportFragment) getTopFragment();
        if (top != null) {
            top.startWithPop(toFragment);
        }
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTarget) {
        SupportFragment top = (SupportFragment) getTopFragment();
        if (top != null) {
            top.startWithPopTo(toFragment, targetFragmentClass, includeTarget);
        }
    }

    public void pop() {
        SupportFragment top = (SupportFragment) getTopFragment();
        if (top != null) {
            top.pop();
        }
    }

    @Override
    public void onBackPressed() {
        SupportFragment top = (SupportFragment) getTopFragment();
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        onBackPressedSupport();
    }

    /** Pops the top fragment, or finishes the activity when only the root is left. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            // This is a plain finish(), unlike the library, which calls
            // ActivityCompat.finishAfterTransition.
            finish();
        }
    }
}
