/*
 * Handles photo capture, file preview or download, and row navigation for one tenant module's
 * screen, and keeps the local instance records of every module sharing its refer id in step. The
 * constructor builds a map from instance id to group id for each grouped module; getGroupById and
 * the notify and update paths use it to turn plain instance ids into the ids those modules store.
 * takePhoto keeps the target formula, placeholder and instance ids in fields that onActivityResult
 * reads back, so the host screen must forward its results here. Saving a photo and preparing a
 * download each run in one database transaction that writes a file resource row, patches instance
 * JSON, records relations on that row and queues a compress or download task. handleRowAction
 * parses a navigateToModule template and opens a list or edit screen, fetching the module from the
 * API when it is not stored locally.
 */
package com.calrolin.advertsales.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.media.ExifInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.ArrayMap;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baoyz.actionsheet.ActionSheet;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.BaseObserver;
import com.calrolin.advertsales.model.local.CompressTaskEntity;
import com.calrolin.advertsales.model.local.DownloadTaskEntity;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.InstanceEntity;
import com.calrolin.advertsales.model.local.TabValueEntity;
import com.calrolin.advertsales.model.local.TenantModuleEntity;
import com.calrolin.advertsales.model.response.TenantModuleInfoResponse;
import com.calrolin.advertsales.model.response.TenantModuleInfosResponse;
import com.calrolin.advertsales.photo.TakePhotoActivity;
import com.calrolin.advertsales.utils.Callback;
import com.calrolin.advertsales.utils.Constant;
import com.calrolin.advertsales.utils.DbHelper;
import com.calrolin.advertsales.utils.PhotoViewActivity;
import com.calrolin.advertsales.utils.PureCallback;
import com.calrolin.platform.widget.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;
import timber.log.Timber;

/**
 * The host screen owns one instance and supplies context, activity launching, disposables and the
 * API service through ICallback. The photo fields carry state from takePhoto to onActivityResult,
 * so one helper serves one pending photo request at a time.
 */
public class ActivityHelper {

    /**
     * onActivityResult claims only these two request codes, so the host's own request codes must
     * differ from 1 and 2.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTOS = 2;

    public static final String BUNDLE_TENANT_MODULE_ID = "tenantModuleId";
    public static final String BUNDLE_INSTANCE_ID = "instanceId";
    public static final String BUNDLE_OFFLINE_SUPPORT = "offlineSupport";

    public static final String INTENT_RELOAD = "com.calrolin.mediarray.pro.RELOAD";

    /**
     * When false, notifyAllSameTenantModule and the callback form of updateInstances do nothing,
     * so a saved photo still gets its file resource and compress task rows but no instance JSON is
     * changed.
     */
    private final boolean mIsOfflineSupport;

    private ICallback mCallback;
    private TenantModuleEntity mTenantModuleEntity;
    // 所有相同refer_id的组件
    private final List<TenantModuleEntity> mTenantModuleEntitiesForSameReferId;
    // 匹配 row.navigateToModule("key") 形式的行操作
    static final Pattern PATTERN_NAVIGATE_TO_MODULE =
            Pattern.compile("[ ]*row[ ]*\\.[ ]*navigateToModule\\([ ]*\"([a-zA-Z0-9\\-]+)\"[ ]*\\)");
    private Uri mPhotoUri;
    private File mPhotoPath;
    private String mPhotoFormula;
    private String mPhotoPlaceholder;
    private List<Integer> mPhotoInstanceIdList;
    private PureCallback mTakePhotoCallBack;
    /**
     * Maps an instance id to, per grouped module, the id of that module's group instance whose
     * "ids" list holds it. For example, if grouped module 7 has an instance {"id": 50, "ids": [3,
     * 4]}, then 3 maps to {7: 50} and 4 maps to {7: 50}.
     */
    private Map<Integer, Map<TenantModuleEntity, Integer>> mIdGroupMap = new TreeMap<>();

    public interface ICallback {
        Activity getActivity();

        Context getContext();

        void startActivity(Intent intent);

        CompositeDisposable getCompositeDisposable();

        void startActivityForResult(Intent intent, int request);

        ApiService getApiService();

        String getPackageName();

        FragmentManager getSupportFragmentManager();
    }

