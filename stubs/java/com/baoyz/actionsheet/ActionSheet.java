/*
 * Imitates ActionSheet with a plain AlertDialog that lists the other buttons and adds a negative
 * cancel button.
 */
package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the ActionSheet library (com.baoyz.actionsheet, not served here), in its plainest form:
 * a dialog listing the buttons, with a cancel button. It reports the 0-based index of the button
 * chosen, then the dismissal, or only the dismissal when cancelled.
 */
public class ActionSheet {

    private boolean mPicked;

    /**
     * The fragment manager is ignored in this stub, unlike the library, whose ActionSheet is a
     * Fragment shown through it.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static class Builder {

        private final Context mContext;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet actionSheet = new ActionSheet();
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setItems(mOtherButtonTitles, (d, which) -> {
                        actionSheet.mPicked = true;
                        mListener.onOtherButtonClick(actionSheet, which);
                    })
                    .setNegativeButton(mCancelButtonTitle, null)
                    .setOnDismissListener(d -> mListener.onDismiss(actionSheet, !actionSheet.mPicked))
                    .create();
            dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
            dialog.show();
            return actionSheet;
        }
    }
}
