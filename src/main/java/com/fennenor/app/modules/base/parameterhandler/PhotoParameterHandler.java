/*
 * Offers a dialog to take a photo or pick one from the gallery and starts the matching activity
 * for a result. It depends on getContext, getString, requestPermissions and
 * startActivityForResult, which the implementing class supplies through WebviewParameterHandler.
 * Each request code is used both for the permission request and for the activity result, so
 * isCameraPermission and isExternalStoragePermission can identify either one.
 */
package com.fennenor.app.modules.base.parameterhandler;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;

public abstract class PhotoParameterHandler implements WebviewParameterHandler {

    /**
     * Read from integer resources when the class is initialised, so the application instance must
     * already exist at that point.
     */
    public static final int REQUEST_TAKE_PHOTO = SeiMaisApplication.getInstance().getResources()
            .getInteger(R.integer.REQUEST_TAKE_PHOTO_PERMISSION);
    public static final int REQUEST_IMAGE_FROM_GALLERY = SeiMaisApplication.getInstance().getResources()
            .getInteger(R.integer.REQUEST_IMAGE_FROM_GALLERY_PERMISSION);

    public void showTakePhotoDialog() {
        final CharSequence[] items = {
                getString(R.string.dialog_take_photo_option_take_photo),
                getString(R.string.dialog_take_photo_option_choose_from_gallery)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_take_photo_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int option) {
                // Item 0 means the camera, and any other index means the gallery. On API 23 and
                // later this only requests the runtime permission, using the same request code
                // that the dispatch method later uses; below 23 it dispatches directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (option == 0) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                REQUEST_TAKE_PHOTO);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_IMAGE_FROM_GALLERY);
                    }
                } else {
                    if (option == 0) {
                        dispatchTakePictureIntent();
                    } else {
                        dispatchPickPictureFromGallery();
                    }
                }
            }
        });

        builder.show();
    }

    public void dispatchPickPictureFromGallery() {
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(pickPhotoIntent, REQUEST_IMAGE_FROM_GALLERY);
    }

    public void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no activity can handle image capture, nothing is started and the request is dropped
        // without notice.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    public boolean isCameraPermission(int requestCode) {
        return requestCode == REQUEST_TAKE_PHOTO;
    }

    public boolean isExternalStoragePermission(int requestCode) {
        return requestCode == REQUEST_IMAGE_FROM_GALLERY;
    }

}
