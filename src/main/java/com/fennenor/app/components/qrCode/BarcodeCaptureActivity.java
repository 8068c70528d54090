// Stand-in for the camera barcode scanner: the camera is a device this build cannot drive, so the
// value a scan would read is typed in and returned the way the scanner returns it.
package com.fennenor.app.components.qrCode;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennenor.app.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Returns CommonStatusCodes.SUCCESS with the Barcode under the "Barcode" extra, as
 * QrCodeParameterHandler reads it. Back returns no data.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    public static final String BARCODE_OBJECT = "Barcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_barcode_capture);

        EditText value = findViewById(R.id.barcode_value);
        findViewById(R.id.barcode_scan).setOnClickListener(view -> {
            Barcode barcode = new Barcode();
            barcode.format = Barcode.QR_CODE;
            barcode.valueFormat = Barcode.TEXT;
            barcode.rawValue = value.getText().toString();
            barcode.displayValue = barcode.rawValue;

            Intent data = new Intent();
            data.putExtra(BARCODE_OBJECT, barcode);
            setResult(CommonStatusCodes.SUCCESS, data);
            finish();
        });
    }
}
