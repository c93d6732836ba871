package com.brisarex.vod.ui.contact;

/**
 * Entry point that injects members into the given ContactActivity instance.
 */
public interface ContactActivity_GeneratedInjector {
  void injectContactActivity(ContactActivity contactActivity);
}
