/*
 * Checks the main screen after login: one pager page per menu item, the drawer's entries, clearing
 * the cache, Back handling, and how the drawer follows the stored user. Private helpers list the
 * pager's fragments through its adapter, open the activity a click started, send a full Back
 * press, and click the clear-cache entry to return its dialog. Every test logs in through
 * AppHarness against the stub backend from the rule. Some tests stop the server to see what the
 * pages do when modules cannot be fetched again.
 */
package com.calrolin.advertsales.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.main.media.FilterFragment;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.UploadTaskEntity;
import com.calrolin.advertsales.model.local.UserInfoEntity;
import com.calrolin.advertsales.service.UploadTaskService;
import com.calrolin.advertsales.setting.SettingActivity;
import com.calrolin.advertsales.utils.DbHelper;
import com.calrolin.advertsales.utils.StoreUtils;
import com.calrolin.advertsales.webview.CommonWebViewActivity;
import com.calrolin.advertsales.webview.LoginActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J4 and J5: the main screen after login, its drawer, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives each test its own stub server, whose base URL and stop method the tests use.
     */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    /**
     * Asks the adapter for the fragment at each position, so the list reflects what the pager
     * serves at the time of the call.
     */
    private static List<Fragment> pages(MainActivity main) {
        PagerAdapter adapter = main.mViewPager.getAdapter();
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            pages.add(((FragmentPagerAdapter) adapter).getItem(i));
        }
        return pages;
    }

    private static <T extends Activity> T opened(MainActivity main, Class<T> type) {
        // Fails unless the next started activity is of the given type, then builds and sets that
        // activity up from the same intent so its views can be read.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Presses and releases Back, as the system delivers it. */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static MaterialDialog clearCache(MainActivity main) {
        // The latest dialog after the click is taken to be the confirmation that the clear-cache
        // entry shows.
        main.findViewById(R.id.rv_clear_cache).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainScreenShowsOnePagePerMenuItem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // GPS is turned off before login so that the screen warns with a toast that photos will
        // carry no location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        MainActivity main = AppHarness.logIn(1).get();

        // menus 广告位 (module 11), 巡检 (module 13), 统计 (module 19, not in the tenant)
        BottomNavigationView bar = main.findViewById(R.id.bn_navigate);
        Menu menu = bar.getMenu();
        // Three menu items are shown even though module 19 is not in the tenant; that third item
        // has no icon and gets an EmptyFragment page.
        assertEquals(3, menu.size());
        assertEquals("巡检", menu.getItem(1).getTitle());
        assertNotNull(menu.getItem(0).getIcon());
        assertNull(menu.getItem(2).getIcon());
        assertTrue(menu.getItem(0).isChecked());
        List<Fragment> pages = pages(main);
        assertEquals(13, pages.get(1).getArguments().getInt("tenantModuleId"));
        assertTrue(pages.get(0) instanceof ListFragment);
        assertTrue(pages.get(2) instanceof EmptyFragment);
        // The view with id 3 is the third menu item, and clicking it moves the pager to index 2.
        bar.findViewById(3).performClick();
        assertEquals(2, main.mViewPager.getCurrentItem());

        assertEquals("张三(城区分公司)", main.mTvUserName.getText().toString());
        assertEquals("13800138000", main.mTvCellPhone.getText().toString());
        // The entry for switching systems is visible because the stored user has more than one
        // tenant; the last test shows it hidden with one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rv_change_system).getVisibility());
        assertTrue(ShadowToast.showedToast(
                "您没有开启定位服务，拍摄的照片将不会携带位置信息！若要携带位置信息，请开启定位服务后重启应用"));

        android.app.Fragment asker = main.getFragmentManager().findFragmentByTag(RxPermissions.TAG);
        int denied = PackageManager.PERMISSION_DENIED;
        // The permission request goes through the headless fragment that RxPermissions adds;
        // feeding it four denials brings up the storage-permission dialog.
        asker.onRequestPermissionsResult(0, new String[4], new int[]{denied, denied, denied, denied});
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("您未授权存储权限"));

        // The first Back only toasts and keeps the activity open, and a second Back right after
        // finishes it.
        back(main);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.exitWithinDoubleClick)));
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndClearCacheRebuildsThePages() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        // Drawer pages load from this base URL plus their path.
        String base = backend.server.getUrl();

        main.findViewById(R.id.rl_message).performClick();
        BridgeWebView page = opened(main, CommonWebViewActivity.class).findViewById(R.id.webView);
        assertEquals(base + "remote/#/notifications", page.getLoadedUrls().get(0));
        main.findViewById(R.id.rv_center).performClick();
        page = opened(main, CommonWebViewActivity.class).findViewById(R.id.webView);
        assertEquals(base + "remote/#/menu", page.getLoadedUrls().get(0));
        main.findViewById(R.id.rv_setting).performClick();
        opened(main, SettingActivity.class);

        // A cached photo is stored so the test can check that clearing the cache removes it.
        FileResEntity.insert("photos/gg-001-1.png", "<105>", "p", new byte[]{1}, null);
        List<Fragment> before = pages(main);
        MaterialDialog dialog = clearCache(main);
        assertEquals("您确定要清除缓存吗？", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Clearing wipes the modules and fetches them again, so the test waits until the rebuilt
        // first page is a list once more; the old fragment must not be reused.
        AppHarness.waitFor(() -> pages(main).get(0) instanceof ListFragment);
        List<Fragment> after = pages(main);
        assertTrue(after.get(1) instanceof ListFragment && after.get(2) instanceof EmptyFragment);
        assertFalse(after.contains(before.get(0)));
        assertNull(FileResEntity.pureQueryByPath("photos/gg-001-1.png"));

        main.findViewById(R.id.rv_change_system).performClick();
        // Switching systems finishes the main screen and opens login at the tenant choice.
        assertTrue(main.isFinishing());
        page = opened(main, LoginActivity.class).findViewById(R.id.webView);
        assertEquals("https://portal.example/#/app/selectTenant", page.getLoadedUrls().get(0));

        main.findViewById(R.id.ll_exit).performClick();
        // Logging out clears the refresh token and opens login at the login page.
        assertEquals("", StoreUtils.getRefreshToken());
        page = opened(main, LoginActivity.class).findViewById(R.id.webView);
        assertEquals("https://portal.example/#/app/login", page.getLoadedUrls().get(0));
    }

    @Test
    public void clearCacheCountsUnuploadedPhotosAndCancelResumesUploading() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        // drops the three services MainActivity starts
        while (shadowOf(main.getApplication()).getNextStartedService() != null) {
        }
        // One upload task is left pending, so the clear-cache dialog counts one photo that is not
        // yet uploaded.
        UploadTaskEntity.insert(1, "/x.jpg", "<105>", "p", Collections.singletonList(1), null, null);

        MaterialDialog dialog = clearCache(main);
        assertEquals("目前仍有1张照片未上传，清除缓存将删除这些未上传的照片，您确定要操作吗？",
                dialog.getContentView().getText().toString());
        // Cancelling starts the upload service again, which is the only service started since the
        // drain above.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent restarted = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(UploadTaskService.class.getName(), restarted.getComponent().getClassName());

        // Confirming deletes the pending tasks along with the cache.
        clearCache(main).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, UploadTaskEntity.queryAllUnupload().size());
        // the menus fetched again rebuild the pages before the next test begins
        AppHarness.waitFor(() -> pages(main).get(0) instanceof ListFragment);
    }

    @Test
    public void pagesAreKeptWhenTheirModulesDoNotChange() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        // With the backend gone the wiped modules are not fetched again: every page is empty, and
        // a second clear finds the same (no) modules and keeps its pages.
        backend.server.stop();

        // The wipe and the failed fetch end in an error toast, and the test waits for it before
        // reading the pages.
        clearCache(main).getActionButton(DialogAction.POSITIVE).performClick();
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("未知错误"));
        List<Fragment> empty = pages(main);
        assertTrue(empty.get(0) instanceof EmptyFragment);

        clearCache(main).getActionButton(DialogAction.POSITIVE).performClick();
        // The second clear finds the same empty module set and keeps the very same fragment
        // instances.
        assertSame(empty.get(0), pages(main).get(0));
    }

    @Test
    public void backClosesAFilterFirstAndLeavesOnlyWithinTwoSeconds() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        // A filter on the back stack is handled by the first Back, which pops it without a toast
        // or exit prompt.
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, new FilterFragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();

        back(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fl_container));
        assertEquals(0, ShadowToast.shownToastCount());

        back(main);
        // Waiting 2100 ms lets the two-second window lapse, so the third press toasts again
        // instead of finishing: two toasts in all, and the activity stays open.
        Thread.sleep(2100);
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theDrawerFollowsTheStoredUserAndItsLossAsksForLogin() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.logIn(1);
        MainActivity main = controller.get();
        // the stored user now has one tenant, named X
        UserInfoEntity user = UserInfoEntity.query();
        // Removes the flat JSON object that mentions that tenant, with its leading comma, from the
        // stored user, leaving a single tenant.
        user.setJson(user.getJson().replaceAll(",\\{[^{}]*郊县[^{}]*\\}", ""));
        user.setTenantName("X");
        DbHelper.getDaoSession().getUserInfoEntityDao().update(user);

        // Pausing and resuming makes the drawer read the stored user again: with one tenant the
        // switch entry is gone, and the name shows tenant X.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.rv_change_system).getVisibility());
        assertEquals("张三(X)", main.mTvUserName.getText().toString());

        // With no stored user, resuming shows the invalid-user toast, clears the token and opens
        // login.
        UserInfoEntity.deleteAll();
        controller.pause().resume();
        assertTrue(ShadowToast.showedToast("用户信息失效(code=1)，请重新登录！"));
        assertEquals("", StoreUtils.getToken());
        opened(main, LoginActivity.class);
    }
}
