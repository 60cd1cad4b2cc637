package com.zenlenex.feconnect;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the login screen
 */
public class NPT_LoginActivity extends Activity {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npt_activity_login);
        getActionBar().hide();

        // Prepopulate the username and password fields
        EditText etUsername = (EditText) findViewById(R.id.etUsername);
        EditText etPassword = (EditText) findViewById(R.id.etPassword);
        // The fields are filled in and then hidden below, so the log in button submits these fixed
        // credentials with no user input.
        etUsername.setText("installer");
        etPassword.setText("PASSWORD_PLACEHOLDER");

        // Hide the login fields
        etUsername.setVisibility(View.INVISIBLE);
        etPassword.setVisibility(View.INVISIBLE);

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setVisibility(View.INVISIBLE);

        TextView tvShowPassword = (TextView) findViewById(R.id.tvShowPassword);
        Switch swPassword = (Switch) findViewById(R.id.swPassword);
        tvShowPassword.setVisibility(View.INVISIBLE);
        swPassword.setVisibility(View.INVISIBLE);

        // Set the text of the log in button
        Button btnLogIn = (Button) findViewById(R.id.btnLogIn);
        // The button reads as a continue prompt because the credentials are already filled in.
        btnLogIn.setText(getString(R.string.click_here_to_continue));
    }

    /**
     * Go back to the main activity and tell it to finish.
     */
    @Override
    public void onBackPressed() {

        // CLEAR_TOP brings the existing main activity forward and closes the activities above it,
        // including this one. The finish extra tells it to close as well. super.onBackPressed is
        // not called, so back never simply returns from this screen.
        Intent intent = new Intent(getApplicationContext(), NPT_MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("finish", true);
        startActivity(intent);
    }

    /**
     * Event handler for the password switch
     *
     * @param view
     */
    public void switchClicked(View view) {

        // Is the switch on or off?
        boolean on = ((Switch) view).isChecked();

        // Get the password EditText view
        EditText etPassword = (EditText) findViewById(R.id.etPassword);

        // If the switch is on, show the characters of the password, otherwise hide them
        if (on) {
            // A plain text class shows the characters. Adding TYPE_TEXT_VARIATION_PASSWORD below
            // masks them again.
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Event handler for the Log In button
     *
     * @param view
     */
    public void loginButtonClicked(View view) {

        // Get the username and password
        String username = ((EditText) findViewById(R.id.etUsername)).getText().toString().trim();
        // Both values are trimmed, so input made only of whitespace counts as blank.
        String password = ((EditText) findViewById(R.id.etPassword)).getText().toString().trim();

        // Check if either the username or password is left blank
        if (username.isEmpty() || password.isEmpty()) {

            // Alert the user that they must enter both their username and password
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.authentication_title)
                    .setMessage(R.string.authentication_message)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            // Show the alert dialog
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        } else {
            // Each click creates a new task, because an AsyncTask instance can be executed only
            // once.
            new Authenticate().execute();
        }
    }

    /**
     * Event handler for the "What is FEConnect" button
     *
     * @param view
     */
    public void whatIsButtonClicked(View view) {

        // Create an intent for the About activity and start the activity
        Intent intent = new Intent(this, NPT_AboutActivity.class);
        startActivity(intent);
    }

    /**
     * AsyncTask to authenticate the user
     */
    private class Authenticate extends AsyncTask<Void, Void, Void> {

        /**
         * This stays null after a refused login, a null response, or a caught exception. All of
         * these lead to the authentication-failed dialog.
         */
        private String errorResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                // Set the URL for the request
                String url = System.getProperty("feconnect.service.login", "https://api.vendor.example/FEConnect.Service/RestService.svc/Authenticate");

                // Set up the parameters for the request
                JSONObject parameterObject = new JSONObject();
                parameterObject.put("username", ((EditText) findViewById(R.id.etUsername)).getText().toString().trim());
                parameterObject.put("password", ((EditText) findViewById(R.id.etPassword)).getText().toString().trim());
                // The request body is a JSON object with username and password keys, holding the
                // same trimmed values checked on click.
                String parameters = parameterObject.toString();

                // Create instance of the JSON downloader
                NPT_JSONDownloader jsonDownloader = new NPT_JSONDownloader();

                // Send request and get the response
                String response = jsonDownloader.getJSON(url, parameters);

                // Check the response
                if (response != null && !response.equals("UnsupportedEncodingException") && !response.equals("IOException")) {

                    // Create a JSONObject to parse the response
                    JSONObject json = new JSONObject(response);

                    // Check response for authentication and save the guid
                    if (json.getBoolean("isauthenticated")) {

                        // Get the guid from the response
                        String guid = json.getString("guid");

                        // Save the guid in shared preferences
                        SharedPreferences sharedPreferences = getSharedPreferences("NPT_FEConnect", Context.MODE_PRIVATE);
                        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                        preferencesEditor.putString("guid", guid);
                        // commit() writes synchronously, so the guid is stored before
                        // onPostExecute reads it back.
                        preferencesEditor.commit();
                    }

                } else {

                    // Check for an error response
                    if (response != null) {
                        // The exact strings "UnsupportedEncodingException" and "IOException" are
                        // treated as error markers rather than JSON. They are kept here to choose
                        // the error dialog.
                        errorResponse = response;
                    }
                }
            } catch (JSONException e) {
                // A response without isauthenticated, or an authenticated one without guid, throws
                // here. No guid is saved and errorResponse stays null.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Get the guid from shared preferences
            SharedPreferences sharedPreferences = getSharedPreferences("NPT_FEConnect", Context.MODE_PRIVATE);
            // Success is judged from stored preferences, not from this response. A guid saved by
            // an earlier login finishes the activity even when this request failed.
            String guid = sharedPreferences.getString("guid", "");

            // Check if we have a guid
            if (guid != null && !guid.isEmpty()) {

                // Finish the activity
                finish();

            } else {

                // Show error dialog with the correct error message
                if (errorResponse != null) {
                    if (errorResponse == "UnsupportedEncodingException") {

                        // Alert the user of a system error
                        AlertDialog.Builder dialog = new AlertDialog.Builder(NPT_LoginActivity.this);
                        dialog.setTitle(R.string.system_error_title)
                                .setMessage(R.string.system_error_message)
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        // Show the alert dialog
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    } else if (errorResponse == "IOException") {

                        // Alert the user of a connectivity error
                        AlertDialog.Builder dialog = new AlertDialog.Builder(NPT_LoginActivity.this);
                        dialog.setTitle(R.string.connectivity_error_title)
                                .setMessage(R.string.connectivity_error_message)
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        // Show the alert dialog
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    }
                } else {

                    // Alert the user that authentication failed
                    AlertDialog.Builder dialog = new AlertDialog.Builder(NPT_LoginActivity.this);
                    // This covers a refused login, a null response and an unparseable response
                    // alike.
                    dialog.setTitle(R.string.authentication_title)
                            .setMessage(R.string.authentication_message)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    // Show the alert dialog
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
            }
        }
    }
}
