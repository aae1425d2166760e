/*
 * Shows the conference's video sources in a list and lets the user subscribe to them. It also
 * drives two toggles, one for local video preview and one for accepting remote video. The fragment
 * registers on EventBus for its whole lifetime, so SubscribeListEvent data can arrive before or
 * after the view exists. It caches that data in videoItems, and setupAdapter replays it once the
 * list is built. Every user action is forwarded to the hosting ConfWithDataActivity, so the
 * fragment only works inside that activity.
 */
package com.dorraria.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.tb.conf.api.struct.CTBUserEx;
import com.tb.resources.R;
import com.dorraria.activity.ConfWithDataActivity;
import com.dorraria.base.event.LocalVideoStateEvent;
import com.dorraria.base.event.VideoItemUpdateEvent;
import com.dorraria.video.subscribeVideo.ConfVideosEvent.CVideoInfoItem;
import com.dorraria.video.subscribeVideo.adapter.SubscribeVideoAdapter;
import com.dorraria.video.subscribeVideo.event.SubscribeListEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SubscribeVideoFragment extends Fragment {
    /**
     * Starting state of the remote toggle; list taps subscribe only while that toggle is checked.
     */
    private boolean remoteVideoChecked = true;
	private ViewGroup rootLayout = null;
	private ListView peopleList = null;
	private ImageView localVideoToggle = null;
	private ToggleButton remoteVideoToggle = null;
	private SubscribeVideoAdapter subscribeAdapter = null;
	
	/**
	 * Latest list from SubscribeListEvent; the same list object is given to the adapter and
	 * indexed by the row click listener.
	 */
	private List<CVideoInfoItem> videoItems = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Registering here rather than in onCreateView keeps events that come before the view
        // exists; onDestroy removes the registration.
        EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.tb_video_subscribe_fragment, null, false);
		
		localVideoToggle = (ImageView) rootLayout.findViewById(R.id.toggle_local_video);
		// Selected means local preview is on; the LocalVideoStateEvent handler is the only other
		// place that changes this state.
		localVideoToggle.setSelected(true);
		localVideoToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks the activity for the opposite of the icon's current state but leaves the
				// icon alone until LocalVideoStateEvent reports the result.
				boolean localVideoPreview = localVideoToggle.isSelected();
				((ConfWithDataActivity)getActivity()).setLocalVideoPreview(!localVideoPreview);
			}
		});
		remoteVideoToggle = (ToggleButton) rootLayout.findViewById(R.id.settings_more_toggle_remote_video);
		// Stays disabled until setRemoteToggleEnabled sees a non-empty list.
		remoteVideoToggle.setEnabled(false);
        remoteVideoToggle.setChecked(remoteVideoChecked);
		// The listener is attached after setChecked, so setting the initial state does not call
		// the activity.
		remoteVideoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((ConfWithDataActivity)getActivity()).changeRemoteVideoAcceptFromSubscribeList(isChecked);
			}
		});
		
		peopleList = (ListView) rootLayout.findViewById(R.id.video_people_list_listview);
		View emptyView = rootLayout.findViewById(R.id.view_people_listview_v_empty);
		peopleList.setEmptyView(emptyView);

        //点击标题，显示侧滑菜单内容
        rootLayout.findViewById(R.id.fragment_subvideo_tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ConfWithDataActivity) getActivity()).showSlideMenuContent();
            }
        });
		
		// Needs peopleList and remoteVideoToggle to be assigned first, since setupAdapter uses
		// both.
		setupAdapter();
		
		return rootLayout;
	}
	
	/**
	 * Builds a new adapter for the new list view and loads any items cached from an earlier event,
	 * enabling the remote toggle from their count.
	 */
	public void setupAdapter(){
		subscribeAdapter = new SubscribeVideoAdapter(getActivity());
		peopleList.setAdapter(subscribeAdapter);
		if (videoItems != null) {
			subscribeAdapter.setItems(videoItems);
			setRemoteToggleEnabled(videoItems.size());
		}
		peopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes videoItems directly, the list the adapter was filled from; rows
				// already subscribed are ignored.
				if (videoItems.get(position).subscribed) {
					return;
				}
				// While remote video is unchecked, taps on unsubscribed rows do nothing.
				if (remoteVideoToggle.isChecked()) {
					CVideoInfoItem item = videoItems.get(position);
					((ConfWithDataActivity)getActivity()).subscribeVideoFromSubscribeList(item);
	            	((ConfWithDataActivity)getActivity()).showSlideMenuContent();
				}
			}
		});
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        EventBus.getDefault().unregister(this);
    }

	/**
	 * The list is always cached, but the adapter and toggle are updated only when the view has
	 * been built.
	 */
	public void onEventMainThread(SubscribeListEvent event) {
		this.videoItems = event.items;
		
		if (peopleList != null && subscribeAdapter != null) {
			subscribeAdapter.setItems(videoItems);
			subscribeAdapter.notifyDataSetChanged();
		}
		
		if (remoteVideoToggle == null) {
			return;
		}
		setRemoteToggleEnabled(videoItems.size());
	}
	
	public void onEventMainThread(LocalVideoStateEvent event) {
		if (localVideoToggle == null) {
			return;
		}
		localVideoToggle.setSelected(event.opened);
	}
	
	/**
	 * Matches on both user id and video id and updates only that item's subscribed flag. The
	 * adapter is cleared first and refilled whether or not a match is found.
	 */
	public void onEventMainThread(VideoItemUpdateEvent event) {
	    if (peopleList != null && subscribeAdapter != null && videoItems != null) {
	        subscribeAdapter.clearItems();
	        for (CVideoInfoItem item : videoItems) {
                if (item.userId == event.userId && item.videoId == event.videoId) {
                    item.subscribed = event.subscribed;
                    subscribeAdapter.setItems(videoItems);
                    subscribeAdapter.notifyDataSetChanged();
                    // Stops at the first match, so a later entry with the same user and video ids
                    // keeps its old flag.
                    return;
                }
            }
	        subscribeAdapter.setItems(videoItems);
	        subscribeAdapter.notifyDataSetChanged();
	    }
	}
	
	/**
	 * Both update methods use subscribeAdapter, which exists only after onCreateView has run
	 * setupAdapter.
	 */
	public void updateUserVideo(CTBUserEx tbAttendeeEx, short nAudio) {
		subscribeAdapter.updateUserStatus(tbAttendeeEx, nAudio);
		subscribeAdapter.notifyDataSetChanged();
	}

	public void updateUser(CTBUserEx tbAttendeeEx) {
		subscribeAdapter.updateUser(tbAttendeeEx);
		subscribeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing before the view exists; otherwise it asks for the opposite of the icon's
	 * current state, the same as tapping it.
	 */
	public void toggleLocalVideo(boolean toOpen) {
		if (localVideoToggle == null) {
			return;
		}
		boolean localVideoPreview = localVideoToggle.isSelected();
		((ConfWithDataActivity)getActivity()).setLocalVideoPreview(!localVideoPreview);
	}

	/**
	 * A count of 0 disables the toggle; any other count, e.g. 3, enables it.
	 */
	private void setRemoteToggleEnabled(int count) {
		remoteVideoToggle.setEnabled(count != 0);
	}
}
