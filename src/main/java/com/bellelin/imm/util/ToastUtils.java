package com.bellelin.imm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;

/**
 * ToastUtils - 提示工具类
 */
public class ToastUtils {

	/**
	 * One Toast and its TextView are shared by all calls. A new message replaces the text of the
	 * current toast instead of queuing another.
	 */
	private static TextView toastText;
	private static Toast toast;

	/**
	 * 显示 Toast 提示（可在任意线程调用）
	 * @param msg 提示内容
	 */
	public static void showToast(String msg) {
		Context context = IMApplication.getContext();
    	// Plain-text toasts are always shown with LENGTH_SHORT.
    	showToastOnMain(context, msg, Toast.LENGTH_SHORT);
    }

	/**
	 * 显示 Toast 提示（通过资源ID）
	 * @param msgId 资源ID
	 */
	public static void showToastRes(int msgId) {
		Context context = IMApplication.getContext();
    	showToastResIn(context, msgId, Toast.LENGTH_SHORT);
    }

	/**
	 * 显示 Toast 提示（通过资源ID，指定时长）
	 * @param context 上下文
	 * @param msgId 资源ID
	 * @param len 显示时长
	 */
    private static void showToastResIn(Context context, int msgId, int len) {
    	String msg = context.getResources().getString(msgId);
    	showToastOnMain(context, msg, len);
    }

    /**
     * 在主线程显示 Toast
     * @param context 上下文
     * @param msg 提示内容
     * @param len 显示时长
     */
    private static void showToastOnMain(final Context context, final String msg, final int len) {
    	if (context == null) return;

    	// The Toast is created and shown only on the main thread. Calls from other threads are
    	// posted to the main looper.
    	if (Looper.myLooper() == Looper.getMainLooper()) {
    		displayToast(context, msg, len);
    		return;
    	}

    	final Handler handler = new Handler(Looper.getMainLooper());
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			displayToast(context, msg, len);
    		}
    	});
    }

    /**
     * 真正显示 Toast
     * @param context 上下文
     * @param msg 提示内容
     * @param len 显示时长
     */
    private static void displayToast(Context context, String msg, int len) {
    	if (context == null) return;

    	// The toast is built once with the first context and duration. Later calls only change the
    	// text, so their len is ignored.
    	if (toast == null) {
    		toast = new Toast(context);
			LayoutInflater inflate = LayoutInflater.from(context);
			View v   = inflate.inflate(R.layout.im_layout_toast, null);
			toastText = (TextView) v.findViewById(R.id.tv_toast_content);
			toastText.setText(msg);
			//设置toast显示的位置,这里是居中显示
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(len);
			toast.setView(v);
		}else{
			toastText.setText(msg);
		}

    	toast.show();
    }
}
