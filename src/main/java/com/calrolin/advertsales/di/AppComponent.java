/*
 * Combines Android support injection, the HTTP bindings and the per-activity injector builders
 * into one singleton-scoped graph, which APP builds and injects itself with.
 */
package com.calrolin.advertsales.di;

import com.calrolin.advertsales.app.APP;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

/**
 * The application's injection graph; DaggerAppComponent is its generated implementation.
 */
@Singleton
@Component(modules = {
        AndroidSupportInjectionModule.class,
        HttpModule.class,
        ActivityBindingModule.class,
})
public interface AppComponent extends AndroidInjector<APP> {

    @Component.Builder
    interface Builder {
        /**
         * Binds the given APP as an injectable instance of the graph. Dagger's build() throws if
         * this has not been called.
         */
        @BindsInstance
        Builder application(APP app);

        AppComponent build();
    }
}
