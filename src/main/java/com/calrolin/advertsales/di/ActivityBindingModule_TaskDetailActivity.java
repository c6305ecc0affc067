/*
 * Injecting a TaskDetailActivity goes through the builder bound here by class: it builds a
 * subcomponent seeded with the activity and injects the activity's members, drawing every binding
 * from the parent component because no modules are listed.
 */
package com.calrolin.advertsales.di;

import android.app.Activity;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.webview.TaskDetailActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Puts this builder into the activity injector map under TaskDetailActivity, so injecting that activity
 * finds its subcomponent.
 */
@Module(subcomponents = ActivityBindingModule_TaskDetailActivity.TaskDetailActivitySubcomponent.class)
public abstract class ActivityBindingModule_TaskDetailActivity {
  /**
   * The module is all abstract declarations, so nothing ever needs to instantiate it.
   */
  private ActivityBindingModule_TaskDetailActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(TaskDetailActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      TaskDetailActivitySubcomponent.Builder builder);

  /**
   * ActivityScoped bindings are shared within one TaskDetailActivity instance and rebuilt for each
   * new one.
   */
  @ActivityScoped
  @Subcomponent
  public interface TaskDetailActivitySubcomponent extends AndroidInjector<TaskDetailActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<TaskDetailActivity> {}
  }
}
