package com.brisarex.vod.ui.order;

/**
 * Entry point that injects members into the given LoginOrderActivity instance.
 */
public interface LoginOrderActivity_GeneratedInjector {
  void injectLoginOrderActivity(LoginOrderActivity loginOrderActivity);
}
