/*
 * Signs the user in and stores what the server sends. onCreate fills the address and user name
 * from saved settings and may call Login at once. Login saves the normalised address, then
 * disables the button and shows the progress bar while the request runs. Each outcome re-enables
 * the button. Only a code-200 answer writes settings and routes, saves the credentials and moves
 * to a home screen.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.LoginResponse;
import ir.rallevan.salesman.models.Rout;
import ir.rallevan.salesman.models.TagValue;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: server address, user name and password. A successful login stores every tag/value
 * of its data as a setting and its routes in the rout table, then opens the driver's or the
 * salesman's home. With auto_login "true" it logs in by itself, unless started with auto=false.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Settings store shared by onCreate and the Login callbacks.
     */
    SettingDB db;
    EditText edt_api, edt_username, edt_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        db = new SettingDB(this);
        edt_api = findViewById(R.id.edt_api);
        edt_username = findViewById(R.id.edt_username);
        edt_password = findViewById(R.id.edt_password);
        edt_api.setText(db.GetSetting("api"));
        edt_username.setText(db.GetSetting("username"));
        // The saved "color" setting themes the background.
        Globals.PrepareActivity(this, db.GetSetting("color"), findViewById(R.id.backGrnd), null, null);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Login(edt_username.getText().toString(), edt_password.getText().toString());
            }
        });
        // Auto login needs three things: auto_login set to "true", the "auto" extra not false (it
        // defaults to true), and a non-empty saved user name. It then uses the saved password, not
        // the field.
        if (db.GetSetting("auto_login").equals("true") && getIntent().getBooleanExtra("auto", true)
                && db.GetSetting("username").length() > 0) {
            Login(db.GetSetting("username"), db.GetSetting("password"));
        }
    }

    private void Login(final String username, final String password) {
        String api = edt_api.getText().toString().trim();
        if (api.length() > 0 && !api.endsWith("/"))
            api += "/";
        // Saved before the request is made, and kept even if the login fails.
        db.SetSetting("api", api);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_login).setEnabled(false);
        try {
            APIClient.GetClient(this).create(APIInterface.class).Login(username, password)
                    .enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.btn_login).setEnabled(true);
                            if (!response.isSuccessful()) {
                                Globals.ShowMessage(LoginActivity.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                            } else if (response.body().getCode() != 200) {
                                Globals.ShowMessage(LoginActivity.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                            } else {
                                // Each tag overwrites the setting of that name, so the server can
                                // change any setting, such as driver or color.
                                for (TagValue tagValue : response.body().getData())
                                    db.SetSetting(tagValue.getTag(), tagValue.getValue());
                                SalesmanDB salesmanDB = new SalesmanDB(LoginActivity.this);
                                // Emptied first, so the rout table holds only this login's routes.
                                salesmanDB.emptyRout();
                                for (Rout rout : response.body().getRouts())
                                    salesmanDB.updateRout(rout);
                                // Saved after the server's tags, so these two values win over any
                                // tag with the same name.
                                db.SetSetting("username", username);
                                db.SetSetting("password", password);
                                startActivity(new Intent(LoginActivity.this,
                                        db.GetSetting("driver").equals("true") ? DriverMainActivity.class : MainActivity.class));
                                // Closing the login screen keeps it off the back stack.
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.btn_login).setEnabled(true);
                            // Unlike an HTTP error, a connection failure also shows the
                            // Throwable's message.
                            Globals.ShowMessage(LoginActivity.this, getString(R.string.connection_error) + "\n" + t.getMessage(), 0, Toast.LENGTH_LONG);
                        }
                    });
        } catch (Exception ex) {
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.btn_login).setEnabled(true);
            Globals.ShowMessage(this, getString(R.string.an_error) + "\n" + ex.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }
}
