/*
 * Keeps one database row per form file or image, while the bytes themselves live on external
 * storage as "<resId>.jpg", with a second file named by resIdForCompress for the compressed copy.
 * The insert methods pick ids (an md5 of the bytes when bytes are given, a time-plus-random string
 * otherwise) and write the files through compress. They insert the row only after the files are
 * written. The query methods mostly hand back detached copies, with or without the file bytes read
 * back from disk. updateByRelations uses the relations list to find every form instance that
 * points at this entity, lets a callback edit those entries, and rewrites the instance JSON and
 * tab values in one transaction.
 */
package com.calrolin.advertsales.model.local;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.blankj.utilcode.util.FileUtils;
import com.calrolin.advertsales.main.ListFragment;
import com.calrolin.advertsales.service.UploadTaskService;
import com.calrolin.advertsales.utils.Callback;
import com.calrolin.advertsales.utils.Constant;
import com.calrolin.advertsales.utils.DbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.converter.PropertyConverter;

import timber.log.Timber;

/*
 * 客户用于表单中文件/图片存储的信息
 * 从服务器下载时新建（有md5值作为唯一key），
 * 打开客户表单新建的文件/图片也在其中
 */
public class FileResEntity {

    // 下载状态
    public static final int DOWNLOAD_STATUS_INIT = 0; // 还未下载
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1; // 正在下载
    public static final int DOWNLOAD_STATUS_SUCCESS = 2; // 下载成功
    public static final int DOWNLOAD_STATUS_FAILURE = 3; // 下载失败

    // 上传状态
    public static final int UPLOAD_STATUS_INIT = 0; // 还未上传
    public static final int UPLOAD_STATUS_UPLOADING = 1; // 正在上传
    public static final int UPLOAD_STATUS_SUCCESS = 2; // 上传成功
    public static final int UPLOAD_STATUS_FAILURE = 3; // 上传失败

    // 压缩状态
    public static final int COMPRESS_STATUS_INIT = 0;
    public static final int COMPRESS_STATUS_SUCCESS = 1;
    public static final int COMPRESS_STATUS_FAILURE = 2;

    public static final int SIZE_UNKNOWN = -1;
    public static final int STATUS_NORMAL = 0;

    /**
     * Null when built by insert; the DAO fills it on insert, and _setInstanceFileAttr matches form
     * entries against it, so it must be set before updateByRelations runs.
     */
    private Long id;

    // md5_bytes哈希码 | local_1234_randomStr
    private String resId;
    // before the compression, md5_bytes哈希码 | local_1234_randomStr
    protected String resIdForCompress;
    // 正在使用的文件路径
    protected String path;
    // 对应哪个表单作为属性名
    protected String formula;
    // 在使用该文件的实例表单中的位置
    protected String placeholder;

    // 文件字节数组 (非持久化字段)
    private byte[] bytes;
    // 压缩字节数组 (非持久化字段)
    private byte[] bytesForCompress;

    /**
     * Each map is read with the keys tmId, cmId, formula, instanceIds and instanceIdsForQuery; the
     * list is stored as JSON text through RelationsConverter.
     */
    private List<Map<String, Object>> relations;

    /**
     * Stores the arrays and the relations list as given, without copying them.
     */
    public FileResEntity(Long id, String resId, String resIdForCompress, String path, String formula,
            String placeholder, byte[] bytes, byte[] bytesForCompress,
            List<Map<String, Object>> relations) {
        this.id = id;
        this.resId = resId;
        this.resIdForCompress = resIdForCompress;
        this.path = path;
        this.formula = formula;
        this.placeholder = placeholder;
        this.bytes = bytes;
        this.bytesForCompress = bytesForCompress;
        this.relations = relations;
    }

    /**
     * Used by _cloneNewEntityWithoutBytes, which then fills the fields through setters.
     */
    public FileResEntity() {
    }

