package com.vector.update_app.listener;

import com.vector.update_app.UpdateAppBean;

/** Stand-in for update_app's dialog listener: told when the update dialog is cancelled. */
public interface IUpdateDialogFragmentListener {
    void onUpdateNotifyDialogCancel(UpdateAppBean updateApp);
}
