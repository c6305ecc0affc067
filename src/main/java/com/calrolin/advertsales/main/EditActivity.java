/*
 * Shows one record in a bridge web view that loads a bundled HTML edit page, and answers the
 * page's JavaScript calls. Handlers return layout, control items and instance data, run row, file
 * and photo actions, save fields into the local store, and submit the form to the server. The
 * instance is read from the local database when offline support is on, and from the server
 * otherwise. A server save merges the reply into the local record and broadcasts a reload. Upload
 * and download broadcasts for the same module and instance refresh the page. Pages are loaded
 * through reloadWebView, which does a full load the first time and pushes updateData on later
 * calls.
 */
package com.calrolin.advertsales.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity;
import com.calrolin.advertsales.base.BaseObserver;
import com.calrolin.advertsales.broadcast.DownloadReceiver;
import com.calrolin.advertsales.broadcast.UploadReceiver;
import com.calrolin.advertsales.model.local.ExtensionFieldEntity;
import com.calrolin.advertsales.model.local.InstanceEntity;
import com.calrolin.advertsales.model.local.TenantModuleEntity;
import com.calrolin.advertsales.model.response.InstanceInfoResponse;
import com.calrolin.advertsales.service.DownloadTaskService;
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

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class EditActivity extends AppBaseActivity {
    public static final String TAG = "c.t.a.m.EditActivity";

    /**
     * Intent extra key for the instance id; if the extra is absent the id is 0.
     */
    public static final String BUNDLE_INSTANCE_ID = "instanceId";

    /**
     * Instance shown on this screen; it is matched against broadcasts and sent in the load and
     * save requests.
     */
    private int mInstanceId;
    /**
     * False until the first page load; after that, reloads push new data to the page instead of
     * loading it again.
     */
    protected boolean webViewHasLoaded = false;

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy.
     */
    private UploadReceiver mUploadReceiver;
    private DownloadReceiver mDownloadReceiver;

    /**
     * Set by EditActivity_MembersInjector; used for the instance load and save requests.
     */
    @Inject  ApiService                apiService;

    @BindView(R.id.webView)                           BridgeWebView mBridgeWebView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册 UploadReceiver 刷新
        mUploadReceiver = new UploadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadTaskService.INTENT_UPLOADED);
        registerReceiver(mUploadReceiver, intentFilter);
        // Reloads only when both the module id and the instance id match, so broadcasts about
        // other records are ignored.
        mUploadReceiver.addOnRefreshListener((tenantModuleId, instanceId) -> {
            Timber.d("reload webview by uploaded, mTenantModuleId = %d, instanceId = %d", mTenantModuleId, instanceId);
            if (mTenantModuleId == tenantModuleId && mInstanceId == instanceId) {
                reloadWebView();
            }
        });

        //注册DownloadReceiver 刷新
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(DownloadTaskService.INTENT_DOWNLOADED);
        registerReceiver(mDownloadReceiver, intentFilter2);
        mDownloadReceiver.addOnRefreshListener((tenantModuleId, instanceId) -> {
            Timber.d("reload webview by downloaded, mTenantModuleId = %d, instanceId = %d", mTenantModuleId, instanceId);
            if (mTenantModuleId == tenantModuleId && mInstanceId == instanceId) {
                reloadWebView();
            }
        });

        Intent intent = getIntent();
        // Without an intent the web view is neither set up nor loaded.
        if (intent != null) {
            mInstanceId = intent.getIntExtra(BUNDLE_INSTANCE_ID, 0);
            Timber.d("isOfflineSupport = %s", mTenantModuleEntity.initContentBean().getIsOfflineSupport());

            // Handlers are registered before the page loads, so the page's first bridge calls find
            // them.
            initWebView();
            reloadWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Timber.d("EditActivity::onResume");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Timber.d("EditActivity::onDestroy");

        // Pairs with the registerReceiver calls in onCreate so the receivers do not outlive the
        // activity.
        unregisterReceiver(mUploadReceiver);
        unregisterReceiver(mDownloadReceiver);
    }


    @Override
    protected int layoutRes() {
        // This layout must contain the webView and iv_header views that the bindings use.
        return R.layout.activity_list;
    }


    /**
     * The anonymous AbstractProxyWebView is not kept in a field; it only serves to register this
     * screen's handlers on mBridgeWebView.
     */
    private void initWebView() {
        mBridgeWebView.setDefaultHandler(new DefaultHandler());
        new AbstractProxyWebView(mBridgeWebView) {

            @Override
            protected void registerHandler_more() {
                // 获取数据
                mBridgeWebView.registerHandler("getData", (data, callback) -> {
                    Map<String, Object> record;
                    try {
                        record = JSON.parseObject(data);
                    } catch (Exception e) {
                        Timber.e(e);
                        return;
                    }

                    String type = String.valueOf(record.get("type"));

                    if ("layout".equals(type)) {
                        String layout = mTenantModuleEntity.initContentBean().getCustomLayoutForNative();
                        GetDataResponse resp = GetDataResponse.createOkay();
                        resp.setData(layout);
                        callback.onCallBack(JSON.toJSONString(resp));
                    } else if ("CTRL_ITEMS".equals(type)) {
                        List<TenantModuleEntity.LayoutControlItem> layoutControlItems =
                                mTenantModuleEntity.initContentBean().getLayoutControlItems();
                        GetDataResponse resp = GetDataResponse.createOkay();
                        resp.setData(layoutControlItems);
                        callback.onCallBack(JSON.toJSONString(resp));
                    } else if ("instance".equals(type)) {
                        // Asynchronous. A missing instance is answered with an input-invalid
                        // response, not an error.
                        reloadInstanceForWebView(instanceMap -> {
                            if (instanceMap == null) {
                                callback.onCallBack(JSON.toJSONString(GetDataResponse.createInputInvalid()));
                            } else {
                                GetDataResponse resp = GetDataResponse.createOkay();
                                resp.setData(instanceMap);
                                callback.onCallBack(JSON.toJSONString(resp));
                            }
                            return null;
                        });
                    }
                });

                mBridgeWebView.registerHandler("getExtensionFieldById", (data, callback) -> {
                    Map<String, Object> field;
                    try {
                        field = JSON.parseObject(data);
                    } catch (Exception e) {
                        Timber.e(e);
                        return;
                    }
                    // Expects "id" as a JSON integer, which fastjson returns as Integer for values
                    // in int range.
                    int fieldId = (int) field.get("id");
                    Timber.d("getExtensionFieldById field.id = %s", fieldId);

                    ExtensionFieldEntity entity = ExtensionFieldEntity.query(fieldId);

                    if (entity == null) {
                        // An unknown field id is answered with an input-invalid CallResponse.
                        callback.onCallBack(JSON.toJSONString(CallResponse.createInputInvalid()));
                        return;
                    }
                    GetDataResponse resp = GetDataResponse.createOkay();
                    resp.setData(entity);
                    callback.onCallBack(JSON.toJSONString(resp));
                });

                // tapRow
                mBridgeWebView.registerHandler("tapRow", (data, callback) -> {
                    Map<String, Object> instance;
                    try {
                        instance = JSON.parseObject(data);
                    } catch (Exception e) {
                        Timber.e(e);
                        return;
                    }

                    Timber.d("tapRow instance.id = %s", (int) instance.get("id"));

                    TenantModuleEntity.Content content = mTenantModuleEntity.initContentBean();
                    // The native row action runs only when the module defines one; the page is
                    // answered OK either way.
                    if (content.getNativeRowTapActionForPro() != null) {
                        mActivityHelper.handleRowAction(content.getNativeRowTapActionForPro(), instance);
                    }

                    callback.onCallBack(JSON.toJSONString(CallResponse.createOK()));
                });

                mBridgeWebView.registerHandler("tapFile", (data, callback) -> {
                    JSONObject file;
                    try {
                        file = JSON.parseObject(data);
                    } catch (Exception e) {
                        Timber.e(e);
                        Toast.makeText(EditActivity.this, "参数错误！(code=1)：" + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (file == null) {
                        Toast.makeText(EditActivity.this, "参数错误！(code=2)：file is null",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The page gets its reply before the preview opens. preview then reloads the
                    // page only when the helper returns true.
                    callback.onCallBack(JSON.toJSONString(CallResponse.createOK()));

                    preview(file);
                });

                // 拍照、选照片
                mBridgeWebView.registerHandler("takePhoto", (data, callback) -> {
                    Map<String,Object> param;
                    try {
                        param = JSON.parseObject(data);
                    } catch (Exception e) {
                        Timber.e(e);
                        return;
                    }
                    // 将 ids 统一转换为 int 数组
                    if (param.get("ids") != null) {
                        Object objects = param.get("ids");
                        if (objects instanceof List) {
                            List list = (List) objects;
                            int[] ids = new int[list.size()];
                            for (int i = 0; i < ids.length; i++) {
                                Object id = list.get(i);
                                if(id instanceof Double){
                                    ids[i] = ((Double) id).intValue();
                                }else if(id instanceof Long){
                                    ids[i] = ((Long) id).intValue();
                                }else if(id instanceof BigDecimal){
                                    ids[i] =  ((BigDecimal) id).intValue();
                                }else if(id instanceof Integer) {
                                    ids[i] = (Integer)id;
                                }
                            }

                            param.put("ids", ids);
                        }
                    }

                    // The page is answered and refreshed only after the helper reports that the
                    // photo step has finished.
                    mActivityHelper.takePhoto(param, () -> {
                        callback.onCallBack(JSON.toJSONString(CallResponse.createOK()));
                        reloadWebView();
                    });
                });

                // 删除照片：暂不支持，仅提示
                mBridgeWebView.registerHandler("dropPhoto", (data, callback) -> {
                    Map<String,Object> param;
                    try {
                        param = JSON.parseObject(data);
                    } catch (Exception e) {
                        Timber.e(e);
                        return;
                    }
                    // 将 ids 统一转换为 int 数组
                    if (param.get("ids") != null) {
                        Object objects = param.get("ids");
                        if (objects instanceof List) {
                            List list = (List) objects;
                            int[] ids = new int[list.size()];
                            for (int i = 0; i < ids.length; i++) {
                                Object id = list.get(i);
                                if(id instanceof Double){
                                    ids[i] = ((Double) id).intValue();
                                }else if(id instanceof Long){
                                    ids[i] = ((Long) id).intValue();
                                }else if(id instanceof BigDecimal){
                                    ids[i] =  ((BigDecimal) id).intValue();
                                }else if(id instanceof Integer) {
                                    ids[i] = (Integer)id;
                                }
                            }

                            param.put("ids", ids);
                        }
                    }
                    ToastUtils.showShort("暂不支持删除！");
                });

                // storeInstance 保存参数 instance 的值至本地数据库
                mBridgeWebView.registerHandler("storeInstance", (data, callback) -> {

                    Map<String, Object> param;
                    try {
                        param = JSON.parseObject(data);
                    } catch (Exception e) {
                        Timber.e(e);
                        return;
                    }

                    // A single-element list, because updateInstances takes a list of ids; the id
                    // must arrive as an Integer.
                    List<Integer> ids = new ArrayList<>(1);
                    ids.add((Integer) param.get("id"));

                    mActivityHelper.updateInstances(ids, record -> {

                        for (String key : param.keySet()) {
                            // The id key is skipped so the stored record keeps its own id; every
                            // other key overwrites the field of the same name.
                            if ("id".equals(key)) {
                                continue;
                            }
                            record.put(key, param.get(key));
                        }
                        return null;
                    });

                    // Success is shown without waiting for any result from updateInstances, and
                    // the page gets no callback.
                    ToastUtils.showLong("操作成功！");
                });

                // layoutSave 提交数据到服务器
                mBridgeWebView.registerHandler("layoutSave", (data, callback) -> {

                    JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(data);
                    } catch (Exception e) {
                        Timber.e(e);
                        return;
                    }

                    // Success and failure both answer the page: OK on success, and the error
                    // CallResponse itself on failure.
                    storeInstanceToServer(jsonObject,
                            created -> {
                                ToastUtils.showShort("操作成功！");
                                callback.onCallBack(JSON.toJSONString(CallResponse.createOK()));
                                return null;
                            },
                            (error) -> {
                                ToastUtils.showLong("操作失败！" + error.getMsg());
                                callback.onCallBack(JSON.toJSONString(error));
                                return null;
                            });

                });
            }

            // This screen does nothing for the proxy's back-button and hide-H5 hooks.
            @Override
            protected void showBack(boolean b) {

            }

            @Override
            protected void hideH5() {

            }
        };

    }


    private void reloadWebView() {
        // Falls back to the error route when the module or its content config is missing.
        if (mTenantModuleEntity == null || mTenantModuleEntity.initContentBean() == null) {
            mBridgeWebView.loadUrl("file:///android_asset/local/index.html#/error");
        } else {
            if (!webViewHasLoaded) {
                mBridgeWebView.loadUrl("file:///android_asset/local/index.html#/edit");
                webViewHasLoaded = true;
            } else {
                if (mBridgeWebView != null) {
                    mBridgeWebView.callHandler("updateData", null,
                            value -> Timber.tag(TAG).v("reloadWebView数据已更新"));
                }
            }
        }
    }

    @OnClick(R.id.iv_header)
    public void onClicked(View view) {
        if (view.getId() == R.id.iv_header) {
            finish();
        }
    }

    protected void preview(Map<String, Object> param) {
        if (mActivityHelper.preview(param)) {
            reloadWebView();
        }
    }


    /**
     * The callback receives null when the instance cannot be found. The offline path answers at
     * once from the database; the online path answers later on the main thread.
     */
    private void reloadInstanceForWebView(Callback<Void, Map<String,Object>> callback) {
        if (mIsOfflineSupport) {
            InstanceEntity entity = InstanceEntity.query(mTenantModuleId, mInstanceId);
            // The local record keeps the instance as a JSON string, so it is parsed into a map
            // here.
            callback.onCallback(entity == null ? null : JSON.parseObject(entity.getJson()));
        } else {
            reloadInstanceFromServer(callback);
        }
    }

    private void reloadInstanceFromServer(Callback<Void, Map<String,Object>> callback) {
        final TreeMap<Object, Object> param = new TreeMap<>();
        param.put("id", mInstanceId);
        param.put("tenantModuleId", mTenantModuleId);

        String jsonString = JSON.toJSONString(param);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonString);

        // The request runs on the io scheduler and the result is delivered on the main thread,
        // where the callback answers the page.
        apiService.getInstances(body)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new BaseObserver<InstanceInfoResponse>() {
                      @Override
                      protected void onSuccess(InstanceInfoResponse response) {
                          List<Map<String, Object>> data = response.getData();
                          // Only the first returned record is used; a null or empty list is passed
                          // on as null.
                          Map<String, Object> instance = (data == null || data.isEmpty()) ? null : data.get(0);
                          callback.onCallback(instance);
                      }

                      @Override
                      protected void onFailure(String msg) {
                          Timber.e(msg);
                          // A failed request is passed on as null, which the getData handler
                          // answers as input invalid.
                          callback.onCallback(null);
                      }
                  });
    }

    /**
     * Sends the edited fields to the server, merges the returned record into the local store,
     * broadcasts a reload, and then calls callback with the record. Failures go to errorCallback
     * with code 4.
     */
    private void storeInstanceToServer(Map<String, Object> data,
                                       Callback<Void, Map<String, Object>> callback ,
                                       Callback<Void, AbstractProxyWebView.CallResponse> errorCallback) {
        final TreeMap<Object, Object> param = new TreeMap<>();
        param.put("id", mInstanceId);
        param.put("data", data);
        param.put("tenantModuleId", mTenantModuleEntity.getId());
        // Sent with ignoreDuplicate false and an empty triggerKeys list on every save.
        param.put("ignoreDuplicate", false);
        param.put("triggerKeys", new ArrayList<>());

        // A modal progress dialog that the user cannot cancel; it is dismissed at the start of
        // both onSuccess and onFailure.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content("操作中……")
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();

        String paramJsonString = new Gson().toJson(param);
        // FormBody.create is the static RequestBody.create, so the body is plain JSON with this
        // media type, not form-encoded.
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"),
                paramJsonString);

        apiService.storeInstance(body)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new BaseObserver<InstanceInfoResponse>() {
                      @Override
                      protected void onSuccess(InstanceInfoResponse response) {
                          dialog.dismiss();

                          // A reply that arrives but has a non-zero code is reported as error code
                          // 4 with the server message.
                          if (response.getCode() != 0) {
                              AbstractProxyWebView.CallResponse resp =
                                      new AbstractProxyWebView.CallResponse(4, response.getMsg());
                              errorCallback.onCallback(resp);
                              return;
                          }

                          List<Map<String, Object>> record = response.getData();
                          Map<String, Object> instance = (record == null || record.isEmpty()) ? null : record.get(0);
                          // No stored record in the reply is reported the same way.
                          if (instance == null) {
                              errorCallback.onCallback(new AbstractProxyWebView.CallResponse(4, response.getMsg()));
                              return;
                          }

                          List<Integer> ids = new ArrayList<>(1);
                          int newId = 0;
                          Object id = instance.get("id");
                          // The returned id is converted to int, e.g. Double 12.0 becomes 12; an
                          // id of any other type leaves newId at 0.
                          if (id instanceof Double) {
                              newId = ((Double) id).intValue();
                          } else if (id instanceof Long) {
                              newId = ((Long) id).intValue();
                          } else if (id instanceof BigDecimal) {
                              newId = ((BigDecimal) id).intValue();
                          }
                          // The converted int id is written back, so the page receives an integer
                          // id.
                          instance.put("id", newId);
                          ids.add(newId);

                          List<TenantModuleEntity.LayoutControlItem> layoutControlItems =
                                  mTenantModuleEntity.initContentBean().getLayoutControlItems();

                          // An effectively final copy so that the lambdas below can capture the
                          // id.
                          int finalNewId = newId;
                          mActivityHelper.updateInstances(ids, inst -> {
                              inst.put("updatedAt", instance.get("updatedAt"));

                              // Only the keys the page sent are copied from the reply. When a
                              // layout control item has that key as its id, the value is also
                              // stored under that item's format key.
                              for (String key : data.keySet()) {
                                  Object value = instance.get(key);
                                  Object summaryValue = instance.get(key + "_summary");

                                  TenantModuleEntity.LayoutControlItem matchItem = null;
                                  for (TenantModuleEntity.LayoutControlItem item : layoutControlItems) {
                                      if (item.getId() != null && item.getId().equals(key)) {
                                          matchItem = item;
                                          break;
                                      }
                                  }
                                  if (matchItem != null) {
                                      inst.put(matchItem.getFormat(), value);
                                  }

                                  inst.put(key, value);

                                  // 保存 key_summary
                                  if (instance.containsKey(key + "_summary")) {
                                      if (matchItem != null) {
                                          inst.put(matchItem.getFormat(), summaryValue);
                                      }
                                      inst.put(key, summaryValue);
                                  }
                              }
                              return null;
                          });

                          // 刷新
                          mActivityHelper.notifyAllSameTenantModule(finalNewId, (tenantModuleEntity, realQueryIds, idsForQuery) -> {
                              final Intent intent = new Intent(ActivityHelper.INTENT_RELOAD);
                              intent.putExtra(ActivityHelper.BUNDLE_TENANT_MODULE_ID, tenantModuleEntity.getId());
                              intent.putExtra(ActivityHelper.BUNDLE_INSTANCE_ID, finalNewId);
                              sendBroadcast(intent);
                          });

                          // 返回客户端
                          callback.onCallback(instance);
                      }

                      @Override
                      protected void onFailure(String msg) {
                          dialog.dismiss();
                          Timber.e(msg);
                          // Only this failure path checks errorCallback for null; onSuccess calls
                          // it directly.
                          if (errorCallback != null) {
                              AbstractProxyWebView.CallResponse resp =
                                      new AbstractProxyWebView.CallResponse(4, msg);
                              errorCallback.onCallback(resp);
                          }
                      }
                  });
    }

}
