/*
 * Base activity for screens that show MessageDialog popups and read text assets. Each dialog is
 * shown at most once per tag and cannot be dismissed by back or by a touch outside. Its button and
 * cancel events go to every current fragment that listens, so a fragment must check the dialog's
 * tag before acting. readAssetText loads a whole asset as UTF-8 text from a path held in a string
 * resource.
 */
package com.renvetro.headphonesmanager.controller.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvetro.headphonesmanager.widget.MessageDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Forwards MessageDialog button and cancel events to every added fragment that implements
 * MessageDialog.Listener, and shows dialogs keyed by tag.
 */
public class DialogActivity extends android.support.v7.app.AppCompatActivity implements MessageDialog.Listener {

    @Override
    public void onPositive(MessageDialog msgDialog, int which) {
        // The loop does not stop at the first listener; every fragment that implements
        // MessageDialog.Listener gets the same event.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MessageDialog.Listener) {
                ((MessageDialog.Listener) fragment).onPositive(msgDialog, which);
            }
        }
    }

    @Override
    public void onNegative(MessageDialog msgDialog, int which) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MessageDialog.Listener) {
                ((MessageDialog.Listener) fragment).onNegative(msgDialog, which);
            }
        }
    }

    @Override
    public void onCancel(MessageDialog msgDialog) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MessageDialog.Listener) {
                ((MessageDialog.Listener) fragment).onCancel(msgDialog);
            }
        }
    }

    public void showPositiveMessageDialog(String tag, String title, String message, String positiveButtonText) {
        // This is showMessageDialog with null passed as the negative button text.
        showMessageDialog(tag, title, message, positiveButtonText, null);
    }

    public void showMessageDialog(String tag, String title, String message, String positiveButtonText, String negativeButtonText) {
        // A fragment already added under this tag counts as a dialog that is showing, so a second
        // request is dropped instead of adding another copy.
        if (isDialogShowing(tag)) {
            return;
        }
        MessageDialog msgDialog = new MessageDialog();
        msgDialog.setCancelable(false);
        // The texts travel in the arguments bundle, which the fragment manager keeps when the
        // dialog is recreated.
        Bundle bundle = new Bundle();
        bundle.putString("MessageDialog.Title", title);
        bundle.putString("MessageDialog.Message", message);
        bundle.putString("MessageDialog.PositiveButtonText", positiveButtonText);
        bundle.putString("MessageDialog.NegativeButtonText", negativeButtonText);
        msgDialog.setArguments(bundle);
        msgDialog.show(getSupportFragmentManager(), tag);
    }

    public void dismissDialog(String tag) {
        Fragment prevFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (prevFragment != null) {
            // The cast has no check, so the tag passed here must belong to a MessageDialog.
            MessageDialog dialog = (MessageDialog) prevFragment;
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing(String tag) {
        return (getSupportFragmentManager().findFragmentByTag(tag) != null);
    }

    /**
     * Reads the asset whose path is given by the string resource; returns "error" if it cannot be read.
     */
    public String readAssetText(int id) {
        String filePath = getText(id).toString();
        InputStream inputStream = null;
        String ret = null;
        try {
            inputStream = getAssets().open(filePath);
            // The buffer is sized by available(), and a single read fills it.
            byte[] readBytes = new byte[inputStream.available()];
            inputStream.read(readBytes);
            ret = new String(readBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stream is closed on both the success path and the failure path.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret == null ? "error" : ret;
    }
}
