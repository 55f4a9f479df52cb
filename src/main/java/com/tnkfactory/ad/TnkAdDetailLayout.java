package com.tnkfactory.ad;

import android.os.Parcel;

/**
 * 광고 상세 화면의 레이아웃: the publisher's layout resource (0: the SDK builds the page) and the
 * ids of its views, the layout of one campaign row (0: one tag and action view in the page itself)
 * and the point tag.
 */
public class TnkAdDetailLayout {

	/** One campaign row: its layout resource and the ids of its tag, point, label and action views. */
	public static class ActionItemLayout {
		public int layout = 0;
		public int idTag = 0;
		public int idTagPoint = 0;
		public int idTagLabel = 0;
		public int idAction = 0;
	}

	public int layout = 0;
	public int idTag = 0;
	public int idAction = 0;
	public int idActionList = 0;
	public int idIcon = 0;
	public int idTitle = 0;
	public int idSubtitle = 0;
	public int idCampnType = 0;
	public int idImage = 0;
	public int idAppDesc = 0;
	public int idNotice = 0;
	public int idDescButton = 0;
	public int idConfirm = 0;
	public int idCancel = 0;
	public ActionItemLayout actionItem = new ActionItemLayout();
	public TnkAdTagLayout tag = new TnkAdTagLayout();

	public TnkAdDetailLayout() {
	}

	TnkAdDetailLayout(Parcel in) {
		int[] ids = new int[14];
		in.readIntArray(ids);
		layout = ids[0];
		idTag = ids[1];
		idAction = ids[2];
		idActionList = ids[3];
		idIcon = ids[4];
		idTitle = ids[5];
		idSubtitle = ids[6];
		idCampnType = ids[7];
		idImage = ids[8];
		idAppDesc = ids[9];
		idNotice = ids[10];
		idDescButton = ids[11];
		idConfirm = ids[12];
		idCancel = ids[13];
		actionItem.layout = in.readInt();
		actionItem.idTag = in.readInt();
		actionItem.idTagPoint = in.readInt();
		actionItem.idTagLabel = in.readInt();
		actionItem.idAction = in.readInt();
		tag = new TnkAdTagLayout(in);
	}

	void writeToParcel(Parcel out, int flags) {
		out.writeIntArray(new int[] { layout, idTag, idAction, idActionList, idIcon, idTitle, idSubtitle,
				idCampnType, idImage, idAppDesc, idNotice, idDescButton, idConfirm, idCancel });
		out.writeInt(actionItem.layout);
		out.writeInt(actionItem.idTag);
		out.writeInt(actionItem.idTagPoint);
		out.writeInt(actionItem.idTagLabel);
		out.writeInt(actionItem.idAction);
		tag.writeToParcel(out);
	}
}
