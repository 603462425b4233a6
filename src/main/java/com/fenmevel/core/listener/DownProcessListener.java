/*
 * Receives download progress as total and downloaded sizes, plus status changes as int codes.
 */
package com.fenmevel.core.listener;

/**
 * Download progress; status takes the YJDownloadApk constants (DOWN_*, BTN_DISABLE, BTN_ABLE).
 */
public interface DownProcessListener {

    void process(long totalSize, long downLoadSize);

    void status(int status);
}
