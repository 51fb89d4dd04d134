package com.renvetro.headphonesmanager.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

/**
    メッセージダイアログ用クラス
 */
public class MessageDialog extends android.support.v4.app.e
{
    /**
     * Callbacks reach the caller only when o() implements this interface; otherwise presses go
     * unreported.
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
    public Dialog c(Bundle savedInstanceState)
    {
        android.support.v7.app.b.a builder = new android.support.v7.app.b.a(o());

        // Each part is optional: a null string under its key leaves that title, message or button
        // out.
        String title = k().getString("MessageDialog.Title");
        if (title != null)
        {
            builder.a(title);
        }

        String message = k().getString("MessageDialog.Message");
        if (message != null)
        {
            builder.b(message);
        }

        String positiveButtonText = k().getString("MessageDialog.PositiveButtonText");
        if (positiveButtonText != null)
        {
            builder.a(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (o() instanceof MessageDialog.Listener)
                    {
                        ((MessageDialog.Listener)o()).onPositive(MessageDialog.this, id);
                    }
                }
            });
        }

        String negativeButtonText = k().getString("MessageDialog.NegativeButtonText");
        if (negativeButtonText != null)
        {
            builder.b(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (o() instanceof MessageDialog.Listener)
                    {
                        c();
                        ((MessageDialog.Listener)o()).onNegative(MessageDialog.this, id);
                    }
                }
            });
        }

        builder.a(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key release is acted on, so one back press reports onCancel once, not on
                // both down and up.
                if (event.getAction() != KeyEvent.ACTION_UP)
                {
                    return false;
                }
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_BACK:
                        if (o() instanceof MessageDialog.Listener)
                        {
                            c();
                            ((MessageDialog.Listener)o()).onCancel(MessageDialog.this);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the dialog's default back
                // handling still runs.
                return false;
            }
        });

        return builder.b();
    }
}
