package com.brisarex.vod.ui.lelink;

/**
 * Entry point that injects members into the given LeLinkSearchActivity instance.
 */
public interface LeLinkSearchActivity_GeneratedInjector {
  void injectLeLinkSearchActivity(LeLinkSearchActivity leLinkSearchActivity);
}
