/*
 * Builds a fixed set of folder paths from string resources under two roots, the app's external
 * files directory and the shared external storage root, and creates each folder on disk.
 * initDirectories fills the public static path fields, which stay null until it has run. Every
 * path ends with '/', so callers can append file names directly. Folders are made one level at a
 * time, so each parent is created before its children.
 */
package com.bellelin.imm.util;

import android.content.Context;
import android.os.Environment;

import com.bellelin.imm.R;

import java.io.File;

/**
 * StoragePaths - 文件存储路径管理工具类
 */
public class StoragePaths {

    /**
     * Created eagerly when the class loads; the instance holds no state, because all the paths are
     * static fields.
     */
    private static StoragePaths instance = new StoragePaths();

    // 应用专属存储路径
    public static String privateAppDir;       // 私有应用目录
    /**
     * privateAttachDir and privateAttachFolder are built from the same two parts, so they hold the
     * same path.
     */
    public static String privateAttachDir;     // 私有附件目录

    // 外部存储路径
    public static String externalAppDir;       // 外部应用目录
    /**
     * tempDir sits directly under the external storage root, not inside externalAppDir.
     */
    public static String tempDir;              // 临时目录
    public static String docDir;               // 文档目录
    public static String recorderDir;          // 录音目录
    public static String picDir;               // 图片目录
    public static String attachDir;            // 附件目录
    public static String encryptAttachDir;     // 加密附件目录
    public static String privateAttachFolder;  // 私有附件文件夹
    public static String privateEncryptAttachDir; // 私有加密附件目录
    public static String photoDir;             // 照片目录
    public static String recorderVideoDir;     // 录像目录
    public static String tmpImageDir;          // 临时图片目录
    public static String upgradeDir;           // 升级目录
    public static String downloadDir;          // 下载目录
    public static String gifDir;               // GIF 目录

    private StoragePaths() {
    }

    public static StoragePaths getInstance() {
        return instance;
    }

    /**
     * 初始化所有存储路径
     * @param context 上下文
     */
    public void initDirectories(Context context) {
        // 应用专属存储
        privateAppDir    = context.getExternalFilesDir("") + "/";
        // privateAppDir must be built and created first, because the private folders below are
        // appended to it and createDir makes only the last level.
        privateAppDir = privateAppDir + context.getResources().getString(R.string.im_app_name) + "/";
        createDir(privateAppDir);

        privateAttachDir = privateAppDir + context.getResources().getString(R.string.im_attach_folder) + "/";
        createDir(privateAttachDir);

        // 外部存储
        externalAppDir = Environment.getExternalStorageDirectory() + "/";
        // externalAppDir is created before its subfolders for the same reason.
        externalAppDir += context.getResources().getString(R.string.im_app_name) + "/";
        createDir(externalAppDir);

        tempDir = Environment.getExternalStorageDirectory() + "/";
        tempDir += context.getResources().getString(R.string.im_temp_folder) + "/";
        createDir(tempDir);

        docDir = externalAppDir + context.getResources().getString(R.string.im_doc_folder) + "/";
        createDir(docDir);

        recorderDir = externalAppDir + context.getResources().getString(R.string.im_recorder_folder) + "/";
        createDir(recorderDir);

        picDir = externalAppDir + context.getResources().getString(R.string.im_pic_folder) + "/";
        createDir(picDir);

        attachDir = externalAppDir + context.getResources().getString(R.string.im_attach_folder) + "/";
        createDir(attachDir);

        encryptAttachDir = externalAppDir + context.getResources().getString(R.string.im_encrypt_attach_folder) + "/";
        createDir(encryptAttachDir);

        privateAttachFolder = privateAppDir + context.getResources().getString(R.string.im_attach_folder) + "/";
        createDir(privateAttachFolder);

        privateEncryptAttachDir = privateAppDir + context.getResources().getString(R.string.im_encrypt_attach_folder) + "/";
        createDir(privateEncryptAttachDir);

        photoDir = externalAppDir + context.getResources().getString(R.string.im_photo_folder) + "/";
        createDir(photoDir);

        recorderVideoDir = externalAppDir + context.getResources().getString(R.string.im_recorder_video_folder) + "/";
        createDir(recorderVideoDir);

        tmpImageDir = externalAppDir + context.getResources().getString(R.string.im_tmp_image) + "/";
        createDir(tmpImageDir);

        // Unlike the other media folders, upgradeDir is placed under the private root.
        upgradeDir = privateAppDir + context.getResources().getString(R.string.im_upgrade_folder) + "/";
        createDir(upgradeDir);

        downloadDir = externalAppDir + context.getResources().getString(R.string.im_download_folder) + "/";
        createDir(downloadDir);

        gifDir = externalAppDir + context.getResources().getString(R.string.im_gif_folder) + "/";
        createDir(gifDir);
    }

    /**
     * 创建目录（如果不存在；同名文件会被替换为目录）
     * @param path 目录路径
     */
    private void createDir(String path) {
        // mkdir creates only the last path element, so a folder whose parent is missing is not
        // created. A regular file with the folder's name is deleted and replaced by an empty
        // directory; an existing directory is left as it is.
        File tempFile = new File(path);

        if (tempFile.exists()) {
            if (tempFile.isFile()) {
                tempFile.delete();
                tempFile.mkdir();
            }
        } else {
            tempFile.mkdir();
        }
    }
}
