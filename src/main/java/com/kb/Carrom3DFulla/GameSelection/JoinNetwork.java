/*
 * Shows the online-join screen, where the player enters a screen name and, optionally, a private
 * board id. On creation it checks a stored flag, and if the chat terms have not been accepted it
 * starts a terms activity with request code 401; a cancelled result closes this screen. The fields
 * are prefilled from the "Carrom3DNetworkPrefs" preferences. Either join button checks the name,
 * cleans both strings into GameSelection's static fields, saves them back, and then returns to
 * ActivityMain with an extra asking it to start the game.
 */
package com.kb.Carrom3DFulla.GameSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.kb.Carrom3DFulla.R;
import com.kb.Carrom3DFulla.Settings.Settings;

/**
 * Both join buttons report to this activity's onClick.
 */
public class JoinNetwork extends Activity implements View.OnClickListener {
    private Button btnJoinPub;
    private Button btnJoinPvt;
    private EditText tbPlayerName;
    private EditText tbBoardName;
    private CheckBox cbSpherical;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.networkdlg);

        // Mode 0 is private mode. onClick saves the name and board id back to the same preferences
        // file.
        SharedPreferences settings = getSharedPreferences("Carrom3DNetworkPrefs", 0);
        boolean termsAccepted = settings.getBoolean("ChatTermsAccepted", false);
        // The terms screen is started on top of this one while the setup below still runs; its
        // result arrives in onActivityResult.
        if (!termsAccepted) {
            Intent intent = new Intent();
            intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Help.ChatTerms");
            startActivityForResult(intent, 401);
        }

        btnJoinPub = (Button)findViewById(R.id.btnJoinPub);
        btnJoinPvt = (Button)findViewById(R.id.btnJoinPvt);
        tbPlayerName = (EditText)findViewById(R.id.txtPlayerName);
        tbBoardName = (EditText)findViewById(R.id.txtBoardName);

        cbSpherical = (CheckBox)findViewById(R.id.cbSpherical);
        cbSpherical.setChecked(Settings.useSphericalCoins);

        // The saved values overwrite GameSelection's fields as soon as the screen opens, before
        // the player acts; either one may be null, which shows as empty text.
        GameSelection.yourName = settings.getString("yourName", null);	// Read Last used player name (if any)
        GameSelection.privateBoardId = settings.getString("privateBoardId", null);	// Read Last privateBoardId (if any)

        tbPlayerName.setText(GameSelection.yourName);
        tbBoardName.setText(GameSelection.privateBoardId);

        // Private join starts enabled only if a non-empty board id was saved; the watcher below
        // keeps it in step with later edits.
        btnJoinPvt.setEnabled(GameSelection.privateBoardId!=null && GameSelection.privateBoardId.length()>0);

        Bundle extras = getIntent().getExtras();
        // The caller can hide the checkbox with this extra; a missing extra reads as false.
        if (extras!=null && extras.getBoolean("com.kb.Carrom3DFulla.hideSpher")) {
            cbSpherical.setVisibility(View.GONE);
        }

        btnJoinPub.setOnClickListener(this);
        btnJoinPvt.setOnClickListener(this);
        tbBoardName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Checks the untrimmed text on every edit, so a board name of only spaces still
                // enables private join.
                btnJoinPvt.setEnabled(tbBoardName.getText().toString().length()>0);
            }

        });
    }
    // Intentionally does nothing
    protected void dismissSoftKeyboard() {
    }
    @Override
    protected void onResume() {
        super.onResume();
        dismissSoftKeyboard();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result from the terms request closes this screen. Any other result
        // leaves it open, and the acceptance flag is not written here.
        if (requestCode == 401 && resultCode==RESULT_CANCELED) {
                    Toast t = Toast.makeText(this, "In order to proceed with online play, you must accept the Terms and Conditions related to Online Chat.", Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.show();
            finish();
        }
    }

    /**
     * Removes or replaces markup, separator and line-break characters, then cuts the result to
     * maxLength characters. For example, "a<b>:c" becomes "abc" and "a&b#" becomes "a-b-". The cut
     * happens after the replacements, so the result is never longer than maxLength. n must not be
     * null.
     */
    protected String Sanitize(String n, int maxLength) {
        String s1 = n.replace('\n',' ');
        s1 = s1.replace("<","");
        s1 = s1.replace(">","");
        s1 = s1.replace('&','-');
        s1 = s1.replace('#','-');
        s1 = s1.replace(":","");
        s1 = s1.replace(";","");
        s1 = s1.replace("/","");
        s1 = s1.replace("=","");
        s1 = s1.replace('\r',' ');
        s1 = s1.replace((char)26, '-');
        s1 = s1.replace((char)26, '-');
        if (s1.length()>maxLength) {
            s1 = s1.substring(0, maxLength);
        }
        return s1;
    }
    @Override
    public void onClick(View v) {
        int btnID = v.getId();
        if (btnID == R.id.btnJoinPub || btnID == R.id.btnJoinPvt) {

            // A name that is empty after trimming brings up a notice and returns, leaving all
            // state unchanged.
            String pname = tbPlayerName.getText().toString().trim();
            if (pname.length()==0) {
                AlertDialog.Builder db = new AlertDialog.Builder(this);
                db.setCancelable(false);
                db.setTitle("Choose a Screen Name");
                db.setMessage("Please enter a screen name to play online. You only need "
                        + "to do this once.");
                db.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                try {
                    AlertDialog dlg = db.create();
                    dlg.show();
                } catch (Exception e) {
                    // Failures showing the dialog are ignored
                }
                return;
            }
            String bname = tbBoardName.getText().toString();
            // This is set before the board-name check, so a private click with an empty board name
            // still leaves joinPvt true even though nothing else happens.
            GameSelection.joinPvt = (btnID == R.id.btnJoinPvt);
            // A public join goes ahead whatever the board field holds; a private join needs a
            // non-empty board name.
            if (btnID == R.id.btnJoinPub || bname.length()>0) {
                // Both buttons are turned off so that a second tap cannot repeat the join while
                // ActivityMain comes up.
                btnJoinPub.setEnabled(false);
                btnJoinPvt.setEnabled(false);

                // Any case of "you", such as "YOU", is replaced; then Sanitize limits the name to
                // 12 characters, which leaves "_You_" as it is.
                GameSelection.yourName = tbPlayerName.getText().toString().trim();
                // 'you' is reserved; it is stored as '_You_'
                if (GameSelection.yourName.toLowerCase().compareTo("you")==0) {
                    GameSelection.yourName = "_You_";
                }
                GameSelection.yourName = Sanitize(GameSelection.yourName, 12);
                // The board id is cleaned and saved even on a public join, so the last typed board
                // name is shown again next time.
                GameSelection.privateBoardId = Sanitize(bname, 20);

                GameSelection.useSphericalCoins = cbSpherical.isChecked();

                SharedPreferences settings = getSharedPreferences("Carrom3DNetworkPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("yourName", GameSelection.yourName);	// Save Last used player name (if any)
                editor.putString("privateBoardId", GameSelection.privateBoardId);	// Save Last privateBoardId (if any)
                // commit writes synchronously, so the values are stored before control leaves this
                // screen.
                editor.commit();

                Intent intent = new Intent();
                // If ActivityMain is already in the task, these flags finish the activities above
                // it, this one included, and hand the intent to that instance instead of creating
                // a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.GameSelection.ActivityMain");
                intent.putExtra("com.kb.Carrom3DFulla.popAllAndStartGame", true);
                startActivity(intent);
            }
        }
    }
}
