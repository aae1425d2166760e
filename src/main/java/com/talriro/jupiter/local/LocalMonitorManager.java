/*
 * Serves the native layer's requests for HTTP calls, log and file uploads, location and network
 * diagnosis. Constructing the instance registers it with WDNativeManager, after which native code
 * calls the SdkHelperListener methods here. sendHttpReq and getLocation return their answers to
 * the native caller, while sendLog and sendFile zip a file on a new thread and upload it as a
 * UserLogMonitorReport. The upload and diagnosis paths read appId, deviceId and log settings from
 * WDService.mConfigInner, which has to be set before those calls arrive.
 */
package com.talriro.jupiter.local;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.talriro.jupiter._native.WDNativeManager;
import com.talriro.jupiter.core.WDService;
import com.talriro.jupiter.log.Logs;
import com.talriro.jupiter.netdiagnose.NetDiagnoseUtils;
import com.talriro.jupiter.report.ReportUtils;
import com.talriro.jupiter.report.UserLogMonitorReport;
import com.talriro.jupiter.utils.LocationUtils;
import com.talriro.jupiter.utils.UserInfoUtils;
import com.talriro.jupiter.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 主要是回调C层的监控的一些功能处理类
 */
public class LocalMonitorManager implements SdkHelperListener {
	
	private final static String TAG = "LocalMonitorManager";
	private static LocalMonitorManager mLocalMonitorManager;
	private NetDiagnoseUtils netDiagnoseUtils;
	private Gson mGson;
	private LocationUtils locationUtils;
	private Context context;
	
	/**
	 * Creates the instance on the first call with that call's context; later calls return the same
	 * instance and ignore their argument.
	 */
	public static LocalMonitorManager getInstance(Context context) {
		if (mLocalMonitorManager==null) {
			mLocalMonitorManager = new LocalMonitorManager(context);
		}
		return mLocalMonitorManager;
	}

	/**
	 * Building an instance registers it as the native callback target, so native code can call
	 * back from then on.
	 */
	public LocalMonitorManager(Context context) {
		this.context = context;
		locationUtils = new LocationUtils(context);
		registerMonitorReportSDKHelper();
		netDiagnoseUtils=new NetDiagnoseUtils();
	}


	private Gson getParser() {
		if (mGson == null) {
			mGson = new Gson();
		}
		return mGson;
	}

	/**
	 * 需要外部调用：重新上传网络诊断报告
	 */
	public void reuploadNetStatusReports(Context context)
	{
		// Skipped entirely until the service configuration exists, because the appId comes from
		// it.
		if(WDService.mConfigInner!=null)
		{
			Log.i(TAG,"reuploadNetStatusReports");
			netDiagnoseUtils.reUploadFiles(context,UserInfoUtils.getUserId(context),WDService.mConfigInner.appId);
		}
	}


	/**
	 * 将本类的回调函数注册到C层；
	 */
	public void registerMonitorReportSDKHelper() {
		WDNativeManager.registerSdkHelper(this);
	}

	@Override
	public String sendHttpReq(int requestMethod, String url, String header, String body, int timeOut) {
        Log.d(TAG, "sendHttpReq >>> requestMethod : " + requestMethod + " | " + "url : " + url + " | " +"header : " + header + " | " +"body : " + body + " | " +"timeOut : " + timeOut);

		// The response string from ReportUtils.httpSyncRequest is returned directly to the native
		// caller on the calling thread.
		return ReportUtils.httpSyncRequest(requestMethod, url, header, body, timeOut);
	}

