// Stand-in for material-dialogs 0.6 (com.afollestad.materialdialogs): the version SukGame uses is not served;
// this only lets SukGame's code run. It hands on to the platform android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class MaterialDialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {

        private final Context context;
        private int titleRes;
        private int contentRes;
        private int itemsRes;
        private int selectedIndex = -1;
        private ListCallback listCallback;
        private int negativeTextRes;
        private int positiveTextRes;
        private ButtonCallback buttonCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder content(int contentRes) {
            this.contentRes = contentRes;
            return this;
        }

        public Builder items(int itemsRes) {
            this.itemsRes = itemsRes;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallback callback) {
            this.selectedIndex = selectedIndex;
            this.listCallback = callback;
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeTextRes = textRes;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveTextRes = textRes;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.alertDialog.show();
            return dialog;
        }
    }

    private final AlertDialog alertDialog;

    private MaterialDialog(final Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context);
        if (builder.titleRes != 0) {
            alert.setTitle(builder.titleRes);
        }
        if (builder.contentRes != 0) {
            alert.setMessage(builder.contentRes);
        }
        if (builder.itemsRes != 0) {
            final CharSequence[] items = builder.context.getResources().getTextArray(builder.itemsRes);
            alert.setSingleChoiceItems(items, builder.selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // As material-dialogs does without a positive button: the choice is reported, and the dialog closed, at once
                    dismiss();
                    // The item view passed here is always null, whereas material-dialogs passes
                    // the view of the row that was chosen.
                    builder.listCallback.onSelection(MaterialDialog.this, null, which, items[which]);
                }
            });
        }
        if (builder.positiveTextRes != 0) {
            alert.setPositiveButton(builder.positiveTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    builder.buttonCallback.onPositive(MaterialDialog.this);
                }
            });
        }
        if (builder.negativeTextRes != 0) {
            alert.setNegativeButton(builder.negativeTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (builder.buttonCallback != null) {
                        builder.buttonCallback.onNegative(MaterialDialog.this);
                    }
                }
            });
        }
        alertDialog = alert.create();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }
}
