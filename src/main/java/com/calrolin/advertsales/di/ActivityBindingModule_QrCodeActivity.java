/*
 * Injecting a QRCodeActivity goes through the builder bound here under its class: a new
 * subcomponent is built with the activity as its seed, then fills the activity's fields from the
 * parent's bindings.
 */
package com.calrolin.advertsales.di;

import android.app.Activity;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.qrcode.QRCodeActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Puts this builder into the activity injector map under QRCodeActivity, so injecting that activity
 * finds its subcomponent.
 */
@Module(subcomponents = ActivityBindingModule_QrCodeActivity.QRCodeActivitySubcomponent.class)
public abstract class ActivityBindingModule_QrCodeActivity {
  /**
   * The private constructor keeps this all-abstract module from being created; Dagger needs only
   * its annotations.
   */
  private ActivityBindingModule_QrCodeActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(QRCodeActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      QRCodeActivitySubcomponent.Builder builder);

  /**
   * One subcomponent exists per injected activity, which is what ActivityScoped bindings are tied
   * to.
   */
  @ActivityScoped
  @Subcomponent
  public interface QRCodeActivitySubcomponent extends AndroidInjector<QRCodeActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<QRCodeActivity> {}
  }
}
