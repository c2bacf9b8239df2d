package com.garlelio.camera2.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public abstract class CameraDialog extends DialogFragment implements DialogInterface.OnClickListener {

    abstract String getTitle();

    abstract void onButtonClick(int button);

    abstract String getMessage();

    abstract String getPositiveText();

    abstract String getNegativeText();

    @Override
    public void onClick(DialogInterface dialog, int button) {
        onButtonClick(button);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle());
        builder.setMessage(getMessage());
        builder.setCancelable(false);
        if (getPositiveText() != null) {
            builder.setPositiveButton(getPositiveText(), this);
        }
        if (getNegativeText() != null) {
            builder.setNegativeButton(getNegativeText(), this);
        }
        return builder.create();
    }

}
