package com.brisarex.vod.ui.customservice;

/**
 * Entry point that injects members into the given CustomServiceActivity instance.
 */
public interface CustomServiceActivity_GeneratedInjector {
  void injectCustomServiceActivity(CustomServiceActivity customServiceActivity);
}
