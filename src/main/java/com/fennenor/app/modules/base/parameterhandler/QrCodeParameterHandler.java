/*
 * Launches BarcodeCaptureActivity and turns its result into one of three callbacks: a barcode
 * received, a missing result, or a non-success status. No runtime permission is requested on this
 * path.
 */
package com.fennenor.app.modules.base.parameterhandler;

import android.content.Intent;

import com.fennenor.app.components.qrCode.BarcodeCaptureActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public abstract class QrCodeParameterHandler implements WebviewParameterHandler {

    private static final int BARCODE_READER_REQUEST_CODE = 1;

    public void dispatchGetQrCode() {
        Intent scanIntent = new Intent(getContext(), BarcodeCaptureActivity.class);

        startActivityForResult(scanIntent, BARCODE_READER_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled; any other code falls through the switch and is ignored.
        switch (requestCode) {
            case BARCODE_READER_REQUEST_CODE:
                if (resultCode == CommonStatusCodes.SUCCESS) {
                    if (data != null) {
                        // The barcode passed on may be null if the result intent lacks the
                        // BARCODE_OBJECT extra.
                        Barcode barcode = data.getParcelableExtra(BarcodeCaptureActivity.BARCODE_OBJECT);

                        onQrCodeReceived(barcode);
                    } else {
                        onQrCodeFailed();
                    }
                } else {
                    // Any non-success result, including a cancelled scan, is reported with its
                    // status-code name rather than as a failure.
                    onQrCodeInvalidFormat(CommonStatusCodes.getStatusCodeString(resultCode));
                }
                return;
        }
    }

    public abstract void onQrCodeReceived(Barcode barcode);

    public abstract void onQrCodeFailed();

    public abstract void onQrCodeInvalidFormat(String status);

    @Override
    public void requestPermissions(String[] permissions, int request) {
        //No permissions required
    }

}
