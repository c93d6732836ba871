package com.brisarex.vod.ui.question;

/**
 * Entry point that injects members into the given SuggestActivity instance.
 */
public interface SuggestActivity_GeneratedInjector {
  void injectSuggestActivity(SuggestActivity suggestActivity);
}
