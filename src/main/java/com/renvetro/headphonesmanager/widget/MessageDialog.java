/*
 * Builds an AlertDialog from four optional strings in the fragment's arguments bundle and reports
 * button presses and the back key to the hosting activity. A null title or message is left off,
 * and a null button text means that button is not added at all. Callbacks are delivered only when
 * the current activity itself implements the nested Listener interface.
 */
package com.renvetro.headphonesmanager.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

/**
    メッセージダイアログ用クラス
 */
public class MessageDialog extends android.support.v4.app.DialogFragment
{
    /**
     * Callbacks reach the caller only when the activity implements this interface; otherwise presses
     * go unreported.
     */
    public interface Listener
    {
        void onPositive(MessageDialog dialog, int which);
        void onNegative(MessageDialog dialog, int which);
        void onCancel(MessageDialog dialog);
    }

    /**
        ダイアログを生成し、ハンドルを返す
    */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        // getArguments() must return a bundle, so the caller has to call setArguments before the
        // dialog is created; every key carries the "MessageDialog." prefix.
        String title = getArguments().getString("MessageDialog.Title");
        if (title != null)
        {
            builder.setTitle(title);
        }

        String message = getArguments().getString("MessageDialog.Message");
        if (message != null)
        {
            builder.setMessage(message);
        }

        String positiveButtonText = getArguments().getString("MessageDialog.PositiveButtonText");
        if (positiveButtonText != null)
        {
            // This handler does not call dismiss; an AlertDialog closes on its own when a button
            // is pressed.
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (getActivity() instanceof MessageDialog.Listener)
                    {
                        ((MessageDialog.Listener)getActivity()).onPositive(MessageDialog.this, id);
                    }
                }
            });
        }

        String negativeButtonText = getArguments().getString("MessageDialog.NegativeButtonText");
        if (negativeButtonText != null)
        {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (getActivity() instanceof MessageDialog.Listener)
                    {
                        // dismiss is called before onNegative, so the listener is notified only
                        // after the close has been requested.
                        dismiss();
                        ((MessageDialog.Listener)getActivity()).onNegative(MessageDialog.this, id);
                    }
                }
            });
        }

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key release counts, so one back press fires onCancel once instead of on
                // both key down and key up.
                if (event.getAction() != KeyEvent.ACTION_UP)
                {
                    return false;
                }
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_BACK:
                        if (getActivity() instanceof MessageDialog.Listener)
                        {
                            dismiss();
                            ((MessageDialog.Listener)getActivity()).onCancel(MessageDialog.this);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false even for back leaves the key unconsumed, so the dialog's own
                // default back handling still runs after onCancel.
                return false;
            }
        });

        return builder.create();
    }
}
