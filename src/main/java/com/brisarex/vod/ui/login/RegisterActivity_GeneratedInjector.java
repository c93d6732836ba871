package com.brisarex.vod.ui.login;

/**
 * Entry point that injects members into the given RegisterActivity instance.
 */
public interface RegisterActivity_GeneratedInjector {
  void injectRegisterActivity(RegisterActivity registerActivity);
}
