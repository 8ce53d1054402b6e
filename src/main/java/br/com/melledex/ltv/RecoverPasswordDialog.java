/*
 * Shows a password-recovery dialog that asks for an e-mail and posts it as the multipart field
 * "email" to the backend "recuperarsenha" endpoint. The positive button gets its handler in onShow
 * rather than from the builder. This lets a click with an empty field show a warning and leave the
 * dialog open. When a JSON response arrives, code 200 reports that instructions were sent, any
 * other code reports an unregistered e-mail, and both close the dialog. A failed request only
 * shows a connection error, so the user can retry.
 */
package br.com.melledex.ltv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

public class RecoverPasswordDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Set in onAttach; onCreateDialog and showMessage build every view and dialog with it, so both
     * rely on onAttach having run first.
     */
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final EditText edtEmail = new EditText(context);
        edtEmail.setHint("Digite seu e-mail");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        edtEmail.setLayoutParams(params);

        LinearLayout layout = new LinearLayout(context);
        // setPadding takes raw pixels, so the 60/30 inset is not scaled by screen density.
        layout.setPadding(60, 30, 60, 0);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(edtEmail);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The positive button is given a null listener here on purpose. AlertDialog dismisses
        // itself after a builder-assigned button click, which would close the dialog even when the
        // e-mail is empty.
        builder.setView(layout).setTitle("Recuperar Senha")
                .setPositiveButton("Continuar", null)
                .setNegativeButton("Cancelar", this);
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton only returns the button once the dialog is shown, which is why the
                // real listener is attached inside onShow.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only an exactly empty string is rejected; whitespace or a malformed
                        // address is still sent to the server.
                        if (edtEmail.getText().toString().equals("")) {
                            showMessage("Digite seu e-mail!");
                        } else {
                            // An indeterminate spinner with no cancel option; every branch of the
                            // callback below dismisses it.
                            final ProgressDialog loading = ProgressDialog.show(getActivity(), "", "Aguarde...", true);

                            Ion.with(context).load(LtvSettings.getBackendUrl("recuperarsenha"))
                                    .setMultipartParameter("email", edtEmail.getText().toString())
                                    .asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    // A failed request has no result; the dialog stays open for
                                    // another try.
                                    if (e != null || result == null) {
                                        loading.dismiss();
                                        showMessage("Erro ao conectar ao servidor. Tente mais tarde.");
                                        return;
                                    }
                                    // The "code" element is turned to text and parsed as an
                                    // integer, e.g. a JSON number 200 gives "200" and then 200,
                                    // selecting the success branch.
                                    if (Integer.valueOf(result.get("code").toString()).equals(200)) {
                                        // The message opens as its own alert, so it stays on
                                        // screen after this dialog and the spinner are dismissed.
                                        showMessage("Você receberá um e-mail com instruções para recuperar sua senha.");
                                        loading.dismiss();
                                        dialog.dismiss();
                                    } else {
                                        showMessage("Este e-mail não está cadastrado!");
                                        loading.dismiss();
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        //GA
        Tracker t = ((AppApplication) getActivity().getApplication()).getTracker(AppApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Recuperar Senha");
        t.send(new HitBuilders.AppViewBuilder().build());

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the negative button is routed here, because the positive one has no builder
        // listener, so this branch is never reached.
        if (which == Dialog.BUTTON_POSITIVE) {
        } else if (which == Dialog.BUTTON_NEGATIVE) {
            dialog.dismiss();
        }
    }

    /**
     * Opens a separate one-button alert titled "Atenção" on top of whatever dialog is showing,
     * closed by its own OK.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(context)
                .setTitle("Atenção")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
