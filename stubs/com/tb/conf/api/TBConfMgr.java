package com.tb.conf.api;

import android.graphics.Rect;
import android.view.Surface;

import com.tb.conf.api.struct.CTBUserEx;
import com.tb.conf.api.struct.TBSyncInfo;
import com.tb.conf.api.struct.ant.CAntBgPicInfo;
import com.tb.conf.api.struct.ant.CAntPageInfo;
import com.tb.conf.api.struct.ant.CAntThumbnail;
import com.tb.conf.api.struct.ant.CAntWBBgPicInfo;
import com.tb.conf.api.struct.ant.CTBAntObj;
import com.tb.conf.api.struct.ant.CTBAntObjText;
import com.tb.conf.api.struct.video.VideoPlayConfigure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native conference manager (the conference SDK and its server cannot be had).
 * It keeps one local conference in memory: this client as the only user (so host and presenter),
 * its documents and whiteboards with their pages, strokes and background pictures, and the sync
 * info (which page is shown). Changes are reported through the TBConfModuleSink handed in, as the
 * native layer would report them. Media calls only record which streams play.
 */
public class TBConfMgr {

	private static final class Page {
		final int module, docId, pageId;
		final List<CTBAntObjText> strokes = new ArrayList<CTBAntObjText>();
		final List<String> bgPics = new ArrayList<String>();
		final List<CAntWBBgPicInfo> wbPics = new ArrayList<CAntWBBgPicInfo>();
		final CAntPageInfo info = new CAntPageInfo();

		Page(int module, int docId, int pageId) {
			this.module = module;
			this.docId = docId;
			this.pageId = pageId;
			// A whiteboard page is 1920x1080 pixels at 96 dpi, in 1440-per-inch units.
			info.nPixWidth = 1920;
			info.nPixHeight = 1080;
			info.nWidth = 1920 * 1440 / 96;
			info.nHeight = 1080 * 1440 / 96;
		}

		long handle() {
			return ((long) module << 48) | ((long) docId << 24) | pageId;
		}
	}

	private static final class Doc {
		final int module, docId;
		final String name;
		final List<Page> pages = new ArrayList<Page>();

		Doc(int module, int docId, String name) {
			this.module = module;
			this.docId = docId;
			this.name = name;
		}
	}

	private final TBConfModuleSink sink;
	private final List<Doc> docs = new ArrayList<Doc>();
	private final Map<Long, Page> pages = new LinkedHashMap<Long, Page>();
	private final List<String> playing = new ArrayList<String>();
	private CTBUserEx self = null;
	private short presenterUid = 0;
	private short hostUid = 0;
	private TBSyncInfo confSyncInfo = new TBSyncInfo();
	private TBSyncInfo mySyncInfo = new TBSyncInfo();
	private int nextId = 1;

	public TBConfMgr(TBConfModuleSink sink) {
		this.sink = sink;
	}

	/*--------------------------------- conference ---------------------------------*/

