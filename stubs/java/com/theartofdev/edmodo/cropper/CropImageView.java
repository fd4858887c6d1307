// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper, not served): the option values its callers pass. This stand-in shows no crop frame.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }

    /** SAMPLING: a larger crop is scaled down to fit the requested size. */
    public enum RequestSizeOptions { SAMPLING }
}
