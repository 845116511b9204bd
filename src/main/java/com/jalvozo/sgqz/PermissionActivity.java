/*
 * A gate screen that makes sure storage write permission is granted before the main game activity
 * opens. onCreate checks the list and requests anything missing with request code 100. If nothing
 * is missing it opens MainActivity at once and finishes itself. The result callback opens the game
 * once every requested permission is granted. Otherwise it shows a dialog naming the denied ones,
 * and the dialog button checks and requests again, so the user stays on this screen until the
 * permission is granted.
 */
package com.jalvozo.sgqz;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valneza.sanguo.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Kept so the anonymous dialog click listener can show a toast with this activity.
     */
    private Context m_context;
    private final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;

        //检查权限
        checkAppPermision();
    }

    //检查权限列表
    private void checkAppPermision() {
        // Collects only the permissions not yet granted, so a partly granted list asks just for
        // the rest.
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS[i] )!= PackageManager.PERMISSION_GRANTED) {
                permissionList.add(PERMISSIONS[i]);
            }
        }

        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this,permissionList.toArray(new String[permissionList.size()]), 100 );
        } else {
            StartGameActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results with other request codes, or with an empty result array, are ignored.
        if (100 == requestCode && grantResults.length > 0) {
            List<String> noPermissionList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // permissions and grantResults are parallel arrays, so the same index names
                    // the denied permission.
                    noPermissionList.add(permissions[i]);
                }
            }

            //全部勾上,就跳转游戏界面
            if (noPermissionList.size() == 0) {
                StartGameActivity();
            } else {
                TipsNeedPermission(noPermissionList);
            }
        }
    }

    //提示没有权限的内容
    private void TipsNeedPermission(List<String> noPermissionList) {
        AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("需要权限:"+noPermissionList.toString())
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(m_context,"要去应用管理设置应用权限", Toast.LENGTH_LONG).show();
                        // Runs the check again. It requests once more, or opens the game if the
                        // permission was granted in the meantime.
                        checkAppPermision();
                    }
                })
                .create();
        ad.show();
    }

    private void StartGameActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        // Finishing removes this screen, so pressing back in the game does not return here.
        finish();
    }
}
