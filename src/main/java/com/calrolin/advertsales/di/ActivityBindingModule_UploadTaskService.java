/*
 * Wires member injection for UploadTaskService. Its subcomponent builder is bound into the service
 * injector factory map under ServiceKey(UploadTaskService.class), where Dagger's Android injection
 * finds it by the service class.
 */
package com.calrolin.advertsales.di;

import android.app.Service;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.service.UploadTaskService;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.ServiceKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityBindingModule_UploadTaskService.UploadTaskServiceSubcomponent.class)
public abstract class ActivityBindingModule_UploadTaskService {
  /**
   * The constructor is private because the module is declaration-only.
   */
  private ActivityBindingModule_UploadTaskService() {}

  @Binds
  @IntoMap
  @ServiceKey(UploadTaskService.class)
  abstract AndroidInjector.Factory<? extends Service> bindAndroidInjectorFactory(
      UploadTaskServiceSubcomponent.Builder builder);

  @ActivityScoped
  @Subcomponent
  public interface UploadTaskServiceSubcomponent extends AndroidInjector<UploadTaskService> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<UploadTaskService> {}
  }
}
