/*
 * Deletes the signed-in account in two steps. onLogoffClick only shows a confirmation dialog, and
 * its positive button calls deleteUser. deleteUser asks AGConnectAuth to delete the current user
 * and closes the screen on success. After that the old phone and password can no longer sign in.
 */
package net.taldano.googlemap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

/**
 * Deletes the signed-in account after a confirmation.
 */
public class LogoffActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logoff);

        TextView textView = findViewById(R.id.navigation_title);
        textView.setText("注销账号");
    }

    public void onLogoffClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("注销后账号将被删除且无法恢复，确定注销？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteUser();
            }
        });
        // A null listener lets the cancel button just dismiss the dialog, leaving the account
        // untouched.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void deleteUser() {
        // Works on whichever user is current; on failure the screen stays open and the error text
        // is shown so the user can try again.
        AGConnectAuth.getInstance().deleteUser()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(LogoffActivity.this, "账号已注销.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(LogoffActivity.this, "注销失败:" + e, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void onBackClick(View view) {
        finish();
    }
}
