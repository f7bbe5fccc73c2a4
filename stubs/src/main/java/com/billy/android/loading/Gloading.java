// Stand-in for Gloading (not served here): wraps a view in a frame and lays the status views that
// the app's Gloading.Adapter makes (loading, load failed, empty) over it; showLoadSuccess shows the
// wrapped view again. The adapter is asked for a view for STATUS_LOADING, STATUS_LOAD_FAILED and
// STATUS_EMPTY_DATA, getting back the view it gave last time for that status; a status view runs
// the holder's retry task through holder.getRetryTask().
package com.billy.android.loading;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Gloading {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOAD_SUCCESS = 2;
    public static final int STATUS_LOAD_FAILED = 3;
    public static final int STATUS_EMPTY_DATA = 4;

    private static Gloading defaultInstance;

    private final Adapter adapter;

    public interface Adapter {
        /** The view for this status; convertView is the one returned for it before, or null. */
        View getView(Holder holder, View convertView, int status);
    }

    private Gloading(Adapter adapter) {
        this.adapter = adapter;
    }

    public static void initDefault(Adapter adapter) {
        defaultInstance = new Gloading(adapter);
    }

    public static Gloading getDefault() {
        return defaultInstance;
    }

    /** Puts the view into a new frame, in the view's place in its parent. */
    public Holder wrap(View view) {
        FrameLayout wrapper = new FrameLayout(view.getContext());
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeView(view);
            parent.addView(wrapper, index, params);
        }
        wrapper.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(adapter, wrapper, view);
    }

    public static class Holder {
        private final Adapter adapter;
        private final FrameLayout wrapper;
        private final View content;
        private final SparseArray<View> statusViews = new SparseArray<>();
        private View shown;
        private Runnable retryTask;

        Holder(Adapter adapter, FrameLayout wrapper, View content) {
            this.adapter = adapter;
            this.wrapper = wrapper;
            this.content = content;
        }

        public Holder withRetry(Runnable task) {
            retryTask = task;
            return this;
        }

        public Runnable getRetryTask() {
            return retryTask;
        }

        public Context getContext() {
            return wrapper.getContext();
        }

        public void showLoading() {
            show(STATUS_LOADING);
        }

        public void showLoadSuccess() {
            show(STATUS_LOAD_SUCCESS);
        }

        public void showLoadFailed() {
            show(STATUS_LOAD_FAILED);
        }

        public void showEmpty() {
            show(STATUS_EMPTY_DATA);
        }

        private void show(int status) {
            View view = null;
            if (status != STATUS_LOAD_SUCCESS) {
                view = adapter.getView(this, statusViews.get(status), status);
                statusViews.put(status, view);
            }
            if (shown != null && shown != view) {
                wrapper.removeView(shown);
            }
            if (view != null && view.getParent() != wrapper) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                wrapper.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            shown = view;
            content.setVisibility(view == null ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
