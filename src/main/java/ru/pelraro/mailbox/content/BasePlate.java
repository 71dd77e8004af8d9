package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.fragments.adapter.PlateAction;
import ru.pelraro.presentation.Plate;

/**
 * A plate of the mail list as the configuration describes it: its id, type and show rules; subclasses give its
 * texts, image and actions.
 */
public abstract class BasePlate implements Plate {

    /**
     * None of these is set here; subclasses fill them, and until then mId and mShowRules are null
     * and mTypeId is 0.
     */
    protected String mId;
    protected int mTypeId;
    protected String mShowRules;

    /**
     * The type id as the subclass set it; 0 when it was never set.
     */
    public int getTypeId() {
        return mTypeId;
    }

    public abstract String getLabel();

    public abstract String getImageUrl();

    public abstract String getTrackingUrl();

    public abstract PlateAction getLeftAction();

    public abstract PlateAction getRightAction();

    public abstract PlateAction getCloseAction();

    public abstract CustomPlateInfo getCustomPlateInfo();

    public abstract boolean shouldAppendGetParams();

    public abstract boolean moveToRightChild();

    public abstract boolean moveToLeftChild();

    public abstract void clearState();

    public abstract String getPlateText(Context context);

    public abstract int getPlateImgResId();

    public abstract String getConfirmBtnText(Context context);

    public abstract String getPostponeBtnText(Context context);
}
