/*
 * Shows the conference topic, id, start date and start time read from the host
 * ConfWithDataActivity when the view is built. It shows the password too when ConfDisplayConfig
 * allows it. Tapping the title pops the back stack.
 */
package com.dorraria.fragments.confset;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tb.resources.R;
import com.dorraria.activity.ConfWithDataActivity;
import com.dorraria.base.ConfDisplayConfig;
import com.dorraria.model.ConfInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConfSetConfInfoFragment extends Fragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tb_conf_set_conf_info_fragment, container, false);
		
		// The cast needs the host to be ConfWithDataActivity, and the fields below are read from
		// its ConfInfo.
		ConfInfo confInfo = (((ConfWithDataActivity)getActivity()).getConfInfo());
		
		TextView tvSubject = (TextView) rootView.findViewById(R.id.info_tv_meeting_topic);
		tvSubject.setText(confInfo.meetingTopic);
		TextView tvMid = (TextView) rootView.findViewById(R.id.info_tv_meeting_id);
		tvMid.setText(confInfo.meetingId);
		
		// 开始时间以秒为单位
		String startTime = confInfo.meetingStartTime;
		// A null or empty start time becomes "0", which formats as the epoch instead of failing to
		// parse.
		if (TextUtils.isEmpty(startTime)) {
			startTime = "0";
		}
		SimpleDateFormat sdfStartDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Seconds times 1000 gives milliseconds, e.g. "60" becomes 60000; a non-numeric string
		// makes Long.parseLong throw NumberFormatException.
		String strStartDate = sdfStartDate.format(new Date(Long.parseLong(startTime) * 1000));
		TextView tvStartDate = (TextView) rootView.findViewById(R.id.info_tv_start_date);
		tvStartDate.setText(strStartDate);
		SimpleDateFormat sdfStartTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String strStartTime = sdfStartTime.format(new Date(Long.parseLong(startTime) * 1000));
		TextView tvStartTime = (TextView) rootView.findViewById(R.id.info_tv_start_time);
		tvStartTime.setText(strStartTime);
		
		rootView.findViewById(R.id.conf_info_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the entry below this one on the back stack, which is
				// ConfSetMainFragment when it was opened from there.
				getFragmentManager().popBackStack();
			}
		});
		

		// When the flag is off, the separator and password row keep their layout default
		// visibility.
		if (ConfDisplayConfig.getInstance().showPassword) {
			rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.container_pwd).setVisibility(View.VISIBLE);
			TextView tvPwd = (TextView) rootView.findViewById(R.id.info_tv_pwd);
			tvPwd.setText(confInfo.meetingPassword);
		}
		
		return rootView;
	}
}
