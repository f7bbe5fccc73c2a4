// Stand-in for Fragmentation (not served here): a fragment of the back stack. It starts and pops
// fragments through its SupportFragmentDelegate, hosts tab fragments in its child manager, and reports
// when it becomes visible to the user (resumed, not hidden, its parent visible, the current pager page).
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {
    /** The host activity, set in onAttach. */
    public FragmentActivity _mActivity;

    private final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);
    private Bundle savedState;
    private boolean resumed;
    private boolean supportVisible;
    private boolean lazyInitDone;

    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return delegate;
    }

    @Override
    public void putNewBundle(Bundle newBundle) {
        delegate.newBundle = newBundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (FragmentActivity) getActivity();
        delegate.onAttach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed by a pop (not torn down with the activity): the starter gets the result.
        if (isRemoving()) {
            delegate.deliverResult();
        }
    }

    private void updateVisibility() {
        Fragment parent = getParentFragment();
        boolean visible = resumed && !isHidden() && getUserVisibleHint()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).supportVisible);
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateVisibility();
                }
            }
        }
    }

    /** Called once, the first time the fragment becomes visible. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Called each time the fragment becomes visible. */
    public void onSupportVisible() {
    }

    /** Called each time the fragment stops being visible. */
    public void onSupportInvisible() {
    }

    /** Called on the fragment that started another for a result, when that one is popped. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Called when a launch mode reuses this fragment; the bundle is the one put with putNewBundle. */
    public void onNewBundle(Bundle args) {
    }

    /** The back key reaches the top fragment first; true keeps the activity from popping it. */
    public boolean onBackPressedSupport() {
        return false;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        // No animation here, whereas the library's default is its DefaultVerticalAnimator.
        return new FragmentAnimator(0, 0);
    }

    public void start(ISupportFragment toFragment) {
        delegate.start(toFragment);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        delegate.start(toFragment, launchMode);
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        delegate.startForResult(toFragment, requestCode);
    }

    /** Starts the fragment and takes this one off the back stack. */
    public void startWithPop(ISupportFragment toFragment) {
        delegate.startWithPop(toFragment);
    }

    /** Pops back to the topmost fragment of the class (and that one too if includeTarget), then starts. */
    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTarget) {
        delegate.startWithPopTo(toFragment, targetFragmentClass, includeTarget);
    }

    public void pop() {
        delegate.pop();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTarget) {
        delegate.popTo(targetFragmentClass, includeTarget);
    }

    /** The fragment below this one on the back stack, or null. */
    public ISupportFragment getPreFragment() {
        return delegate.getPreFragment();
    }

    /** The result that the starter gets when this fragment is popped. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        delegate.resultCode = resultCode;
        delegate.resultData = bundle;
    }

    /** Adds the tab fragments to the child manager, showing the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        SupportFragmentDelegate.executeNow(fm);
    }

    /** Shows one child fragment and hides another (the tab switch). */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction().show((Fragment) showFragment);
        if (hideFragment != null && hideFragment != showFragment) {
            transaction.hide((Fragment) hideFragment);
        }
        transaction.commitAllowingStateLoss();
        SupportFragmentDelegate.executeNow(fm);
    }

    /** The child fragment of the class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment.getClass() == fragmentClass) {
                return (T) fragment;
            }
        }
        return null;
    }

    public void hideSoftInput() {
        if (_mActivity == null) {
            return;
        }
        View focus = _mActivity.getCurrentFocus();
        View view = focus != null ? focus : _mActivity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        // The keyboard is shown at once here, while the library posts the show with a short delay
        // after requesting focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
