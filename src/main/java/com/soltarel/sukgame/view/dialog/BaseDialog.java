/*
 * Builds the game's alert dialogs from one constructor and several factory methods. The factories
 * fill in the title, message and image for errors, trophies, wins, game over and completed places.
 * Whether a listener is given decides whether the dialog can be cancelled.
 */
package com.soltarel.sukgame.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.soltarel.sukgame.R;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.helpers.ImageHelper;
import com.soltarel.sukgame.models.Trophy;

/**
 * The game's dialogs: an image, a title, a message and one button that calls the listener
 */
public class BaseDialog extends AlertDialog {

    public interface OnBaseDialogClickListener {
        void onClick(DialogInterface dialog);
    }

    public BaseDialog(Context context, String title, String message, Drawable image,
                      final OnBaseDialogClickListener listener) {
        super(context);
        setTitle(title);
        setMessage(message);
        setIcon(image);
        // With no listener nothing has to run on close, so Back and outside touches may dismiss
        // the dialog. With a listener, OK is the only way the user can close it, and OK calls the
        // listener.
        setCancelable(listener == null);
        // AlertDialog dismisses itself after a button click, so the listener does not have to.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(dialog);
                }
            }
        });
    }

    public static BaseDialog error(Context context, APIError error) {
        // The title is the category description and the message is the failure reason; if the
        // error has no reason text, both show the same string.
        return new BaseDialog(context, error.getLocalizedDescription(), error.getLocalizedFailureReasonError(), null, null);
    }

    public static BaseDialog trophy(Context context, String title, String content, int prize, Drawable image,
                                    OnBaseDialogClickListener listener) {
        String message = content;
        // For a prize of 50 the message becomes the content, a newline and prize_message filled
        // with 50; a prize of 0 or less adds nothing.
        if (prize > 0) {
            message += "\n" + context.getString(R.string.prize_message, prize);
        }
        return new BaseDialog(context, title, message, image, listener);
    }

    public static BaseDialog trophy(Context context, Trophy trophy, OnBaseDialogClickListener listener) {
        return trophy(context, trophy.getName(), trophy.getDescription(), trophy.getPrize(), trophy.getTrophyDrawable(), listener);
    }

    public static BaseDialog trophy(Context context, Trophy trophy) {
        // No listener is given, so this trophy dialog is cancelable.
        return trophy(context, trophy, null);
    }

    public static BaseDialog win(Context context, int points, OnBaseDialogClickListener listener) {
        return new BaseDialog(context, context.getString(R.string.win_title),
                context.getString(R.string.win_message, points), ImageHelper.getRatingStatus(points), listener);
    }

    public static BaseDialog gameOver(Context context, OnBaseDialogClickListener listener) {
        // Uses the rating image for 0 points.
        return new BaseDialog(context, context.getString(R.string.game_over_title),
                context.getString(R.string.game_over_message), ImageHelper.getRatingStatus(0), listener);
    }

    public static BaseDialog completedPlaceTrophy(Context context, Drawable placeImage, int prize,
                                                  OnBaseDialogClickListener listener) {
        // The message is only the prize line, and the place image serves as the icon.
        return new BaseDialog(context, context.getString(R.string.place_completed_title),
                context.getString(R.string.prize_message, prize), placeImage, listener);
    }
}
