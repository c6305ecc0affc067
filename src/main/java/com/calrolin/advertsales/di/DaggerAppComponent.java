/*
 * Builds the app's dependency graph from one APP instance. A root component holds memoized
 * providers for the HTTP stack (OkHttp builder, logging interceptor, client, Retrofit builder,
 * Retrofit, ApiService) and one builder provider per injectable activity and service. Injecting
 * the APP hands it dispatchers whose maps key those builder providers by class. When an activity
 * or service is later injected, its dispatcher fetches a fresh builder, seeds it with the instance
 * and builds a subcomponent whose inject writes fields. Every subcomponent reads the root's
 * ApiService provider through the enclosing instance, so all targets share one ApiService. The
 * root Builder needs application before build.
 */
package com.calrolin.advertsales.di;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import com.calrolin.advertsales.app.APP;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity_MembersInjector;
import com.calrolin.advertsales.main.EditActivity;
import com.calrolin.advertsales.main.EditActivity_MembersInjector;
import com.calrolin.advertsales.main.EmptyFragment;
import com.calrolin.advertsales.main.ListActivity;
import com.calrolin.advertsales.main.ListActivity_MembersInjector;
import com.calrolin.advertsales.main.ListFragment;
import com.calrolin.advertsales.main.ListFragment_MembersInjector;
import com.calrolin.advertsales.main.MainActivity;
import com.calrolin.advertsales.main.MainActivity_MembersInjector;
import com.calrolin.advertsales.main.MainModule_EmptyFragment;
import com.calrolin.advertsales.main.MainModule_FilterFragment;
import com.calrolin.advertsales.main.MainModule_ListFragment;
import com.calrolin.advertsales.main.TestActivity;
import com.calrolin.advertsales.main.TestActivity_MembersInjector;
import com.calrolin.advertsales.main.media.FilterFragment;
import com.calrolin.advertsales.photo.TakePhotoActivity;
import com.calrolin.advertsales.qrcode.QRCodeActivity;
import com.calrolin.advertsales.search.SearchActivity;
import com.calrolin.advertsales.search.SearchActivity_MembersInjector;
import com.calrolin.advertsales.service.CompressTaskService;
import com.calrolin.advertsales.service.DownloadTaskService;
import com.calrolin.advertsales.service.DownloadTaskService_MembersInjector;
import com.calrolin.advertsales.service.UploadTaskService;
import com.calrolin.advertsales.service.UploadTaskService_MembersInjector;
import com.calrolin.advertsales.setting.SettingActivity;
import com.calrolin.advertsales.utils.PhotoViewActivity;
import com.calrolin.advertsales.webview.CommonWebViewActivity;
import com.calrolin.advertsales.webview.CommonWebViewActivity_MembersInjector;
import com.calrolin.advertsales.webview.LoginActivity;
import com.calrolin.advertsales.webview.LoginActivity_MembersInjector;
import com.calrolin.advertsales.webview.TaskDetailActivity;
import com.calrolin.advertsales.webview.TaskDetailActivity_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Root component implementing AppComponent; its only public entry points are the static builder
 * and inject(APP). The subcomponent builders and impls below are inner, non-static classes, so
 * each one can reach this root's provider fields through DaggerAppComponent.this without being
 * handed them.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Fifteen builder providers, twelve for activities and three for services. Each is assigned in
   * initialize to an anonymous Provider whose get returns a new builder on every call, so no
   * builder or seeded instance is ever shared between two injections.
   */
  private Provider<ActivityBindingModule_MainActivity.MainActivitySubcomponent.Builder>
      mainActivitySubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_ListActivity.ListActivitySubcomponent.Builder>
      listActivitySubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_TestActivity.TestActivitySubcomponent.Builder>
      testActivitySubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_PhotoViewActivity.PhotoViewActivitySubcomponent.Builder>
      photoViewActivitySubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_EditActivity.EditActivitySubcomponent.Builder>
      editActivitySubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_QrCodeActivity.QRCodeActivitySubcomponent.Builder>
      qRCodeActivitySubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_SearchActivity.SearchActivitySubcomponent.Builder>
      searchActivitySubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_LoginActivity.LoginActivitySubcomponent.Builder>
      loginActivitySubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_SettingActivity.SettingActivitySubcomponent.Builder>
      settingActivitySubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_CommonWebViewActivity.CommonWebViewActivitySubcomponent.Builder>
      commonWebViewActivitySubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_TakePhotoActivity.TakePhotoActivitySubcomponent.Builder>
      takePhotoActivitySubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_TaskDetailActivity.TaskDetailActivitySubcomponent.Builder>
      taskDetailActivitySubcomponentBuilderProvider;

  /**
   * The three service builder providers from here down feed the service map, not the activity map.
   */
  private Provider<ActivityBindingModule_UploadTaskService.UploadTaskServiceSubcomponent.Builder>
      uploadTaskServiceSubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_DownloadTaskService.DownloadTaskServiceSubcomponent.Builder>
      downloadTaskServiceSubcomponentBuilderProvider;

  private Provider<ActivityBindingModule_CompressTaskService.CompressTaskServiceSubcomponent.Builder>
      compressTaskServiceSubcomponentBuilderProvider;

  /**
   * Memoized HTTP-stack providers, wrapped with DoubleCheck in initialize so the first get builds
   * the object and every later get returns that same object for the life of this root component.
   */
  private Provider<Retrofit.Builder> providerRetrofitBuilderProvider;

  /**
   * Wraps the APP passed to the root Builder; it is the only provider here that returns a value
   * given from outside rather than one built by a module factory.
   */
  private Provider<APP> applicationProvider;

  private Provider<OkHttpClient.Builder> providerOkHttpClientBuilderProvider;

  private Provider<HttpLoggingInterceptor> providerHttpLoggingInterceptorProvider;

  /**
   * Client provider built from the application, the client builder and the logging interceptor
   * providers; nothing creates the client until something first asks for Retrofit or ApiService.
   */
  private Provider<OkHttpClient> providerOkHttpClientProvider;

  private Provider<Retrofit> providerRetrofitProvider;

  /**
   * Read by every subcomponent's injection method; each get after the first returns the cached
   * ApiService, so activities, fragments and services all share one instance per root component.
   */
  private Provider<ApiService> providerApiServiceProvider;

  /**
   * Private so the only way in is Builder.build, which has already checked application; initialize
   * must run here because the map getters and every subcomponent read the fields it assigns, and
   * an unassigned field would be null.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point for callers: set application on the returned builder, then call build to get the
   * component, then inject the APP.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Maps each of the twelve activity classes to its builder provider; a new map is built on every
   * call, but its entries point at the same provider fields set in initialize. The raw (Provider)
   * casts are needed because Java generics are invariant: a Provider of a specific subcomponent
   * Builder is not a Provider of AndroidInjector.Factory<? extends Activity>, even though the
   * builder serves as that factory.
   */
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    // newMapBuilder(12) sizes the map for the twelve put calls below; the number is only a
    // capacity hint, so adding an activity needs a new put, and a stale count costs only resizing.
    return MapBuilder
        .<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
            newMapBuilder(12)
        .put(MainActivity.class, (Provider) mainActivitySubcomponentBuilderProvider)
        .put(ListActivity.class, (Provider) listActivitySubcomponentBuilderProvider)
        .put(TestActivity.class, (Provider) testActivitySubcomponentBuilderProvider)
        .put(PhotoViewActivity.class, (Provider) photoViewActivitySubcomponentBuilderProvider)
        .put(EditActivity.class, (Provider) editActivitySubcomponentBuilderProvider)
        .put(QRCodeActivity.class, (Provider) qRCodeActivitySubcomponentBuilderProvider)
        .put(SearchActivity.class, (Provider) searchActivitySubcomponentBuilderProvider)
        .put(LoginActivity.class, (Provider) loginActivitySubcomponentBuilderProvider)
        .put(SettingActivity.class, (Provider) settingActivitySubcomponentBuilderProvider)
        .put(CommonWebViewActivity.class, (Provider) commonWebViewActivitySubcomponentBuilderProvider)
        .put(TakePhotoActivity.class, (Provider) takePhotoActivitySubcomponentBuilderProvider)
        .put(TaskDetailActivity.class, (Provider) taskDetailActivitySubcomponentBuilderProvider)
        .build();
  }

  /**
   * Dispatcher for activities: when an activity asks to be injected, it looks up the activity's
   * exact class in the map above, gets a fresh subcomponent builder from the provider, seeds it
   * with the activity and runs the built injector. A class with no entry, such as a subclass of a
   * bound activity, finds nothing.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf());
  }

  /**
   * Broadcast receivers get a dispatcher over an empty map, so no receiver class is bound and an
   * injection request through it finds no factory and fails.
   */
  private DispatchingAndroidInjector<BroadcastReceiver>
      getDispatchingAndroidInjectorOfBroadcastReceiver() {
    // The explicit type arguments make the empty map match the dispatcher's generic key and value
    // types.
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        Collections.<Class<? extends BroadcastReceiver>, Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>>
            emptyMap());
  }

  /**
   * Framework android.app fragments also get an empty map; this root dispatcher is reused as every
   * activity's framework fragment injector, so none of those fragments can be injected through it.
   */
  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        Collections.<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
            emptyMap());
  }

  /**
   * Service counterpart of the activity map: three entries, with the same raw casts for the same
   * generic-invariance reason; the suffix 2 only keeps its name apart from the activity method.
   */
  private Map<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>
      getMapOfClassOfAndProviderOfFactoryOf2() {
    return MapBuilder
        .<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>
            newMapBuilder(3)
        .put(UploadTaskService.class, (Provider) uploadTaskServiceSubcomponentBuilderProvider)
        .put(DownloadTaskService.class, (Provider) downloadTaskServiceSubcomponentBuilderProvider)
        .put(CompressTaskService.class, (Provider) compressTaskServiceSubcomponentBuilderProvider)
        .build();
  }

  /**
   * Dispatcher handed to the APP for services; UploadTaskService, DownloadTaskService and
   * CompressTaskService resolve here, any other service class finds no entry.
   */
  private DispatchingAndroidInjector<Service> getDispatchingAndroidInjectorOfService() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf2());
  }

  /**
   * Content providers, like receivers, get an empty map and so have no bindings.
   */
  private DispatchingAndroidInjector<ContentProvider>
      getDispatchingAndroidInjectorOfContentProvider() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        Collections.<Class<? extends ContentProvider>, Provider<AndroidInjector.Factory<? extends ContentProvider>>>
            emptyMap());
  }

  /**
   * Assigns every provider field in dependency order: each HTTP factory receives provider fields
   * that must already be non-null, so the client provider comes after the application, client
   * builder and interceptor providers, Retrofit after its builder and the client, and ApiService
   * last. Moving a factory above one of its inputs would hand it a null provider. The suppression
   * covers the raw casts below.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Anonymous inner Provider: each get returns a new MainActivitySubcomponentBuilder, which as
    // an inner class captures this root component.
    this.mainActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_MainActivity.MainActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_MainActivity.MainActivitySubcomponent.Builder get() {
            return new MainActivitySubcomponentBuilder();
          }
        };
    // Same pattern for ListActivity; the twelve activity providers differ only in the builder type
    // they create.
    this.listActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_ListActivity.ListActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_ListActivity.ListActivitySubcomponent.Builder get() {
            return new ListActivitySubcomponentBuilder();
          }
        };
    this.testActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_TestActivity.TestActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_TestActivity.TestActivitySubcomponent.Builder get() {
            return new TestActivitySubcomponentBuilder();
          }
        };
    this.photoViewActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_PhotoViewActivity.PhotoViewActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_PhotoViewActivity.PhotoViewActivitySubcomponent.Builder get() {
            return new PhotoViewActivitySubcomponentBuilder();
          }
        };
    this.editActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_EditActivity.EditActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_EditActivity.EditActivitySubcomponent.Builder get() {
            return new EditActivitySubcomponentBuilder();
          }
        };
    this.qRCodeActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_QrCodeActivity.QRCodeActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_QrCodeActivity.QRCodeActivitySubcomponent.Builder get() {
            return new QRCodeActivitySubcomponentBuilder();
          }
        };
    this.searchActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_SearchActivity.SearchActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_SearchActivity.SearchActivitySubcomponent.Builder get() {
            return new SearchActivitySubcomponentBuilder();
          }
        };
    this.loginActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_LoginActivity.LoginActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_LoginActivity.LoginActivitySubcomponent.Builder get() {
            return new LoginActivitySubcomponentBuilder();
          }
        };
    this.settingActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_SettingActivity.SettingActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_SettingActivity.SettingActivitySubcomponent.Builder get() {
            return new SettingActivitySubcomponentBuilder();
          }
        };
    this.commonWebViewActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_CommonWebViewActivity.CommonWebViewActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_CommonWebViewActivity.CommonWebViewActivitySubcomponent.Builder get() {
            return new CommonWebViewActivitySubcomponentBuilder();
          }
        };
    this.takePhotoActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_TakePhotoActivity.TakePhotoActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_TakePhotoActivity.TakePhotoActivitySubcomponent.Builder get() {
            return new TakePhotoActivitySubcomponentBuilder();
          }
        };
    this.taskDetailActivitySubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_TaskDetailActivity.TaskDetailActivitySubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_TaskDetailActivity.TaskDetailActivitySubcomponent.Builder get() {
            return new TaskDetailActivitySubcomponentBuilder();
          }
        };
    // Service builders follow the same pattern; their builders are inner classes too, so the
    // service subcomponents they build can reach the root's ApiService provider.
    this.uploadTaskServiceSubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_UploadTaskService.UploadTaskServiceSubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_UploadTaskService.UploadTaskServiceSubcomponent.Builder get() {
            return new UploadTaskServiceSubcomponentBuilder();
          }
        };
    this.downloadTaskServiceSubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_DownloadTaskService.DownloadTaskServiceSubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_DownloadTaskService.DownloadTaskServiceSubcomponent.Builder get() {
            return new DownloadTaskServiceSubcomponentBuilder();
          }
        };
    this.compressTaskServiceSubcomponentBuilderProvider =
        new Provider<ActivityBindingModule_CompressTaskService.CompressTaskServiceSubcomponent.Builder>() {
          @Override
          public ActivityBindingModule_CompressTaskService.CompressTaskServiceSubcomponent.Builder get() {
            return new CompressTaskServiceSubcomponentBuilder();
          }
        };
    // DoubleCheck memoizes: the module factory runs once, on first get, and the result is cached
    // with thread-safe double-checked locking, so concurrent first calls still see one
    // Retrofit.Builder.
    this.providerRetrofitBuilderProvider =
        DoubleCheck.provider(HttpModule_ProviderRetrofitBuilderFactory.create());
    // InstanceFactory returns the stored APP on every get; builder.application was checked
    // non-null in Builder.build before this constructor ran.
    this.applicationProvider = InstanceFactory.create(builder.application);
    // Client builder and logging interceptor are singletons as well, created only when the client
    // is first requested.
    this.providerOkHttpClientBuilderProvider =
        DoubleCheck.provider(HttpModule_ProviderOkHttpClientBuilderFactory.create());
    this.providerHttpLoggingInterceptorProvider =
        DoubleCheck.provider(HttpModule_ProviderHttpLoggingInterceptorFactory.create());
    // The raw cast passes the APP provider where the factory declares a provider of another type;
    // the three inputs are all providers, so none of them is resolved until the client itself is
    // first requested.
    this.providerOkHttpClientProvider =
        DoubleCheck.provider(
            HttpModule_ProviderOkHttpClientFactory.create(
                (Provider) applicationProvider,
                providerOkHttpClientBuilderProvider,
                providerHttpLoggingInterceptorProvider));
    // Retrofit is built from the cached Retrofit.Builder and the cached client; since both are
    // DoubleCheck providers, every Retrofit use goes through the one client instance.
    this.providerRetrofitProvider =
        DoubleCheck.provider(
            HttpModule_ProviderRetrofitFactory.create(
                providerRetrofitBuilderProvider, providerOkHttpClientProvider));
    // Top of the chain: the first get here triggers Retrofit, which triggers the Retrofit builder
    // and the client, which in turn triggers the application, client builder and interceptor, six
    // objects in all; every later get returns the cached ApiService without touching the others.
    this.providerApiServiceProvider =
        DoubleCheck.provider(
            HttpModule_ProviderApiServiceFactory.create(providerRetrofitProvider));
  }

  /**
   * Called with the application object to install its five dispatchers; nothing else on the root
   * is public apart from builder.
   */
  @Override
  public void inject(APP app) {
    injectAPP(app);
  }

  /**
   * Installs a freshly built dispatcher for each of activities, receivers, framework fragments,
   * services and content providers; the APP forwards later injection requests to these fields, so
   * they must all be set before any activity or service is injected.
   */
  private APP injectAPP(APP instance) {
    DaggerApplication_MembersInjector.injectActivityInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(
        instance, getDispatchingAndroidInjectorOfBroadcastReceiver());
    DaggerApplication_MembersInjector.injectFragmentInjector(
        instance, getDispatchingAndroidInjectorOfFragment());
    DaggerApplication_MembersInjector.injectServiceInjector(
        instance, getDispatchingAndroidInjectorOfService());
    DaggerApplication_MembersInjector.injectContentProviderInjector(
        instance, getDispatchingAndroidInjectorOfContentProvider());
    // Runs last so the APP is marked as injected only after every injector field holds its
    // dispatcher.
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    return instance;
  }

  /**
   * Builder for one MainActivity injection; a new instance is made on each get of the provider, so
   * the seed from an earlier activity never reaches a later one.
   */
  private final class MainActivitySubcomponentBuilder
      extends ActivityBindingModule_MainActivity.MainActivitySubcomponent.Builder {
    private MainActivity seedInstance;

    /**
     * Called by the dispatcher after seedInstance; returns a new subcomponent each time, so
     * MainActivity's fragment providers belong to one activity instance.
     */
    @Override
    public ActivityBindingModule_MainActivity.MainActivitySubcomponent build() {
      // Fails when seedInstance was never called; the message carries the canonical name, e.g.
      // com.calrolin.advertsales.main.MainActivity must be set.
      if (seedInstance == null) {
        throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MainActivity activity) {
      // Preconditions.checkNotNull throws NullPointerException for a null activity, so the field
      // is only ever unset or non-null.
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Per-activity subcomponent for MainActivity: unlike the other activities it binds three support
   * fragments, so its fragment dispatcher has a real map instead of an empty one.
   */
  private final class MainActivitySubcomponentImpl
      implements ActivityBindingModule_MainActivity.MainActivitySubcomponent {
    /**
     * Fragment builder providers, set once per subcomponent in initialize; each get still returns
     * a new builder.
     */
    private Provider<MainModule_ListFragment.ListFragmentSubcomponent.Builder>
        listFragmentSubcomponentBuilderProvider;

    private Provider<MainModule_EmptyFragment.EmptyFragmentSubcomponent.Builder>
        emptyFragmentSubcomponentBuilderProvider;

    private Provider<MainModule_FilterFragment.FilterFragmentSubcomponent.Builder>
        filterFragmentSubcomponentBuilderProvider;

    /**
     * The constructor runs initialize at once, so the fragment providers exist before inject or
     * any fragment lookup can read them.
     */
    private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {

      initialize(builder);
    }

    /**
     * Maps ListFragment, EmptyFragment and FilterFragment to their builder providers, with raw
     * casts as in the root maps; these are android.support.v4 fragments, not the framework type
     * the root's empty map covers.
     */
    private Map<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
        getMapOfClassOfAndProviderOfFactoryOf() {
      return MapBuilder
          .<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              newMapBuilder(3)
          .put(ListFragment.class, (Provider) listFragmentSubcomponentBuilderProvider)
          .put(EmptyFragment.class, (Provider) emptyFragmentSubcomponentBuilderProvider)
          .put(FilterFragment.class, (Provider) filterFragmentSubcomponentBuilderProvider)
          .build();
    }

    /**
     * Used both as MainActivity's support fragment injector and as each of its three fragments'
     * child fragment injector, so nested support fragments resolve against the same three
     * bindings; each call builds a new dispatcher over the same provider fields.
     */
    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          getMapOfClassOfAndProviderOfFactoryOf());
    }

    /**
     * Assigns the three fragment providers; the map above reads these fields, so this must finish
     * before any dispatcher is built.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final MainActivitySubcomponentBuilder builder) {
      // Each get returns a new ListFragmentSubcomponentBuilder tied, as an inner class, to this
      // activity subcomponent.
      this.listFragmentSubcomponentBuilderProvider =
          new Provider<MainModule_ListFragment.ListFragmentSubcomponent.Builder>() {
            @Override
            public MainModule_ListFragment.ListFragmentSubcomponent.Builder get() {
              return new ListFragmentSubcomponentBuilder();
            }
          };
      this.emptyFragmentSubcomponentBuilderProvider =
          new Provider<MainModule_EmptyFragment.EmptyFragmentSubcomponent.Builder>() {
            @Override
            public MainModule_EmptyFragment.EmptyFragmentSubcomponent.Builder get() {
              return new EmptyFragmentSubcomponentBuilder();
            }
          };
      this.filterFragmentSubcomponentBuilderProvider =
          new Provider<MainModule_FilterFragment.FilterFragmentSubcomponent.Builder>() {
            @Override
            public MainModule_FilterFragment.FilterFragmentSubcomponent.Builder get() {
              return new FilterFragmentSubcomponentBuilder();
            }
          };
    }

    /**
     * Entry from the dispatcher after build; the writes live in the private method below, which
     * returns the instance.
     */
    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    /**
     * Sets the support fragment dispatcher from this subcomponent, the framework fragment
     * dispatcher from the root, and ApiService twice: once through the base activity's injector
     * and once through MainActivity's own.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      // The framework fragment dispatcher comes from the root, whose map is empty.
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      AppBaseActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      // Both ApiService gets hit the same DoubleCheck provider, so the base field and this field
      // hold the same object.
      MainActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }

    /**
     * Builder for one ListFragment injection, created by this activity subcomponent's provider; as
     * an inner class of the activity impl it reaches that impl and, through it, the root.
     */
    private final class ListFragmentSubcomponentBuilder
        extends MainModule_ListFragment.ListFragmentSubcomponent.Builder {
      private ListFragment seedInstance;

      @Override
      public MainModule_ListFragment.ListFragmentSubcomponent build() {
        // Guards against build without seedInstance; e.g. the message reads
        // com.calrolin.advertsales.main.ListFragment must be set.
        if (seedInstance == null) {
          throw new IllegalStateException(ListFragment.class.getCanonicalName() + " must be set");
        }
        return new ListFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(ListFragment fragment) {
        this.seedInstance = Preconditions.checkNotNull(fragment);
      }
    }

    /**
     * Same seeding rule for EmptyFragment: build throws IllegalStateException unless seedInstance
     * was given a non-null fragment.
     */
    private final class EmptyFragmentSubcomponentBuilder
        extends MainModule_EmptyFragment.EmptyFragmentSubcomponent.Builder {
      private EmptyFragment seedInstance;

      @Override
      public MainModule_EmptyFragment.EmptyFragmentSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(EmptyFragment.class.getCanonicalName() + " must be set");
        }
        return new EmptyFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(EmptyFragment fragment) {
        this.seedInstance = Preconditions.checkNotNull(fragment);
      }
    }

    /**
     * FilterFragment lives in the media package, so an unseeded build reports
     * com.calrolin.advertsales.main.media.FilterFragment must be set.
     */
    private final class FilterFragmentSubcomponentBuilder
        extends MainModule_FilterFragment.FilterFragmentSubcomponent.Builder {
      private FilterFragment seedInstance;

      @Override
      public MainModule_FilterFragment.FilterFragmentSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(FilterFragment.class.getCanonicalName() + " must be set");
        }
        return new FilterFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(FilterFragment fragment) {
        this.seedInstance = Preconditions.checkNotNull(fragment);
      }
    }

    /**
     * Stateless ListFragment injector; the constructor receives the builder but keeps nothing from
     * it.
     */
    private final class ListFragmentSubcomponentImpl
        implements MainModule_ListFragment.ListFragmentSubcomponent {
      private ListFragmentSubcomponentImpl(ListFragmentSubcomponentBuilder builder) {}

      @Override
      public void inject(ListFragment fragment) {
        injectListFragment(fragment);
      }

      /**
       * Gives the fragment the enclosing MainActivity subcomponent's dispatcher for its child
       * fragments, then the shared ApiService.
       */
      private ListFragment injectListFragment(ListFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(
            instance, MainActivitySubcomponentImpl.this.getDispatchingAndroidInjectorOfFragment());
        ListFragment_MembersInjector.injectApiService(
            instance, DaggerAppComponent.this.providerApiServiceProvider.get());
        return instance;
      }
    }

    /**
     * EmptyFragment injector, with no fields of its own.
     */
    private final class EmptyFragmentSubcomponentImpl
        implements MainModule_EmptyFragment.EmptyFragmentSubcomponent {
      private EmptyFragmentSubcomponentImpl(EmptyFragmentSubcomponentBuilder builder) {}

      @Override
      public void inject(EmptyFragment fragment) {
        injectEmptyFragment(fragment);
      }

      /**
       * Writes only the child fragment injector; no ApiService reaches this fragment.
       */
      private EmptyFragment injectEmptyFragment(EmptyFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(
            instance, MainActivitySubcomponentImpl.this.getDispatchingAndroidInjectorOfFragment());
        return instance;
      }
    }

    /**
     * FilterFragment injector, likewise without state.
     */
    private final class FilterFragmentSubcomponentImpl
        implements MainModule_FilterFragment.FilterFragmentSubcomponent {
      private FilterFragmentSubcomponentImpl(FilterFragmentSubcomponentBuilder builder) {}

      @Override
      public void inject(FilterFragment fragment) {
        injectFilterFragment(fragment);
      }

      /**
       * FilterFragment receives only the child fragment dispatcher from the MainActivity
       * subcomponent.
       */
      private FilterFragment injectFilterFragment(FilterFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(
            instance, MainActivitySubcomponentImpl.this.getDispatchingAndroidInjectorOfFragment());
        return instance;
      }
    }
  }

  /**
   * ListActivity builder: fresh per injection, with the same seed-before-build rule and the same
   * null rejection in seedInstance.
   */
  private final class ListActivitySubcomponentBuilder
      extends ActivityBindingModule_ListActivity.ListActivitySubcomponent.Builder {
    private ListActivity seedInstance;

    @Override
    public ActivityBindingModule_ListActivity.ListActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(ListActivity.class.getCanonicalName() + " must be set");
      }
      return new ListActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ListActivity activity) {
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * ListActivity subcomponent holds no providers of its own and reads only the root's.
   */
  private final class ListActivitySubcomponentImpl
      implements ActivityBindingModule_ListActivity.ListActivitySubcomponent {
    private ListActivitySubcomponentImpl(ListActivitySubcomponentBuilder builder) {}

    /**
     * Built anew on each call over an empty map, so no support fragment inside ListActivity can be
     * injected through it.
     */
    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              emptyMap());
    }

    @Override
    public void inject(ListActivity activity) {
      injectListActivity(activity);
    }

    /**
     * Same four writes as MainActivity: both fragment dispatchers, then the base ApiService field
     * and ListActivity's own, both set to the one cached ApiService.
     */
    private ListActivity injectListActivity(ListActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      AppBaseActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      ListActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * TestActivity builder; build throws with TestActivity's canonical name if no activity was
   * seeded.
   */
  private final class TestActivitySubcomponentBuilder
      extends ActivityBindingModule_TestActivity.TestActivitySubcomponent.Builder {
    private TestActivity seedInstance;

    @Override
    public ActivityBindingModule_TestActivity.TestActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(TestActivity.class.getCanonicalName() + " must be set");
      }
      return new TestActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TestActivity activity) {
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * TestActivity subcomponent, stateless, with an empty support fragment map.
   */
  private final class TestActivitySubcomponentImpl
      implements ActivityBindingModule_TestActivity.TestActivitySubcomponent {
    private TestActivitySubcomponentImpl(TestActivitySubcomponentBuilder builder) {}

    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              emptyMap());
    }

    @Override
    public void inject(TestActivity activity) {
      injectTestActivity(activity);
    }

    /**
     * Only TestActivity's own ApiService injector runs here; the base activity injector is not
     * called for this class.
     */
    private TestActivity injectTestActivity(TestActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      TestActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * PhotoViewActivity builder, same seeding contract as the others.
   */
  private final class PhotoViewActivitySubcomponentBuilder
      extends ActivityBindingModule_PhotoViewActivity.PhotoViewActivitySubcomponent.Builder {
    private PhotoViewActivity seedInstance;

    @Override
    public ActivityBindingModule_PhotoViewActivity.PhotoViewActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(PhotoViewActivity.class.getCanonicalName() + " must be set");
      }
      return new PhotoViewActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PhotoViewActivity activity) {
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless subcomponent for PhotoViewActivity.
   */
  private final class PhotoViewActivitySubcomponentImpl
      implements ActivityBindingModule_PhotoViewActivity.PhotoViewActivitySubcomponent {
    private PhotoViewActivitySubcomponentImpl(PhotoViewActivitySubcomponentBuilder builder) {}

    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              emptyMap());
    }

    @Override
    public void inject(PhotoViewActivity activity) {
      injectPhotoViewActivity(activity);
    }

    /**
     * No PhotoViewActivity-specific injector runs; the only ApiService write goes through the base
     * activity's injector.
     */
    private PhotoViewActivity injectPhotoViewActivity(PhotoViewActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      AppBaseActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * EditActivity builder, fresh per injection.
   */
  private final class EditActivitySubcomponentBuilder
      extends ActivityBindingModule_EditActivity.EditActivitySubcomponent.Builder {
    private EditActivity seedInstance;

    @Override
    public ActivityBindingModule_EditActivity.EditActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(EditActivity.class.getCanonicalName() + " must be set");
      }
      return new EditActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(EditActivity activity) {
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless subcomponent for EditActivity, with an empty support fragment map.
   */
  private final class EditActivitySubcomponentImpl
      implements ActivityBindingModule_EditActivity.EditActivitySubcomponent {
    private EditActivitySubcomponentImpl(EditActivitySubcomponentBuilder builder) {}

    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              emptyMap());
    }

    @Override
    public void inject(EditActivity activity) {
      injectEditActivity(activity);
    }

    /**
     * Writes the base ApiService field and EditActivity's own, both from the one cached
     * ApiService.
     */
    private EditActivity injectEditActivity(EditActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      AppBaseActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      EditActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * Builder for QRCodeActivity, seeded before build like the rest.
   */
  private final class QRCodeActivitySubcomponentBuilder
      extends ActivityBindingModule_QrCodeActivity.QRCodeActivitySubcomponent.Builder {
    private QRCodeActivity seedInstance;

    @Override
    public ActivityBindingModule_QrCodeActivity.QRCodeActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(QRCodeActivity.class.getCanonicalName() + " must be set");
      }
      return new QRCodeActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(QRCodeActivity activity) {
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless subcomponent for QRCodeActivity.
   */
  private final class QRCodeActivitySubcomponentImpl
      implements ActivityBindingModule_QrCodeActivity.QRCodeActivitySubcomponent {
    private QRCodeActivitySubcomponentImpl(QRCodeActivitySubcomponentBuilder builder) {}

    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              emptyMap());
    }

    @Override
    public void inject(QRCodeActivity activity) {
      injectQRCodeActivity(activity);
    }

    /**
     * Base-class ApiService only; no activity-specific injector is called.
     */
    private QRCodeActivity injectQRCodeActivity(QRCodeActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      AppBaseActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * SearchActivity builder, fresh per injection.
   */
  private final class SearchActivitySubcomponentBuilder
      extends ActivityBindingModule_SearchActivity.SearchActivitySubcomponent.Builder {
    private SearchActivity seedInstance;

    @Override
    public ActivityBindingModule_SearchActivity.SearchActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(SearchActivity.class.getCanonicalName() + " must be set");
      }
      return new SearchActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SearchActivity activity) {
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless subcomponent for SearchActivity.
   */
  private final class SearchActivitySubcomponentImpl
      implements ActivityBindingModule_SearchActivity.SearchActivitySubcomponent {
    private SearchActivitySubcomponentImpl(SearchActivitySubcomponentBuilder builder) {}

    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              emptyMap());
    }

    @Override
    public void inject(SearchActivity activity) {
      injectSearchActivity(activity);
    }

    /**
     * Writes the base ApiService field and SearchActivity's own, both the same cached object.
     */
    private SearchActivity injectSearchActivity(SearchActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      AppBaseActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      SearchActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * LoginActivity builder, fresh per injection.
   */
  private final class LoginActivitySubcomponentBuilder
      extends ActivityBindingModule_LoginActivity.LoginActivitySubcomponent.Builder {
    private LoginActivity seedInstance;

    @Override
    public ActivityBindingModule_LoginActivity.LoginActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(LoginActivity.class.getCanonicalName() + " must be set");
      }
      return new LoginActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LoginActivity activity) {
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless subcomponent for LoginActivity.
   */
  private final class LoginActivitySubcomponentImpl
      implements ActivityBindingModule_LoginActivity.LoginActivitySubcomponent {
    private LoginActivitySubcomponentImpl(LoginActivitySubcomponentBuilder builder) {}

    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              emptyMap());
    }

    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    /**
     * Writes the base ApiService field and LoginActivity's own, both the same cached object.
     */
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      AppBaseActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      LoginActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * SettingActivity builder, fresh per injection.
   */
  private final class SettingActivitySubcomponentBuilder
      extends ActivityBindingModule_SettingActivity.SettingActivitySubcomponent.Builder {
    private SettingActivity seedInstance;

    @Override
    public ActivityBindingModule_SettingActivity.SettingActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(SettingActivity.class.getCanonicalName() + " must be set");
      }
      return new SettingActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SettingActivity activity) {
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless subcomponent for SettingActivity.
   */
  private final class SettingActivitySubcomponentImpl
      implements ActivityBindingModule_SettingActivity.SettingActivitySubcomponent {
    private SettingActivitySubcomponentImpl(SettingActivitySubcomponentBuilder builder) {}

    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              emptyMap());
    }

    @Override
    public void inject(SettingActivity activity) {
      injectSettingActivity(activity);
    }

    /**
     * Base-class ApiService only; SettingActivity has no injector call of its own here.
     */
    private SettingActivity injectSettingActivity(SettingActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      AppBaseActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * CommonWebViewActivity builder, fresh per injection.
   */
  private final class CommonWebViewActivitySubcomponentBuilder
      extends ActivityBindingModule_CommonWebViewActivity.CommonWebViewActivitySubcomponent.Builder {
    private CommonWebViewActivity seedInstance;

    @Override
    public ActivityBindingModule_CommonWebViewActivity.CommonWebViewActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(CommonWebViewActivity.class.getCanonicalName() + " must be set");
      }
      return new CommonWebViewActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CommonWebViewActivity activity) {
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless subcomponent for CommonWebViewActivity.
   */
  private final class CommonWebViewActivitySubcomponentImpl
      implements ActivityBindingModule_CommonWebViewActivity.CommonWebViewActivitySubcomponent {
    private CommonWebViewActivitySubcomponentImpl(CommonWebViewActivitySubcomponentBuilder builder) {}

    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              emptyMap());
    }

    @Override
    public void inject(CommonWebViewActivity activity) {
      injectCommonWebViewActivity(activity);
    }

    /**
     * Writes the base ApiService field and CommonWebViewActivity's own, both the same cached
     * object.
     */
    private CommonWebViewActivity injectCommonWebViewActivity(CommonWebViewActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      AppBaseActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      CommonWebViewActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * TakePhotoActivity builder, fresh per injection.
   */
  private final class TakePhotoActivitySubcomponentBuilder
      extends ActivityBindingModule_TakePhotoActivity.TakePhotoActivitySubcomponent.Builder {
    private TakePhotoActivity seedInstance;

    @Override
    public ActivityBindingModule_TakePhotoActivity.TakePhotoActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(TakePhotoActivity.class.getCanonicalName() + " must be set");
      }
      return new TakePhotoActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TakePhotoActivity activity) {
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless subcomponent for TakePhotoActivity.
   */
  private final class TakePhotoActivitySubcomponentImpl
      implements ActivityBindingModule_TakePhotoActivity.TakePhotoActivitySubcomponent {
    private TakePhotoActivitySubcomponentImpl(TakePhotoActivitySubcomponentBuilder builder) {}

    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              emptyMap());
    }

    @Override
    public void inject(TakePhotoActivity activity) {
      injectTakePhotoActivity(activity);
    }

    /**
     * Base-class ApiService only, after the two fragment dispatchers.
     */
    private TakePhotoActivity injectTakePhotoActivity(TakePhotoActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      AppBaseActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * TaskDetailActivity builder, fresh per injection.
   */
  private final class TaskDetailActivitySubcomponentBuilder
      extends ActivityBindingModule_TaskDetailActivity.TaskDetailActivitySubcomponent.Builder {
    private TaskDetailActivity seedInstance;

    @Override
    public ActivityBindingModule_TaskDetailActivity.TaskDetailActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(TaskDetailActivity.class.getCanonicalName() + " must be set");
      }
      return new TaskDetailActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TaskDetailActivity activity) {
      this.seedInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless subcomponent for TaskDetailActivity.
   */
  private final class TaskDetailActivitySubcomponentImpl
      implements ActivityBindingModule_TaskDetailActivity.TaskDetailActivitySubcomponent {
    private TaskDetailActivitySubcomponentImpl(TaskDetailActivitySubcomponentBuilder builder) {}

    private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
              emptyMap());
    }

    @Override
    public void inject(TaskDetailActivity activity) {
      injectTaskDetailActivity(activity);
    }

    /**
     * Writes the base ApiService field and TaskDetailActivity's own, both the same cached object.
     */
    private TaskDetailActivity injectTaskDetailActivity(TaskDetailActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
          instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfFragment());
      AppBaseActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      TaskDetailActivity_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * Service builders keep the same contract: seedInstance takes the service and rejects null, and
   * build refuses to run without it.
   */
  private final class UploadTaskServiceSubcomponentBuilder
      extends ActivityBindingModule_UploadTaskService.UploadTaskServiceSubcomponent.Builder {
    private UploadTaskService seedInstance;

    @Override
    public ActivityBindingModule_UploadTaskService.UploadTaskServiceSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(UploadTaskService.class.getCanonicalName() + " must be set");
      }
      return new UploadTaskServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(UploadTaskService service) {
      this.seedInstance = Preconditions.checkNotNull(service);
    }
  }

  /**
   * Services get no fragment dispatchers, so this subcomponent only carries the ApiService write.
   */
  private final class UploadTaskServiceSubcomponentImpl
      implements ActivityBindingModule_UploadTaskService.UploadTaskServiceSubcomponent {
    private UploadTaskServiceSubcomponentImpl(UploadTaskServiceSubcomponentBuilder builder) {}

    @Override
    public void inject(UploadTaskService service) {
      injectUploadTaskService(service);
    }

    /**
     * The only write is ApiService through UploadTaskService's injector.
     */
    private UploadTaskService injectUploadTaskService(UploadTaskService instance) {
      UploadTaskService_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * DownloadTaskService builder, fresh per injection.
   */
  private final class DownloadTaskServiceSubcomponentBuilder
      extends ActivityBindingModule_DownloadTaskService.DownloadTaskServiceSubcomponent.Builder {
    private DownloadTaskService seedInstance;

    @Override
    public ActivityBindingModule_DownloadTaskService.DownloadTaskServiceSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(DownloadTaskService.class.getCanonicalName() + " must be set");
      }
      return new DownloadTaskServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DownloadTaskService service) {
      this.seedInstance = Preconditions.checkNotNull(service);
    }
  }

  private final class DownloadTaskServiceSubcomponentImpl
      implements ActivityBindingModule_DownloadTaskService.DownloadTaskServiceSubcomponent {
    private DownloadTaskServiceSubcomponentImpl(DownloadTaskServiceSubcomponentBuilder builder) {}

    @Override
    public void inject(DownloadTaskService service) {
      injectDownloadTaskService(service);
    }

    /**
     * The only write is ApiService through DownloadTaskService's injector.
     */
    private DownloadTaskService injectDownloadTaskService(DownloadTaskService instance) {
      DownloadTaskService_MembersInjector.injectApiService(
          instance, DaggerAppComponent.this.providerApiServiceProvider.get());
      return instance;
    }
  }

  /**
   * CompressTaskService builder, fresh per injection.
   */
  private final class CompressTaskServiceSubcomponentBuilder
      extends ActivityBindingModule_CompressTaskService.CompressTaskServiceSubcomponent.Builder {
    private CompressTaskService seedInstance;

    @Override
    public ActivityBindingModule_CompressTaskService.CompressTaskServiceSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(CompressTaskService.class.getCanonicalName() + " must be set");
      }
      return new CompressTaskServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CompressTaskService service) {
      this.seedInstance = Preconditions.checkNotNull(service);
    }
  }

  /**
   * Subcomponent for CompressTaskService, stateless.
   */
  private final class CompressTaskServiceSubcomponentImpl
      implements ActivityBindingModule_CompressTaskService.CompressTaskServiceSubcomponent {
    private CompressTaskServiceSubcomponentImpl(CompressTaskServiceSubcomponentBuilder builder) {}

    /**
     * Nothing is injected, so the service is left untouched; the binding still lets the service
     * dispatcher find a factory for this class instead of failing the lookup.
     */
    @Override
    public void inject(CompressTaskService service) {}
  }

  /**
   * Static because it exists before any component instance; it collects the one required input,
   * the APP.
   */
  private static final class Builder implements AppComponent.Builder {
    private APP application;

    @Override
    public AppComponent build() {
      // Refuses to build without application; e.g. the message reads
      // com.calrolin.advertsales.app.APP must be set.
      if (application == null) {
        throw new IllegalStateException(APP.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    @Override
    public Builder application(APP app) {
      // Rejects null at once with NullPointerException, then returns this so the call can be
      // chained straight into build.
      this.application = Preconditions.checkNotNull(app);
      return this;
    }
  }
}