	/** Joins the local conference as its only user, who becomes host and presenter. */
	public int ConfJoin(String displayName) {
		if (null != self) {
			return 1;
		}
		self = new CTBUserEx();
		self.uid = 1;
		self.name = displayName;
		self.permission = 0x27;
		sink.TbConfSink_OnMeetingJoined(0, false, self.permission);
		sink.TbConfSink_OnUserJoined(self);
		hostUid = self.uid;
		sink.TbConfSink_OnRecvModifyHost((short) 0, self.uid);
		presenterUid = self.uid;
		sink.TbConfSink_OnRecvModifyPresenter((short) 0, self.uid);
		// This device's cameras, each reported as a video device of this client.
		for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
			sink.OnMyVideoDeviceInsert((byte) 0, i);
		}
		return 0;
	}

	/**
	 * Leaves the conference; reason 0 is a leave asked for by the user. The only user gone, the
	 * conference ends and its documents with it.
	 */
	public int ConfLeave(int reason) {
		if (null == self) {
			return 1;
		}
		CTBUserEx me = self;
		self = null;
		presenterUid = 0;
		hostUid = 0;
		docs.clear();
		pages.clear();
		confSyncInfo = new TBSyncInfo();
		mySyncInfo = new TBSyncInfo();
		sink.TbConfSink_OnUserLeft(me, true);
		sink.TbConfSink_OnMeetingLeft(reason, false);
		return 0;
	}

	public CTBUserEx ConfGetSelf() {
		return self;
	}

	public boolean ConfIsHostUid(short uid) {
		return 0 != hostUid && uid == hostUid;
	}

	public boolean ConfIsSelfHost() {
		return null != self && self.uid == hostUid;
	}

	public boolean ConfIsSelfPresenter() {
		return null != self && self.uid == presenterUid;
	}

	public boolean ConfIsPresenterUid(short uid) {
		return 0 != presenterUid && uid == presenterUid;
	}

	public void ConfHandsDown() {
		if (null != self) {
			self.ModifyStatus(4, 0);
		}
	}

	public boolean ConfGetSynchr() {
		return true;
	}

	public boolean ConfGetConfSynchr() {
		return true;
	}

	public boolean ConfGetFollowConference() {
		return true;
	}

	/** The presenter moves the whole conference to the page in info; followers go with it. */
	public void ConfSetSyncInfo(TBSyncInfo info) {
		if (!ConfIsSelfPresenter() || null == info) {
			return;
		}
		TBSyncInfo old = confSyncInfo;
		confSyncInfo = copy(info);
		mySyncInfo = copy(info);
		sink.TbConfSink_OnSyncInfoChanged(old, copy(info));
	}

	/*--------------------------------- documents ---------------------------------*/

	/** Adds a whiteboard with one page, or a page to the shown whiteboard, and shows that page. */
	public int AntAddWhiteboardPage() {
		Doc doc = findDoc(2, mySyncInfo.nModuleType == 2 ? mySyncInfo.nDocId : -1);
		if (null == doc) {
			doc = addDoc(2, "whiteboard");
		}
		Page page = addPage(doc);
		show(page);
		return 0;
	}

	/** Shares a picture file as a one-page document and shows it. */
	public int AntShareDoc(String filePath, int pixWidth, int pixHeight) {
		Doc doc = addDoc(4, filePath);
		Page page = addPage(doc);
		page.info.nPixWidth = pixWidth;
		page.info.nPixHeight = pixHeight;
		page.info.nWidth = pixWidth * 1440 / 96;
		page.info.nHeight = pixHeight * 1440 / 96;
		page.bgPics.add(filePath);
		CAntBgPicInfo info = new CAntBgPicInfo();
		info.nModule = 4;
		info.nDocId = doc.docId;
		info.nPageId = page.pageId;
		sink.TbAntSink_OnAntBgPicAdd(info, filePath);
		show(page);
		return 0;
	}

	public int AntGetDocCount() {
		return docs.size();
	}

	public List<CAntThumbnail> AntGetDocList() {
		List<CAntThumbnail> list = new ArrayList<CAntThumbnail>();
		for (Doc doc : docs) {
			if (doc.pages.isEmpty()) {
				continue;
			}
			Page shown = doc.docId == mySyncInfo.nDocId ? pages.get(handle(doc.module, doc.docId, mySyncInfo.nPageId)) : null;
			list.add(thumbnail(doc, null != shown ? shown : doc.pages.get(0)));
		}
		return list;
	}

	public List<CAntThumbnail> AntGetPageList(int module, int docId) {
		List<CAntThumbnail> list = new ArrayList<CAntThumbnail>();
		Doc doc = findDoc(module, docId);
		if (null != doc) {
			for (Page page : doc.pages) {
				list.add(thumbnail(doc, page));
			}
		}
		return list;
	}

	public int AntDelDocShare(int docId) {
		for (Doc doc : new ArrayList<Doc>(docs)) {
			if (doc.docId == docId) {
				removeDoc(doc);
				return 0;
			}
		}
		return -1;
	}

	public int AntDelAllWhiteboard() {
		int count = 0;
		for (Doc doc : new ArrayList<Doc>(docs)) {
			if (2 == doc.module) {
				removeDoc(doc);
				count++;
			}
		}
		return count;
	}

	public int AntDelWhiteboardPage(int pageId) {
		for (Doc doc : docs) {
			for (Page page : doc.pages) {
				if (2 == doc.module && page.pageId == pageId) {
					doc.pages.remove(page);
					pages.remove(page.handle());
					sink.TbAntSink_OnAntPageDel(2, doc.docId, pageId);
					if (doc.pages.isEmpty()) {
						removeDoc(doc);
					} else if (mySyncInfo.nPageId == pageId) {
						show(doc.pages.get(0));
					}
					return 0;
				}
			}
		}
		return -1;
	}

	/*--------------------------------- pages ---------------------------------*/

	public TBSyncInfo AntGetMySyncInfo() {
		return copy(mySyncInfo);
	}

	public void AntSetSyncInfo(TBSyncInfo info) {
		mySyncInfo = copy(info);
	}

	public int AntGetCurShowPageIndex() {
		Doc doc = findDoc(mySyncInfo.nModuleType, mySyncInfo.nDocId);
		if (null == doc) {
			return -1;
		}
		for (int i = 0; i < doc.pages.size(); i++) {
			if (doc.pages.get(i).pageId == mySyncInfo.nPageId) {
				return i;
			}
		}
		return -1;
	}

	public int AntPageNext(boolean wrap) {
		return turnPage(1, wrap);
	}

	public int AntPagePrevious(boolean wrap) {
		return turnPage(-1, wrap);
	}

	public long AntGetPageHandleByPageId(int module, int docId, int pageId) {
		Page page = pages.get(handle(module, docId, pageId));
		return null == page ? 0 : page.handle();
	}

	public CAntPageInfo AntGetPageInfoByHandle(long handle) {
		Page page = pages.get(handle);
		return null == page ? new CAntPageInfo() : page.info;
	}

	public int AntGetPageBgPicCount(long handle) {
		Page page = pages.get(handle);
		return null == page ? 0 : page.bgPics.size();
	}

	public String AntGetPageBgPicByIdx(long handle, int index) {
		Page page = pages.get(handle);
		return null == page || index < 0 || index >= page.bgPics.size() ? null : page.bgPics.get(index);
	}

	/** Each step of a page has its own background; step n is the n-th picture. */
	public String AntGetPageBgPicByStepId(long handle, int stepId) {
		return AntGetPageBgPicByIdx(handle, stepId);
	}

	public int AntGetPageWBBgPicCount(long handle) {
		Page page = pages.get(handle);
		return null == page ? 0 : page.wbPics.size();
	}

	public CAntWBBgPicInfo AntGetPageWBBgPicByIdx(long handle, int index) {
		Page page = pages.get(handle);
		return null == page || index < 0 || index >= page.wbPics.size() ? null : page.wbPics.get(index);
	}

	/*--------------------------------- strokes ---------------------------------*/

	public int AntGetStrokeCount(long handle) {
		Page page = pages.get(handle);
		return null == page ? 0 : page.strokes.size();
	}

	public CTBAntObjText AntGetStrokeInfo(long handle, int index) {
		Page page = pages.get(handle);
		return null == page || index < 0 || index >= page.strokes.size() ? null : page.strokes.get(index);
	}

	/** Stores a stroke drawn here on the shown page; returns its index + 1, or -1 with no page. */
	public int AntAddStroke(CTBAntObj stroke) {
		Page page = pages.get(handle(mySyncInfo.nModuleType, mySyncInfo.nDocId, mySyncInfo.nPageId));
		if (null == page) {
			return -1;
		}
		page.strokes.add(copy(stroke));
		return page.strokes.size();
	}

	/** Replaces the stroke that AntAddStroke numbered stroke.nRemoteCreateIndex. */
	public int AntAppendStroke(CTBAntObj stroke) {
		Page page = pages.get(handle(mySyncInfo.nModuleType, mySyncInfo.nDocId, mySyncInfo.nPageId));
		int index = stroke.nRemoteCreateIndex - 1;
		if (null == page || index < 0 || index >= page.strokes.size()) {
			return -1;
		}
		page.strokes.set(index, copy(stroke));
		return 0;
	}

	/** Removes this client's pointer arrows (kind 6) from the shown page. */
	public void AntDelStrokeArrow() {
		Page page = pages.get(handle(mySyncInfo.nModuleType, mySyncInfo.nDocId, mySyncInfo.nPageId));
		if (null == page) {
			return;
		}
		for (CTBAntObjText stroke : new ArrayList<CTBAntObjText>(page.strokes)) {
			if (6 == stroke.nThisKind && null != self && stroke.sUid == self.uid) {
				page.strokes.remove(stroke);
				sink.TbAntSink_OnAntStrokeDel(page.module, page.docId, page.pageId, stroke);
			}
		}
	}

	/*--------------------------------- media ---------------------------------*/

	public int MediaStartPlayVideo(short mediaIndex, int streamIndex, int dataType, VideoPlayConfigure configure) {
		String key = mediaIndex + "/" + streamIndex + "/" + dataType;
		if (!playing.contains(key)) {
			playing.add(key);
		}
		return 0;
	}

	public int MediaStopPlayVideo(short mediaIndex, int streamIndex, int dataType) {
		return playing.remove(mediaIndex + "/" + streamIndex + "/" + dataType) ? 0 : 1;
	}

	public int MediaUpdateRenderWindow(Surface surface, short mediaIndex, int streamIndex, int dataType, int scaleType) {
		return playing.contains(mediaIndex + "/" + streamIndex + "/" + dataType) ? 0 : 1;
	}

	/*--------------------------------- internals ---------------------------------*/

	private static long handle(int module, int docId, int pageId) {
		return ((long) module << 48) | ((long) docId << 24) | pageId;
	}

	private Doc findDoc(int module, int docId) {
		for (Doc doc : docs) {
			if (doc.module == module && doc.docId == docId) {
				return doc;
			}
		}
		return null;
	}

	private Doc addDoc(int module, String name) {
		Doc doc = new Doc(module, nextId++, name);
		docs.add(doc);
		sink.TbAntSink_OnAntDocAdd(module, doc.docId);
		return doc;
	}

	private Page addPage(Doc doc) {
		Page page = new Page(doc.module, doc.docId, nextId++);
		doc.pages.add(page);
		pages.put(page.handle(), page);
		sink.TbAntSink_OnAntPageAdd(doc.module, doc.docId, page.pageId);
		return page;
	}

	private void removeDoc(Doc doc) {
		docs.remove(doc);
		for (Page page : doc.pages) {
			pages.remove(page.handle());
		}
		sink.TbAntSink_OnAntDocDel(doc.module, doc.docId);
	}

	/** Shows page here and, for the presenter, in the whole conference. */
	private void show(Page page) {
		TBSyncInfo info = copy(mySyncInfo);
		info.nSynType = 1;
		info.nModuleType = (byte) page.module;
		info.nDocId = page.docId;
		info.nPageId = page.pageId;
		info.byteStepId = 0;
		info.showRegion = new Rect(0, 0, page.info.nWidth, page.info.nHeight);
		mySyncInfo = info;
		ConfSetSyncInfo(info);
	}

	private int turnPage(int step, boolean wrap) {
		Doc doc = findDoc(mySyncInfo.nModuleType, mySyncInfo.nDocId);
		int index = AntGetCurShowPageIndex();
		if (null == doc || index < 0) {
			return -1;
		}
		int next = index + step;
		if (next < 0 || next >= doc.pages.size()) {
			if (!wrap) {
				return index;
			}
			next = (next + doc.pages.size()) % doc.pages.size();
		}
		show(doc.pages.get(next));
		return next;
	}

	private CAntThumbnail thumbnail(Doc doc, Page page) {
		CAntThumbnail item = new CAntThumbnail();
		item.moduleType = doc.module;
		item.docId = doc.docId;
		item.pageId = page.pageId;
		item.curPageId = page.pageId;
		item.name = doc.name;
		item.filePath = page.bgPics.isEmpty() ? null : page.bgPics.get(0);
		return item;
	}

	private static TBSyncInfo copy(TBSyncInfo info) {
		TBSyncInfo to = new TBSyncInfo();
		to.nSynType = info.nSynType;
		to.nModuleType = info.nModuleType;
		to.nDocId = info.nDocId;
		to.nPageId = info.nPageId;
		to.byteStepId = info.byteStepId;
		to.byteLastSkipFlag = info.byteLastSkipFlag;
		to.nShowType = info.nShowType;
		to.showRegion = null == info.showRegion ? new Rect() : new Rect(info.showRegion);
		to.zoomRate = info.zoomRate;
		to.dRotate = info.dRotate;
		to.bAnntState = info.bAnntState;
		return to;
	}

	private CTBAntObjText copy(CTBAntObj stroke) {
		CTBAntObjText to = new CTBAntObjText();
		to.sUid = null != self ? self.uid : stroke.sUid;
		to.nThisKind = stroke.nThisKind;
		to.nColorPen = stroke.nColorPen;
		to.nPenWidth = stroke.nPenWidth;
		to.pointList = new ArrayList<com.tb.conf.api.struct.ant.CPointTrack>(stroke.pointList);
		to.ptCur = stroke.ptCur;
		to.szDisplayname = null != self ? self.name : stroke.szDisplayname;
		if (stroke instanceof CTBAntObjText) {
			to.szText = ((CTBAntObjText) stroke).szText;
			to.rcTextRect = new Rect(((CTBAntObjText) stroke).rcTextRect);
		}
		return to;
	}
}
