/*
 * Lets the user pick a TV operator from R.array.operadoras. The choice is stored on a User created
 * in onAttach and posted to the backend's user method under that user's id. It is then reported to
 * the host activity, which must implement OnOperadoraChoose.
 */
package br.com.melledex.ltv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.koushikdutta.ion.Ion;

public class OperatorSelectDialog extends DialogFragment implements android.content.DialogInterface.OnClickListener {

	private OnOperadoraChoose onOperadoraChoose;
	private User localUser;
	
	public interface OnOperadoraChoose {
		void onChooseOperadora();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof OnOperadoraChoose)) {
			throw new RuntimeException("Activity deve implementar OnOperadoraChoose");
		}
		
		onOperadoraChoose = (OnOperadoraChoose) activity;
		// A User is created here, and its id later becomes part of the update URL.
		localUser = new User(activity);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Escolha sua operadora")
	           .setItems(R.array.operadoras, this);
		return builder.create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which value is the row index into the same array given to setItems, so it maps the
		// tapped row to its name.
		String[] operadoras = getActivity().getResources().getStringArray(R.array.operadoras);
		String operadora = operadoras[which];
		
		localUser.setOperadora(operadora);
		// The response is not read, and onChooseOperadora runs right after the request starts
		// rather than after the server answers.
		Ion.with(getActivity())
		.load(LtvSettings.getBackendUrl("user/id/" + localUser.getId()))
		.setMultipartParameter("operadora", localUser.getOperadora())
		.asString().setCallback(null);
		
		onOperadoraChoose.onChooseOperadora();
	}
}
