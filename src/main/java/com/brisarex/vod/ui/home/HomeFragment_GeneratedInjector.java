package com.brisarex.vod.ui.home;

/**
 * Entry point that injects members into the given HomeFragment instance.
 */
public interface HomeFragment_GeneratedInjector {
  void injectHomeFragment(HomeFragment homeFragment);
}
