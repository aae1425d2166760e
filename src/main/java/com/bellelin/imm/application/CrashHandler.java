/*
 * Catches uncaught exceptions for the whole process once init has installed it as the default
 * handler, and keeps the previous handler for hand-off. On a crash it gathers app version and
 * Build fields into deviceInfo, shows a toast from a helper thread, and writes device info plus
 * stack traces to a log file in the app's external files directory. It then waits three seconds
 * and shuts the app down through ActivityStack. init must run first, because crash handling reads
 * the stored context.
 */
package com.bellelin.imm.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 实现UnCaughtException处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private String tag = getClass().getSimpleName();

    //系统默认UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    //CrashHandler实例
    private static CrashHandler instance;
    //程序的Context
    private Context context;
    //保存设备信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    /**
     * The hyphen-separated pattern keeps the time usable inside a file name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // The previous handler is saved before replacement so uncaughtException can pass work to
        // it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //没有处理异常 并且系统默认异常处理器不为空 则交给系统处理
        if (!handleException(ex) && defaultHandler != null) {

            // Reached only when ex is null, since handleException returns true for every non-null
            // throwable.
            defaultHandler.uncaughtException(thread, ex);
        } else {
            //处理完异常 沉睡3s 关闭应用
            try {
                // The pause gives the toast thread time to display before the process is ended.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Logger.error(e.getMessage());
            }
            ActivityStack.getInstance().exitApp();
            // Only runs if exitApp returns without killing the process.
            System.exit(0);
        }
    }


    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        collectDeviceInfo(context);
        release();
        //使用Toast来显示异常信息提示用户
        new Thread() {
            @Override
            public void run() {
                // A Toast shown from a background thread needs that thread's own Looper; loop()
                // then blocks this thread so the toast can be processed.
                Looper.prepare();
                ToastUtils.showToast("程序异常即将退出.");
                Looper.loop();
            }
        }.start();
        saveCrashLog(ex);
        return true;
    }

    /**
     * 收集设备参数信息
     *
     * @param context
     */
    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                // versionCode is stored as text because deviceInfo holds only strings.
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
                deviceInfo.put("Android版本", Build.VERSION.SDK_INT + "");
                deviceInfo.put("手机厂商", Build.BRAND);
                deviceInfo.put("手机型号", Build.DEVICE);

            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("an error occured when collect package info", e);
        }
        // Every declared Build field is read reflectively; one that fails, such as a null value
        // whose toString throws, is logged and skipped without stopping the rest.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());

            } catch (Exception e) {
                Logger.error("an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到SD卡中
     */
    private String saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Each cause in the chain is printed again as its own trace after the top-level trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        try {
            long timestamp = System.currentTimeMillis();

            String time = dateFormat.format(new Date());
            // Combining the formatted time with milliseconds keeps names distinct within one
            // second, giving crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log.
            String fileName = "crash" + "-" + time + "-" + timestamp + ".log";
            // When external storage is not mounted nothing is written, yet the file name is still
            // returned.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path = context.getExternalFilesDir(null) + "/BigAntLog/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                // The stream is closed even if the write throws; that failure is logged by the
                // outer catch and null is returned.
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
            return fileName;
        } catch (Exception e) {
            Logger.error("an error occured while writing file...", e);
        }
        return null;
    }

    private void release() {
    }

}
