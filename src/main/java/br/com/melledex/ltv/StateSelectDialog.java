/*
 * Dialog that lets the user pick a state from the estados string array, saves it in User and on
 * the backend, and then tells the host activity through OnStateChoose.
 */
package br.com.melledex.ltv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.koushikdutta.ion.Ion;

public class StateSelectDialog extends DialogFragment implements
		DialogInterface.OnClickListener {

	public interface OnStateChoose {
		/** Chamado quando seleciona o estado */
		public void onChooseState();
	}

	private OnStateChoose onStateChoose;
	private User localUser;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnStateChoose; any other activity fails here at attach time
		// instead of later, when onClick calls back.
		if (activity instanceof OnStateChoose) {
			onStateChoose = (OnStateChoose) activity;
		} else {
			throw new RuntimeException(
					"Activity deve implementar OnStateChoose");
		}

		localUser = new User(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Escolha seu estado")
				.setItems(R.array.estados, this);
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String[] estados = getActivity().getResources().getStringArray(
				R.array.estados);
		// which is the position in the same array given to setItems, so it matches the row that
		// was tapped.
		String estado = estados[which];

		// Saved locally before the backend call; with a null callback the request's outcome is not
		// checked, so the server copy can differ.
		localUser.setEstado(estado);

		// atualiza servidor
		String url = LtvSettings.getBackendUrl("user/id/" + localUser.getId());

		Ion.with(getActivity()).load(url)
				.setMultipartParameter("estado", localUser.getEstado())
				.asString().setCallback(null);

		onStateChoose.onChooseState();
	}

}
