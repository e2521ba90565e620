/*
 * Shows a settings dialog for one access point, collecting its name, security policy and password,
 * and on confirmation passes an ApBean to the supplied callback. The constructor inflates the
 * layout and wires the eye toggle and the policy radio listener. It then calls setupDialog, which
 * fills or locks the fields and shows the dialog at once. The securityPolicy field is the shared
 * state: the radio listener and selectSecurityPolicy write it, and the positive button reads it.
 * Passing scanned AP data locks the name and policy and copies that AP's channel, frequency and
 * MAC into the bean.
 */
package com.ralvivan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralvivan.support.openapi.Wifi6BoxOperApi;
import com.ralvivan.wifiboxassistant.R;
import com.ralvivan.wifiboxassistant.bean.RemoteScanApBean;

public class ApSettingDialog {

    public static String TAG = "PopApSetDialog";
    public Context context;

    /**
     * Null until setupDialog creates it, and null again after dismissDialog.
     */
    public PromptDialog dialog = null;

    public EditText essidInput, passwordInput;

    public LinearLayout passwordLayout, securityPolicyLayout;
    public RadioGroup securityGroup;
    public RadioButton openRadio, wepRadio, wpaPskRadio, eapRadio, wapiPskRadio;
    public LayoutInflater layoutInflater;
    public View dialogView;
    public Button eyeButton;

    /**
     * Defaults to WPA/WPA2 PSK, the radio that setupDialog checks when no AP data is given; the
     * radio listener replaces it with the string for whichever radio becomes checked.
     */
    public String securityPolicy = "WPA/WPA2 PSK";

    /**
     * False means the password is masked; each eye click flips this flag together with the
     * transformation method and the button label.
     */
    public boolean passwordVisible = false;

    public RemoteScanCallbacks.ApConnectCallback callback;

    /**
     * data is the scanned AP to edit, or null to enter a new one; the dialog is already showing
     * when the constructor returns.
     */
    public ApSettingDialog(Context context, final RemoteScanApBean.DataBean data, RemoteScanCallbacks.ApConnectCallback callback) {

        this.context = context;

        this.callback = callback;

        layoutInflater = LayoutInflater.from(context);

        dialogView = layoutInflater.inflate(R.layout.dialog_apset, null);

        essidInput = (EditText) dialogView.findViewById(R.id.editText_ap_Essid);

        passwordInput = (EditText) dialogView.findViewById(R.id.editText_apPassword);

        securityPolicyLayout = (LinearLayout) dialogView.findViewById(R.id.LinearLayout_SecurityPolicy);

        securityGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup_SecurityPolicy);
        openRadio = (RadioButton) dialogView.findViewById(R.id.radio_OPEN);
        wepRadio = (RadioButton) dialogView.findViewById(R.id.radio_WEP);
        wpaPskRadio = (RadioButton) dialogView.findViewById(R.id.radio_WPAWPA2PSK);
        eapRadio = (RadioButton) dialogView.findViewById(R.id.radio_8021xEPA);
        wapiPskRadio = (RadioButton) dialogView.findViewById(R.id.radio_WAPIPSK);

        passwordLayout = (LinearLayout) dialogView.findViewById(R.id.LinearLayout_password);

        eyeButton = (Button) dialogView.findViewById(R.id.button_eye);

        eyeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 隐藏
                    eyeButton.setText(R.string.key_display);
                    // Puts the cursor back at the end of the text after the transformation swap,
                    // as the other branch does.
                    passwordInput.setSelection(passwordInput.length());
                } else {
                    passwordVisible = true;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示
                    eyeButton.setText(R.string.key_hidden);
                    passwordInput.setSelection(passwordInput.length());
                }
            }
        });

        // Registered before setupDialog so that the check() calls made there also run it, which
        // stores the matching policy string and hides the password row only for the open policy.
        // The string "WAP PSK" here must match the one selectSecurityPolicy compares against.
        securityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();

                if (radioButtonId == R.id.radio_OPEN) {
                    securityPolicy = "NONE";
                    passwordLayout.setVisibility(View.GONE);
                } else if (radioButtonId == R.id.radio_WEP) {
                    securityPolicy = "WEP";
                    passwordLayout.setVisibility(View.VISIBLE);
                } else if (radioButtonId == R.id.radio_WPAWPA2PSK) {
                    securityPolicy = "WPA/WPA2 PSK";
                    passwordLayout.setVisibility(View.VISIBLE);
                } else if (radioButtonId == R.id.radio_8021xEPA) {
                    securityPolicy = "802.1x EPA";
                    passwordLayout.setVisibility(View.VISIBLE);
                } else if (radioButtonId == R.id.radio_WAPIPSK) {
                    securityPolicy = "WAP PSK";
                    passwordLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Runs last because it checks radios, which relies on the listener above, and shows the
        // dialog, which needs every view already found.
        setupDialog(data);
    }

    /**
     * Rejects an empty name, and also an empty password unless the policy is NONE. For example,
     * NONE with the name "Lab" and no password passes, while WEP with the same input fails.
     */
    private boolean isInputValid() {
        String essid = essidInput.getText().toString();
        String passwd = passwordInput.getText().toString();
        if (essid == null || "".equals(essid))
            return false;
        else if (!("NONE".equals(securityPolicy)) && (passwd == null || "".equals(passwd)))
            return false;
        else if ("NONE".equals(securityPolicy))
            return true;
        else return true;
    }

    private void setupDialog(final RemoteScanApBean.DataBean dataBean) {

        // An existing AP keeps its scanned name and policy: the radios are set from the scan, then
        // every radio and the name field are disabled.
        if (dataBean != null) {
            selectSecurityPolicy(dataBean.getSecurityPolicy());
            setGroupEnabled(securityGroup, false);
            essidInput.setEnabled(false);
            essidInput.setText(dataBean.getEssid());
        } else {
            setGroupEnabled(securityGroup, true);
            essidInput.setEnabled(true);
            // Checking this radio fires the listener, which shows the password row and stores
            // WPA/WPA2 PSK.
            securityGroup.check(R.id.radio_WPAWPA2PSK);
        }

        PromptDialog.Builder builder = new PromptDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(dialogView);
        //设置对话框标题
        builder.setTitle(R.string.settings);
        // Cancel only logs the button code.
        builder.setNegativeButton(R.string.key_canncel_exit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "点击KEY" + which);
                    }
                });
        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "点击KEY" + which);
                        // The connect path runs only when DialogResultChecker accepts this button
                        // code.
                        if (DialogResultChecker.isPositive(which)) {
                            if (isInputValid()) {
                                Wifi6BoxOperApi.ApBean apBean = new Wifi6BoxOperApi.ApBean();
                                // The name is read from the field, which for a scanned AP holds
                                // the scanned name because the field is disabled.
                                apBean.setApEssid(essidInput.getText().toString());
                                // 新建的热点没有扫描到的信道、频率和 MAC
                                if (dataBean != null) {
                                    apBean.setApChannel(dataBean.getChannel());
                                    apBean.setApFrequency(dataBean.getFrequency());
                                    apBean.setApMac(dataBean.getBssid());
                                }
                                // The password field is read for every policy, so for NONE the
                                // bean gets whatever text the hidden row still holds.
                                apBean.setApPassword(passwordInput.getText().toString());
                                apBean.setApSecurityPolicy(securityPolicy);
                                callback.connectAp(apBean);
                            } else {
                                // Invalid input shows a toast and sends nothing to the callback.
                                Toast.makeText(context, R.string.key_param_set_err, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        dialog = builder.create();
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Stores the given policy, then checks its radio, which also runs the listener; a value not in
     * the list checks WPA/WPA2 PSK instead. policy must be non-null because equals is called on
     * it.
     */
    private void selectSecurityPolicy(String policy) {
        securityPolicy = policy;
        if (policy.equals("NONE"))
            securityGroup.check(R.id.radio_OPEN);
        else if (securityPolicy.equals("WEP"))
            securityGroup.check(R.id.radio_WEP);
        else if (securityPolicy.equals("WPA/WPA2 PSK"))
            securityGroup.check(R.id.radio_WPAWPA2PSK);
        else if (securityPolicy.equals("802.1x EPA"))
            securityGroup.check(R.id.radio_8021xEPA);
        else if (securityPolicy.equals("WAP PSK"))
            securityGroup.check(R.id.radio_WAPIPSK);
        else
            securityGroup.check(R.id.radio_WPAWPA2PSK);
    }

    /**
     * Dismisses the dialog and drops the reference, so a second call or a later hideDialog does
     * nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Hides the dialog without dismissing it and keeps the reference, so dismissDialog still works
     * afterwards; the local copy gives both the check and the call the same object.
     */
    public void hideDialog() {
        Dialog shownDialog = dialog;
        if (shownDialog != null) {
            shownDialog.hide();
        }
    }

    public void release() {

    }

    /**
     * Enables or disables each direct child of the group; the group itself is left as it is.
     */
    public void setGroupEnabled(RadioGroup rg, boolean isEnabled) {
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(isEnabled);
        }
    }
}
