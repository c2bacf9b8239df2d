package com.garlelio.camera2.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garlelio.camera2.R;
import com.garlelio.camera2.StringDecoder;

public class PermissionDialog extends CameraDialog {

    @Override
    String getTitle() {
        return getResources().getString(R.string.permission_title);
    }

    @Override
    void onButtonClick(int button) {
        dismiss();
        if (button == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent();
            intent.setAction(StringDecoder.decode(""));
            Uri uri = Uri.fromParts(StringDecoder.decode(""), getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else {
            getActivity().finish();
        }
    }

    @Override
    String getMessage() {
        return getResources().getString(R.string.permission_message);
    }

    @Override
    String getPositiveText() {
        return getResources().getString(R.string.settings);
    }

    @Override
    String getNegativeText() {
        return getResources().getString(R.string.exit);
    }

}
