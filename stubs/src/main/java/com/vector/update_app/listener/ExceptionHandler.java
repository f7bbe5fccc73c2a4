package com.vector.update_app.listener;

/** Stand-in for update_app's exception handler: gets what the update check throws. */
public interface ExceptionHandler {
    void onException(Exception e);
}
