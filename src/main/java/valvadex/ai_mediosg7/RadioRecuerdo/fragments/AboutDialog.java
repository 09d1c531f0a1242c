package valvadex.ai_mediosg7.RadioRecuerdo.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import valvadex.ai_mediosg7.RadioRecuerdo.Constants;
import valvadex.ai_mediosg7.RadioRecuerdo.R;

/**
 * Tells about the radio: its name, a short text and a button that closes the dialog.
 */
public class AboutDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(Constants.RADIO_TITLE)
                .setMessage(R.string.about_text)
                .setPositiveButton("Cerrar", null)
                .create();
    }
}
