/*
 * Converts an organisation-tree notification into work for the BAProvider tables: deletes and
 * updates gathered as ContentProviderOperations in ops, and insert rows for organisations, users
 * and user relations gathered as ContentValues. Nothing is written here; callers read the lists
 * after transResponse. A section tag (ui, ao, ro, uo, do) sets the kind of change for the o and u
 * elements after it, a stack of open o elements supplies parent IDs, and each closing u inside an
 * o yields a relation.
 */
package com.bellelin.basdk.cmd.response;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.text.TextUtils;

import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.basdk.data.BARelation;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.basdk.util.NodeStack;
import com.bellelin.basdk.util.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// 如果带有IsChange为1的属性，则说明数据有更新
public class BAResponseNTE_GAO extends BAResponseBaseNte {

	public static final String TAG = "BAResponseNTE_GAO";

	final int TYPE_UI = 1;// 更新排序
	final int TYPE_AO = 2;// 新增Organize
	final int TYPE_RO = 3;// 去除关系 u
	final int TYPE_UO = 4;// 更新Organize
	final int TYPE_DO = 5;// 删除Organize

	private ArrayList<ContentProviderOperation> ops;
	private ArrayList<ContentValues> orgValues;
	private ArrayList<ContentValues> userValues;
	private ArrayList<ContentValues> relationValues;

	private String flag;
	private String syncID;
	private static final String IsChange = "IsChange";

	public ArrayList<ContentProviderOperation> getOps() {
		return ops;
	}

	public ArrayList<ContentValues> getOrgList() {
		return orgValues;
	}

	public ArrayList<ContentValues> getUserList() {
		return userValues;
	}

	public ArrayList<ContentValues> getRelationList() {
		return relationValues;
	}

	/**
	 * Copies the list into a new array of the same size. The three list fields are null until
	 * transResponse runs, so these array getters need it to have run first.
	 */
	public ContentValues[] getOrgValues() {
		int count = orgValues.size();
		ContentValues[] contentValues = new ContentValues[count];
		for (int index = 0; index < count; index++) {
			contentValues[index] = orgValues.get(index);
		}
		return contentValues;
	}

	public ContentValues[] getUserValues() {
		int count = userValues.size();
		ContentValues[] contentValues = new ContentValues[count];
		for (int index = 0; index < count; index++) {
			contentValues[index] = userValues.get(index);
		}
		return contentValues;
	}

	public ContentValues[] getRelationValues() {
		int count = relationValues.size();
		ContentValues[] contentValues = new ContentValues[count];
		for (int index = 0; index < count; index++) {
			contentValues[index] = relationValues.get(index);
		}
		return contentValues;
	}

	public String getSyncID() {
		return syncID;
	}

	public BAResponseNTE_GAO(BAResponse response) {
		super(response);
	}

	@Override
	protected void transResponse(BAResponse response) {
		super.transResponse(response);
		// All four lists are created before the IsChange check, so an unchanged notification
		// leaves them empty rather than null.
		ops = new ArrayList<>();
		orgValues = new ArrayList<>();
		userValues = new ArrayList<>();
		relationValues = new ArrayList<>();
		flag = response.getParam(0);
		syncID = response.getParam(1);

		if (!response.getProp(IsChange).equals("1"))
			return;
		// With flag "1", the whole Categories table and every relation of TYPE 1 are deleted.
		// These deletes are added before parsing starts, so they come ahead of every parsed
		// operation in ops.
		if (flag.equals("1")) {
			ops.add(ContentProviderOperation
					.newDelete(BAProvider.Categories.contentUri).build());

			ops.add(ContentProviderOperation
					.newDelete(BAProvider.UserRelations.contentUri)
					.withSelection("TYPE=?", new String[] { "1" }).build());

		}
		ResponseParser.parseResponse(response,
				new ResponseParser.XmlParser() {

					@Override
					public void parseXml(InputStream inputStream, String content)
							throws XmlPullParserException, IOException {
						BAResponseNTE_GAO.this.parseXml(inputStream, content);

					}
				});
	}

