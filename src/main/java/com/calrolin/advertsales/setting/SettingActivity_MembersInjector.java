/*
 * Injects members into a SettingActivity from three providers. The static create factory builds
 * the injector, and injectMembers pulls one value from each provider per call. It hands the
 * support and framework fragment injectors to the DaggerAppCompatActivity field injectors and the
 * ApiService to the AppBaseActivity field injector.
 */
package com.calrolin.advertsales.setting;

import android.support.v4.app.Fragment;

import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class SettingActivity_MembersInjector
		implements MembersInjector<SettingActivity> {
	private final Provider<DispatchingAndroidInjector<Fragment>>
			supportFragmentInjectorProvider;
	private final Provider<DispatchingAndroidInjector<android
			.app.Fragment>>
			frameworkFragmentInjectorProvider;
	private final Provider<ApiService> apiServiceProvider;

	public SettingActivity_MembersInjector(
			Provider<DispatchingAndroidInjector<Fragment>>
					supportFragmentInjectorProvider,
			Provider<DispatchingAndroidInjector<android
					.app.Fragment>>
					frameworkFragmentInjectorProvider,
			Provider<ApiService> apiServiceProvider) {
		this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
		this.frameworkFragmentInjectorProvider =
				frameworkFragmentInjectorProvider;
		this.apiServiceProvider = apiServiceProvider;
	}

	/**
	 * Only forwards the three providers to the constructor; nothing is resolved until
	 * injectMembers runs.
	 */
	public static MembersInjector<SettingActivity> create(
			Provider<DispatchingAndroidInjector<Fragment>>
					supportFragmentInjectorProvider,
			Provider<DispatchingAndroidInjector<android
					.app.Fragment>>
					frameworkFragmentInjectorProvider,
			Provider<ApiService> apiServiceProvider) {
		return new SettingActivity_MembersInjector(
				supportFragmentInjectorProvider,
				frameworkFragmentInjectorProvider,
				apiServiceProvider);
	}

	/**
	 * Each provider's get() is called again on every injection, so whether instances are shared
	 * depends on the provider's binding. The two fragment injectors are set before apiService,
	 * following the superclass-first field order.
	 */
	@Override
	public void injectMembers(SettingActivity instance) {
		DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
				instance, supportFragmentInjectorProvider.get());
		DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
				instance, frameworkFragmentInjectorProvider.get());
		AppBaseActivity_MembersInjector.injectApiService(instance, apiServiceProvider.get());
	}
}
