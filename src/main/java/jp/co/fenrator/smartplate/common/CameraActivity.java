/*
 * Declares an empty AppCompatActivity subclass that implements the permission-result callback
 * interface.
 */
package jp.co.fenrator.smartplate.common;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class CameraActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

}
