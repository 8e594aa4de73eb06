// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), not served by any registry.
// Holds only the option enums the crop request takes; there is no crop view.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }

    public enum CropShape {
        OVAL
    }
}
