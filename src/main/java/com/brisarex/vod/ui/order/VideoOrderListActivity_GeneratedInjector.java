package com.brisarex.vod.ui.order;

/**
 * Entry point that injects members into the given VideoOrderListActivity instance.
 */
public interface VideoOrderListActivity_GeneratedInjector {
  void injectVideoOrderListActivity(VideoOrderListActivity videoOrderListActivity);
}
