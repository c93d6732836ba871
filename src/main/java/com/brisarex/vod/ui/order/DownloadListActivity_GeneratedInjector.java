package com.brisarex.vod.ui.order;

/**
 * Entry point that injects members into the given DownloadListActivity instance.
 */
public interface DownloadListActivity_GeneratedInjector {
  void injectDownloadListActivity(DownloadListActivity downloadListActivity);
}
