/*
 * Shows a dialog-style notice that the user has been forced out of a conference, with the message
 * chosen from a numeric leave reason passed in the launching intent's extras under
 * "leave_conf_reason". onCreate reads that reason, builds the window without a title, and fills
 * the message view through describeLeaveReason. The OK button is the exit the code provides: it
 * finishes with result code 1 and hands the original extras back to the caller. Back-key releases
 * are consumed and outside touches are ignored, so neither of these closes the screen.
 */
package com.dorraria.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tb.res.R;
import com.dorraria.base.ui.activity.BaseActivity;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 会议异常提示页面
 * 用于会议被强制退出的提示
 */
public class ConfAsertActivity extends BaseActivity {
	/**
	 * Used only by describeLeaveReason, which logs every reason at warn level before it is mapped.
	 */
	private Logger logger = LoggerFactory.getLogger(ConfAsertActivity.class);

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setFinishOnTouchOutside exists from API 11 (Honeycomb), which is why the method carries
		// the TargetApi annotation.
		setFinishOnTouchOutside(false);

		Bundle bundle = getIntent().getExtras();
		// Stays 0 when there are no extras or the key is missing; 0 matches no branch in
		// describeLeaveReason, so the connect-failed text is shown.
		long leaveConfReason = 0;
		if(null != bundle && bundle.containsKey("leave_conf_reason")){
			leaveConfReason = bundle.getLong("leave_conf_reason");
		}

		// requestFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException; keep this order.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tb_activity_conf_asert);

		//显示错误消息
		String errorMsg = describeLeaveReason(leaveConfReason);
		((TextView)findViewById(R.id.activity_asert_tv_msg)).setText(errorMsg);

		//设置确定按钮
		findViewById(R.id.activity_asert_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller gets back the same extras it sent, including the leave reason.
				// getExtras can return null, which is why it is checked before copying.
				Intent intent = new Intent();
				if(null != getIntent().getExtras()){
					intent.putExtras(getIntent().getExtras());
				}
				// 1 equals Activity.RESULT_FIRST_USER, so the caller's onActivityResult sees a
				// custom code, not RESULT_OK (-1).
				setResult(1,intent);
				finish();
				// Called after finish so the same animation is used for both the entering and the
				// leaving window.
				overridePendingTransition(R.anim.asert_activity_in_and_out, R.anim.asert_activity_in_and_out);
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Activity's default onKeyUp calls onBackPressed for the back key; returning true skips
		// it, so back does nothing here.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			return true;
		}
		return super.onKeyUp(keyCode,event);
	}

	/**
	 * 根据参数描述错误信息
	 */
	private String describeLeaveReason(long leaveConfReason){
		// Logging happens before the lookup, so unmatched codes also leave a trace.
		logger.warn("_leaveConfNotify,leave conf,result,"+leaveConfReason);
		// Leave reason codes reported by the conference server and web service; unlisted codes keep the connect-failed message
		int resId = R.string.conf_leave_conf_reason_connect_failed;
		// The first matching branch wins, and several codes share one message. For example,
		// 12884941918 falls into the branch it shares with 12884941912 and shows the
		// meeting-is-closed text.
		if(12884902092L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_serv_licence_expire;
		}else if(12884902093L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_max_concurrent_meeting_num;
		}else if(12884902094L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_max_concurrent_client_num;
		}else if(12884902095L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_db_conn_broken;
		}else if(12884902096L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_version_not_match;
		}else if(12884902098L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_meeting_id_not_found;
		}else if(12884902097L == leaveConfReason
				|| 12884902099L == leaveConfReason
				|| 12884902100L == leaveConfReason
				|| 12884902119L == leaveConfReason
				|| 12884902120L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_connect_failed;
		}else if(12884902114L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_db_meeting_open_1;
		}else if(12884902115L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_db_meeting_open_2;
		}else if(12884902116L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_db_user_join_1;
		}else if(12884902117L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_db_user_join_2;
		}else if(12884902118L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_db_conn_broken;
		}else if(12884941908L ==leaveConfReason){
			resId = R.string.conf_leave_conf_reason_no_result_set;
		}else if(12884941909L ==leaveConfReason){
			resId = R.string.conf_leave_conf_reason_web_max_meeting_num;
		}else if(12884941910L ==leaveConfReason
				|| 12884902122L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_web_max_client_num_in_meeting;
		}else if(12884941911L ==leaveConfReason){
			resId = R.string.conf_leave_conf_reason_web_max_client_num_in_site;
		}else if(12884941912L ==leaveConfReason
				|| 12884941918L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_meeting_is_closed;
		}else if(12884941913L ==leaveConfReason){
			resId = R.string.conf_leave_conf_reason_wait_for_host;
		}else if(12884941914L ==leaveConfReason){
			resId = R.string.conf_leave_conf_reason_wrong_join_time;
		}else if(12884941915L ==leaveConfReason){
			resId = R.string.conf_leave_conf_reason_meeting_key_not_exist;
		}else if(12884941916L ==leaveConfReason){
			resId = R.string.conf_leave_conf_reason_web_max_bystander_num_in_meeting;
		}else if(12884941917L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_web_max_bystander_num_in_site;
		}else if(12884902091L ==leaveConfReason
				|| 12884902123L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_duplicate_uid;
		}else if(8589984596L == leaveConfReason){
			resId = R.string.web_join_conf_fail_reason_identify_error;
		}else if(8589984600L == leaveConfReason){
			resId = R.string.web_join_conf_fail_reason_join_params;
		}else if(8589984601L ==leaveConfReason
				|| 8589984603L ==leaveConfReason
				|| 8589984895L == leaveConfReason){
			resId = R.string.web_join_conf_fail_reason_conf_over;
		}else if(8589984602L ==leaveConfReason){
			resId = R.string.conf_leave_conf_reason_meeting_id_not_exit;
		}else if(8589984893L ==leaveConfReason){
			resId = R.string.create_conf_you_already_in_conf;
		}else if(8589984894L ==leaveConfReason){
			resId = R.string.web_join_conf_fail_reason_anonymous_cannot_join;
		}else if(8589984896L ==leaveConfReason){
			resId = R.string.web_join_conf_fail_reason_conf_lock;
		}else if(8589984897L ==leaveConfReason){
			resId = R.string.web_join_conf_fail_reason_conf_has_no_start;
		}else if(8589984898L == leaveConfReason){
			resId = R.string.web_join_conf_fail_reason_conf_site_amount;
		}else if(8589984899L ==leaveConfReason){
			resId = R.string.conf_leave_conf_reason_web_max_client_num_in_meeting;
		}else if(8589984900L ==leaveConfReason){
			resId = R.string.web_join_conf_fail_reason_conf_pwd_error;
		}else if(8589984695L ==leaveConfReason){
			resId = R.string.create_conf_conf_num_is_full;
		}else if(8589984693L ==leaveConfReason){
			resId = R.string.create_conf_user_is_locked;
		}else if(8589984694L ==leaveConfReason){
			resId = R.string.create_conf_you_can_not_create_conf;
		}else if(4294967302L ==leaveConfReason
				|| 12884902121L == leaveConfReason){
			resId = R.string.conf_leave_conf_reason_attendee_kick;
		}
		// Formatting with "%s" passes the resource text through as is, so any percent signs inside
		// it are not read as format specifiers.
		return String.format(Locale.getDefault(),"%s",getResources().getString(resId));
	}
}
