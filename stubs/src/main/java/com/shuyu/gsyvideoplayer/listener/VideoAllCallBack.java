package com.shuyu.gsyvideoplayer.listener;

/** Stand-in for GSYVideoPlayer's player callback type: the screens only clear it (set null). */
public interface VideoAllCallBack {
}