    /**
     * The main file for resId is made a copy of the file at newCompressPath, and only then, if
     * newCompressBytes is given, those bytes are written to the resIdForCompress file; if the copy
     * throws, the second file is not touched.
     */
    public void compress(String newCompressPath, byte[] newCompressBytes) throws IOException {
        File newFile = generateImagePath(this.resId); // 为原始文件重命名
        FileUtils.copy(new File(newCompressPath), newFile); // 为新文件赋值
        if (null != newCompressBytes) { // 内存中的 newCompressBytes 内容一定和 newCompressPath 在磁盘上的一致
            newFile = generateImagePath(this.resIdForCompress);
            try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
                fileOutputStream.write(newCompressBytes);
                fileOutputStream.flush();
            }
        }
    }

    /**
     * Each non-null array overwrites its file, since FileOutputStream truncates; a null array
     * leaves that file as it was, so either half can be updated alone.
     */
    public void compress(byte[] newBytes, byte[] newCompressBytes) throws IOException {
        if (null != newBytes) { // 内存中的 newBytes 内容一定和 newResId 在磁盘上的一致
            File newFile = generateImagePath(this.resId);
            try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
                fileOutputStream.write(newBytes);
                fileOutputStream.flush();
            }
        }
        //备份给压缩用的文件
        if (null != newCompressBytes) {
            File file = generateImagePath(this.resIdForCompress);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(newCompressBytes);
                fileOutputStream.flush();
            }
        }
    }

    /**
     * Seconds since the epoch, as at least eight lowercase hex digits, followed by 22 random
     * characters; for a time of 255 the result starts "local_000000ff_".
     */
    private static String generateResIdFromLocal() {
        long time = System.currentTimeMillis() / 1000L;
        String randomId = Constant.getRandomString(22);
        return String.format("local_%08x_%s", time, randomId);
    }

    /**
     * Equal bytes always give an equal id, because the id depends only on the md5 of the content.
     */
    private static String generateResIdFromServerWithBytes(byte[] bytes) {
        String md5 = UploadTaskService.getMD5(bytes);
        return generateResIdWithMD5(md5);
    }

    /**
     * For an md5 string "abc" the result is "md5_abc".
     */
    public static String generateResIdWithMD5(String md5) {
        return String.format("md5_%s", md5);
    }

    /**
     * Path is set to the resId string, not to a file path, and no bytes are passed, so compress
     * writes nothing and no file exists yet for either id.
     */
    public static FileResEntity insert(String formula, String placeholder) throws Exception {
        String resId = generateResIdFromLocal();
        String resIdForCompress = generateResIdFromLocal();
        return FileResEntity.insert(resId, resIdForCompress, resId, formula, placeholder, null,
                null);
    }

    /**
     * Passing null ids makes the private insert derive each id from the md5 of its bytes; an array
     * left null keeps its id null.
     */
    public static FileResEntity insert(String path, String formula, String placeholder, byte[] bytes,
                                byte[] bytesForCompress) throws Exception {
        return FileResEntity.insert(null, null, path, formula, placeholder, bytes, bytesForCompress);
    }

    // 不要直接调用，应该只被 insert(formula, placeholder) 和 insert(path, formula, placeholder, bytes, bytesForCompress) 调用
    private static FileResEntity insert(String resId, String resIdForCompress, String path, String formula, String placeholder, byte[] bytes,
                                 byte[] bytesForCompress) throws Exception {
        // Ids given by the caller are kept; an id is only derived when it is missing and bytes are
        // present.
        if (null == resId && null != bytes) {
            resId = generateResIdFromServerWithBytes(bytes); // 服务器第一次生成 resId，为了和未来下载的图片统一
        }
        if (null == resIdForCompress && null != bytesForCompress) {
            resIdForCompress = generateResIdFromServerWithBytes(bytesForCompress);
        }
        // The entity is built without arrays, so the row never holds bytes; the bytes reach disk
        // only through compress, and a write failure throws before the DAO insert, leaving no row.
        FileResEntity fileResEntity = new FileResEntity(null, resId, resIdForCompress, path, formula, placeholder, null, null, null);
        fileResEntity.compress(bytes, bytesForCompress);
        DbHelper.getDaoSession().getFileResEntityDao().insert(fileResEntity);
        return fileResEntity;
    }

    /**
     * Entities from query or queryByPath carry bytes, so they are rejected here until both arrays
     * are set back to null.
     */
    public static void update(FileResEntity fileResEntity) throws Exception {
        if (null != fileResEntity.getBytes()) {
            throw new Exception("bytes is not null");
        }
        if (null != fileResEntity.getBytesForCompress()) {
            throw new Exception("bytesForCompress is not null");
        }
        DbHelper.getDaoSession().getFileResEntityDao().update(fileResEntity);
    }

    /**
     * Removes every row; the image files on disk are left in place.
     */
    public static void deleteAll() {
        DbHelper.getDaoSession().getFileResEntityDao().deleteAll();
    }

    public void update() throws Exception {
        FileResEntity.update(this);
    }

    /**
     * 通过路径判断本地是否存在文件
     */
    public static boolean existsByPath(String path) {
        // A null path is logged and answered false without querying.
        if (null == path) {
            Timber.e("path is null");
            return false;
        }
        FileResEntityDao dao = DbHelper.getDaoSession().getFileResEntityDao();
        // Counts rows whose path equals the argument exactly; one or more matches give true.
        long size = dao.queryBuilder().where(FileResEntityDao.Properties.Path.eq(path)).count();
        return size > 0;
    }

    /**
     * 通过id获取一条FileResEntity对象(非持久化, 不带bytes)
     */
    public static FileResEntity pureQueryById(long id) {
        // A query error is logged and yields null, the same result as no match.
        List<FileResEntity> list;
        try {
            list = DbHelper.getDaoSession()
                .getFileResEntityDao()
                .queryBuilder()
                .where(FileResEntityDao.Properties.Id.eq(id))
                .list();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
        if (!list.isEmpty()) {
            // Only the first row is used, and the caller gets a copy without bytes.
            return _cloneNewEntityWithoutBytes(list.get(0));
        }
        return null;
    }

    /**
     * 通过资源id获取一条FileResEntity对象(非持久化, 不带bytes)
     */
    public static FileResEntity pureQuery(String resId) {
        // A null resId is logged and answered with null.
        if (null == resId) {
            Timber.e("resId is null");
            return null;
        }
        List<FileResEntity> list;
        try {
            list = DbHelper.getDaoSession()
                .getFileResEntityDao()
                .queryBuilder()
                .where(FileResEntityDao.Properties.ResId.eq(resId))
                .list();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
        // If several rows share a resId, only the first is copied.
        if (null != list && !list.isEmpty()) {
            return _cloneNewEntityWithoutBytes(list.get(0));
        }
        return null;
    }

    /**
     * 通过资源id获取一条FileResEntity对象(非持久化, 带bytes)
     */
    public static FileResEntity query(String resId) throws Exception {
        // Query errors are logged and yield null, but an IOException while reading the two files
        // is thrown to the caller.
        if (null == resId) {
            Timber.e("resId is null");
            return null;
        }
        List<FileResEntity> list;
        try {
            list = DbHelper.getDaoSession()
                .getFileResEntityDao()
                .queryBuilder()
                .where(FileResEntityDao.Properties.ResId.eq(resId))
                .list();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
        if (list.isEmpty()) {
            return null;
        }
        return _cloneNewEntityWithBytes(list.get(0));
    }

    /**
     * 通过绝对路径获取一条FileResEntity对象(非持久化, 带bytes)
     */
    public static FileResEntity queryByPath(String path) throws Exception {
        // Reuses pureQueryByPath's lookup, then copies that entity and reads both files by its
        // ids.
        FileResEntity fileResEntity = pureQueryByPath(path);
        if (null == fileResEntity) {
            return null;
        }
        return _cloneNewEntityWithBytes(fileResEntity);
    }

    /**
     * 通过绝对路径获取一条FileResEntity对象(持久化, 不带bytes)
     */
    public static FileResEntity pureQueryByPath(String path) {
        // Unlike the other pure queries, this returns the entity object from the query itself
        // rather than a copy, so setter calls on it change that object directly.
        if (null == path) {
            Timber.e("path is null");
            return null;
        }
        List<FileResEntity> list;
        try {
            list = DbHelper.getDaoSession()
                .getFileResEntityDao()
                .queryBuilder()
                .where(FileResEntityDao.Properties.Path.eq(path))
                .list();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Copies the plain fields and leaves bytes null; each relation map is rebuilt as a TreeMap
     * with only the five known keys, so any other key is dropped.
     */
    private static FileResEntity _cloneNewEntityWithoutBytes(FileResEntity fileResEntity) {
        FileResEntity newFileResEntity = new FileResEntity();
        newFileResEntity.setId(fileResEntity.getId());
        newFileResEntity.setResId(fileResEntity.getResId());
        newFileResEntity.setResIdForCompress(fileResEntity.getResIdForCompress());
        newFileResEntity.setPath(fileResEntity.getPath());
        newFileResEntity.setFormula(fileResEntity.getFormula());
        newFileResEntity.setPlaceholder(fileResEntity.getPlaceholder());
        if (null != fileResEntity.getRelations()) {
            List<Map<String, Object>> relations = fileResEntity.getRelations();
            List<Map<String, Object>> newRelations = new ArrayList<>(relations.size());
            for (Map<String, Object> item : relations) {
                Map<String, Object> map = new TreeMap<>();
                map.put("tmId", item.get("tmId"));
                map.put("cmId", item.get("cmId"));
                map.put("formula", item.get("formula"));
                // Both collections must be non-null in every relation, or the copy constructors
                // throw; instanceIds [5, 2, 5] becomes the sorted set {2, 5}.
                Collection<Integer> instanceIds = (Collection<Integer>) item.get("instanceIds");
                map.put("instanceIds", new TreeSet<>(instanceIds));
                Collection<Object> instanceIdsForQuery = (Collection<Object>) item.get("instanceIdsForQuery");
                map.put("instanceIdsForQuery", new ArrayList<>(instanceIdsForQuery));
                newRelations.add(map);
            }
            newFileResEntity.setRelations(newRelations);
        }
        return newFileResEntity;
    }

    /**
     * Reads the resId file and then the resIdForCompress file into new arrays; a missing file
     * makes FileInputStream throw, and no copy is returned.
     */
    private static FileResEntity _cloneNewEntityWithBytes(FileResEntity fileResEntity) throws IOException {
        FileResEntity newFileResEntity = _cloneNewEntityWithoutBytes(fileResEntity);
        // 读取文件字节数组, 赋值给临时对象
        File file = generateImagePath(newFileResEntity.getResId());
        // The array size comes from the file length at the moment of the call, cast to int.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream fileInputStream = new FileInputStream(file);
        fileInputStream.read(bytes);
        fileInputStream.close();
        newFileResEntity.setBytes(bytes);
        // 读取压缩字节数组, 赋值给临时对象
        File fileForCompress = generateImagePath(newFileResEntity.getResIdForCompress());
        byte[] bytesForCompress = new byte[(int) fileForCompress.length()];
        FileInputStream fileInputStreamForCompress = new FileInputStream(fileForCompress);
        fileInputStreamForCompress.read(bytesForCompress);
        fileInputStreamForCompress.close();
        newFileResEntity.setBytesForCompress(bytesForCompress);
        return newFileResEntity;
    }

    /**
     * Path of the main file for the current resId; nothing is read or written.
     */
    public File generateImagePath() {
        return generateImagePath(this.getResId());
    }

    /**
     * Creates the folder under the external storage root when absent; every id maps to a ".jpg"
     * name whatever the content, so resId "md5_abc" gives mediarrayProFiles/md5_abc.jpg.
     */
    private static File generateImagePath(String resId) {
        File file = new File(Environment.getExternalStorageDirectory(), "mediarrayProFiles");
        if (!file.exists()) {
            file.mkdirs();
        }
        String filePath = resId + ".jpg";
        return new File(file, filePath);
    }

    // 有可能改了两个中的一个，或者两个中的两个都改了
    // 局部更新本地文件对象的resId
    public boolean changeResId(String newResId, String newResIdForCompress) throws Exception {
        // Old ids are read before the setters run, because they are needed to find the files being
        // renamed.
        String resId = this.getResId();
        String resIdForCompress = this.getResIdForCompress();
        // 重命名文件
        File newFile = FileResEntity.generateImagePath(newResId);
        // Both renames are attempted even if the first fails, and the fields below change whatever
        // the outcome.
        boolean newFileOk = FileResEntity.generateImagePath(resId).renameTo(newFile);
        File newBigFile = FileResEntity.generateImagePath(newResIdForCompress);
        boolean newBigFileOk = FileResEntity.generateImagePath(resIdForCompress).renameTo(newBigFile);
        this.setResId(newResId);
        this.setResIdForCompress(newResIdForCompress);
        // Path follows the new resId string, as in insert(formula, placeholder); nothing is saved
        // until update is called.
        this.setPath(newResId);
        // True only when both renames succeeded.
        return newFileOk && newBigFileOk;
    }

    /**
     * Checked from the other object in equals, so a subclass can refuse equality with this class.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FileResEntity;
    }

    /**
     * Compares every field, byte array contents included, so a copy loaded with bytes never equals
     * a copy without them for the same row.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FileResEntity)) return false;
        final FileResEntity other = (FileResEntity) o;
        if (!other.canEqual(this)) return false;
        final Object thisId = this.getId();
        final Object otherId = other.getId();
        if (thisId == null ? otherId != null : !thisId.equals(otherId)) return false;
        final Object thisResId = this.getResId();
        final Object otherResId = other.getResId();
        if (thisResId == null ? otherResId != null : !thisResId.equals(otherResId)) return false;
        final Object thisResIdForCompress = this.getResIdForCompress();
        final Object otherResIdForCompress = other.getResIdForCompress();
        if (thisResIdForCompress == null ? otherResIdForCompress != null : !thisResIdForCompress.equals(otherResIdForCompress))
            return false;
        final Object thisPath = this.getPath();
        final Object otherPath = other.getPath();
        if (thisPath == null ? otherPath != null : !thisPath.equals(otherPath)) return false;
        final Object thisFormula = this.getFormula();
        final Object otherFormula = other.getFormula();
        if (thisFormula == null ? otherFormula != null : !thisFormula.equals(otherFormula)) return false;
        final Object thisPlaceholder = this.getPlaceholder();
        final Object otherPlaceholder = other.getPlaceholder();
        if (thisPlaceholder == null ? otherPlaceholder != null : !thisPlaceholder.equals(otherPlaceholder))
            return false;
        if (!java.util.Arrays.equals(this.getBytes(), other.getBytes())) return false;
        if (!java.util.Arrays.equals(this.getBytesForCompress(), other.getBytesForCompress())) return false;
        final Object thisRelations = this.getRelations();
        final Object otherRelations = other.getRelations();
        if (thisRelations == null ? otherRelations != null : !thisRelations.equals(otherRelations)) return false;
        return true;
    }

    /**
     * Uses the same fields as equals so equal objects hash alike; a null field adds 43, and a null
     * array adds 0 through Arrays.hashCode.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object id = this.getId();
        result = result * PRIME + (id == null ? 43 : id.hashCode());
        final Object resId = this.getResId();
        result = result * PRIME + (resId == null ? 43 : resId.hashCode());
        final Object resIdForCompress = this.getResIdForCompress();
        result = result * PRIME + (resIdForCompress == null ? 43 : resIdForCompress.hashCode());
        final Object path = this.getPath();
        result = result * PRIME + (path == null ? 43 : path.hashCode());
        final Object formula = this.getFormula();
        result = result * PRIME + (formula == null ? 43 : formula.hashCode());
        final Object placeholder = this.getPlaceholder();
        result = result * PRIME + (placeholder == null ? 43 : placeholder.hashCode());
        result = result * PRIME + java.util.Arrays.hashCode(this.getBytes());
        result = result * PRIME + java.util.Arrays.hashCode(this.getBytesForCompress());
        final Object relations = this.getRelations();
        result = result * PRIME + (relations == null ? 43 : relations.hashCode());
        return result;
    }

    /**
     * Prints every byte of both arrays, so output grows with the file size.
     */
    @Override
    public String toString() {
        return "FileResEntity(id=" + this.getId() + ", resId=" + this.getResId() + ", resIdForCompress=" + this.getResIdForCompress() + ", path=" + this.getPath() + ", formula=" + this.getFormula() + ", placeholder=" + this.getPlaceholder() + ", bytes=" + java.util.Arrays.toString(this.getBytes()) + ", bytesForCompress=" + java.util.Arrays.toString(this.getBytesForCompress()) + ", relations=" + this.getRelations() + ")";
    }

    // 采用事务同步机制，避免图片信息关联数据的并发问题
    public synchronized Map<Integer, List<Integer>> updateByRelations(Callback<Void, Map<String, Object>> callback) {
        // Maps each tmId to one instance id per relation; it stays empty when there are no
        // relations and is cleared on failure, so a non-empty result means the transaction
        // committed.
        final Map<Integer, List<Integer>> relationTmIds = new TreeMap<>(); // 关联的tmId
        // The method locks this object, and the class lock also serializes the call across all
        // entities.
        synchronized (FileResEntity.class) {
            try {
                // callInTx runs the callable in one database transaction and rethrows any
                // exception after rolling back, which lands in the catch below.
                DbHelper.getDaoSession().callInTx(new Callable<Object>() {
                    @Override
                    public Object call() {
                        List<Map<String, Object>> relations = FileResEntity.this.getRelations();
                        if (null == relations || relations.isEmpty()) {
                            return relationTmIds;
                        }
                        for (Map<String, Object> relation : relations) {
                            // tmId must be an Integer and instanceIds must hold at least one id; a
                            // bad cast or an empty collection throws and rolls back the whole
                            // call.
                            int tmId = (Integer) relation.get("tmId");
                            Collection<Integer> instanceIds = (Collection<Integer>) relation.get("instanceIds");
                            List<Integer> instanceIdsForQuery = (List<Integer>) relation.get("instanceIdsForQuery");
                            // Relations sharing a tmId append to one list: tmId 7 with {3, 9} and
                            // tmId 7 with {4} give {7: [3, 4]}.
                            if (!relationTmIds.containsKey(tmId)) {
                                relationTmIds.put(tmId, new ArrayList<Integer>());
                            }
                            // 只记录第一个实例id
                            relationTmIds.get(tmId).add((Integer) instanceIds.toArray()[0]);
                            String formula = (String) relation.get("formula");
                            List<InstanceEntity> instanceEntities = InstanceEntity.queryAll(tmId, 1, 100000,
                                    instanceIdsForQuery, null);
                            // The tmId is already recorded at this point, but with no instances
                            // the tab value update for this relation is skipped too.
                            if (instanceEntities.isEmpty()) {
                                continue;
                            }
                            List<Map<String, Object>> instanceMaps = new ArrayList<>();
                            for (InstanceEntity instanceEntity : instanceEntities) {
                                Map<String, Object> instanceMap = JSON.parseObject(instanceEntity.getJson());
                                // An instance whose top level lacks the formula key is skipped
                                // whole, its group items included.
                                if (!instanceMap.containsKey(formula)) {
                                    continue;
                                }
                                boolean hasModified = false;
                                // The top-level instance and each group item are matched against
                                // instanceIds by their own ids.
                                if (instanceIds.contains((Integer) instanceMap.get(InstanceEntity.KEY_ID))) {
                                    _setInstanceFileAttr(instanceMap, formula, FileResEntity.this, callback);
                                    hasModified = true;
                                }
                                // Groups sit under KEY_GROUPS and items under KEY_ITEMS_IN_GROUP;
                                // an item is edited only when it has the formula key and its id is
                                // listed.
                                List<Map<String, Object>> groupMaps = (List<Map<String, Object>>) instanceMap
                                        .get(InstanceEntity.KEY_GROUPS);
                                if (null != groupMaps && !groupMaps.isEmpty()) {
                                    for (Map<String, Object> groupMap : groupMaps) {
                                        List<Map<String, Object>> itemMaps = (List<Map<String, Object>>) groupMap
                                                .get(InstanceEntity.KEY_ITEMS_IN_GROUP);
                                        if (null != itemMaps && !itemMaps.isEmpty()) {
                                            for (Map<String, Object> itemMap : itemMaps) {
                                                if (itemMap.containsKey(formula)
                                                        && instanceIds.contains((Integer) itemMap.get(InstanceEntity.KEY_ID))) {
                                                    _setInstanceFileAttr(itemMap, formula, FileResEntity.this, callback);
                                                    hasModified = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Only instances the callback touched are serialized and saved,
                                // and only they go to the tab value calculation.
                                if (hasModified) {
                                    instanceMaps.add(instanceMap);
                                    // With circular reference detection off, fastjson writes
                                    // repeated sub-objects in full instead of as $ref references.
                                    String json = JSON.toJSONString(instanceMap,
                                            SerializerFeature.DisableCircularReferenceDetect);
                                    instanceEntity.setJson(json);
                                    instanceEntity.update();
                                }
                            }
                            // 属性值列表更新到 tv
                            TabValueEntity tabValueEntity = TabValueEntity.query(tmId);
                            if (null != tabValueEntity) {
                                ListFragment.calculateTabValue(null, tabValueEntity.getTabs(), instanceMaps);
                                tabValueEntity.update();
                            }
                        }
                        // The return value is not used; the result travels through relationTmIds.
                        return true;
                    }
                });
            } catch (Exception e) {
                Timber.e(e);
                // Rolled back: no row was changed, so no module is named.
                relationTmIds.clear();
            }
        }
        return relationTmIds;
    }

    /**
     * Looks under both formula and formula + "#detail"; only list values are scanned, and each map
     * whose fileResEntityId equals this entity's id goes to the callback. The map lives inside
     * instanceMap, so any change the callback makes ends up in the JSON written back.
     */
    private static void _setInstanceFileAttr(Map<String, Object> instanceMap, String formula,
            FileResEntity fileResEntity, Callback<Void, Map<String, Object>> callback) {
        Object obj = instanceMap.get(formula);
        Timber.v("正在修改%s的文件信息", instanceMap.get("<1365,1154,712>"));
        if (obj instanceof List) {
            for (Object item : ((List<?>) obj)) {
                if (!(item instanceof Map)) {
                    continue;
                }
                Map<String, Object> map = (Map<String, Object>) item;
                if (!map.containsKey("fileResEntityId")) {
                    continue;
                }
                // Parsed JSON can give the id as Integer, Long or BigInteger, so it is brought to
                // Long first; stored 12 parsed as Integer becomes 12L and then equals id 12L,
                // which Long.equals would reject on the Integer.
                Object fileResEntityIdObj = map.get("fileResEntityId");
                Long fileResEntityId = null;
                if (fileResEntityIdObj instanceof Long) {
                    fileResEntityId = (Long) fileResEntityIdObj;
                } else if (fileResEntityIdObj instanceof Integer) {
                    fileResEntityId = (long) ((Integer) fileResEntityIdObj);
                } else if (fileResEntityIdObj instanceof BigInteger) {
                    fileResEntityId = ((BigInteger) fileResEntityIdObj).longValue();
                }
                // Any other type leaves null, which never matches; a null entity id would throw
                // here.
                if (fileResEntity.getId().equals(fileResEntityId)) {
                    callback.onCallback(map);
                }
            }
        }
        // 同样处理 #detail 下的文件信息
        obj = instanceMap.get(formula + "#detail");
        if (obj instanceof List) {
            for (Object item : ((List<?>) obj)) {
                if (!(item instanceof Map)) {
                    continue;
                }
                Map<String, Object> map = (Map<String, Object>) item;
                if (!map.containsKey("fileResEntityId")) {
                    continue;
                }
                Object fileResEntityIdObj = map.get("fileResEntityId");
                Long fileResEntityId = null;
                if (fileResEntityIdObj instanceof Long) {
                    fileResEntityId = (Long) fileResEntityIdObj;
                } else if (fileResEntityIdObj instanceof Integer) {
                    fileResEntityId = (long) ((Integer) fileResEntityIdObj);
                } else if (fileResEntityIdObj instanceof BigInteger) {
                    fileResEntityId = ((BigInteger) fileResEntityIdObj).longValue();
                }
                if (fileResEntity.getId().equals(fileResEntityId)) {
                    callback.onCallback(map);
                }
            }
        }
    }

    /**
     * greenDAO uses this to store relations as JSON array text and to parse it back into a list of
     * maps when a row is loaded.
     */
    public static class RelationsConverter implements PropertyConverter<List<Map<String, Object>>, String> {
        // 将数据库中的值, 转化为实体类对应的属性值
        @Override
        public List<Map<String, Object>> convertToEntityProperty(String databaseValue) {
            // Numbers come back as fastjson's own types, which is why the relation code casts tmId
            // and ids to Integer.
            return JSONArray.parseObject(databaseValue, new TypeReference<List<Map<String, Object>>>() {
            }.getType());
        }

        // 将实体类的属性值, 转化为数据库中对应的值
        @Override
        public String convertToDatabaseValue(List<Map<String, Object>> entityProperty) {
            return JSON.toJSONString(entityProperty);
        }
    }

    /**************getter and setter**************/

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public byte[] getBytes() {
        return this.bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getResId() {
        return this.resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * Returns the live list; only _cloneNewEntityWithoutBytes makes a separate copy.
     */
    public List<Map<String, Object>> getRelations() {
        return this.relations;
    }

    public void setRelations(List<Map<String, Object>> relations) {
        this.relations = relations;
    }

    public String getResIdForCompress() {
        return this.resIdForCompress;
    }

    public void setResIdForCompress(String resIdForCompress) {
        this.resIdForCompress = resIdForCompress;
    }

    public byte[] getBytesForCompress() {
        return this.bytesForCompress;
    }

    public void setBytesForCompress(byte[] bytesForCompress) {
        this.bytesForCompress = bytesForCompress;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
