/*
 * Declares to Dagger which activities and services can receive member injection. For each
 * annotated method, Dagger builds a subcomponent and adds its injector factory to a map keyed by
 * the returned class, as the ActivityBindingModule_* modules show. Each of these subcomponents
 * carries @ActivityScoped, so a scoped binding is shared only within one injection of one
 * instance.
 */
package com.calrolin.advertsales.di;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.main.EditActivity;
import com.calrolin.advertsales.main.ListActivity;
import com.calrolin.advertsales.main.MainActivity;
import com.calrolin.advertsales.main.MainModule;
import com.calrolin.advertsales.main.TestActivity;
import com.calrolin.advertsales.photo.TakePhotoActivity;
import com.calrolin.advertsales.qrcode.QRCodeActivity;
import com.calrolin.advertsales.search.SearchActivity;
import com.calrolin.advertsales.service.CompressTaskService;
import com.calrolin.advertsales.service.DownloadTaskService;
import com.calrolin.advertsales.service.UploadTaskService;
import com.calrolin.advertsales.setting.SettingActivity;
import com.calrolin.advertsales.utils.PhotoViewActivity;
import com.calrolin.advertsales.webview.CommonWebViewActivity;
import com.calrolin.advertsales.webview.LoginActivity;
import com.calrolin.advertsales.webview.TaskDetailActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class ActivityBindingModule {

    /**
     * The methods have no body and are never called; Dagger reads only their return type and
     * annotations.
     */
    @ActivityScoped
    @ContributesAndroidInjector
    abstract TestActivity testActivity();

    /**
     * MainActivity is the only entry that installs MainModule, so MainModule's bindings are
     * available to MainActivity injection alone.
     */
    @ActivityScoped
    @ContributesAndroidInjector(modules = MainModule.class)
    abstract MainActivity mainActivity();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract LoginActivity loginActivity();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract TaskDetailActivity taskDetailActivity();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract CommonWebViewActivity commonWebViewActivity();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract ListActivity listActivity();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract EditActivity editActivity();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract QRCodeActivity qrCodeActivity();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract SearchActivity searchActivity();

    /**
     * The three services are keyed by ServiceKey in the service injector map instead of the
     * activity one, yet they carry the same scope annotation as the activities.
     */
    @ActivityScoped
    @ContributesAndroidInjector
    abstract CompressTaskService compressTaskService();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract UploadTaskService uploadTaskService();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract DownloadTaskService downloadTaskService();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract TakePhotoActivity takePhotoActivity();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract SettingActivity settingActivity();

    @ActivityScoped
    @ContributesAndroidInjector
    abstract PhotoViewActivity photoViewActivity();
}
