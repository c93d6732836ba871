package com.brisarex.vod.ui.password;

/**
 * Entry point that injects members into the given PasswordResetActivity instance.
 */
public interface PasswordResetActivity_GeneratedInjector {
  void injectPasswordResetActivity(PasswordResetActivity passwordResetActivity);
}
