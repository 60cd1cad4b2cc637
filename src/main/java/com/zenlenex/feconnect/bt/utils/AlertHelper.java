/*
 * Static helpers that build and immediately show Android alert dialogs, so callers never handle a
 * builder. The first four use the stock AlertDialog with one neutral button that only dismisses,
 * and one of them also finishes the activity. The two Dialog-returning methods inflate the
 * bt_dialog_default layout and fill its title, content and button text views by id. They return
 * the shown dialog so the caller can close it, because their buttons never dismiss on their own.
 */
package com.zenlenex.feconnect.bt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlenex.feconnect.R;

public final class AlertHelper {

    /**
     * Builder.show() creates and displays the dialog in one call, so nothing is returned and the
     * caller cannot close this dialog from code.
     */
    public static void showMessageAlert(Context context, String title, String message, String buttonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same as the four-argument form, but the button label is fixed to "Ok".
     */
    public static void showMessageAlert(Context context, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The title is always "Warning", so the message is the only text the caller supplies.
     */
    public static void showWarningMessageAlert(Context context, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Warning");
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Takes an Activity rather than a Context because the button finishes it after dismissing. The
     * builder leaves the dialog cancellable, so closing it with the back key does not finish the
     * activity.
     */
    public static void showCloseAppAlert(Activity context, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Warning");
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                context.finish();
            }
        });
        builder.show();
    }

    /**
     * Stock three-button dialog. A click calls the matching listener and then dismisses the
     * dialog. A null listener just dismisses it. touchOutside controls only whether a tap outside
     * cancels it.
     */
    public static void createAndShowDialog(Context context, String title, String message,
                                              String positiveButtonText, String negativeButtonText,
                                              String neutralButtonText,
                                              DialogInterface.OnClickListener positiveButtonAction,
                                              DialogInterface.OnClickListener negativeButtonAction,
                                              DialogInterface.OnClickListener neutralButtonAction,
                                              boolean touchOutside) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title).setMessage(message)
                .setPositiveButton(positiveButtonText, positiveButtonAction)
                .setNeutralButton(neutralButtonText, neutralButtonAction)
                .setNegativeButton(negativeButtonText, negativeButtonAction)
                .create();
        dialog.setCanceledOnTouchOutside(touchOutside);
        dialog.show();
    }

    public static Dialog createAndShowConfirmationDialog(Context context, String title, String message,
                                                            String positiveButtonText, String negativeButtonText,
                                                            final DialogInterface.OnClickListener positiveButtonAction,
                                                            final DialogInterface.OnClickListener negativeButtonAction,
                                                            boolean touchOutside) {
        View dialogView;
        // Inflated without a parent; the dialog's window becomes its container through setView.
        dialogView = LayoutInflater.from(context).inflate(R.layout.bt_dialog_default, null);

        AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(context);

        dialog.setView(dialogView);
        // touchOutside is passed to setCancelable, so false stops both the back key and outside
        // taps from cancelling the dialog.
        dialog.setCancelable(touchOutside);

        final AlertDialog dialogReference = dialog.create();
        dialogReference.show();

        TextView textViewTitle = (TextView) dialogView.findViewById(R.id.dialog_title_text_view);
        TextView textViewContent = (TextView) dialogView.findViewById(R.id.dialog_content_text_view);

        textViewTitle.setText(title);
        textViewContent.setText(message);

        TextView dialog_button_1 = (TextView) dialogView.findViewById(R.id.dialog_button_1);
        TextView dialog_button_2 = (TextView) dialogView.findViewById(R.id.dialog_button_2);
        View buttonSeparator = (View) dialogView.findViewById(R.id.button_separator);

        // dialog_button_2 carries the positive action. Its listener receives the dialog and
        // which=1, not DialogInterface.BUTTON_POSITIVE (-1). The dialog stays open unless that
        // listener dismisses it.
        dialog_button_2.setText(positiveButtonText);
        dialog_button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positiveButtonAction.onClick(dialogReference, 1);
            }
        });
        // The negative button and its separator are made visible explicitly here. The warning
        // variant never touches them, so they keep whatever visibility the layout gives them.
        dialog_button_1.setVisibility(View.VISIBLE);
        buttonSeparator.setVisibility(View.VISIBLE);
        dialog_button_1.setText(negativeButtonText);
        dialog_button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Negative clicks report which=0, and like the positive button they leave the
                // dialog open.
                negativeButtonAction.onClick(dialogReference, 0);
            }
        });

        // Returned after show(), so the caller receives a dialog already on screen and can dismiss
        // it from outside.
        return dialogReference;
    }

    /**
     * Single-button variant of the confirmation dialog using the same layout. Only dialog_button_2
     * is configured, with the neutral label but the action parameter named positive.
     */
    public static Dialog createAndShowMessageWarningDialog(Context context, String title, String message,
                                                           String neutralButtonText, final DialogInterface.OnClickListener positiveButtonAction,
                                                           boolean touchOutside) {
        View dialogView;
        dialogView = LayoutInflater.from(context).inflate(R.layout.bt_dialog_default, null);

        AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(context);

        dialog.setView(dialogView);
        dialog.setCancelable(touchOutside);

        final AlertDialog dialogReference = dialog.create();
        dialogReference.show();

        TextView textViewTitle = (TextView) dialogView.findViewById(R.id.dialog_title_text_view);
        TextView textViewContent = (TextView) dialogView.findViewById(R.id.dialog_content_text_view);

        textViewTitle.setText(title);
        textViewContent.setText(message);

        TextView dialog_button_2 = (TextView) dialogView.findViewById(R.id.dialog_button_2);

        dialog_button_2.setText(neutralButtonText);
        dialog_button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As in the confirmation dialog, which is 1 and nothing here dismisses the dialog.
                // The listener, or the caller holding the returned Dialog, must do so.
                positiveButtonAction.onClick(dialogReference, 1);
            }
        });
        return dialogReference;
    }
}