	@Override
	public void sendLog(final String url, final String date) {
        Log.i(TAG, "sendLog >>> url:" + url + " >>><<< " + "date:" + date);

        // Zipping and uploading run on a new thread so the native call returns at once; the
        // outcome is never reported back.
        new Thread() {
            @Override
            public void run() {
                // The log is located as logFilePath/namePrefix_date.xlog; for prefix app and date
                // X that is app_X.xlog, zipped beside it as app_X.zip and uploaded under the name
                // app_X.zip.
                String filePath = WDService.mConfigInner.logFilePath + File.separator + WDService.mConfigInner.namePrefix + "_" + date + ".xlog";
                Log.d(TAG, "filePath >>> " + filePath);

                File file = new File(filePath);
                String absFileName = "";
                if (file.exists()) {
                    absFileName = filePath.replace(".xlog", "");
                    Log.d(TAG, "absFileName >>> " + absFileName);
                    String zipPath = absFileName + ".zip";
                    try {
                        FileOutputStream fos = new FileOutputStream(new File(zipPath));

                        ZipUtils.toZip(filePath, fos, true);

                        // The upload name is the file name up to its first dot, plus .zip.
                        String fileName = file.getName().split("[.]")[0] + ".zip";

                        UserLogMonitorReport report = new UserLogMonitorReport(zipPath,
                                String.valueOf(System.currentTimeMillis()),
                                UserInfoUtils.getUserId(context),
                                WDService.mConfigInner.appId,
                                fileName, 1, date, WDService.mConfigInner.deviceId);

                        Log.i(TAG, "report = " + report.toString());

                        // The URL supplied by the native layer becomes the report's base URL
                        // before upload.
                        report.requestBaseUrl = url;
                        ReportUtils.uploadUserLogFile(report);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.d(TAG, "FileNotFoundException");
                    }
                } else {
                    // A missing log file is only logged; nothing is uploaded.
                    Log.d(TAG, "File Not Exist" + filePath);
                }
            }
        }.start();

	}

	@Override
	public void sendFile(final String url, final String filePath) {
        Log.d(TAG, "sendFile >>> url:" + url + " >>><<< " + "filePath:" + filePath);
        new Thread() {
            @Override
            public void run() {

                File file = new File(filePath);
                String absFileName;
                // A missing file is skipped without any log entry.
                if (file.exists()) {
                    //获得文件原名字（只在文件名部分去掉扩展名）
                    int nameStart = filePath.lastIndexOf(File.separatorChar) + 1;
                    int dot = filePath.indexOf('.', nameStart);
                    absFileName = dot >= 0 ? filePath.substring(0, dot) : filePath;
                    Log.d(TAG, "absFileName = " + absFileName);
                    String zipPath = absFileName + ".zip";
                    // Keeps the zip from being written onto its own source: for /logs/a.zip the
                    // base is /logs/a, the zip path would equal the input, so /logs/a.zip.zip is
                    // used.
                    if (zipPath.equals(filePath)) {
                        zipPath = filePath + ".zip";
                    }
                    Log.d(TAG, "zipPath = " + zipPath);
                    try {
                        FileOutputStream fos = new FileOutputStream(new File(zipPath));

                        ZipUtils.toZip(filePath, fos, true);

                        String fileName = file.getName().split("[.]")[0] + ".zip";
                        Log.d(TAG, "fileName = " + fileName);

                        // Unlike sendLog, the date field is left empty here.
                        UserLogMonitorReport report = new UserLogMonitorReport(zipPath,
                                String.valueOf(System.currentTimeMillis()),
                                UserInfoUtils.getUserId(context),
                                WDService.mConfigInner.appId,
                                fileName, 1, "", WDService.mConfigInner.deviceId);
                        report.requestBaseUrl = url;

                        ReportUtils.uploadUserLogFile(report);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.d(TAG, "FileNotFoundException");
                    }
                }
            }
        }.start();


	}

	@Override
	public String getLocation() {
		Log.d(TAG, "getLocation");
		// Hands native code whatever string LocationUtils produces for a null argument.
		return locationUtils.getLocationStr(null);
	}

	@Override
	public void checkNetStatus() {

		Logs.logInfo(TAG,"startCheckNetStatus");

		// Reads appId from WDService.mConfigInner directly, so the configuration has to be in
		// place before native code asks for a check.
		netDiagnoseUtils.startDiagnose(context,WDService.mConfigInner.appId);
	}

}
