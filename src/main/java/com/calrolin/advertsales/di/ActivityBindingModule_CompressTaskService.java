/*
 * Wires member injection for CompressTaskService. A subcomponent builder is bound into the map of
 * service injector factories under ServiceKey(CompressTaskService.class), which Dagger's Android
 * injection searches by the service's class.
 */
package com.calrolin.advertsales.di;

import android.app.Service;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.service.CompressTaskService;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.ServiceKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityBindingModule_CompressTaskService.CompressTaskServiceSubcomponent.class)
public abstract class ActivityBindingModule_CompressTaskService {
  /**
   * The private constructor keeps the module from being instantiated, because it only holds
   * abstract declarations.
   */
  private ActivityBindingModule_CompressTaskService() {}

  @Binds
  @IntoMap
  @ServiceKey(CompressTaskService.class)
  abstract AndroidInjector.Factory<? extends Service> bindAndroidInjectorFactory(
      CompressTaskServiceSubcomponent.Builder builder);

  @ActivityScoped
  @Subcomponent
  public interface CompressTaskServiceSubcomponent extends AndroidInjector<CompressTaskService> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<CompressTaskService> {}
  }
}
