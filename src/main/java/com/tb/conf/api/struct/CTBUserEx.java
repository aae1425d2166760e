/*
 * Extends the base user record with roster state: a list of video channels, an operated bitmask, a
 * bound second user record and registration details. Most queries test one bit of the inherited
 * status or permission words or of nOperated, or classify the inherited wClientType. Channel
 * methods walk listVideoInfo in order, match on channelId and act on the first match. AddVideo
 * inserts or updates a channel and RemoveVideo deletes one. Every Modify method clears the RM bits
 * before setting the SM bits, so a bit in both ends up set. clone deep-copies the channel list and
 * the bound record.
 */
package com.tb.conf.api.struct;

import java.util.ArrayList;
import java.util.Iterator;

public class CTBUserEx extends TBUserEx implements Cloneable {
	public String szSeqID;
	/**
	 * Per-user bitmask read by IsTalking, IsAcceptAudioData and the other host-acceptance checks;
	 * changed through ModifyOperated.
	 */
	public int nOperated;
	
	public int nVoiceLast;
	
	/**
	 * Bound user record; clone copies it recursively when it is not null.
	 */
	public CTBUserEx objBindPstn;
	
	public int nHandupTimestamp;
	/**
	 * Starts at -1, the same value GetVideoChannelIDByIdx returns when no channel is found.
	 */
	public int nPrimaryChannelId;
	
	/**
	 * One entry per video channel; lookups assume channelId is unique, since AddVideo updates
	 * rather than duplicates an existing id.
	 */
	public ArrayList<RosterVideoStatusEx> listVideoInfo;
	
	public long nRegId;
	public byte nLevel;
	public byte nSex;
	public String szSortName;
	public String szRegUsername;
	public byte byteInviteFlag;
	public String strHeadPortrait;
	
	
	
	public CTBUserEx(){
		listVideoInfo = new ArrayList<RosterVideoStatusEx>();
		nOperated = 0;
		nVoiceLast = 0;
		nHandupTimestamp = 0;
		nPrimaryChannelId = -1;
		
		nRegId = 0;
		nLevel = 2;
		nSex = 1;
		byteInviteFlag = 0;
		
	}
	

	@Override
	public Object clone() throws CloneNotSupportedException {
		
		// super.clone is shallow, so without the new list below the copy and the original would
		// share and mutate the same channel entries.
		CTBUserEx tbuser = (CTBUserEx) super.clone();
		 tbuser.listVideoInfo = new ArrayList<RosterVideoStatusEx>();
		 
		 for (RosterVideoStatusEx iter : listVideoInfo) {
			RosterVideoStatusEx videoStatusEx = (RosterVideoStatusEx) iter.clone();
			tbuser.listVideoInfo.add(videoStatusEx);
		}
		 
       
        // Cloning the bound record recursively keeps edits to the copy's bound user away from the
        // original's.
        if (objBindPstn != null) {
            tbuser.objBindPstn = (CTBUserEx) objBindPstn.clone();
        }
		return tbuser;
	}
	

	public boolean IsHandup()
	{
	    // status, wClientType, permission, uid and name are inherited from TBUserEx.
	    return (status & 4) != 0;
	}
	
	public boolean IsPstnUser() {
	    return wClientType == 5;
	}

	public boolean IsMobileClient() {
	    // Type 8 counts both as mobile here and as hardware in IsHardwareConfClient.
	    return wClientType == 3
		|| wClientType == 4
		|| wClientType == 8;
	}


	public boolean IsHardwareConfClient() {
	    return wClientType == 8
		|| wClientType == 6
		|| wClientType == 7;
	}

	public boolean IsWindowsClient() {
	    return wClientType == 1;
	}

	public boolean IsBystander()
	{
	    return (status & 0x4000) != 0;
	}

	public boolean IsAssistant()
	{
	    return (status & 0x8000) != 0;
	}



	public boolean IsClientTypeUseIM() {
	    return wClientType == 1
		|| wClientType == 9;
	}

	public boolean HasAudio()
	{
	    return (status & 0x10) != 0;
	}

	public boolean HasSpeaker()
	{ 
	    return (status & 0x80000) != 0;
	}

	public boolean HasVideoTotal()
	{
	    return GetVideoHasDevCount() > 0;
	}

	// Counts channels that have video from a capture device (dev types 0 and 1)
	public int GetVideoHasDevCount()
	{
		int nCount = 0;
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while(it.hasNext())
		{
			RosterVideoStatusEx videoInfo = it.next();
			// Channels with dev type 2 are left out, so a user with only such channels reports
			// HasVideoTotal false.
			if(videoInfo.HasVideo() && (videoInfo.devType == 0 || videoInfo.devType == 1))
				nCount ++;
		}

		return nCount;
	}

	public int GetVideoCount()
	{
		return listVideoInfo.size();
	}

	public int GetVideoChannelIDByIdx(int nVideoIdx)
	{
		// An empty list or an index at or past the end yields -1 instead of an exception.
		if(listVideoInfo.isEmpty() || nVideoIdx >= listVideoInfo.size())
			return -1;

		return listVideoInfo.get(nVideoIdx).channelId;
	}

