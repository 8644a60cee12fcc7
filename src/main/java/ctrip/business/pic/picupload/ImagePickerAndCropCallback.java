package ctrip.business.pic.picupload;

/** The callback of {@link ImagePicker#openImagePickerAndCrop}, which hands nothing back. */
public interface ImagePickerAndCropCallback {
}
