package com.brisarex.vod.ui.video;

/**
 * Entry point that injects members into the given LocalVideoListActivity instance.
 */
public interface LocalVideoListActivity_GeneratedInjector {
  void injectLocalVideoListActivity(LocalVideoListActivity localVideoListActivity);
}
