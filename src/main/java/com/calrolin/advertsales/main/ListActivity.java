/*
 * Shows module instance rows in a BridgeWebView and answers the page's bridge calls. onCreate
 * collects instance ids from the intent and registers upload and reload receivers that refresh the
 * page for this module. It then installs the bridge handlers and loads the page. The page asks for
 * rows through getData. Rows come from the local InstanceEntity store when offline support is on,
 * or from the server, where grouped modules need a second query for group members. Received rows
 * are kept so tapRow can find them by id, and takePhoto refreshes the page after the photo step.
 */
package com.calrolin.advertsales.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity;
import com.calrolin.advertsales.base.BaseObserver;
import com.calrolin.advertsales.broadcast.ReloadReceiver;
import com.calrolin.advertsales.broadcast.UploadReceiver;
import com.calrolin.advertsales.model.local.InstanceEntity;
import com.calrolin.advertsales.model.local.TenantModuleEntity;
import com.calrolin.advertsales.model.response.InstanceInfoResponse;
import com.calrolin.advertsales.service.UploadTaskService;
import com.calrolin.advertsales.utils.Callback;
import com.calrolin.advertsales.webview.AbstractProxyWebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class ListActivity extends AppBaseActivity {

  public final static String TAG = "c.t.a.m.ListActivity";
  /**
   * BUNDLE参数
   */
  public final static String BUNDLE_INSTANCE_IDS = "instanceIds";
  /**
   * Single-id extra; the value 0 is read as absent.
   */
  public final static String BUNDLE_INSTANCE_ID = "instanceId";

  @Inject
  ApiService apiService;

  @BindView(R.id.webView)
  BridgeWebView mBridgeWebView;

  /**
   * Ids from the intent; they filter every normal page request.
   */
  private List<Integer> mInstanceIds = new ArrayList<>();
  /**
   * Ids of rows received since the last page-1 or full request; a full request (-1/-1) filters by
   * this list instead of mInstanceIds.
   */
  private List<Integer> mAllLoadedInstanceIds = new ArrayList<>();
  /**
   * Row maps received so far, searched by tapRow to find the tapped row by id.
   */
  private List<Map<String, Object>> mAllInstances = new ArrayList<>();

  /**
   * webView是否已经加载
   */
  protected boolean webViewHasLoaded = false;

  /**
   * Both receivers are registered in onCreate and must be unregistered in onDestroy.
   */
  private UploadReceiver mUploadReceiver;
  private ReloadReceiver mReloadReceiver;

  @OnClick(R.id.iv_header)
  public void onClicked(View view) {
    if (view.getId() == R.id.iv_header) {
      finish();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 动态注册上传接收器
    mUploadReceiver = new UploadReceiver();
    // The listener reloads only when the event's moduleId matches mTenantModuleId, so uploads for
    // other modules are ignored.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(UploadTaskService.INTENT_UPLOADED);
    registerReceiver(mUploadReceiver, intentFilter);
    mUploadReceiver.addOnRefreshListener((moduleId, instanceId) -> {
      Timber.d("reload webview by uploaded, mTenantModuleId = %d", mTenantModuleId);
      if (mTenantModuleId == moduleId) {
        reloadWebView();
      }
    });

    // 动态注册重载接收器
    mReloadReceiver = new ReloadReceiver();
    IntentFilter _intentFilter = new IntentFilter();
    _intentFilter.addAction(ActivityHelper.INTENT_RELOAD);
    registerReceiver(mReloadReceiver, _intentFilter);
    mReloadReceiver.addOnReloadListener((moduleId, instanceId) -> {
      Timber.d("reload webview by reload receiver, mTenantModuleId = %d", mTenantModuleId);
      if (mTenantModuleId == moduleId) {
        reloadWebView();
      }
    });

    // With no intent, the receivers are still registered but the web view is neither set up nor
    // loaded.
    Intent intent = this.getIntent();
    if (intent != null) {
      // Both extras add to the same list, for example instanceIds [3, 5] and instanceId 7 give [3,
      // 5, 7].
      int[] instanceIds = intent.getIntArrayExtra(BUNDLE_INSTANCE_IDS);
      if (instanceIds != null) {
        for (int instanceId : instanceIds) {
          mInstanceIds.add(instanceId);
        }
      }

      int instanceId = intent.getIntExtra(BUNDLE_INSTANCE_ID, 0);
      if (instanceId != 0) {
        mInstanceIds.add(instanceId);
      }

      Timber.d("isOfflineSupport = %s", mTenantModuleEntity.initContentBean().getIsOfflineSupport());
      // Handlers are installed before the first load so that the page finds getData and the others
      // when it starts calling them.
      initWebView();
      reloadWebView();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Timber.d("ListActivity::onResume");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Timber.d("ListActivity::onDestroy");
    unregisterReceiver(mUploadReceiver);
    unregisterReceiver(mReloadReceiver);
  }

  @Override
  protected int layoutRes() {
    return R.layout.activity_list;
  }

  /**
   * Installs the bridge handlers through an AbstractProxyWebView whose hooks add getData, tapRow
   * and takePhoto, while the navigation and display hooks do nothing.
   */
  private void initWebView() {
    // 设置默认handler
    mBridgeWebView.setDefaultHandler(new DefaultHandler());

    // 设置代理
    AbstractProxyWebView proxy = new AbstractProxyWebView(mBridgeWebView) {

      @Override
      protected void registerHandler_more() {
        // Answers two request types: itemLayout returns the configured native item layout, and
        // items returns a page of rows. Any other type gets no callback.
        mBridgeWebView.registerHandler("getData", (s, function) -> {
          Map map;
          // Input that does not parse is logged, and the handler returns without answering the
          // page.
          try {
            map = JSON.parseObject(s);
          } catch (Exception e) {
            Timber.e(e);
            return;
          }

          String type = String.valueOf(map.get("type"));
          if ("itemLayout".equals(type)) {
            // 规格布局
            TenantModuleEntity.Content content = mTenantModuleEntity.initContentBean();

            // With no content bean, the layout sent is an empty string.
            String itemLayout = content == null ? "" : content.getCustomLayoutItemForNative();
            Map<String, Object> args = new TreeMap<>();
            args.put("itemLayout", itemLayout);
            function.onCallBack(JSON.toJSONString(args));
          }
          else if ("items".equals(type)) {
            // 请求数据
            Integer page = (Integer) map.get("page");
            Integer pageSize = (Integer) map.get("pageSize");
            List<Integer> instanceIds = mInstanceIds;
            // page and pageSize both -1 means reload everything already loaded, for example -1/-1
            // queries page 0, size 100000, filtered by mAllLoadedInstanceIds. A page of 2 with
            // size 20 is passed through unchanged and filtered by mInstanceIds. If only one value
            // is -1, only that value is replaced.
            if (page == -1 && pageSize == -1) {
              // 强制全局加载
              instanceIds = mAllLoadedInstanceIds;
            }

            int _page = page == -1 ? 0 : page;
            int _pageSize = pageSize == -1 ? 100000 : pageSize;

            getInstancesForWebView(_page, _pageSize, instanceIds, listResponse -> {
              List<Map<String, Object>> instances = listResponse.getData();

              // Page 1 or a full reload starts the accumulation afresh, and later pages append.
              // The clear runs in the callback, after the filter list has already been used by the
              // query or written into the request JSON.
              if ( (page == -1 && pageSize == -1) || page == 1) {
                mAllLoadedInstanceIds.clear();
                mAllInstances.clear();
              }

              mAllInstances.addAll(instances);

              for (Map<String, Object> instance : instances) {
                // The cast relies on id being an Integer. getInstancesFromServer converts Double,
                // Long and BigDecimal ids to int before this point.
                mAllLoadedInstanceIds.add((Integer) instance.get("id"));
              }

              function.onCallBack(JSON.toJSONString(listResponse));
              return null;
            });
          }
        });


        // Looks up the tapped row among the rows loaded so far and runs the configured row action
        // on it.
        mBridgeWebView.registerHandler("tapRow", (s, function) -> {
          Map map;
          try {
            map = JSON.parseObject(s);
          } catch (Exception e) {
            Timber.e(e);
            return;
          }

          int id = (Integer) map.get("id");
          Timber.d("tapRow instance.id = %s", id);

          // 根据id获取对应instance
          Map<String, Object> instance = null;
          for (Map<String, Object> _instance : mAllInstances) {
            // The first match wins. equals compares against a boxed Integer, which is why received
            // ids are normalised to int.
            if (_instance.get("id").equals(id)) {
              instance = _instance;
              break;
            }
          }

          // An id not among the loaded rows gets the input-invalid reply, and no action runs.
          if (instance == null) {
            // 返回参数错误
            function.onCallBack(JSON.toJSONString(CallResponse.createInputInvalid()));
          }
          else {
            // 处理行点击动作
            TenantModuleEntity.Content content = mTenantModuleEntity.initContentBean();
            // The reply is OK whether or not a row action is configured.
            if (content.getNativeRowTapActionForPro() != null) {
              mActivityHelper.handleRowAction(content.getNativeRowTapActionForPro(), instance);
            }

            function.onCallBack(JSON.toJSONString(CallResponse.createOK()));
          }
        });

        mBridgeWebView.registerHandler("takePhoto", (s, function) -> {
          Map map;
          try {
            map = JSON.parseObject(s);
          } catch (Exception e) {
            Timber.e(e);
            return;
          }
          // Converts the ids list to an int array before it reaches takePhoto, for example [1.0,
          // 2L] becomes {1, 2}. An element of any other type leaves 0 in its slot. A non-list ids
          // value is passed on unchanged.
          if (map.get("ids") != null) {
            Object _ids = map.get("ids");
            if (_ids instanceof List) {
              List<Object> ids = (List<Object>) _ids;
              int[] intIds = new int[ids.size()];
              for (int i = 0; i < intIds.length; i++) {
                Object item = ids.get(i);
                if (item instanceof Double) {
                  intIds[i] = ((Double)item).intValue();
                }
                else if (item instanceof Long) {
                  intIds[i] = ((Long)item).intValue();
                }
                else if (item instanceof BigDecimal) {
                  intIds[i] = ((BigDecimal)item).intValue();
                }
                else if (item instanceof Integer) {
                  intIds[i] = ((Integer)item);
                }
              }
              map.put("ids", intIds);
            }
          }

          // When the photo step completes, the page is refreshed first and then told OK. Because
          // the page has already loaded, this refresh goes through updateData.
          mActivityHelper.takePhoto(map, () -> {
            reloadWebView();
            // 返回成功
            function.onCallBack(JSON.toJSONString(CallResponse.createOK()));
          });
        });
      }

      // This hook and the two below are empty, so these proxy behaviours do nothing on this
      // screen.
      @Override
      protected void registerHandler_navigateTo() {

      }

      @Override
      protected void hideH5() {

      }

      @Override
      protected void showBack(boolean show) {

      }
    };

    proxy.setContext(this);
  }

  /**
   * 刷新webView
   */
  private void reloadWebView() {
    // Whenever the module configuration is missing, the error route is loaded, even if the list
    // was shown before.
    if ((mTenantModuleEntity == null || mTenantModuleEntity.initContentBean() == null)) {
      mBridgeWebView.loadUrl("file:///android_asset/local/index.html#/error?_origin=listActivity");
      return;
    }
    // Only the first call loads the list page. Later calls ask the page's updateData handler to
    // fetch again, without reloading it.
    if (!webViewHasLoaded) {
      mBridgeWebView.loadUrl("file:///android_asset/local/index.html#/list?_origin=listActivity");
      webViewHasLoaded = true;
    }
    else if (mBridgeWebView != null) {
      mBridgeWebView.callHandler("updateData", null, result -> {
        Timber.tag(TAG).v("reloadWebView数据已更新");
      });
    }
  }

  /**
   * 获取webView所需的列表数据
   */
  private void getInstancesForWebView(int page, int pageSize, List<Integer> instanceIds, Callback<Void, ListFragment.ListResponse> callback) {
    // 离线模式
    ListFragment.ListResponse listResponse = ListFragment.ListResponse.createOkay();
    // The offline path reads stored rows synchronously, parses each row's JSON and calls back
    // before returning. The count covers all matching rows, not just this page.
    if (mIsOfflineSupport) {
      List<InstanceEntity> entities = InstanceEntity.queryAll(mTenantModuleId, page, pageSize, instanceIds, null);
      List<Map<String, Object>> list = new ArrayList<>();
      for (InstanceEntity entity : entities) {
        Map<String, Object> map = JSON.parseObject(entity.getJson());
        list.add(map);
      }

      long count = InstanceEntity.queryCount(mTenantModuleId, instanceIds, null);
      listResponse.setTotalCount(count);
      listResponse.setData(list);
      callback.onCallback(listResponse);
    }
    else {
      // 关闭离线支持，获取网络列表
      getInstancesFromServer(page, pageSize, instanceIds, callback);
    }
  }


  /**
   * 从后台获取列表数据
   */
  private void getInstancesFromServer(int page, int pageSize, List<Integer> instanceIds, Callback<Void, ListFragment.ListResponse> callback) {
    // Builds a JSON body in which filters is itself a JSON string of one id-in filter. TreeMap
    // sorts keys, so ids [3, 5] give filters
    // "[{\"comparasion\":\"in\",\"formula\":\"<id>\",\"value\":[3,5],\"viewId\":\"ListActivityFilter\"}]".
    Map<String, Object> gets = new TreeMap<>();
    gets.put("page", page);
    gets.put("pageSize", pageSize);
    gets.put("tenantModuleId", mTenantModuleId);
    gets.put("isResumeFormula", true);

    Map<String, Object> filter = new TreeMap<>();
    filter.put("viewId", "ListActivityFilter");
    filter.put("formula", "<id>");
    filter.put("comparasion", "in");
    filter.put("value", instanceIds);

    gets.put("filters", JSON.toJSONString(new Object[]{filter}));
    final String json = JSON.toJSONString(gets);

    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    // The request runs on the IO scheduler and the result is observed on the main thread. The
    // callback into the page therefore happens on the main thread.
    apiService.getInstances(body).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<InstanceInfoResponse>() {
          @Override
          protected void onSuccess(InstanceInfoResponse response) {
            List<Map<String, Object>> sources = response.getData();
            ListFragment.ListResponse listResponse = ListFragment.ListResponse.createOkay();
            // totalCount is set only when the response carries pagination metadata.
            if (response.getMeta() != null && response.getMeta().getPagination() != null) {
              listResponse.setTotalCount(response.getMeta().getPagination().getTotal());
            }
            // Numeric ids become int, for example 12.0 becomes 12, so that later Integer
            // comparisons in tapRow and when matching group members succeed.
            for (Map<String, Object> source : sources) {
              Object _id = source.get("id");
              if (_id instanceof Double) {
                int id = ((Double)_id).intValue();
                source.put("id", id);
              }
              else if(_id instanceof Long) {
                int id = ((Long)_id).intValue();
                source.put("id", id);
              }
              else if(_id instanceof BigDecimal) {
                int id = ((BigDecimal)_id).intValue();
                source.put("id", id);
              }
            }

            // Without group-by columns the rows are final. Otherwise each row is a group whose ids
            // list names its members, and a second query fetches those members.
            List<String> groupByTableColumns = mTenantModuleEntity.initContentBean().getGroupByTableColumns();
            if (groupByTableColumns == null || groupByTableColumns.isEmpty()) {
              listResponse.setData(transferSources(sources));
              callback.onCallback(listResponse);
            }
            else {
              // 二次查询
              List<Integer> newInstanceIds = new ArrayList<>();
              if (!sources.isEmpty()) {
                for (Map<String, Object> _source : sources) {
                  Object ids = _source.get("ids");
                  if (ids instanceof List) {
                    List<Integer> _ids = new ArrayList<>();
                    List<Object> _objectIds = (List<Object>) ids;
                    for (Object _objectId : _objectIds) {
                      if (_objectId instanceof Double) {
                        int _id = ((Double)_objectId).intValue();
                        _ids.add(_id);
                      }
                      else if(_objectId instanceof Integer) {
                        _ids.add((Integer)_objectId);
                      }
                      else if(_objectId instanceof Long) {
                        int _id = ((Long)_objectId).intValue();
                        _ids.add(_id);
                      }
                      else if(_objectId instanceof BigDecimal) {
                        int _id = ((BigDecimal)_objectId).intValue();
                        _ids.add(_id);
                      }
                    }

                    _source.put("ids", _ids);
                    newInstanceIds.addAll(_ids);
                  }
                }
              }

              // The second query takes every member in one page of up to 100000 rows, filtered by
              // the gathered ids, with withoutTenantModuleGroup set.
              Map<String, Object> _filter = new TreeMap<>();
              _filter.put("viewId", "idsForRequery");
              _filter.put("formula", "<id>");
              _filter.put("comparasion", "in");
              _filter.put("value", newInstanceIds);

              Map<String, Object> _gets = new TreeMap<>();
              _gets.put("page", 1);
              _gets.put("pageSize", 100000);
              _gets.put("tenantModuleId", mTenantModuleId);
              _gets.put("withoutTenantModuleGroup", true);
              _gets.put("isResumeFormula", true);

              _gets.put("filters", JSON.toJSONString(new Object[]{_filter}));
              final String _json = JSON.toJSONString(_gets);

              RequestBody _body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), _json);
              apiService.getInstances(_body).subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new BaseObserver<InstanceInfoResponse>() {
                    @Override
                    protected void onSuccess(InstanceInfoResponse response) {
                      List<Map<String, Object>> _sources = response.getData();

                      for (Map<String, Object> _source : _sources) {
                        Object _id = _source.get("id");
                        if (_id instanceof Double) {
                          int id = ((Double)_id).intValue();
                          _source.put("id", id);
                        }
                        else if(_id instanceof Long) {
                          int id = ((Long)_id).intValue();
                          _source.put("id", id);
                        }
                        else if(_id instanceof BigDecimal) {
                          int id = ((BigDecimal)_id).intValue();
                          _source.put("id", id);
                        }
                      }

                      // Member rows get their column values copied under column labels, just as
                      // top-level rows do in transferSources.
                      List<TenantModuleEntity.TableColumn> tableColumns = mTenantModuleEntity.initContentBean().getTableColumns();
                      for (Map<String, Object> _source : _sources) {
                        _transferWithColumns(_source, tableColumns);
                      }

                      // Each group collects, as itemsTemp, the members whose id appears in its ids
                      // list. Both sides were converted to int, so contains matches. A group with
                      // ids [1, 2] receives the rows with id 1 and 2.
                      for (Map<String, Object> source : sources) {
                        Object ids = source.get("ids");
                        if (ids instanceof List) {
                          List<Object> _ids = (List<Object>) ids;
                          List<Map<String, Object>> itemsTemp = new ArrayList<>();
                          for (Map<String, Object> _source : _sources) {
                            if (_ids.contains(_source.get("id"))) {
                              itemsTemp.add(_source);
                            }
                          }

                          source.put("itemsTemp", itemsTemp);
                        }
                      }

                      // transferSources labels the group rows and, if a second grouping level is
                      // configured, turns itemsTemp into nested groups.
                      listResponse.setData(transferSources(sources));
                      callback.onCallback(listResponse);
                      hideProgress();
                    }

                    // If the second query fails, the page receives an error response, and the
                    // first query's groups are not sent.
                    @Override
                    protected void onFailure(String msg) {
                      Timber.e(msg);
                      callback.onCallback(ListFragment.ListResponse.createError(msg));
                    }
                  });
            }
          }

          @Override
          protected void onFailure(String msg) {
            Timber.tag(ListActivity.TAG).e("getInstancesFromServer error: %s", msg);
            callback.onCallback(ListFragment.ListResponse.createError(msg));
          }
        });
  }

  /**
   * Copies column values onto every row under column labels. When both grouping levels are
   * configured, each row's itemsTemp, which the second server query puts there, is replaced by
   * groups built from it. An items map holding the member count is also added, for example 3
   * members give items {"length": 3}. The list passed in is changed in place and returned.
   */
  private List<Map<String, Object>> transferSources(List<Map<String, Object>> sources) {
    TenantModuleEntity.Content content = mTenantModuleEntity.initContentBean();
    List<TenantModuleEntity.TableColumn> tableColumns = content.getTableColumns();
    for (Map<String, Object> source : sources) {
      _transferWithColumns(source, tableColumns);
    }

    List<String> groupByTableColumns = content.getGroupByTableColumns();
    if (groupByTableColumns == null || groupByTableColumns.isEmpty()) {
      // 不处理
    }
    else {
      List<String> groupBy2TableColumns = content.getGroupBy2TableColumns();
      if (groupBy2TableColumns == null || groupBy2TableColumns.isEmpty()) {
        // 不处理
      }
      else {
        // 第一层分组，第二层列表
        for (Map<String, Object> source : sources) {
          List<Map<String, Object>> itemsTemp = (List<Map<String, Object>>) source.get("itemsTemp");

          source.put("groups", __groupForSources(itemsTemp, groupBy2TableColumns));
          source.remove("itemsTemp");

          Map<String, Object> items = new TreeMap<>();
          items.put("length", itemsTemp.size());
          source.put("items", items);
        }
      }
    }
    return sources;
  }

  /**
   * Walks the column tree recursively and handles only leaf columns that have a viewId. A leaf
   * copies viewId_summary when that key exists, otherwise viewId, under its label. For example,
   * with price=10 and price_summary=30, the label gets 30. If neither key exists, the label maps
   * to null.
   */
  private void _transferWithColumns(Map<String, Object> map, List<TenantModuleEntity.TableColumn> tableColumns) {
    for (TenantModuleEntity.TableColumn tableColumn : tableColumns) {
      if (tableColumn.getChildren() != null && !tableColumn.getChildren().isEmpty()) {
        // 递归
        _transferWithColumns(map, tableColumn.getChildren());
      }
      else {
        if (tableColumn.getViewId() != null) {
          if (map.containsKey(tableColumn.getViewId() + "_summary")) {
            map.put(tableColumn.getLabel(), map.get(tableColumn.getViewId() + "_summary"));
          }
          else {
            map.put(tableColumn.getLabel(), map.get(tableColumn.getViewId()));
          }
        }
      }
    }
  }

  /**
   * Groups rows by the values of the given columns, joined into a key with a trailing space after
   * each value. For example, values x and y give "gid:x y ", and a missing value appears as
   * "null". Groups keep the order in which their key first appears, and each member row is
   * appended to its group's items.
   */
  private List<Map<String, Object>> __groupForSources(List<Map<String, Object>> sources, List<String> groupByTableColumns) {
    List<Map<String, Object>> groups = new ArrayList<>();
    for (Map<String, Object> source : sources) {
      // 先分组
      StringBuilder gid = new StringBuilder("gid:");
      for (String viewId : groupByTableColumns) {
        gid.append(source.get(viewId)).append(" ");
      }

      // 查找现有groups里是否已有该gid
      Map<String, Object> group = null;
      for (Map<String, Object> _group : groups) {
        // Each key is added only once, so at most one existing group can match.
        if (_group.get("id").equals(gid.toString())) {
          group = _group;
        }
      }

      // 创建新组
      if (group == null) {
        group = new TreeMap<>();
        // A new group starts as a copy of its first member's fields. Its id is then overwritten
        // with the key, so a group's id is never a row id.
        for (String key : source.keySet()) {
          group.put(key, source.get(key));
        }
        group.put("__group", true);
        // 新的gid
        group.put("id", gid.toString());

        group.put("items", new ArrayList<Map<String, Object>>());
        groups.add(group);
      }

      List<Map<String, Object>> items = (List<Map<String, Object>>) group.get("items");
      items.add(source);
    }

    return groups;
  }

}
