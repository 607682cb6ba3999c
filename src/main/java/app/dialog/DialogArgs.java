/*
 * Unpacks six dialog settings from a Bundle into public mutable fields in one constructor. Keys
 * missing from the Bundle leave the strings and the permissions array null and the ints 0.
 */
package app.dialog;

import android.os.Bundle;

public class DialogArgs {

    public String[] permissions;
    public String rationaleMessage;
    public int theme;
    public String positiveText;
    public String negativeText;
    public int requestCode;

    public DialogArgs(Bundle args)
    {
        positiveText = args.getString("positiveButton");
        negativeText = args.getString("negativeButton");
        rationaleMessage = args.getString("rationaleMsg");
        theme = args.getInt("theme");
        requestCode = args.getInt("requestCode");
        permissions = args.getStringArray("permissions");
    }

}
