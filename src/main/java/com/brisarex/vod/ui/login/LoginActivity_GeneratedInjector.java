package com.brisarex.vod.ui.login;

/**
 * Entry point that injects members into the given LoginActivity instance.
 */
public interface LoginActivity_GeneratedInjector {
  void injectLoginActivity(LoginActivity loginActivity);
}