	private void parseXml(InputStream inputStream, String content)
			throws XmlPullParserException, IOException {

		XmlPullParser pullParser = XmlPullParserFactory.newInstance()
				.newPullParser();
		pullParser.setInput(inputStream, "UTF8");
		int eventType = pullParser.getEventType();
		// Stack of open o elements: each o is pushed at its start tag and popped at its end tag,
		// so peek gives the innermost enclosing organisation for parents and relations.
		NodeStack<BAOrganize> os = new NodeStack<BAOrganize>();
		BAUser user = null;
		// type stays at 0 until the first section tag. No case in the createProviderOperation
		// methods matches 0, so elements before any section produce no output. A section's type
		// carries on until the next section tag.
		int type = 0;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String tag = pullParser.getName();
				if (tag.equalsIgnoreCase("ui")) {
					type = TYPE_UI;
				} else if (tag.equalsIgnoreCase("ao")) {
					type = TYPE_AO;
				} else if (tag.equalsIgnoreCase("ro")) {
					type = TYPE_RO;
				} else if (tag.equalsIgnoreCase("uo")) {
					type = TYPE_UO;
				} else if (tag.equalsIgnoreCase("do")) {
					type = TYPE_DO;
				} else if (tag.equalsIgnoreCase("o")) {
					BAOrganize pOrganize = os.peek();
					BAOrganize organize = new BAOrganize();

					// The parent ID comes from s1 when s1 is non-empty. Otherwise it comes from
					// the enclosing o, or is the empty string for a top-level o with no s1.
					String parentID = "";
					if (pOrganize != null)
						parentID = pOrganize.getID();
					String indexString = pullParser.getAttributeValue(null,
							"s1");
					if (TextUtils.isEmpty(indexString))
						indexString = parentID;
					organize.setParentID(indexString);

					organize.setSsid(SdkManager.getInstance().getLoginInfo().getSsid());
					organize.setID(pullParser.getAttributeValue(null, "s2"));
					organize.setName(pullParser.getAttributeValue(null, "s3"));

					// s4 is the sort index: "12" gives 12, while "" or "-3" give
					// Integer.MAX_VALUE. The length test is needed because isDigitsOnly is true
					// for an empty string. A missing s4 leaves the index unset, and a digit string
					// past int range makes Integer.valueOf throw.
					indexString = pullParser.getAttributeValue(null, "s4");
					if (indexString != null) {
						if (TextUtils.isDigitsOnly(indexString)
								&& indexString.length() != 0) {
							organize.setIndex(Integer.valueOf(indexString));
						} else {
							organize.setIndex(Integer.MAX_VALUE);
						}
					}
					os.push(organize);
					createProviderOperation(organize, type);
				} else if (tag.equalsIgnoreCase("u")) {
					user = new BAUser();

					user.setID(pullParser.getAttributeValue(null, "s1"));
					String indexString = null;
					// Inside a ui section a u element carries only ID and index, with the index in
					// s2. In other sections s2 is the name and s3 the index, parsed by the same
					// rule as s4 above.
					if (type != TYPE_UI) {
						user.setName(pullParser.getAttributeValue(null, "s2"));
						indexString = pullParser.getAttributeValue(null, "s3");
					} else {
						indexString = pullParser.getAttributeValue(null, "s2");
					}
					if (indexString != null) {
						if (TextUtils.isDigitsOnly(indexString)
								&& indexString.length() != 0) {
							user.setIndex(Integer.valueOf(indexString));
						} else {
							user.setIndex(Integer.MAX_VALUE);
						}
					}
					// For TYPE_UI this call adds nothing; the index update is made by the relation
					// built at the closing tag.
					createProviderOperation(user, type);
				}// user tag
				break;
			case XmlPullParser.END_TAG:
				tag = pullParser.getName();
				if (tag.equalsIgnoreCase("o")) {
					os.pop();

				} else if (tag.equalsIgnoreCase("u")) {
					// A u with no enclosing o produces no relation. Otherwise the relation joins
					// the innermost o to the last user read, with TYPE "1".
					BAOrganize parentOrganize = os.peek();
					if (parentOrganize != null) {
						BARelation relation = new BARelation();

						relation.setParentID(parentOrganize.getID());
						relation.setSsid(SdkManager.getInstance().getLoginInfo().getSsid());
						relation.setType("1");
						if (user != null) {
							relation.setUserID(user.getID());
							relation.setIndex(user.getIndex());
						}
						createProviderOperation(relation, type);

					}

				}
				break;
			default:
				break;
			}
			eventType = pullParser.next();
		}
		os.clear();
	}

	/**
	 * Only TYPE_AO, TYPE_DO and TYPE_UO act on an organisation, so ui and ro sections leave o
	 * elements without an operation. AO rows are queued in orgValues, while DO and UO become
	 * operations in ops.
	 */
	private void createProviderOperation(BAOrganize organize, int type) {
		switch (type) {
		case TYPE_AO:
			ContentValues values = new ContentValues();
			values.put("_id", organize.getID());
			values.put("PARENTID", organize.getParentID());
			values.put("NAME", organize.getName());
			values.put("ITEMINDEX", organize.getIndex());
			String[] filter = { organize.getID() };
			orgValues.add(values);
			break;
		// Removing an organisation also deletes its type-1 user relations keyed by PARENTID.
		case TYPE_DO:

			ops.add(ContentProviderOperation
					.newDelete(BAProvider.Categories.contentUri)
					.withSelection("_id=?",
							new String[] { organize.getID() }).build());

			ops.add(ContentProviderOperation
					.newDelete(BAProvider.UserRelations.contentUri)
					.withSelection("TYPE=? and PARENTID=?",
							new String[] { "1", organize.getID() }).build());

			break;
		case TYPE_UO:
			values = new ContentValues();
			values.put("_id", organize.getID());
			values.put("PARENTID", organize.getParentID());
			values.put("NAME", organize.getName());
			values.put("ITEMINDEX", organize.getIndex());
			ops.add(ContentProviderOperation
					.newUpdate(BAProvider.Categories.contentUri)
					.withValues(values)
					.withSelection("_id=?",
							new String[] { organize.getID() }).build());
			break;
		}

	}

	/**
	 * AO queues an ID and name row for the Users table, and RO deletes the user row by ID. Other
	 * sections add nothing for a user.
	 */
	private void createProviderOperation(BAUser user, int type) {
		switch (type) {
		case TYPE_AO:
			ContentValues values = new ContentValues();
			values.put("_id", user.getID());
			values.put("NAME", user.getName());
			String[] selectionArgs = { user.getID() };
			userValues.add(values);
			break;
		case TYPE_RO:
			selectionArgs = new String[] { user.getID() };
			ops.add(ContentProviderOperation
					.newDelete(BAProvider.Users.contentUri)
					.withSelection("_id=?", selectionArgs)
					.build());
			break;
		}
	}

	/**
	 * Relations are keyed on the triple PARENTID, TYPE and USERID. UI updates only ITEMINDEX of
	 * the matching row and RO deletes it. AO adds a delete of that triple to ops and also queues
	 * the full row in relationValues.
	 */
	private void createProviderOperation(BARelation relation, int type) {
		switch (type) {
		case TYPE_UI:
			ContentValues values = new ContentValues();
			values.put("ITEMINDEX", relation.getIndex());
			String[] selectionArgs = new String[] { relation.getParentID(),
					relation.getType(), relation.getUserID() };
			ops.add(ContentProviderOperation
					.newUpdate(BAProvider.UserRelations.contentUri)
					.withSelection("PARENTID=? and TYPE=? and USERID=?",
							selectionArgs).withValues(values).build());
			break;
		case TYPE_RO:
			selectionArgs = new String[] { relation.getParentID(), relation.getType(),
					relation.getUserID() };
			ops.add(ContentProviderOperation
					.newDelete(BAProvider.UserRelations.contentUri)
					.withSelection("PARENTID=? and TYPE=? and USERID=?",
							selectionArgs).build());
			break;
		case TYPE_AO:
			values = new ContentValues();
			values.put("PARENTID", relation.getParentID());
			values.put("SAASID", relation.getSsid());
			values.put("TYPE", relation.getType());
			values.put("USERID", relation.getUserID());
			values.put("ITEMINDEX", relation.getIndex());
			values.put("ExtData", relation.getExtData());
			selectionArgs = new String[] { relation.getParentID(), relation.getType(),
					relation.getUserID() };
			// This delete clears any row with the same triple. If ops are applied before
			// relationValues are inserted, a re-sent relation replaces the old row instead of
			// adding a duplicate.
			ops.add(ContentProviderOperation
					.newDelete(BAProvider.UserRelations.contentUri)
					.withSelection("PARENTID=? and TYPE=? and USERID=?",
							selectionArgs).build());
			relationValues.add(values);

			break;
		}

	}

	public String getFlag() {
		return flag;
	}
}
