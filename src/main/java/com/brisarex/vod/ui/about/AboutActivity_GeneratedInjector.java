package com.brisarex.vod.ui.about;

/**
 * Entry point that injects members into the given AboutActivity instance.
 */
public interface AboutActivity_GeneratedInjector {
  void injectAboutActivity(AboutActivity aboutActivity);
}
