/*
 * Launch screen that decides between the sign-in form and going straight on. When a login is
 * already stored it hides the form and loads the driver's initial state with the stored token.
 * Otherwise signIn logs in through AuthPresenter, whose success callback, which runs after the
 * login is saved, starts the same load. A successful load opens MainActivity and closes this
 * screen; a failed load shows an error and brings the form back. A progress view is shown before
 * each request and hidden in each result callback; the token-renewal, password and place-lookup
 * callbacks do nothing here.
 */
package com.caltelin.driverapp.auth.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.net.android.driver.R;

import retrofit2.Response;

/**
 * Launcher. With a stored login it goes straight to loading the driver state; otherwise the
 * driver signs in first. MainActivity opens once the state is loaded.
 */
public class LoginActivity extends AppCompatActivity implements AuthPresenter.ViewInteract, CommonPresenter.viewInteract {

    /**
     * Stays visible only when no login is stored or when loading the initial state has failed.
     */
    LinearLayout loginFormLayout;
    EditText edtUsername, edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginFormLayout = findViewById(R.id.login_form_layout);
        edtUsername = findViewById(R.id.edt_username);
        edtPassword = findViewById(R.id.edt_password);
        Button btnSignIn = findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(v -> signIn());

        String loginResponse = ApplicationClass.getInstance().getSharedPrefsInstance(this).getStringValue("login_response");
        // TextUtils.isEmpty treats both null and "" as no stored login.
        if (!TextUtils.isEmpty(loginResponse)) {
            loginFormLayout.setVisibility(View.GONE);
            loadInitialState();
        }
    }

    void signIn() {
        // The username is trimmed but the password is not, so spaces inside or around a password
        // are sent as typed.
        String username = edtUsername.getText().toString().trim();
        String password = edtPassword.getText().toString();
        // Blank fields are rejected before any request is made or the progress view is shown.
        if (username.isEmpty() || password.isEmpty()) {
            UIStyleUtils.showBannerToast(this, getString(R.string.error_empty_credentials));
            return;
        }
        UIStyleUtils.getInstance().showProgressingView(this);
        AuthPresenter authPresenter = new AuthPresenter(this);
        // The listener must be set before loginUser, because the presenter's response handler
        // returns without doing anything while its listener is null.
        authPresenter.setOnGetNewTokenListener(this);
        authPresenter.loginUser(username, password);
    }

    void loadInitialState() {
        UIStyleUtils.getInstance().showProgressingView(this);
        CommonPresenter presenter = new CommonPresenter(this);
        presenter.setOnGetInitialStateListener(this);
        // getAccessToken returns null when the stored JSON cannot be parsed, and that null is
        // passed on to the request as it is.
        presenter.getInitialState(ApplicationClass.getInstance().getAccessToken());
    }

    @Override
    public void onSuccessLogin(Response<LoginResponse> response) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        // AuthPresenter has already written login_response, so the token read in loadInitialState
        // is the new one.
        loadInitialState();
    }

    @Override
    public void onFailureLogin(String errorMessage, String validationErrorMessage) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        // Falls back to the generic message when the server sent none.
        UIStyleUtils.showBannerToast(this, TextUtils.isEmpty(errorMessage) ? getString(R.string.common_error_message) : errorMessage);
    }

    @Override
    public void onFinishNewToken(String newToken) {
    }

    @Override
    public void onSuccessForgotPwd(String msg) {
    }

    @Override
    public void onFailureForgotPwd(String msg) {
    }

    @Override
    public void onSuccessInitialState(Response<MobileState> response) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so Back in MainActivity does not
        // return to the login form.
        finish();
    }

    @Override
    public void onFailureInitialState() {
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(this, getString(R.string.common_error_message));
        // Showing the form again lets the driver sign in anew, for example after an auto-login
        // with a stored token failed.
        loginFormLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions response) {
    }

    @Override
    public void onGooglePredictionsFailure(String errorMessage) {
    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding response) {
    }
}
