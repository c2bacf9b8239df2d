package com.garlelio.camera2.utils;

import com.garlelio.camera2.R;

public class SupportInfoDialog extends CameraDialog {

    private String message;

    @Override
    String getTitle() {
        return getResources().getString(R.string.not_supported);
    }

    @Override
    void onButtonClick(int button) {
        dismiss();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    String getMessage() {
        return this.message;
    }

    @Override
    String getPositiveText() {
        return getResources().getString(R.string.ok);
    }

    @Override
    String getNegativeText() {
        return null;
    }

}