	public RosterVideoStatusEx GetVideoInfoByIdx(int nVideoIdx)
	{
		// Same bounds rule as GetVideoChannelIDByIdx, but the miss value is null.
		if(listVideoInfo.isEmpty() || nVideoIdx >= listVideoInfo.size())
			return null;
		
		return listVideoInfo.get(nVideoIdx);
	}

	public RosterVideoStatusEx GetVideoInfoByChannelId(int nChannelId)
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			if(videoInfo.channelId != nChannelId)
				continue;

			return videoInfo;
		}

		return null;
	}


	public boolean HasVideo(int nChannelId) {
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while(it.hasNext()){
			RosterVideoStatusEx videoInfo = it.next();
			if(videoInfo.channelId != nChannelId || !videoInfo.HasVideo())
				continue;
			return true;
		}
		return false;
	}


	public boolean HasHostSubscribeVideo(int nChannelId)
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			// The search stops at the first channel with this id even if it has no video, so later
			// duplicates are never seen.
			if( videoInfo.channelId != nChannelId )
				continue;
			
			return videoInfo.HasVideo() && videoInfo.HasHostSubscribeVideo(); 
		}
		
		return false;
	}


	public boolean HasEnalbedVideoHostSubscribe()
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			if( videoInfo.HasVideo() && videoInfo.HasHostSubscribeVideo() )
				return true; 
		}

		return false;
	}

	public boolean IsAudioReq()
	{
	    return (status & 0x80) != 0;
	}

	public boolean IsAudioEnabled()
	{
	    return (status & 0x100) != 0;
	}

	// Checks only the first channel with dev type 0
	public boolean IsVideoReq_USB()
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			if( videoInfo.devType != 0 )
				continue;
			
			return (videoInfo.status & 0x200) != 0;
		}
			
		return false;
	}

	public boolean IsVideoEnabled_USB()
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			if( videoInfo.devType != 0 )
				continue;

			return (videoInfo.status & 0x400) != 0;
		}

		return false;
	}
	
	public boolean IsVideoReq(int nChannelId)
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			if( videoInfo.channelId != nChannelId )
				continue;
			
			return (videoInfo.status & 0x200) != 0;
		}
			
		return false;
	}

	public boolean IsVideoEnabled(int nChannelId)
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			if( videoInfo.channelId != nChannelId )
				continue;

			return (videoInfo.status & 0x400) != 0;
		}

		return false;
	}

	public boolean IsVideoOnlyForMcu(int nChannelId) {
		// Client types 6 and 7 return false before any channel is checked; for other types only a
		// dev type 2 channel counts.
		if (wClientType == 6
				|| wClientType == 7)
			return false;

		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while (it.hasNext()) {
			RosterVideoStatusEx videoInfo = it.next();
			if (videoInfo.channelId != nChannelId)
				continue;

			return videoInfo.devType == 2;
		}

		return false;
	}
	
	public short GetTotalVideoEnabledCount()	
	{
		int nCount = 0;
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			// Example: channels with (status 0x400, dev 0), (0x400, dev 2) and (0x200, dev 1) give
			// a count of 1.
			if( (videoInfo.status & 0x400) != 0 && (videoInfo.devType == 0 || videoInfo.devType == 1))
				nCount++;
		}
			
		return (short)nCount;
	}

	public short GetTotalVideoReqCount()
	{
		int nCount = 0;
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			if( (videoInfo.status & 0x200) != 0 && (videoInfo.devType == 0 || videoInfo.devType == 1))
				nCount++;
		}

		return (short)nCount;
	}

	public short GetTotalVideoAcceptCount()
	{
		int nCount = 0;
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			// Needs both the 0x400 status bit and the channel's own accept check, on dev types 0
			// or 1 only.
			if( (videoInfo.status & 0x400) != 0 && videoInfo.IsAcceptVideoData() && (videoInfo.devType == 0 || videoInfo.devType == 1))
				nCount++;
		}

		return (short)nCount;
	}
	
	// Adds a video channel, or updates it if the channel id already exists
	public int AddVideo(int devType, int channelId, int status, String name)
	{
		// When the user's status carries 0x40000, the channel inherits it; example: status 0x400
		// becomes 0x40400.
		if( (this.status & 0x40000) != 0 )
			status |= 0x40000;

		if( listVideoInfo.isEmpty() )
		{
			RosterVideoStatusEx videoInfo = new RosterVideoStatusEx(uid, (byte) devType, channelId, status, (name != null) ? name : this.name);
			listVideoInfo.add(videoInfo);
		}
		else
		{
			Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
			boolean extend = true;
			while( it.hasNext() )
			{
				RosterVideoStatusEx videoInfo = it.next();
				if( videoInfo.channelId == channelId )
				{
					// An existing channel keeps its dev type; only status and name are replaced.
					videoInfo.status = status;	
					videoInfo.name = (name != null) ? name : this.name;
					
					extend = false;
					break;
				}
			}

			if( extend )
			{
				RosterVideoStatusEx videoInfo = new RosterVideoStatusEx(uid, (byte) devType, channelId, status, (name != null) ? name : this.name);
				listVideoInfo.add(videoInfo);
			}
		}

		// The result is the channel count after the call, so it grows only when a new id was
		// added.
		return listVideoInfo.size();
	}

	
	
	public boolean ModifyVideoOperated(int channelId,int RM,int SM){
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			if( videoInfo.channelId != channelId)
				continue;

			// Clear RM first, then set SM: with nOperated 0x6, RM 0x4 and SM 0x1 the result is
			// 0x3.
			videoInfo.nOperated &= ~RM;
			videoInfo.nOperated |= SM;

			return true;
		}
		return false;
	}
	// Returns true if the channel's status actually changed
	public boolean ModifyVideoStatus(int channelId, int RM, int SM)
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			if( videoInfo.channelId != channelId)
				continue;

			// Example: old status 0x600, RM 0x200, SM 0 gives 0x400, so the result is true; a
			// repeat call gives false.
			int nOldState = videoInfo.status;
			videoInfo.status &= ~RM;
			videoInfo.status |= SM;

			return (nOldState != videoInfo.status);
		}

		return false;
	}

	// Applies the status change to all video channels
	public boolean ModifyVideoStatus(int RM, int SM)
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			videoInfo.status &= ~RM;
			videoInfo.status |= SM;
		}

		// Returns false whatever it changes, so callers cannot learn from the result whether any
		// channel changed.
		return false; 
	}

	public int RemoveVideo(int channelId) {
		if (!listVideoInfo.isEmpty()) {
			Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
			while (it.hasNext()) {
				RosterVideoStatusEx videoInfo = it.next();
				if (videoInfo.channelId != channelId)
					continue;

				// The break right after removal ends the loop, so the iterator is not advanced
				// over the changed list, which would throw ConcurrentModificationException.
				listVideoInfo.remove(videoInfo);
				break;
			}
		}

		return listVideoInfo.size();
	}



	public boolean HasVideoSubscibeByMcu()
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			// This is the same bit AddVideo copies from the user's status into each channel.
			if( (videoInfo.status & 0x40000) != 0 )
				return true; 
		}

		return false; 
	}


	public void ModifyStatus(int RM, int SM){
	    status &= ~RM;
	    status |= SM;
	}

	public boolean IsUseVoipAudioMode() {
		return (status & 0x10000) != 0;
	}

	public boolean IsUsePstnAudioMode() {
		return (status & 0x20000) != 0;
	}

	public boolean IsUseUnkownAudioMode() {
		// True only when neither the 0x10000 nor the 0x20000 bit is set; if both are set, the VoIP
		// and PSTN checks are both true.
		return (!IsUseVoipAudioMode()) && (!IsUsePstnAudioMode());
	}



	public int GetPrimaryVideoChannelID() {
		return nPrimaryChannelId;
	}


	public void ModifyPermission(int RM, int SM) {
		permission &= ~RM;
		permission |= SM;
	}

	public boolean HasPermissionSendAudio() {
		return (permission & 1) != 0;
	}

	public boolean HasPermissionSendVideo() {
		return (permission & 2) != 0;
	}

	public boolean HasPermissionAnnotation() {
		return (permission & 4) != 0;
	}

	public boolean HasPermissionFileTransfer() {
		return (permission & 0x20) != 0;
	}

	public boolean IsTalking() {
		return (nOperated & 1) != 0;
	}

	public boolean IsAcceptAudioData() {
		// The bit set means data is not accepted; a clear bit, including the initial 0, means
		// accepted.
		return (nOperated & 2) == 0;
	}

	public boolean IsAcceptVideoData(int channelId)
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			if( videoInfo.channelId != channelId )
				continue;

			// Same inverted sense as IsAcceptAudioData, but on bit 4 of the channel's own
			// nOperated; an unknown channel id gives false.
			return (videoInfo.nOperated & 4) == 0;
		}
			
		return false;
	}
	public boolean IsAudioReqAcceptByHost() {
		return (nOperated & 8) != 0;
	}

	public boolean IsVideoReqAcceptByHost() {
		return (nOperated & 0x10) != 0;
	}

	public void ModifyOperated(int RM, int SM) {
		nOperated &= ~RM;
		nOperated |= SM;
	}

	public boolean IsBystanderUpgradeAcceptByHost()
	{
		return (nOperated & 0x80) != 0;
	}
	
	public String GetVideoName(int channelId)
	{
		Iterator<RosterVideoStatusEx> it = listVideoInfo.iterator();
		while( it.hasNext() )
		{
			RosterVideoStatusEx videoInfo = it.next();
			if( videoInfo.channelId == channelId )
			{
				// The name may be the user's name, as AddVideo falls back to it when no name is
				// given.
				return videoInfo.name; 
			}
		}
			
	    return null;
	}

}
