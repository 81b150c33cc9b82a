/*
 * Shows one dialog that swaps between three views: sign in, password recovery and registration. It
 * also sends what the user enters to the server. onCreateDialog reads the Setting argument for
 * colours, builds the dialog and opens the sign-in view. Buttons in each view call setContentView,
 * which rebuilds and replaces the whole content, so only one view's widgets exist at a time.
 * Submit buttons run the check validators, which mark bad fields and return true on failure; only
 * when every check passes do signUp, createAccount or getForgetPassword call ServerTransaction. On
 * success, signUp and createAccount set Constants.CurrentUser, dismiss the dialog and notify the
 * host activity through OnAccountListener.
 */
package decom.catalog.account;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.R;
import decom.catalog.model.Account;
import decom.catalog.model.Setting;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.widget.DecomButton;
import decom.catalog.widget.DecomRippleImageView;
import decom.catalog.widget.DecomTextView;
import decom.material.MaterialEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity is told about success only if it implements OnAccountListener. A Setting must
 * be passed under the "Setting" argument key, because the sign-in and register builders read
 * setting.RippleColor, and a missing Setting makes that dereference fail.
 */
public class FragmentSignUp extends DialogFragment {

    /**
     * Theme values taken from the arguments. They are also passed to every DialogCreator.showToast
     * call, so toasts share the dialog's theme.
     */
    private Setting setting;
    private ServerTransaction serverTransaction;
    private DialogCreator dialogCreator;
    /**
     * Colour ints resolved once in onCreateDialog and reused by all three layout builders; they
     * stay 0 when no arguments were given.
     */
    private int mainBackColor;
    private int textColor;
    /**
     * The single Dialog whose content setContentView replaces; it is created once per
     * onCreateDialog call.
     */
    private Dialog dialog;
    /**
     * Minimum trimmed length for username, name and family: "ab" (2) fails and "abc" (3) passes.
     * Passwords use their own literal 3 in checkPasswordError.
     */
    private final int userNameLength = 3;

