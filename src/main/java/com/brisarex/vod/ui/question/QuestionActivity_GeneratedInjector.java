package com.brisarex.vod.ui.question;

/**
 * Entry point that injects members into the given QuestionActivity instance.
 */
public interface QuestionActivity_GeneratedInjector {
  void injectQuestionActivity(QuestionActivity questionActivity);
}
