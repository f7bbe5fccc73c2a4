// Stand-in for Fragmentation (not served here): the navigation of one fragment, kept on the
// FragmentManager that holds it. A started fragment is added over the top one in the same container,
// hides it, and gets a back stack entry named by its tag; popping the entry shows the fragment below.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.UUID;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    private final SupportFragment fragment;
    /** Kept from onAttach, so that a pop called after this fragment has left still pops its manager. */
    private FragmentManager manager;

    Bundle newBundle;
    private SupportFragment resultTarget;
    private int requestCode;
    int resultCode = Activity.RESULT_CANCELED;
    Bundle resultData;

    SupportFragmentDelegate(SupportFragment fragment) {
        this.fragment = fragment;
    }

    void onAttach() {
        manager = fragment.getParentFragmentManager();
    }

    public void start(ISupportFragment to) {
        start(to, ISupportFragment.STANDARD);
    }

    void start(ISupportFragment to, int launchMode) {
        run(() -> {
            int index = -1;
            if (launchMode == ISupportFragment.SINGLETOP) {
                int top = manager.getBackStackEntryCount() - 1;
                Fragment f = at(manager, top);
                if (f != null && f.getClass() == to.getClass()) {
                    index = top;
                }
            } else if (launchMode == ISupportFragment.SINGLETASK) {
                index = indexOf(manager, to.getClass());
            }
            if (index >= 0) {
                SupportFragment existing = (SupportFragment) at(manager, index);
                popEntry(manager, index, false);
                existing.onNewBundle(to.getSupportDelegate().newBundle);
            } else {
                add(manager, fragment.getId(), to);
            }
        });
    }

    public void startForResult(ISupportFragment to, int requestCode) {
        SupportFragmentDelegate target = to.getSupportDelegate();
        target.resultTarget = fragment;
        target.requestCode = requestCode;
        start(to);
    }

    void startWithPop(ISupportFragment to) {
        run(() -> {
            int containerId = fragment.getId();
            int index = indexOf(manager, fragment);
            if (index >= 0) {
                popEntry(manager, index, true);
            }
            add(manager, containerId, to);
        });
    }

    void startWithPopTo(ISupportFragment to, Class<?> target, boolean includeTarget) {
        run(() -> {
            int containerId = fragment.getId();
            int index = indexOf(manager, target);
            if (index >= 0) {
                removeFrom(manager, includeTarget ? index : index + 1);
                popEntry(manager, index, includeTarget);
            }
            add(manager, containerId, to);
        });
    }

    /** Pops the top entry of the manager that holds (or held) this fragment. */
    public void pop() {
        run(() -> {
            if (!manager.isStateSaved() && manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
                executeNow(manager);
            }
        });
    }

    void popTo(Class<?> target, boolean includeTarget) {
        run(() -> {
            int index = indexOf(manager, target);
            if (index >= 0) {
                popEntry(manager, index, includeTarget);
            }
        });
    }

    /**
     * Runs a navigation step on the main looper after the caller returns, as a committed transaction
     * would (the caller may still use its activity), and after any transaction running then (each
     * step reads the stack as it is).
     */
    private void run(Runnable step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager == null || manager.isDestroyed()) {
                return;
            }
            if (executeNow(manager)) {
                step.run();
            } else {
                run(step);
            }
        });
    }

    ISupportFragment getPreFragment() {
        if (manager == null) {
            return null;
        }
        int index = indexOf(manager, fragment);
        Fragment pre = index > 0 ? at(manager, index - 1) : null;
        return pre instanceof ISupportFragment ? (ISupportFragment) pre : null;
    }

    /** Called when this fragment has been removed: its starter gets the result. */
    void deliverResult() {
        SupportFragment target = resultTarget;
        resultTarget = null;
        if (target != null && target.isAdded() && !target.isRemoving()) {
            target.onFragmentResult(requestCode, resultCode, resultData);
        }
    }

    /** Adds the fragment over the top one of the manager, hiding that one, with a back stack entry. */
    static void add(FragmentManager fm, int containerId, ISupportFragment to) {
        if (fm.isDestroyed()) {
            return;
        }
        SupportFragment fragment = (SupportFragment) to;
        // Tags here carry a random suffix, so two fragments of one class never share a tag. The
        // library tags and names the back stack entry by the class name alone.
        String tag = fragment.getClass().getName() + "#" + UUID.randomUUID();
        FragmentAnimator animator = fragment.onCreateFragmentAnimator();
        Fragment top = at(fm, fm.getBackStackEntryCount() - 1);
        FragmentTransaction transaction = fm.beginTransaction()
                .setCustomAnimations(animator.enter, 0, 0, animator.exit)
                .add(containerId, fragment, tag);
        if (top != null) {
            transaction.hide(top);
        }
        transaction.addToBackStack(tag).commitAllowingStateLoss();
        executeNow(fm);
    }

    /** The fragment of the back stack entry at index, or null. */
    static Fragment at(FragmentManager fm, int index) {
        if (index < 0 || index >= fm.getBackStackEntryCount()) {
            return null;
        }
        return fm.findFragmentByTag(fm.getBackStackEntryAt(index).getName());
    }

    private static int indexOf(FragmentManager fm, Class<?> target) {
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            Fragment f = at(fm, i);
            if (f != null && f.getClass() == target) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(FragmentManager fm, Fragment fragment) {
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (at(fm, i) == fragment) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the fragments of the entries from index up, as the library does before it pops them for
     * startWithPopTo, so that popping does not show (and wake) the fragments on the way down.
     */
    private static void removeFrom(FragmentManager fm, int index) {
        if (fm.isStateSaved()) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = index; i < fm.getBackStackEntryCount(); i++) {
            Fragment f = at(fm, i);
            if (f != null) {
                transaction.remove(f);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /** Pops every entry above the one at index, and that one too when inclusive. */
    private static void popEntry(FragmentManager fm, int index, boolean inclusive) {
        if (fm.isStateSaved() || (!inclusive && index == fm.getBackStackEntryCount() - 1)) {
            return;
        }
        fm.popBackStack(fm.getBackStackEntryAt(index).getId(),
                inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        executeNow(fm);
    }

    /**
     * Runs the queued transactions now; false when the manager is already running one (we were
     * called from a lifecycle callback), in which case the queued ones run right after it.
     */
    static boolean executeNow(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
            return true;
        } catch (IllegalStateException e) {
            if (e.getMessage() == null || !e.getMessage().contains("already executing")) {
                throw e;
            }
            return false;
        }
    }
}
