/*
 * Wires member injection for DownloadTaskService. Its subcomponent builder is bound into the
 * service injector factory map under ServiceKey(DownloadTaskService.class), where Dagger's Android
 * injection finds it by the service class.
 */
package com.calrolin.advertsales.di;

import android.app.Service;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.service.DownloadTaskService;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.ServiceKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityBindingModule_DownloadTaskService.DownloadTaskServiceSubcomponent.class)
public abstract class ActivityBindingModule_DownloadTaskService {
  /**
   * The constructor is private because the module holds only abstract bindings and is never
   * instantiated.
   */
  private ActivityBindingModule_DownloadTaskService() {}

  @Binds
  @IntoMap
  @ServiceKey(DownloadTaskService.class)
  abstract AndroidInjector.Factory<? extends Service> bindAndroidInjectorFactory(
      DownloadTaskServiceSubcomponent.Builder builder);

  @ActivityScoped
  @Subcomponent
  public interface DownloadTaskServiceSubcomponent extends AndroidInjector<DownloadTaskService> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<DownloadTaskService> {}
  }
}
