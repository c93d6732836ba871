package com.brisarex.vod.router;

/**
 * Entry point that injects members into the given DeepLinkActivity instance.
 */
public interface DeepLinkActivity_GeneratedInjector {
  void injectDeepLinkActivity(DeepLinkActivity deepLinkActivity);
}
