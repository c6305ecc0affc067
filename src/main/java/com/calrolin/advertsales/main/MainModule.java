/*
 * Asks Dagger for an injector subcomponent for each of FilterFragment, ListFragment and
 * EmptyFragment, each under FragmentScoped so scoped bindings last as long as one fragment's
 * injection.
 */
package com.calrolin.advertsales.main;

import com.calrolin.advertsales.annotation.FragmentScoped;
import com.calrolin.advertsales.main.media.FilterFragment;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class MainModule {

    @FragmentScoped
    @ContributesAndroidInjector
    abstract FilterFragment filterFragment();

    @FragmentScoped
    @ContributesAndroidInjector
    abstract ListFragment listFragment();

    @FragmentScoped
    @ContributesAndroidInjector
    abstract EmptyFragment emptyFragment();
}
