/*
 * A plate whose visible content comes from an attached CustomPlateInfo: the text, the image URL
 * and the titles of the agree and disagree buttons are all read from it. The left and right
 * actions are buttons 0 and 1, and closing dismisses the plate. The plate keeps no navigation
 * state, so both child moves report false and clearState does nothing. Identity rests on the
 * inherited mId alone, which equals and hashCode both use.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.fragments.adapter.LabelKey;
import ru.pelraro.fragments.adapter.PlateAction;
import ru.pelraro.util.log.Log;

public class CustomPlate extends BasePlate {
    public static final Log LOG = Log.getLog(CustomPlate.class);
    protected CustomPlateInfo mCustomPlateInfo;
    private boolean mAppendGet;

    @NonNull
	@Override
	public String getLabel() {
		// The label key is the type id, followed by an underscore and the info's type when info is
		// set. For example, type id T with info type X gives "T_X", and without info it gives just
		// "T".
		return new LabelKey.Value(getTypeId() + (getCustomPlateInfo() == null ? "" : "_" + getCustomPlateInfo().getType())).toString();
	}

    @Nullable
    @Override
    public String getImageUrl() {
        return getCustomPlateInfo().getImageUrl();
    }

    @Nullable
    @Override
    public String getTrackingUrl() {
        return null;
    }

    @Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Plate{");
		sb.append("mId=").append(mId);
		sb.append(", mTypeId=").append(mTypeId);
		sb.append(", mCustomPlateInfo=").append(mCustomPlateInfo);
		sb.append(", mRules=").append(mShowRules);
        sb.append(", mAppendGet=").append(mAppendGet);
		sb.append('}');
		return sb.toString();
	}

	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
	@Override
	public boolean equals(Object o) {
		// Two plates are equal when both are CustomPlate and their mIds are equal or both null.
		// The info and the append flag are ignored, which matches hashCode below.
		return this == o || o instanceof CustomPlate && (mId == null? ((CustomPlate)o).mId == null: mId.equals(((CustomPlate)o).mId));
	}

	@Override
	public int hashCode() {
		int result = 0;
		// Only mId is hashed, so equal plates hash alike; a null mId gives 0.
		result = result + (mId != null ? mId.hashCode() : 0);
		return result;
	}

	@Override
	public PlateAction getLeftAction() {
		return new PlateAction.Button(0);
	}

	@Override
	public PlateAction getRightAction() {
		return new PlateAction.Button(1);
	}

	@Override
	public PlateAction getCloseAction() {
		return new PlateAction.Dismiss();
	}

	@Override
    public CustomPlateInfo getCustomPlateInfo() {
        return mCustomPlateInfo;
    }

    @Override
    public boolean shouldAppendGetParams() {
        // Returns the flag set through setAppendGet, which is false until it is set.
        return mAppendGet;
    }

    @Override
	public boolean moveToRightChild() {
		return false;
	}

	@Override
	public boolean moveToLeftChild() {
		return false;
	}

    @Override
    public void clearState() {
        /* nothing 2 do there */
    }

    @NonNull
    @Override
    public String getPlateText(Context context) {
        // Reads the nested text object of the info, so the info must be set before this is called.
        return getCustomPlateInfo().getText().getText();
    }

    @Override
    public int getPlateImgResId() {
        return 0;
    }

    @NonNull
    @Override
    public String getConfirmBtnText(Context context) {
        return getCustomPlateInfo().getAgreeButton().getTitle();
    }

    @NonNull
    @Override
    public String getPostponeBtnText(Context context) {
        return getCustomPlateInfo().getDisagreeButton().getTitle();
    }

    public void setCustomPlateInfo(CustomPlateInfo customPlateInfo) {
        mCustomPlateInfo = customPlateInfo;
    }

    public void setAppendGet(boolean appendGet) {
        mAppendGet = appendGet;
    }
}
