package com.brisarex.vod.ui.password;

/**
 * Entry point that injects members into the given PasswordSetActivity instance.
 */
public interface PasswordSetActivity_GeneratedInjector {
  void injectPasswordSetActivity(PasswordSetActivity passwordSetActivity);
}
