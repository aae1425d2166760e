/*
 * Builds the main settings panel of the slide menu. It embeds the video-quality and
 * follow-conference views supplied by the SDK's ConfSetViewProvider, which is initialised in
 * onCreate. Its views are attached in onCreateView and detached in onDestroyView. Rows replace the
 * right sliding frame with the conference info or user list panel and push the change onto the
 * back stack. The user list row also opens a guide screen once. The exit and more rows call the
 * host ConfWithDataActivity.
 */
package com.dorraria.fragments.confset;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tb.resources.R;
import com.dorraria.activity.ConfWithDataActivity;
import com.dorraria.activity.UserlistGuideActivity;

import renmelio.sdk.ConfSdk;
import renmelio.core.view.confset.ConfSetViewProvider;

public class ConfSetMainFragment extends Fragment {
	private View qualityView = null;
	private View followView = null;
	private LinearLayout qualityContainer = null;
	private LinearLayout followContainer = null;
	private ConfSetViewProvider viewProvider = null;
	
	/**
	 * True while the user list guide has not yet been shown; read from the "IM_SETTINGS"
	 * preferences, defaulting to true.
	 */
	private boolean userListFirstIn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sp = getActivity().getSharedPreferences("IM_SETTINGS", Activity.MODE_PRIVATE);
		userListFirstIn = sp.getBoolean("im_userlist_first_in", true);
		
		viewProvider = ConfSdk.getInstance().getConfSetViewProvider();
		// The provider must be initialised here, before onCreateView asks it for views.
		viewProvider.init(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.tb_conf_set_main_fragment, container, false);
		
		qualityView = viewProvider.getVideoQualityView();
		followView = viewProvider.getFollowConfView();
		
		qualityContainer = (LinearLayout) rootLayout.findViewById(R.id.conf_set_local_video_quality);
		followContainer = (LinearLayout) rootLayout.findViewById(R.id.conf_set_conf_follow_conf);
		
		qualityContainer.addView(qualityView);
		followContainer.addView(followView);
		
		rootLayout.findViewById(R.id.conf_set_conf_info_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
				ConfSetConfInfoFragment confSetConfInfoFragment = new ConfSetConfInfoFragment();
				fragmentTransaction.replace(R.id.conf_sliding_frame_right, confSetConfInfoFragment);
				// Naming the back-stack entry lets the info panel's title tap pop back to this
				// fragment.
				fragmentTransaction.addToBackStack("ConfSetConfInfoFragment");
				// commitAllowingStateLoss lets the commit go ahead even after the activity has
				// saved its state; such a transaction may be lost if the state is restored.
				fragmentTransaction.commitAllowingStateLoss();
			}
		});
		
		rootLayout.findViewById(R.id.conf_set_conf_user_list_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// The user list panel is a fragment held by the slide menu and reused, not a new
				// instance.
				ConfSetConfUserListFragment confSetConfUserListFragment = ((ConfWithDataActivity) getActivity()).getSlideMenu().getUserListPanel();
				fragmentTransaction.replace(R.id.conf_sliding_frame_right, confSetConfUserListFragment);
				fragmentTransaction.addToBackStack("ConfSetConfUserListFragment");
				fragmentTransaction.commitAllowingStateLoss();
				
				// 首次进入用户列表时显示引导页
				if (userListFirstIn) {
					// The flag is cleared in memory and then persisted with commit, so later taps
					// and later launches skip the guide.
					userListFirstIn = false;
					Intent intent = new Intent(getActivity(), UserlistGuideActivity.class);
					// Only an exact LANDSCAPE request passes landscape; any other requested
					// orientation, including unspecified, passes portrait.
					if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						intent.putExtra("Activity_Orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						intent.putExtra("Activity_Orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					getActivity().getSharedPreferences("IM_SETTINGS", Activity.MODE_PRIVATE).edit().putBoolean("im_userlist_first_in", false).commit();
					startActivity(intent);
					getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
		
		rootLayout.findViewById(R.id.conf_set_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ConfWithDataActivity)getActivity()).showExitConfDlg();
			}
		});
		
		rootLayout.findViewById(R.id.conf_set_more_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ConfWithDataActivity)getActivity()).showSlideMenuContent();
			}
		});
		return rootLayout;
	}	
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Detaches the provider's views; if the provider returns the same instances next time,
	    // addView would throw IllegalStateException while they still had a parent.
	    qualityContainer.removeView(qualityView);
	    followContainer.removeView(followView);
	    qualityContainer = null;
	    followContainer = null;
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Only the reference is dropped here; nothing else is done to the provider.
	    if (viewProvider != null) {
	        viewProvider = null;
	    }
	}
}
