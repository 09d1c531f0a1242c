/*
 * Shows a two-item list dialog; the tapped position indexes ADDRESSES, and that entry is parsed as
 * a URI and passed to startActivity with ACTION_VIEW, so the app that handles that kind of address
 * opens it.
 */
package valvadex.ai_mediosg7.RadioRecuerdo.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import valvadex.ai_mediosg7.RadioRecuerdo.Constants;

/**
 * Lists the radio's contact addresses; the one chosen is opened with ACTION_VIEW.
 */
public class ContactRadioDialog extends DialogFragment {

    /**
     * Entries line up by index with the item labels below, first label to first entry, so a label
     * added without a matching entry would index past this array.
     */
    private static final String[] ADDRESSES = {Constants.URL_FACEBOOK, Constants.EMAIL};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Contactar a " + Constants.RADIO_TITLE)
                .setItems(new String[]{"Facebook", "Correo"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ADDRESSES[which])));
                    }
                })
                .create();
    }
}
