package com.garlelio.camera2.module;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.garlelio.camera2.CameraActivity;
import com.garlelio.camera2.Phone;
import com.garlelio.camera2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Sessions.class, qualifiers = "w360dp-h640dp-xhdpi")
public class DualCameraModuleTest {

    @After
    public void settle() {
        Phone.settle();
    }

    @Test
    public void bothCamerasOpenAndPreviewWithTheSecondarySized() {
        CameraActivity activity = Phone.open(2, 2);
        Phone.await(() -> Phone.repeatingCameras.contains("0") && Phone.repeatingCameras.contains("1"));
        ViewGroup.LayoutParams secondary = activity.findViewById(R.id.a8).getLayoutParams();
        assertEquals(216, secondary.width);
        assertEquals(384, secondary.height);
        assertEquals(1280, activity.findViewById(R.id.d5).getLayoutParams().height);
    }
}
