package torvanor.colorflashlight.subfile;

import android.app.AlertDialog;
import android.content.Context;

import torvanor.colorflashlight.Glob;

/** One message dialog with an OK button; a second message replaces the first on the same dialog. */
public class Alertdialog {
    private final Context context;
    private AlertDialog dialog;

    public Alertdialog(Context context) {
        this.context = context;
    }

    public void showAlertdialog(String message) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).setTitle(Glob.app_name)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        dialog.setMessage(message);
        dialog.show();
    }
}