    /**
     * DialogFragment needs a public no-argument constructor so the system can recreate it; data
     * arrives through getArguments instead.
     */
    public FragmentSignUp() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogCreator = new DialogCreator();
        serverTransaction = new ServerTransaction();
        Bundle args = getArguments();
        // With no arguments, setting stays null and both colours keep their default of 0.
        if (args != null) {
            setting = (Setting) args.getSerializable("Setting");
            mainBackColor = Constants.parseColor(getActivity().getResources(), setting.MainBackgroundColor, true);
            textColor = Constants.parseColor(getActivity().getResources(), setting.BaseTextColor, false);
        }
        dialog = new Dialog(getActivity());
        // Android requires requestFeature before any content is set, so this must stay ahead of
        // setContentView(0).
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The shared shape drawable becomes the window background; each view then colours its own
        // root.
        dialog.getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.fragment_dialog_shape));
        // The dialog always opens on the sign-in view.
        setContentView(0);
        return dialog;
    }

    // 0 = sign in, 1 = password recovery, 2 = register
    private void setContentView(int layoutNumber) {
        // Any value other than 1 or 2 falls back to sign in. Each switch builds a fresh view, so
        // text typed in the previous view is discarded.
        if (layoutNumber == 1) {
            dialog.setContentView(createRecoveryPasswordLayout());
        } else if (layoutNumber == 2) {
            dialog.setContentView(createRegisterLayout());
        } else {
            dialog.setContentView(createSignInLayout());
        }
    }

    /**
     * The inflated root's background must be a GradientDrawable or the cast fails; it is tinted in
     * place with the main colour.
     */
    private View createSignInLayout() {
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.fragment_signup_layout, null, false);
        GradientDrawable bgShape = (GradientDrawable) v.getBackground();
        bgShape.setColor(mainBackColor);

        // In this layout the id register_account is an icon that switches to registration; it does
        // not submit anything.
        DecomRippleImageView imageViewAccount = (DecomRippleImageView) v.findViewById(R.id.register_account);
        imageViewAccount.getImageView().setColorFilter(textColor);
        imageViewAccount.setRippleColor(Constants.parseColor(getResources(), setting.RippleColor, true));

        final MaterialEditText editTextUsername = (MaterialEditText) v.findViewById(R.id.editText_username);
        final MaterialEditText editTextPassword = (MaterialEditText) v.findViewById(R.id.editText_password1);
        DecomButton btnSignUp = (DecomButton) v.findViewById(R.id.btn_sign_up);
        DecomButton btnForgetPassword = (DecomButton) v.findViewById(R.id.forget_password);

        editTextUsername.setPrimaryColor(textColor);
        editTextPassword.setPrimaryColor(textColor);
        // Same styling as the register view: adjustAlpha gets factor 0.3 for the field backgrounds
        // and 0.7 for the underlines.
        editTextUsername.setBackgroundColor(Constants.adjustAlpha(mainBackColor, .3f));
        editTextPassword.setBackgroundColor(Constants.adjustAlpha(mainBackColor, .3f));
        editTextUsername.setTextColor(textColor);
        editTextPassword.setTextColor(textColor);
        editTextUsername.setUnderlineColor(Constants.adjustAlpha(textColor, .7f));
        editTextPassword.setUnderlineColor(Constants.adjustAlpha(textColor, .7f));
        editTextPassword.setFloatingLabel(2);
        editTextUsername.setFloatingLabel(2);
        editTextPassword.setFloatingLabelPadding(0);
        editTextUsername.setFloatingLabelPadding(0);

        btnSignUp.setBackColor(0);
        btnSignUp.setTextColor(textColor);

        imageViewAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(2);
            }
        });

        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(1);
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are evaluated before the test, so an empty username and a bad
                // password are flagged on the same tap; a short-circuit && would show only the
                // first error.
                boolean error1 = checkUserNameError(editTextUsername);
                boolean error2 = checkPasswordError(editTextPassword);
                if (!error1 && !error2) {
                    String userName = editTextUsername.getText().toString().trim();
                    String passWord = editTextPassword.getText().toString().trim();
                    // The validators already reject empty trimmed text, so this guard passes
                    // whenever both checks succeeded.
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
                        signUp(userName, passWord);
                    }
                }
            }
        });

        return v;
    }

    /**
     * Builds the registration form with seven fields and a title tinted with the text colour.
     */
    private View createRegisterLayout() {
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.fragment_register_layout, null, false);
        DecomTextView title = (DecomTextView) v.findViewById(R.id.dialog_text_title);
        title.setTextColor(textColor);
        GradientDrawable bgShape = (GradientDrawable) v.getBackground();
        bgShape.setColor(mainBackColor);

        // Here the icon with id btn_signUP goes back to sign in, while register_account is the
        // submit button, the reverse of the sign-in layout's use of that id.
        DecomRippleImageView imageViewAccount = (DecomRippleImageView) v.findViewById(R.id.btn_signUP);
        imageViewAccount.getImageView().setColorFilter(textColor);
        imageViewAccount.setRippleColor(Constants.parseColor(getResources(), setting.RippleColor, true));

        final MaterialEditText editTextName = (MaterialEditText) v.findViewById(R.id.editText_name);
        final MaterialEditText editTextFamily = (MaterialEditText) v.findViewById(R.id.editText_family);
        final MaterialEditText editTextUsername = (MaterialEditText) v.findViewById(R.id.editText_username);
        final MaterialEditText editTextPassword1 = (MaterialEditText) v.findViewById(R.id.editText_password1);
        final MaterialEditText editTextPassword2 = (MaterialEditText) v.findViewById(R.id.editText_password2);
        final MaterialEditText editTextMobile = (MaterialEditText) v.findViewById(R.id.editText_mobile);
        final MaterialEditText editTextEmail = (MaterialEditText) v.findViewById(R.id.editText_email);
        DecomButton registerAccount = (DecomButton) v.findViewById(R.id.register_account);

        // The list exists only to apply identical styling in one loop; validation uses the
        // individual final references captured by the click listener.
        List<MaterialEditText> materialEditTexts = new ArrayList<>();
        materialEditTexts.add(editTextName);
        materialEditTexts.add(editTextFamily);
        materialEditTexts.add(editTextUsername);
        materialEditTexts.add(editTextPassword1);
        materialEditTexts.add(editTextPassword2);
        materialEditTexts.add(editTextMobile);
        materialEditTexts.add(editTextEmail);

        registerAccount.setBackColor(0);
        registerAccount.setTextColor(textColor);

        for (MaterialEditText materialEditText : materialEditTexts) {
            materialEditText.setBackgroundColor(Constants.adjustAlpha(mainBackColor, 0.3f));
            materialEditText.setFloatingLabelPadding(0);

            materialEditText.setPrimaryColor(textColor);
            materialEditText.setTextColor(textColor);
            materialEditText.setUnderlineColor(Constants.adjustAlpha(textColor, 0.7f));
            materialEditText.setFloatingLabel(2);
        }

        registerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All fields are handed over together so checkRegisterData can flag every invalid
                // one at once.
                checkRegisterData(editTextName, editTextFamily, editTextUsername, editTextPassword1, editTextPassword2, editTextMobile, editTextEmail);
            }
        });

        imageViewAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(0);
            }
        });

        return v;
    }

    /**
     * Builds the recovery view, which asks only for a mobile number and offers links back to sign
     * in and to registration.
     */
    private View createRecoveryPasswordLayout() {
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.fragment_forget_password_layout, null, false);
        DecomTextView title = (DecomTextView) v.findViewById(R.id.dialog_text_title);
        title.setTextColor(textColor);
        // This view colours the title bar and the root with setBackgroundColor instead of tinting
        // a GradientDrawable as the other two views do.
        v.findViewById(R.id.layout_title).setBackgroundColor(mainBackColor);
        v.setBackgroundColor(mainBackColor);

        final MaterialEditText editTextPhone = (MaterialEditText) v.findViewById(R.id.editText_Phone);
        DecomButton btnGetPassword = (DecomButton) v.findViewById(R.id.btn_getPassword);

        // Unlike the other views' submit buttons, which get 0, this button takes the main
        // background colour.
        btnGetPassword.setBackColor(mainBackColor);
        btnGetPassword.setTextColor(textColor);
        btnGetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same phone rules used at registration apply here: 11 characters starting
                // with "0".
                boolean phoneError = checkPhoneNumberError(editTextPhone);
                if (!phoneError) {
                    String mobile = editTextPhone.getText().toString().trim();
                    getForgetPassword(mobile);
                }
            }
        });

        v.findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(0);
            }
        });

        v.findViewById(R.id.btn_register_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(2);
            }
        });

        return v;
    }

    private void checkRegisterData(MaterialEditText editTextName, MaterialEditText editTextFamily, MaterialEditText editTextUsername,
                                   MaterialEditText editTextPassword1, MaterialEditText editTextPassword2, MaterialEditText editTextMobile, MaterialEditText editTextEmail) {
        // All seven validators run before the combined test, so every invalid field gets its error
        // in one tap.
        boolean errorInName = checkNameError(editTextName);
        boolean errorInFamily = checkFamilyError(editTextFamily);
        boolean errorInPhone = checkPhoneNumberError(editTextMobile);
        boolean errorInEmail = checkEmailError(editTextEmail);
        boolean errorInUsername = checkUserNameError(editTextUsername);
        boolean errorInPassword1 = checkPasswordError(editTextPassword1);
        boolean errorInPassword2 = checkPasswordError(editTextPassword2);

        if (!(errorInName || errorInFamily || errorInPhone || errorInEmail || errorInUsername || errorInPassword1 || errorInPassword2)) {
            String password1 = editTextPassword1.getText().toString().trim();
            String password2 = editTextPassword2.getText().toString().trim();
            // The two passwords are compared only after each passed its own check. On a mismatch,
            // focus moves to the confirmation field, a toast is shown and nothing is sent.
            if (!TextUtils.equals(password2, password1)) {
                editTextPassword2.requestFocus();
                dialogCreator.showToast(getActivity(), getString(R.string.passwords_not_same), setting);
            } else {
                String name = editTextName.getText().toString().trim();
                String family = editTextFamily.getText().toString().trim();
                String username = editTextUsername.getText().toString().trim();
                String mobile = editTextMobile.getText().toString().trim();
                String email = editTextEmail.getText().toString().trim();
                // The argument order differs from the form order: mobile and email come before
                // username and password.
                createAccount(name, family, mobile, email, username, password1);
            }
        }
    }

    /**
     * Returns true when the name is invalid. For example, "" gives the please-insert message, "Al"
     * fails the 3-character minimum, and "Ali2" reaches checkDigit and fails on the digit.
     */
    private boolean checkNameError(MaterialEditText editTextName) {
        boolean error = true;
        String name = editTextName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            editTextName.setError(getString(R.string.please_insert_name));
        } else if (name.length() < userNameLength) {
            editTextName.setError(getString(R.string.error_name_length, userNameLength));
        } else {
            // Only here can error become false, and only when checkDigit finds no digit, dot or
            // comma.
            error = checkDigit(editTextName, name);
        }
        return error;
    }

    private boolean checkFamilyError(MaterialEditText editText) {
        boolean error = true;
        String family = editText.getText().toString().trim();
        if (TextUtils.isEmpty(family)) {
            editText.setError(getString(R.string.please_insert_family));
        } else if (family.length() < userNameLength) {
            editText.setError(getString(R.string.error_name_length, userNameLength));
        } else {
            error = checkDigit(editText, family);
        }
        return error;
    }

    /**
     * Returns true if the name holds a digit anywhere, as in "Sara1", or contains "." or ",".
     * matches() must cover the whole string, so the regex needs .* on both sides to find a digit
     * in the middle.
     */
    private boolean checkDigit(MaterialEditText editText, String name) {
        boolean error = false;
        if (name.matches(".*\\d+.*")) {
            editText.setError(getString(R.string.invalid, userNameLength));
            error = true;
        } else {
            if (name.contains(".") || name.contains(",")) {
                error = true;
            }
        }
        return error;
    }

    /**
     * Only emptiness and the 3-character minimum are checked here, so digits and symbols are
     * allowed, unlike names.
     */
    private boolean checkUserNameError(MaterialEditText editTextUsername) {
        boolean error = true;
        String userName = editTextUsername.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            editTextUsername.setError(getString(R.string.please_insert_username));
        } else if (userName.length() < userNameLength) {
            editTextUsername.setError(getString(R.string.error_username_length, userNameLength));
        } else {
            error = false;
        }
        return error;
    }

    /**
     * Checks run in this order: empty, contains a space, shorter than 3. Trimming first drops only
     * leading and trailing spaces, so "ab c" fails on the space while " abc " passes as "abc".
     */
    private boolean checkPasswordError(MaterialEditText editTextPassword) {
        boolean error = true;
        String password1 = editTextPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password1)) {
            editTextPassword.setError(getResources().getString(R.string.please_insert_password));
        } else if (password1.contains(" ")) {
            editTextPassword.setError(getResources().getString(R.string.invalid_char_space));
        } else if (password1.length() < 3) {
            editTextPassword.setError(getResources().getString(R.string.error_password_length, 3));
        } else {
            error = false;
        }
        return error;
    }

    /**
     * A number must be exactly 11 trimmed characters beginning with "0" before Patterns.PHONE is
     * tried. A 10-character input fails the length test and never reaches the pattern.
     */
    private boolean checkPhoneNumberError(MaterialEditText editTextPhone) {
        boolean error = true;
        String phoneNumber = editTextPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            editTextPhone.setError(getString(R.string.invalid_tel_number));
        } else if (phoneNumber.length() != 11 || !phoneNumber.startsWith("0")) {
            editTextPhone.setError(getString(R.string.invalid_tel_number));
        } else {
            if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
                editTextPhone.setError(getString(R.string.invalid_tel_number));
            } else {
                error = false;
            }
        }
        return error;
    }

    /**
     * The text is not trimmed here, so an address with a trailing space fails
     * Patterns.EMAIL_ADDRESS.
     */
    private boolean checkEmailError(MaterialEditText editTextEmail) {
        boolean error = true;
        String email = editTextEmail.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            editTextEmail.setError(getString(R.string.invalid_email));
        } else {
            error = false;
        }
        return error;
    }

    /**
     * Sends the sign-in request. CompanyID and LanguageID go unchanged, while the username and
     * password are first passed through Constants.DecomEncrypt.
     */
    private void signUp(String userName, final String passWord) {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("UserName", Constants.DecomEncrypt(userName));
        params.put("Password", Constants.DecomEncrypt(passWord));

        serverTransaction.request(1, "signUp", Constants.CurrentLanguage.ServerAddress, "Account_SignUp", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached; when getActivity() is
                // null, all UI work is skipped.
                if (getActivity() != null) {
                    if (TextUtils.isEmpty(response)) {
                        dialogCreator.showToast(getActivity(), getString(R.string.userName_or_password_invalid), setting);
                    } else {
                        try {
                            Gson g = new Gson();
                            Type listType = new TypeToken<ArrayList<Account>>() {
                            }.getType();
                            // The response is run through Constants.DecomDecrypt and then parsed
                            // as a JSON array of Account, and only the first element is used. An
                            // empty list or bad JSON throws into the empty catch, leaving
                            // Constants.CurrentUser as it was.
                            ArrayList<Account> accountList = g.fromJson(Constants.DecomDecrypt(response), listType);
                            Account accountTemp = accountList.get(0);
                            // Stored encrypted, as the launcher's re-check of a stored user stores them.
                            accountTemp.RecordID = Constants.DecomEncrypt(accountTemp.RecordID);
                            accountTemp.GroupID = Constants.DecomEncrypt(accountTemp.GroupID);
                            if (!TextUtils.isEmpty(accountTemp.Password)) {
                                accountTemp.Password = Constants.DecomEncrypt(accountTemp.Password);
                            }
                            Constants.CurrentUser = accountTemp;
                        } catch (Exception err) {
                        }
                        // Success is judged only by whether Constants.CurrentUser is non-null
                        // after the parse attempt.
                        if (Constants.CurrentUser == null) {
                            dialogCreator.showToast(getActivity(), getString(R.string.userName_or_password_invalid), setting);
                        } else {
                            try {
                                getDialog().dismiss();
                                // Overwrites any server-supplied password set above with the
                                // password the user typed, passed through DecomEncrypt.
                                Constants.CurrentUser.Password = Constants.DecomEncrypt(passWord);
                                // The dialog is dismissed first, then the host is notified only if
                                // it implements OnAccountListener.
                                if (getActivity() != null && getActivity() instanceof OnAccountListener) {
                                    ((OnAccountListener) getActivity()).onSignUpSuccess();
                                }
                            } catch (Exception err) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {
                if (getActivity() != null) {
                    dialogCreator.showToast(getActivity(), getString(R.string.connection_error), setting);
                }
            }
        });
    }

    /**
     * Sends the registration request with every user-entered value passed through
     * Constants.DecomEncrypt; password is final so the callback can store it.
     */
    private void createAccount(String name, String family, String mobile, String email, String username, final String password) {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("Name", Constants.DecomEncrypt(name));
        params.put("Family", Constants.DecomEncrypt(family));
        params.put("Mobile", Constants.DecomEncrypt(mobile));
        params.put("Email", Constants.DecomEncrypt(email));
        params.put("UserName", Constants.DecomEncrypt(username));
        params.put("Password", Constants.DecomEncrypt(password));

        serverTransaction.request(1, "createAccount", Constants.CurrentLanguage.ServerAddress, "Account_CreateAccount", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null) {
                    if (TextUtils.isEmpty(response)) {
                        dialogCreator.showToast(getActivity(), getString(R.string.error_in_register_account), setting);
                    } else {
                        // Starts as null so that a parse exception or a rejection from
                        // accountStatus both lead to the error toast below.
                        Account accountTemp = null;
                        try {
                            Gson g = new Gson();
                            Type listType = new TypeToken<ArrayList<Account>>() {
                            }.getType();
                            ArrayList<Account> accountList = g.fromJson(Constants.DecomDecrypt(response), listType);
                            // accountStatus returns null for any rejected or malformed result and
                            // shows its own toast in those cases.
                            accountTemp = accountStatus(accountList);
                        } catch (Exception err) {
                        }
                        if (accountTemp == null) {
                            dialogCreator.showToast(getActivity(), getString(R.string.error_in_register_account), setting);
                        } else {
                            try {
                                getDialog().dismiss();
                                // Constants.CurrentUser is assigned only inside this branch, so
                                // when the host does not implement OnAccountListener the dialog
                                // closes and no user is stored.
                                if (getActivity() != null && getActivity() instanceof OnAccountListener) {
                                    // A fresh Account copies selected fields. RecordID, GroupID
                                    // and a non-empty Password pass through DecomEncrypt, while
                                    // the name, contact and FamilyAccountID fields are kept
                                    // exactly as returned.
                                    Account account = new Account();
                                    account.RecordID = Constants.DecomEncrypt(accountTemp.RecordID);
                                    account.GroupID = Constants.DecomEncrypt(accountTemp.GroupID);
                                    if (!TextUtils.isEmpty(accountTemp.Password)) {
                                        account.Password = Constants.DecomEncrypt(accountTemp.Password);
                                    }
                                    account.Name = accountTemp.Name;
                                    account.UserName = accountTemp.UserName;
                                    account.Email = accountTemp.Email;
                                    account.Family = accountTemp.Family;
                                    account.Mobile = accountTemp.Mobile;
                                    account.FamilyAccountID = accountTemp.FamilyAccountID;
                                    Constants.CurrentUser = account;
                                    // As in signUp, the typed password replaces the copied server
                                    // value.
                                    Constants.CurrentUser.Password = Constants.DecomEncrypt(password);
                                    dialogCreator.showToast(getActivity(), getString(R.string.account_is_created_successful), setting);
                                    ((OnAccountListener) getActivity()).onSignUpSuccess();
                                }
                            } catch (Exception err) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {
                if (getActivity() != null) {
                    dialogCreator.showToast(getActivity(), getString(R.string.connection_error), setting);
                }
            }
        });
    }

    /**
     * Requests password recovery for a mobile number. Unlike the other two calls, the number is
     * sent without DecomEncrypt.
     */
    private void getForgetPassword(String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("Mobile", mobile);
        serverTransaction.request(1, "getForgetPassword", Constants.CurrentLanguage.ServerAddress, "Account_ForgetPassword", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null) {
                    // The raw server response is shown as the toast text, and the dialog stays
                    // open on the recovery view.
                    dialogCreator.showToast(getActivity(), response, setting);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                if (getActivity() != null) {
                    dialogCreator.showToast(getActivity(), getString(R.string.connection_error), setting);
                }
            }
        });
    }

    // The server returns an account without RecordID and "???" in the fields that caused the failure
    private Account accountStatus(ArrayList<Account> accountList) throws Exception {
        Account account;
        // Exactly one element is required; a null list, an empty list or several elements each
        // give the generic registration error and null.
        if ((accountList != null) && (accountList.size() == 1)) {

            account = accountList.get(0);
            if (account == null) {
                dialogCreator.showToast(getActivity(), getString(R.string.error_in_register_account), setting);
                return null;
            } else if (TextUtils.isEmpty(account.RecordID)) {
                String msg = "";
                if (TextUtils.equals(account.UserName, "???")) {
                    msg = getString(R.string.user_name) + "\n";
                }
                if (TextUtils.equals(account.Email, "???")) {
                    msg = msg + getString(R.string.email) + "\n";
                }
                if (TextUtils.equals(account.Mobile, "???")) {
                    msg = msg + getString(R.string.phone);
                }

                // A rejection with no field marked "???" falls back to the generic registration
                // error.
                if (TextUtils.isEmpty(msg)) {
                    dialogCreator.showToast(getActivity(), getString(R.string.error_in_register_account), setting);
                    return null;
                } else {
                    dialogCreator.showToast(getActivity(), getString(R.string.error_in_these) + "\n" + msg, setting);
                    return null;
                }
            }

        } else {
            dialogCreator.showToast(getActivity(), getString(R.string.error_in_register_account), setting);
            return null;
        }
        // Reached only when the single account has a non-empty RecordID.
        return account;
    }

    /**
     * Implemented by the host activity. onSignUpSuccess is called after sign-in or registration
     * has dismissed the dialog; after sign-in, Constants.CurrentUser is already set.
     */
    public interface OnAccountListener {
        void onSignUpSuccess();
    }
}