    /**
     * Loads every module with this module's refer id once, then fills mIdGroupMap from the stored
     * instances of the grouped ones. That list is reused by every later notify and update call.
     */
    public ActivityHelper(TenantModuleEntity tenantModuleEntity, boolean offlineSupport, ICallback callback) {
        mCallback = callback;
        mTenantModuleEntity = tenantModuleEntity;
        mIsOfflineSupport = offlineSupport;

        mTenantModuleEntitiesForSameReferId = TenantModuleEntity.queryByReferId(tenantModuleEntity.getReferId());
        for (TenantModuleEntity entity : mTenantModuleEntitiesForSameReferId) {
            List<String> groupByTableColumns = entity.initContentBean().getGroupByTableColumns();
            boolean hasGroup = groupByTableColumns != null && !groupByTableColumns.isEmpty();
            // 如果组件没有（合并显示）分组的话，直接跳过
            if (!hasGroup) {
                continue;
            }
            List<InstanceEntity> instanceEntities = InstanceEntity.queryAll(entity.getId());
            for (InstanceEntity instanceEntity : instanceEntities) {
                Map item = JSON.parseObject(instanceEntity.getJson());
                // Each instance of a grouped module must have an integer "id"; a missing one fails
                // the unboxing cast and the constructor throws.
                int group = (int) item.get("id");
                Object ids = item.get("ids");
                // An instance whose "ids" is absent or not a list adds nothing to the map.
                if (ids instanceof List) {
                    for (int id : (List<Integer>) ids) {
                        Map<TenantModuleEntity, Integer> m = mIdGroupMap.get(id);

                        if (m == null) {
                            // The inner map compares modules by id only, so a different entity
                            // object for the same module still finds its entry.
                            m = new TreeMap<>((o1, o2) -> o1.getId() - o2.getId());
                            mIdGroupMap.put(id, m);
                        }
                        // If one id appears in two group instances of the same module, the one
                        // read later replaces the earlier group.
                        m.put(entity, group);
                    }
                }
            }
        }
    }

    /**
     * Returns the group id that this helper's own module uses for an instance, or the id unchanged
     * when there is none. With the example above and this module being 7, getGroupById(3) returns
     * 50 and getGroupById(9) returns 9.
     */
    public int getGroupById(int id) {
        Map<TenantModuleEntity, Integer> m = mIdGroupMap.get(id);
        if (m == null) {
            return id;
        }
        Integer i = m.get(mTenantModuleEntity);
        return i != null ? i : id;
    }

