package com.garlelio.camera2.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Log;

import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.utils.LogTags;

/**
 * Builds and adjusts camera parameters for capture requests.
 * Handles focus modes, regions, flash control, and anti-banding settings.
 */
public class RequestBuilder {

    private final String TAG = LogTags.forClass(RequestBuilder.class);

    private CameraCharacteristics characteristics;
    private MeteringRectangle[] defaultRegions = { new MeteringRectangle(0, 0, 0, 0, 0) };
    private MeteringRectangle[] meteringRegions;
    private MeteringRectangle[] exposureRegions;

    /**
     * Finds an available AF mode from camera characteristics.
     * Returns the requested mode if supported, otherwise returns first available
     * mode.
     *
     * @param requestedMode the ideal AF mode
     * @return available AF mode
     */
    private int chooseAfMode(int requestedMode) {
        int[] availableModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        for (int mode : availableModes) {
            if (mode == requestedMode) {
                return requestedMode;
            }
        }
        Log.i(TAG, StringDecoder.decode("") + requestedMode + StringDecoder.decode("") + availableModes[0]);
        return availableModes[0];
    }

    /**
     * Checks if the camera supports AF or AE regions.
     *
     * @param isAfRegion true to check AF regions, false for AE regions
     * @return true if at least one region is supported
     */
    private boolean hasRegionSupport(boolean isAfRegion) {
        int maxRegions = isAfRegion
                ? characteristics
                        .get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)
                : characteristics
                        .get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        return maxRegions > 0;
    }

    /**
     * Gets the minimum focus distance from camera characteristics.
     *
     * @return minimum focus distance, or 0 if unavailable
     */
    private float getMinFocusDistance() {
        Float minDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        if (minDistance == null) {
            return 0.0f;
        }
        return minDistance;
    }

    /**
     * Finds an available anti-banding mode.
     * Returns the requested mode if supported, otherwise returns first available.
     *
     * @param requestedMode the ideal anti-banding mode
     * @return available anti-banding mode
     */
    private int chooseAntibandingMode(int requestedMode) {
        int[] availableModes = characteristics.get(
                CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES);
        for (int mode : availableModes) {
            if (mode == requestedMode) {
                return requestedMode;
            }
        }
        Log.i(TAG, StringDecoder.decode("") + requestedMode + StringDecoder.decode("") + availableModes[0]);
        return availableModes[0];
    }

    /**
     * Checks if the camera has flash capability.
     *
     * @return true if flash is available
     */
    private boolean hasFlash() {
        Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return available != null && available;
    }

    /**
     * Builds a default capture request.
     * Sets continuous-picture AF, automatic anti-banding and zero AF trigger.
     */
    public CaptureRequest buildDefault(CaptureRequest.Builder builder) {
        int afMode = chooseAfMode(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        int antibandingMode = chooseAntibandingMode(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, antibandingMode);
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        return builder.build();
    }

    /**
     * Builds a capture request with a manual focus distance.
     *
     * @param focusFactor 0.0 for infinity, 1.0 for minimum focus distance
     */
    public CaptureRequest buildManualFocus(CaptureRequest.Builder builder, float focusFactor) {
        int afMode = chooseAfMode(CaptureRequest.CONTROL_AF_MODE_OFF);
        builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
        float minDistance = getMinFocusDistance();
        if (minDistance > 0) {
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, minDistance * focusFactor);
        }
        return builder.build();
    }

    /**
     * Builds a capture request with a specific AF mode.
     */
    public CaptureRequest buildWithAfMode(CaptureRequest.Builder builder, int afMode) {
        int requestedMode = chooseAfMode(afMode);
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_MODE, requestedMode);
        builder.set(CaptureRequest.CONTROL_AF_REGIONS, defaultRegions);
        builder.set(CaptureRequest.CONTROL_AE_REGIONS, defaultRegions);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        return builder.build();
    }

    /**
     * Builds a capture request with metering regions.
     */
    public CaptureRequest buildWithRegions(
            CaptureRequest.Builder builder,
            MeteringRectangle afRegion,
            MeteringRectangle aeRegion) {
        int afMode = chooseAfMode(CaptureRequest.CONTROL_AF_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

        if (null == meteringRegions) {
            meteringRegions = new MeteringRectangle[] { afRegion };
        } else {
            meteringRegions[0] = afRegion;
        }

        if (null == exposureRegions) {
            exposureRegions = new MeteringRectangle[] { aeRegion };
        } else {
            exposureRegions[0] = aeRegion;
        }

        // Only set regions the camera supports
        if (hasRegionSupport(true)) {
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRegions);
        }
        if (hasRegionSupport(false)) {
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, exposureRegions);
        }
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        return builder.build();
    }

    /**
     * Builds a capture request with the specified flash mode.
     */
    public CaptureRequest buildWithFlashMode(CaptureRequest.Builder builder, String flashMode) {
        if (!hasFlash()) {
            Log.w(TAG, StringDecoder.decode(""));
            return builder.build();
        }
        // Flash mode strings are matched by hash code first, then by value
        int flashIndex = -1;
        int hashCode = flashMode.hashCode();
        if (hashCode == 3551) {
            if (flashMode.equals(StringDecoder.decode(""))) {
                flashIndex = 0;
            }
        } else if (hashCode == 109935) {
            if (flashMode.equals(StringDecoder.decode(""))) {
                flashIndex = 1;
            }
        } else if (hashCode == 3005871) {
            if (flashMode.equals(StringDecoder.decode(""))) {
                flashIndex = 2;
            }
        } else if (hashCode == 110547964 && flashMode.equals(StringDecoder.decode(""))) {
            flashIndex = 3;
        }
        switch (flashIndex) {
            case 0:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                break;
            case 1:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case 2:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                break;
            case 3:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            default:
                Log.e(TAG, StringDecoder.decode(""));
                break;
        }
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        return builder.build();
    }

    // ===== Public Configuration Methods =====

    /**
     * Sets the camera characteristics for parameter lookups.
     *
     * @param characteristics camera characteristics
     */
    public void setCharacteristics(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * Checks if autofocus mode is available in characteristics.
     *
     * @return true if multiple AF modes available
     */
    boolean hasMultipleAfModes() {
        int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        return modes != null && modes.length > 1;
    }

    /**
     * Builds a capture request with specified orientation.
     *
     * @return the built CaptureRequest
     */
    public CaptureRequest buildWithOrientation(CaptureRequest.Builder builder, int sensorOrientation) {
        builder.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation);
        return builder.build();
    }

    /**
     * Applies flash mode settings to builder without building a request.
     *
     * @param flashMode flash mode string
     */
    public void applyFlashMode(CaptureRequest.Builder builder, String flashMode) {
        if (!hasFlash()) {
            Log.w(TAG, StringDecoder.decode(""));
            return;
        }

        // Flash mode strings are matched by hash code first, then by value
        int flashIndex = -1;
        int hashCode = flashMode.hashCode();
        if (hashCode == 3551) {
            if (flashMode.equals(StringDecoder.decode(""))) {
                flashIndex = 0;
            }
        } else if (hashCode == 109935) {
            if (flashMode.equals(StringDecoder.decode(""))) {
                flashIndex = 1;
            }
        } else if (hashCode == 3005871) {
            if (flashMode.equals(StringDecoder.decode(""))) {
                flashIndex = 2;
            }
        } else if (hashCode == 110547964 && flashMode.equals(StringDecoder.decode(""))) {
            flashIndex = 3;
        }
        switch (flashIndex) {
            case 0:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                break;
            case 1:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case 2:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                break;
            case 3:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            default:
                Log.e(TAG, StringDecoder.decode(""));
                break;
        }
    }
}
