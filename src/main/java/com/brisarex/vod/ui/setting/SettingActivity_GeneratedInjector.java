package com.brisarex.vod.ui.setting;

/**
 * Entry point that injects members into the given SettingActivity instance.
 */
public interface SettingActivity_GeneratedInjector {
  void injectSettingActivity(SettingActivity settingActivity);
}