    /**
     * The bundle must hold an int "id"; an int[] "ids", when given, replaces it as the list of
     * target instances. The formula, placeholder, ids and callback are kept in fields until the
     * photo result arrives through onActivityResult.
     */
    public void takePhoto(Map<String, Object> bundle, PureCallback callback) {
        mPhotoFormula = (String) bundle.get("formula");
        mPhotoPlaceholder = (String) bundle.get("placeholder");
        int id = (int) bundle.get("id");
        int[] ids = (int[]) bundle.get("ids");
        if (ids == null) {
            ids = new int[]{id};
        }

        mPhotoInstanceIdList = new ArrayList<>(ids.length);
        for (int i : ids) {
            mPhotoInstanceIdList.add(i);
        }

        mTakePhotoCallBack = callback;

        // onlyCamera is checked first, so if both flags are true the camera opens and the album is
        // never offered.
        boolean onlyCamera = Constant.getBooleanFromObject(bundle.get("onlyCamera"), false);
        boolean onlyAlbum = Constant.getBooleanFromObject(bundle.get("onlyAlbum"), false);
        // 检查权限
        try {
            // RxPermissions emits true only when all three permissions are granted. The
            // subscription is added to the host's composite so the host can dispose it with the
            // screen.
            Disposable subscribe = new RxPermissions(mCallback.getActivity())
                    .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                            aBoolean -> {
                                if (aBoolean) {
                                    if (onlyCamera) {
                                        takePhotoFromCamera();
                                    } else if (onlyAlbum) {
                                        getPhotoFromAlbum();
                                    } else {
                                        ActionSheet.createBuilder(mCallback.getContext(), mCallback.getSupportFragmentManager())
                                                .setCancelButtonTitle("取消")
                                                .setOtherButtonTitles("拍照", "从相册选取")
                                                .setCancelableOnTouchOutside(true)
                                                .setListener(new ActionSheet.ActionSheetListener() {
                                                    @Override
                                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                                    }

                                                    @Override
                                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                                        Timber.v("index = %d", index);
                                                        // Indexes follow the order given to
                                                        // setOtherButtonTitles: 0 is the camera, 1 is the
                                                        // album.
                                                        if (index == 0) {
                                                            takePhotoFromCamera();
                                                        } else if (index == 1) {
                                                            getPhotoFromAlbum();
                                                        }
                                                    }
                                                }).show();
                                    }
                                } else {
                                    // On refusal nothing is opened; the dialog can only send the
                                    // user to this app's details page in system settings.
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(mCallback.getContext());
                                    dialog.setMessage("您未授权相机权限,将无法拍照,请在权限管理中开启相机权限")
                                            .setTitle("提示")
                                            .setPositiveButton("确认", (dialogInterface, i) -> {
                                                Uri packageURI = Uri.parse("package:" + mCallback.getPackageName());
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                                mCallback.startActivity(intent);
                                            })
                                            .setNegativeButton("取消", (dialogInterface, i) -> dialogInterface.dismiss());
                                    dialog.create().show();
                                }
                            });

            mCallback.getCompositeDisposable().add(subscribe);
        } catch (Exception e) {
            Timber.e(e);
        }
    }


    /**
     * If the day folder cannot be created, a toast is shown and the camera is not started, so
     * mPhotoPath keeps whatever value it held before.
     */
    private void takePhotoFromCamera() {
        String directoryName = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        File path = new File(Environment.getExternalStorageDirectory(), "mediarray/" + directoryName);
        if (!path.exists()) {
            boolean mkdirs = path.mkdirs();
            if (!mkdirs) {
                ToastUtils.toast(mCallback.getContext(), "创建临时文件夹失败！");
                return;
            }
        }

        // Made here, once the storage permission is granted. Each shot goes to a per-day folder
        // under external storage, named by the current millisecond, e.g.
        // mediarray/<date>/<millis>.jpg.
        mPhotoPath = new File(path + "/" + System.currentTimeMillis() + ".jpg");

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android N, file uris handed to other apps are rejected, so a FileProvider content
        // uri is used and read access granted. The authority string must match the provider
        // declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPhotoUri = FileProvider.getUriForFile(mCallback.getContext(), "com.calrolin.mediarray.pro.fileprovider", mPhotoPath);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            mPhotoUri = Uri.fromFile(mPhotoPath);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        mCallback.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    }

    private void getPhotoFromAlbum() {
        Intent takePictureIntent = new Intent(mCallback.getContext(), TakePhotoActivity.class);
        mCallback.startActivityForResult(takePictureIntent, REQUEST_PICK_PHOTOS);
    }

    /**
     * Returns true for both photo request codes even when the user cancelled, so the host should
     * stop its own handling; false means the request belongs to the host.
     */
    public boolean onActivityResult(int request, int result, Intent data) {
        if (request == REQUEST_TAKE_PHOTO) {
            if (result == Activity.RESULT_OK) {
                // 拍照返回
                String path;
                // From N the saved uri is a content uri whose path is not a file path, so the file
                // kept in mPhotoPath is read instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    path = mPhotoPath.getAbsolutePath();
                } else {
                    path = mPhotoUri.getEncodedPath();
                }
                File file = new File(path);
                // When the expected file is missing, the path in the returned intent data is tried
                // instead, if the camera app supplied one.
                if (!file.exists()) {
                    // 兼容处理
                    if (data != null && data.getData() != null) {
                        path = data.getData().getPath();
                    }
                }
                Timber.d("拍照返回图片路径: %s", path);
                _handlePhotoPath(path);
                if (mTakePhotoCallBack != null) {
                    mTakePhotoCallBack.onCallback();
                }
            }
            return true;
        } else if (request == REQUEST_PICK_PHOTOS) {
            if (result == Activity.RESULT_OK) {
                // 相册选取返回
                String[] stringArrayExtra = data.getStringArrayExtra("url_path_array");
                if (stringArrayExtra != null) {
                    for (String path : stringArrayExtra) {
                        _handlePhotoPath(path);
                    }
                }
                if (mTakePhotoCallBack != null) {
                    mTakePhotoCallBack.onCallback();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the shot time from EXIF, trying DATETIME, then DATETIME_DIGITIZED, then
     * DATETIME_ORIGINAL, and falls back to Constant.nowExif() when all are absent or the file
     * cannot be read. The coordinates come from EXIF as well.
     */
    private void _handlePhotoPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.toast(mCallback.getContext(), "照片文件不存在！" + path);
            return;
        }

        String datetime = null;
        double latitude = 0;
        double longitude = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            String tag = ExifInterface.TAG_DATETIME;
            datetime = exif.getAttribute(tag);
            if (datetime == null) {
                tag = ExifInterface.TAG_DATETIME_DIGITIZED;
                datetime = exif.getAttribute(tag);
            }
            if (datetime == null) {
                tag = ExifInterface.TAG_DATETIME_ORIGINAL;
                datetime = exif.getAttribute(tag);
            }
            double[] latLong = exif.getLatLong();
            if (latLong != null && latLong.length >= 2) {
                latitude = latLong[0];
                longitude = latLong[1];
            }
        } catch (IOException e) {
            Timber.e(e);
        }
        if (datetime == null) {
            datetime = Constant.nowExif();
        }
        String location = null;
        // Location is kept only when both coordinates are above zero; if either is zero or below,
        // location stays null, and otherwise it is stored as a JSON object with "lng" and "lat".
        if (longitude > 0 && latitude > 0) {
            ArrayMap<String, Object> map = new ArrayMap<>();
            map.put("lng", longitude);
            map.put("lat", latitude);
            location = JSON.toJSONString(map);
        }

        // Effectively final copies so the transaction lambda can capture them.
        String datetimeFinal = datetime;
        String locationFinal = location;
        try {
            // All four steps share one transaction. The resource must be inserted first for its
            // id, the instance updates add relations to it, update() then saves those relations,
            // and the compress task refers to its id. A failure is logged and toasted, and the
            // onActivityResult callback still runs.
            DbHelper.getDaoSession().callInTx(() -> {
                // 1. 文件资源（fileRes）处理
                FileResEntity entity = FileResEntity.insert(mPhotoFormula, mPhotoPlaceholder);

                // 2. 添加到表单（instance）处理
                updateInstances(mPhotoInstanceIdList, mPhotoFormula, mPhotoPlaceholder, entity, datetimeFinal, locationFinal);


                // 3. 更新file_res关联的实例信息
                entity.update();

                // 4. 保存压缩任务（compressTask）
                CompressTaskEntity.insert(entity.getId(), path, mPhotoFormula, mPhotoPlaceholder, mPhotoInstanceIdList, datetimeFinal, locationFinal);

                // callInTx needs a return value; null is returned because only the side effects
                // matter.
                return null;
            });
        } catch (Exception e) {
            Timber.e(e);
            ToastUtils.toast(mCallback.getContext(), "保存照片失败！" + e.getMessage());
        }

    }

    /**
     * 查询是否有对应的文件资源，如果有，进行预览;
     * 如果没有，新建一个资源记录，进行后台下载。
     * <p>
     * 返回是否开始了后台下载
     */
    public synchronized boolean preview(Map<String, Object> data) {

        // 解决Java报错：local variables referenced from a lambda expression must be final or effectively final
        // 需要定义一个类作为布尔的包装
        BooleanWrapper booleanWrapper = new BooleanWrapper(false);

        // The resource is looked up by fileResEntityId first, then by path with pureQueryByPath,
        // then with pureQuery. Only when all three find nothing is a new resource and download
        // task created.
        try {
            DbHelper.getDaoSession().callInTx(() -> {
                String path = (String) data.get("path");

                Object fileResEntityIdObj = data.get("fileResEntityId");
                Long id = null;
                // The id may arrive as a Long or as an Integer, since JSON parsing yields Integer
                // for small numbers; any other type leaves id null and the lookup moves on to the
                // path.
                if (fileResEntityIdObj instanceof Long) {
                    id = (Long) fileResEntityIdObj;
                } else if (fileResEntityIdObj instanceof Integer) {
                    id = Long.valueOf((Integer) fileResEntityIdObj);
                }
                FileResEntity fileResByPath = null;
                if (id != null) {
                    fileResByPath = FileResEntity.pureQueryById(id);
                }
                if (fileResByPath == null) {
                    fileResByPath = FileResEntity.pureQueryByPath(path);
                }
                if (fileResByPath == null) {
                    fileResByPath = FileResEntity.pureQuery(path);
                }
                if (fileResByPath != null) {
                    _preview(fileResByPath, data);
                } else {
                    _prepareForDownload(data);
                    ToastUtils.toast(mCallback.getContext(), "正在后台下载中，可在下载成功后查看！");

                    // The wrapper is set only on the download branch, so preview returns true only
                    // when a download was queued; a thrown exception rolls back the transaction
                    // and gives false.
                    booleanWrapper.setValue(true);
                }
                return null;
            });
        } catch (Exception e) {
            Timber.e(e);
        }
        return booleanWrapper.isValue();
    }

    /**
     * Reads "path", "formula", "placeholder", "ciId" and "id" from data; "ciId" must be an int.
     * The order matters: the resource is inserted first for its id, the notify pass appends
     * relations to it, update() saves them, and the download task stores the id.
     */
    private void _prepareForDownload(Map<String, Object> data) throws Exception {
        // 组装参数
        String path = (String) data.get("path");
        String formula = (String) data.get("formula");
        String placeholder = (String) data.get("placeholder");

        // 写入资源表
        FileResEntity fileRes = FileResEntity.insert(formula, placeholder);

        // 更新所有相同租户的表单
        notifyAllSameTenantInstances((int) data.get("ciId"), formula, fileRes, o -> {
            // 更新字段信息并添加到表单（instance）处理
            _updateStatusForFileInInstance(o, formula, data, fileRes);
            // Always reports a change, so every matched item is written back even if no file entry
            // in it had the matching id.
            return true;
        });
        // 更新file_res关联的实例信息
        fileRes.update();

        // 加入到下载任务列表
        DownloadTaskEntity.insert(path, formula, placeholder, fileRes.getId());
    }

    /**
     * A downloadStatus of 0 or 1 means the file is still downloading and 3 means it failed; any
     * other value, or none, opens the viewer. equals matches only Integer values, so a Long 0 is
     * not treated as downloading.
     */
    private void _preview(FileResEntity entity, Map<String, Object> data) {
        Object downloadStatus = data.get("downloadStatus");
        if (downloadStatus != null) {
            if (downloadStatus.equals(0) || downloadStatus.equals(1)) {
                ToastUtils.toast(mCallback.getContext(), "正在下载中，请稍后查看！(id = " + data.get("id") + ")");
                return;
            } else if (downloadStatus.equals(3)) {
                ToastUtils.toast(mCallback.getContext(), "照片下载失败，无法查看！(id = " + data.get("id") + ")");
                return;
            }
        }

        // The shown path comes from the resource row, not from the "path" in data.
        final String path = entity.generateImagePath().getAbsolutePath();

        Intent intent = new Intent(mCallback.getContext(), PhotoViewActivity.class);
        intent.putExtra(PhotoViewActivity.INTENT_PATH, path);
        // The whole data map is passed to the viewer as a JSON string.
        intent.putExtra(PhotoViewActivity.INTENT_FILE_ID, JSON.toJSONString(data));
        intent.putExtra(PhotoViewActivity.INTENT_FILE_RES_ENTITY_ID, entity.getId());
        mCallback.startActivity(intent);
    }

    /**
     * 更新所有相同的租户的实例。
     *
     * @param callback 当插入了一条记录时返回true，否则返回false
     */
    void notifyAllSameTenantInstances(int id, String formula, FileResEntity fileRes, NotifyInstanceCallback callback) {
        // For each module with the same refer id, loads at most 100000 instances restricted to the
        // translated ids, calls the callback on each top-level item or nested groups[].items[]
        // entry that has the formula key and whose id is in idForQuery, and rewrites the JSON of
        // the changed instances. All loaded instances are passed to update, changed or not.
        notifyAllSameTenantModule(id, (entity, ids, idForQuery) -> {
            List<InstanceEntity> instanceEntities = InstanceEntity.queryAll(entity.getId(), 1, 100000, ids, null);
            // 处理放在外面，防止空指针
            List<Map<String, Object>> relations = fileRes.getRelations();
            if (relations == null) {
                relations = new ArrayList<>();
            }
            if (!instanceEntities.isEmpty()) {
                List<Map<String, Object>> toTabs = new ArrayList<>();

                for (InstanceEntity instanceEntity : instanceEntities) {
                    boolean modified = false;
                    Map item = JSON.parseObject(instanceEntity.getJson());
                    // Nested group items are examined only when the top-level item itself has the
                    // formula key.
                    if (item.containsKey(formula)) {
                        int id1 = (int) item.get("id");

                        if (idForQuery.contains(id1)) {
                            boolean m = callback.handle(item);
                            modified = modified || m;
                        }

                        List<Map> groups = (List<Map>) item.get("groups");
                        if (groups != null && !groups.isEmpty()) {
                            for (Map data : groups) {
                                List<Map> items = (List<Map>) data.get("items");
                                if (items != null && !items.isEmpty()) {
                                    for (Map item1 : items) {
                                        if (item1.containsKey(formula)) {
                                            int id2 = (int) item1.get("id");
                                            if (idForQuery.contains(id2)) {
                                                boolean m = callback.handle(item1);
                                                modified = modified || m;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (modified) {
                        toTabs.add(item);
                        instanceEntity.setJson(JSON.toJSONString(item, SerializerFeature.DisableCircularReferenceDetect));
                    }
                }
                InstanceEntity.update(instanceEntities);

                // Through the single-id overload idForQuery always holds one id, so a relation is
                // appended for every module whose query returned instances, even when no item was
                // changed.
                if (!idForQuery.isEmpty()) {
                    // 需要更新关联表
                    Map<String, Object> o = new TreeMap<>();
                    o.put("tmId", entity.getId());
                    o.put("cmId", entity.getReferId());
                    o.put("instanceIds", idForQuery);
                    o.put("instanceIdsForQuery", ids);
                    o.put("formula", formula);
                    relations.add(o);
                    fileRes.setRelations(relations);
                    // 更新tab值
                    TabValueEntity tabValueEntity = TabValueEntity.query(entity.getId());
                    if (tabValueEntity != null) {
                        // Only the changed items are passed to calculateTabValue before the
                        // module's tab row is saved.
                        ListFragment.calculateTabValue(null, tabValueEntity.getTabs(), toTabs);
                        tabValueEntity.update();
                    }
                }
            }
        });

    }

    interface NotifyInstanceCallback {
        boolean handle(Map<String, Object> o);
    }

    /**
     * Wraps a single instance id in a list for the translating overload below.
     */
    public void notifyAllSameTenantModule(int instanceId, NotifyCallback callback) {
        List<Integer> ids = new ArrayList<>(1);
        ids.add(instanceId);
        notifyAllSameTenantModule(ids, callback);
    }

    /**
     * For a grouped module each instance id is turned into that module's group id through
     * mIdGroupMap; an id with no entry or a zero group is logged and dropped, so realQueryIds can
     * be shorter or empty. idForQuery keeps the original ids, so items are still matched by their
     * own ids. For example, with 3 mapped to group 50 in module 7, ids [3] give realQueryIds [50]
     * and idForQuery {3}, so group instance 50 is loaded and its nested item 3 matched.
     */
    private void notifyAllSameTenantModule(List<Integer> instanceIdList, NotifyCallback callback) {
        if (mIsOfflineSupport) {
            Set<Integer> idForQuery = new TreeSet<>(instanceIdList);
            for (TenantModuleEntity otherEntity : mTenantModuleEntitiesForSameReferId) {

                List<String> groupByTableColumns = otherEntity.initContentBean().getGroupByTableColumns();
                boolean hasGroup = groupByTableColumns != null && !groupByTableColumns.isEmpty();
                List<Integer> realQueryIds;
                if (hasGroup) {
                    realQueryIds = new ArrayList<>();
                    for (int id : instanceIdList) {
                        Map<TenantModuleEntity, Integer> tenantModuleEntityIntegerMap = mIdGroupMap.get(id);
                        if (tenantModuleEntityIntegerMap != null) {
                            Integer integer = tenantModuleEntityIntegerMap.get(otherEntity);
                            if (integer != null && integer != 0) {
                                realQueryIds.add(integer);
                            } else {
                                Timber.e("未找到实例在组件中的组信息(code=1)，实例id=%d，组件id=%d", id, otherEntity.getId());
                            }
                        } else {
                            Timber.e("未找到实例在组件中的组信息(code=2)，实例id=%d，组件id=%d", id, otherEntity.getId());
                        }
                    }
                } else {
                    realQueryIds = instanceIdList;
                }

                callback.handle(otherEntity, realQueryIds, idForQuery);
            }
        }
    }

    public interface NotifyCallback {
        void handle(TenantModuleEntity entity, List<Integer> realQueryIds, Set<Integer> idsForQuery);
    }


    /**
     * Adds the new photo entry to each target instance in every module sharing the refer id,
     * through the translating notify pass.
     */
    private void updateInstances(List<Integer> instanceIdList, String formula, String
            placeholder, FileResEntity fileRes, String datetime, String location) {
        notifyAllSameTenantModule(instanceIdList, (entity, realQueryIds, idForQuery) ->
                _insertFileInfoToInstances(entity, realQueryIds, idForQuery, formula, placeholder, fileRes, datetime, location));
    }

    /**
     * Builds one file record template per module, then for each matched item sets its ciId and
     * serializes it, so each inserted copy carries its own ciId and later changes to the template
     * do not reach earlier copies.
     */
    private static void _insertFileInfoToInstances(TenantModuleEntity entity, List<Integer> realQueryIds, Set<Integer> idForQuery, String formula, String
            placeholder, FileResEntity fileRes, String datetime, String location) {
        List<InstanceEntity> instanceEntities = InstanceEntity.queryAll(entity.getId(), 1, 100000, realQueryIds, null);
        // 处理放在外面，防止空指针
        List<Map<String, Object>> relations = fileRes.getRelations();
        if (relations == null) {
            relations = new ArrayList<>();
        }
        String datetimeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String datetimePrefix = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // 需要更新主键key
        Map<String, Object> o = new TreeMap<>();
        // The name is built once per module pass, for example "mapro_" plus the yyyyMMdd_HHmmss
        // time, an underscore, a six-character string from Constant.getRandomString and ".jpg", so
        // items updated in one pass share a name.
        String fileName = "mapro_" + datetimePrefix + "_" + Constant.getRandomString(6) + ".jpg";
        o.put("id", null);
        o.put("name", fileName);
        o.put("path", fileRes.getPath());
        o.put("originalName", fileName);
        o.put("ext", "jpg");
        o.put("size", -1);
        o.put("mimeType", null);
        o.put("shotAt", datetime);
        o.put("location", location);
        o.put("cmId", entity.getReferId());
        o.put("fieldId", 0);
        o.put("state", 0);
        o.put("placeholder", placeholder);
        o.put("uploadStatus", 0);
        o.put("compressStatus", 0);
        // Links the entry to the local resource row; preview reads this key back to find the
        // resource by id before trying the path.
        o.put("fileResEntityId", fileRes.getId());
        o.put("deletedAt", 0);
        o.put("createdAt", datetimeNow);
        o.put("updatedAt", datetimeNow);

        if (!instanceEntities.isEmpty()) {
            List<Map<String, Object>> toTabs = new ArrayList<>();

            for (InstanceEntity instanceEntity : instanceEntities) {
                boolean modified = false;
                Map item = JSON.parseObject(instanceEntity.getJson());
                if (item.containsKey(formula)) {
                    int id1 = (int) item.get("id");

                    if (idForQuery.contains(id1)) {
                        o.put("ciId", id1);
                        _insertFileToInstance(item, formula, JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect));
                        modified = true;
                    }

                    List<Map> groups = (List<Map>) item.get("groups");
                    if (groups != null && !groups.isEmpty()) {
                        for (Map data : groups) {
                            List<Map> items = (List<Map>) data.get("items");
                            if (items != null && !items.isEmpty()) {
                                for (Map item1 : items) {
                                    if (item1.containsKey(formula)) {
                                        int id2 = (int) item1.get("id");
                                        if (idForQuery.contains(id2)) {
                                            o.put("ciId", id2);
                                            _insertFileToInstance(item1, formula, JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect));
                                            modified = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (modified) {
                    toTabs.add(item);
                    instanceEntity.setJson(JSON.toJSONString(item, SerializerFeature.DisableCircularReferenceDetect));
                }
            }
            InstanceEntity.update(instanceEntities);

            // The relation stores the original ids as instanceIds and the translated group ids as
            // instanceIdsForQuery.
            if (!idForQuery.isEmpty()) {
                // 需要更新关联表
                Map<String, Object> relation = new TreeMap<>();
                relation.put("tmId", entity.getId());
                relation.put("cmId", entity.getReferId());
                relation.put("instanceIds", idForQuery);
                relation.put("instanceIdsForQuery", realQueryIds);
                relation.put("formula", formula);
                relations.add(relation);
                fileRes.setRelations(relations);
                // 更新tab值
                TabValueEntity tabValueEntity = TabValueEntity.query(entity.getId());
                if (tabValueEntity != null) {
                    ListFragment.calculateTabValue(null, tabValueEntity.getTabs(), toTabs);
                    tabValueEntity.update();
                }
            }
        }
    }

    /**
     * Appends a parsed copy of the record to the formula list and another to the "#detail" list,
     * creating either list when absent, and sets "#summary" to the new count. For example, a list
     * holding 2 entries becomes 3 and the summary shows "已传：3". Each copy is parsed separately, so
     * the two lists never share an object. If the formula value is not a list, neither it nor the
     * summary changes, but the detail list still gets the entry.
     */
    private static void _insertFileToInstance(Map<String, Object> item, String formula, String jsonString) {
        Object formulaValue = item.get(formula);
        if (formulaValue == null) {
            ArrayList<Object> v = new ArrayList<>();
            item.put(formula, v);
            formulaValue = v;
        }
        if (formulaValue instanceof List) {
            List<Object> vs = (List<Object>) formulaValue;
            vs.add(JSON.parse(jsonString));

            item.put(formula + "#summary", "已传：" + vs.size());
        }
        Object formulaDetailValue = item.get(formula + "#detail");
        if (formulaDetailValue == null) {
            ArrayList<Object> v = new ArrayList<>();
            item.put(formula + "#detail", v);
            formulaDetailValue = v;
        }
        if (formulaDetailValue instanceof List) {
            List<Object> v = (List<Object>) formulaDetailValue;
            v.add(JSON.parse(jsonString));
        }
    }

    /**
     * Marks the file entries whose "id" equals data's "id" as linked to fileRes and sets their
     * downloadStatus to 0, which _preview treats as still downloading. Entries without a "path"
     * and "mimeType" key, or with a null path, are skipped. Nothing changes when data has no "id",
     * and an Integer id does not equal a Long one.
     */
    private static void _updateStatusForFileInInstance(Map<String, Object> item, String formula, Map<String, Object> data,
                                                       FileResEntity fileRes) {

        Object ciId = data.get("id");
        Object formulaValue = item.get(formula);
        if (ciId == null) {
            return;
        }
        if (formulaValue instanceof List) {
            List<Object> vs = (List<Object>) formulaValue;
            for (Object v : vs) {
                if (v instanceof Map) {
                    Map<String, Object> value = (Map<String, Object>) v;
                    if (!value.containsKey("path") || !value.containsKey("mimeType") ||
                            value.get("path") == null) {
                        continue;
                    }
                    if (ciId.equals(value.get("id"))) {
                        value.put("fileResEntityId", fileRes.getId());
                        value.put("downloadStatus", 0);
                    }
                }
            }
        }
        Object formulaDetailValue = item.get(formula + "#detail");
        if (formulaDetailValue instanceof List) {
            List<Object> vs = (List<Object>) formulaDetailValue;
            for (Object v : vs) {
                if (v instanceof Map) {
                    Map<String, Object> value = (Map<String, Object>) v;
                    if (!value.containsKey("path") || !value.containsKey("mimeType") ||
                            value.get("path") == null) {
                        continue;
                    }
                    if (ciId.equals(value.get("id"))) {
                        value.put("fileResEntityId", fileRes.getId());
                        value.put("downloadStatus", 0);
                    }
                }
            }
        }
    }

    /**
     * Only the first navigateToModule call in the template is used, and its key may hold letters,
     * digits and hyphens; for example row.navigateToModule("order-list") gives the key order-list.
     * An unknown key is fetched from the API, the first returned module is stored locally and then
     * opened, while an empty answer shows a toast.
     */
    void handleRowAction(String template, Map<String, Object> row) {
        if (template != null) {
            Matcher matcher = PATTERN_NAVIGATE_TO_MODULE.matcher(template);
            if (matcher.find()) {
                String keyOfTenantModule = matcher.group(1);
                TenantModuleEntity tenantModuleEntity = TenantModuleEntity.queryByKey(keyOfTenantModule);
                if (tenantModuleEntity == null) {
                    mCallback.getApiService().getTenantModulesByKey(keyOfTenantModule)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseObserver<TenantModuleInfosResponse>() {
                                @Override
                                protected void onSuccess(TenantModuleInfosResponse response) {
                                    List<TenantModuleInfoResponse.TenantModuleInfo> data = response.getData();
                                    if (data == null || data.isEmpty()) {
                                        Toast.makeText(mCallback.getContext(), "不存在组件key：" + keyOfTenantModule, Toast.LENGTH_SHORT).show();
                                    } else {
                                        TenantModuleEntity tenantModuleEntity = TenantModuleEntity.generateByTenantModuleInfo(data.get(0));
                                        TenantModuleEntity.insert(tenantModuleEntity);
                                        navigateToModule(tenantModuleEntity, row);
                                    }
                                }

                                @Override
                                protected void onFailure(String errorMsg) {
                                    Timber.e(errorMsg);
                                    Toast.makeText(mCallback.getContext(), "查询组件信息(key=" + keyOfTenantModule + ")时失败：" + errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    navigateToModule(tenantModuleEntity, row);
                }
            }
        }
    }

    /**
     * A "list" module gets every id from the row's "ids" as an int array, while an "edit" module
     * gets only the first one. Without "ids" the row's "id" must be an int; any other template
     * only shows a toast.
     */
    private void navigateToModule(TenantModuleEntity tenantModuleEntity, Map<String, Object> o) {
        if ("list".equals(tenantModuleEntity.getTemplate())) {
            Intent intent = new Intent(mCallback.getContext(), ListActivity.class);
            intent.putExtra(BUNDLE_TENANT_MODULE_ID, tenantModuleEntity.getId());
            if (!o.containsKey("ids") || o.get("ids") == null) {
                intent.putExtra(BUNDLE_INSTANCE_ID, (int) o.get("id"));
            } else {
                List<Integer> ids = (List<Integer>) o.get("ids");
                int[] array = new int[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    array[i] = ids.get(i);
                }
                intent.putExtra(ListActivity.BUNDLE_INSTANCE_IDS, array);
            }
            intent.putExtra(BUNDLE_OFFLINE_SUPPORT, mIsOfflineSupport);
            mCallback.startActivity(intent);

        } else if ("edit".equals(tenantModuleEntity.getTemplate())) {
            Intent intent = new Intent(mCallback.getContext(), EditActivity.class);
            intent.putExtra(BUNDLE_TENANT_MODULE_ID, tenantModuleEntity.getId());
            if (!o.containsKey("ids") || o.get("ids") == null) {
                intent.putExtra(BUNDLE_INSTANCE_ID, (int) o.get("id"));
            } else {
                List<Integer> ids = (List<Integer>) o.get("ids");
                intent.putExtra(BUNDLE_INSTANCE_ID, (int) ids.get(0));
            }
            intent.putExtra(BUNDLE_OFFLINE_SUPPORT, mIsOfflineSupport);
            mCallback.startActivity(intent);
        } else {
            Toast.makeText(mCallback.getContext(), "不支持的组件类型：" + tenantModuleEntity.getTemplate(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like the notify pass, but the callback is applied to every matched item whether or not it
     * has a formula key, and no relation is recorded. Every nested group item must carry an
     * integer "id". The tab value is recomputed only when at least one item was changed.
     */
    void updateInstances(List<Integer> instanceIdList, Callback<Void, Map<String, Object>> callback) {
        if (mIsOfflineSupport) {
            Set<Integer> idForQuery = new TreeSet<>(instanceIdList);
            for (TenantModuleEntity otherEntity : mTenantModuleEntitiesForSameReferId) {

                List<String> groupByTableColumns = otherEntity.initContentBean().getGroupByTableColumns();
                boolean hasGroup = groupByTableColumns != null && !groupByTableColumns.isEmpty();
                List<Integer> realQueryIds;
                if (hasGroup) {
                    realQueryIds = new ArrayList<>();
                    // Iterates the sorted set, so a repeated instance id is translated once; two
                    // ids in the same group still both add that group id.
                    for (int id : idForQuery) {
                        Map<TenantModuleEntity, Integer> tenantModuleEntityIntegerMap = mIdGroupMap.get(id);
                        if (tenantModuleEntityIntegerMap != null) {
                            Integer integer = tenantModuleEntityIntegerMap.get(otherEntity);
                            if (integer != null && integer != 0) {
                                realQueryIds.add(integer);
                            } else {
                                Timber.e("未找到id=%d的实例在id=%d的组件中的组信息(code=1)", id, otherEntity.getId());
                            }
                        } else {
                            Timber.e("未找到id=%d的实例在id=%d的组件中的组信息(code=2)", id, otherEntity.getId());
                        }
                    }
                } else {
                    realQueryIds = instanceIdList;
                }

                List<InstanceEntity> instanceEntities = InstanceEntity.queryAll(otherEntity.getId(), 1, 100000, realQueryIds, null);
                if (!instanceEntities.isEmpty()) {
                    List<Map<String, Object>> toTabs = new ArrayList<>();

                    for (InstanceEntity instanceEntity : instanceEntities) {
                        boolean modified = false;
                        Map item = JSON.parseObject(instanceEntity.getJson());
                        if (idForQuery.contains((int) item.get("id"))) {
                            callback.onCallback(item);
                            modified = true;
                        }

                        List<Map> groups = (List<Map>) item.get("groups");
                        if (groups != null && !groups.isEmpty()) {
                            for (Map data : groups) {
                                List<Map> items = (List<Map>) data.get("items");
                                if (items != null && !items.isEmpty()) {
                                    for (Map item1 : items) {
                                        int id2 = (int) item1.get("id");
                                        if (idForQuery.contains(id2)) {
                                            callback.onCallback(item1);
                                            modified = true;
                                        }
                                    }
                                }
                            }
                        }
                        if (modified) {
                            toTabs.add(item);
                            instanceEntity.setJson(JSON.toJSONString(item, SerializerFeature.DisableCircularReferenceDetect));
                        }
                    }
                    InstanceEntity.update(instanceEntities);

                    if (!toTabs.isEmpty()) {
                        // 更新tab值
                        TabValueEntity tabValueEntity = TabValueEntity.query(otherEntity.getId());
                        if (tabValueEntity != null) {
                            ListFragment.calculateTabValue(null, tabValueEntity.getTabs(), toTabs);
                            tabValueEntity.update();
                        }
                    }
                }
            }
        }
    }

    @Data
    private static class BooleanWrapper {
        private boolean value;

        BooleanWrapper(boolean value) {
            this.value = value;
        }
    }
}
