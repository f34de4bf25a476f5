/*
 * Walks the user through enabling this keyboard and then making it the default input method, in a
 * dialog with two step buttons. Step 0 opens the system input settings, step 1 opens the input
 * method picker, and step 2 marks both steps done; updateStep also clicks the active step's button
 * on the next main-thread turn, so entering a step starts its action. Two Timers poll system state
 * every 500 ms. enableCheckTask announces that the keyboard was enabled with a local
 * SELECT_KEYBOARD_ACTION broadcast, whose receiver calls refreshState to work out the step again,
 * and defaultCheckTask messages DialogHandler, which moves to step 2 and dismisses. show registers
 * that receiver, and dismiss unregisters it and stops both timers.
 */
package com.prilanor.fancykey.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.FkLog;
import com.prilanor.fancykey.controller.SharedPreferenceManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EnableKeyboardDialog extends Dialog implements View.OnClickListener {

    private TextView firstText;
    private TextView secondText;

    private TextView firstIcon;
    private TextView secondIcon;

    private RelativeLayout firstButton;
    private RelativeLayout secondButton;

    private static EnableKeyboardDialog instance = null;

    private DialogHandler handler;

    /**
     * Registered only while the dialog is showing; LocalBroadcastManager delivers on the main
     * thread, so refreshState may update views from here.
     */
    private BroadcastReceiver inputMethodReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshState();
        }
    };

    public static synchronized EnableKeyboardDialog getInstance(Context context) {
        return null != instance ? instance : new EnableKeyboardDialog(context);
    }


    private EnableKeyboardDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = View.inflate(getContext(), R.layout.enable_fancykey_dialog, null);
        setContentView(rootView);

        firstText = (TextView) rootView.findViewById(R.id.first_tv);
        secondText = (TextView) rootView.findViewById(R.id.second_tv);
        firstIcon = (TextView) rootView.findViewById(R.id.first_btn_icon);
        secondIcon = (TextView) rootView.findViewById(R.id.second_btn_icon);
        firstButton = (RelativeLayout) rootView.findViewById(R.id.first_btn);
        secondButton = (RelativeLayout) rootView.findViewById(R.id.second_btn);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);

        // The handler binds to the thread running onCreate, the main thread, so defaultCheckTask
        // on the Timer thread reaches the views through it; before onCreate it is null and that
        // task's signal is skipped.
        handler = new DialogHandler(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_btn:
                openInputSettings();
                break;
            case R.id.second_btn:
                try {  //检查是否已经设置为默认键盘
                    // Polls after 500 ms and then every 500 ms. A TimerTask can be scheduled only
                    // once and a cancelled Timer takes no more tasks; Timer throws
                    // IllegalStateException in both cases, which is logged here, so a repeated
                    // click only opens the picker.
                    defaultCheckTimer.schedule(defaultCheckTask, 500, 500);
                } catch (Exception ex) {
                    FkLog.error(ex.getLocalizedMessage());
                }
                try {// pick
                    InputMethodManager mng = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // If the picker cannot be shown, a toast tells the user to set the keyboard
                    // manually.
                    mng.showInputMethodPicker();
                } catch (Exception e) {
                    Toast.makeText(getContext(), getContext().getString(R.string.manually_setting_tip), Toast.LENGTH_LONG).show();
                    FkLog.error("e: " + e.getLocalizedMessage());
                }
                break;
        }
    }


    /**
     * Tries the standard input method settings screen, then falls back to the settings app's
     * language screen by explicit component; if both fail, a toast asks for manual setup.
     */
    private void openInputSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
            getContext().startActivity(intent);
        } catch (Exception ex) {
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.LanguageSettings"));
                getContext().startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getContext(), getContext().getString(R.string.manually_setting_tip), Toast.LENGTH_LONG).show();
                FkLog.error("e: " + e.getLocalizedMessage());
            }
            FkLog.error("e: " + ex.getLocalizedMessage());
        }
        // Polling for enablement starts whether or not a settings screen opened, under the same
        // once-only scheduling rule as the picker button.
        try {
            //检查是否启动
            enableCheckTimer.schedule(enableCheckTask, 500, 500);
        } catch (Exception ex) {
            FkLog.error(ex.getLocalizedMessage());
        }
    }

    /**
     * Maps a step to the look of both buttons: the active step's button is enabled, and completed
     * steps are disabled and selected with a check mark. Step values other than 0, 1 and 2 change
     * nothing.
     */
    public void updateStep(int step) {
        switch (step) {
            case 0: { //status_plain
                    firstButton.setEnabled(true);
                    firstText.setEnabled(true);
                    firstIcon.setEnabled(true);
                    firstText.setSelected(false);
                    firstIcon.setSelected(false);
                    firstIcon.setText(">");
                    secondButton.setEnabled(false);
                    secondText.setEnabled(false);
                    secondIcon.setEnabled(false);
                    secondText.setSelected(false);
                    secondIcon.setSelected(false);
                    secondIcon.setText(">");
                    // The click is posted so it runs after this call returns; entering step 0 thus
                    // opens the input settings.
                    new Handler().post(new Runnable() {
                                           @Override
                                           public void run() {
                                               firstButton.callOnClick();
                                           }
                                       }
                    );
            }
            break;
            case 1: {
                // Reaching step 1 stores true through setSelectKeyboard before the buttons change.
                SharedPreferenceManager.INSTANCE.setSelectKeyboard(true);
                firstButton.setEnabled(false);
                firstText.setEnabled(false);
                firstIcon.setEnabled(false);
                firstText.setSelected(true);
                firstIcon.setSelected(true);
                firstIcon.setText("√");
                firstIcon.setEnabled(true);
                secondButton.setEnabled(true);
                secondText.setEnabled(true);
                secondIcon.setEnabled(true);
                secondText.setSelected(false);
                secondIcon.setSelected(false);
                secondIcon.setText(">");
                // The posted click on the second button starts the default-check polling and opens
                // the picker.
                new  Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            secondButton.callOnClick();
                                        }
                                    }
                );
            }
            break;

            // Final state: both buttons are disabled with check marks, so neither step can be run
            // again from the dialog.
            case 2: {
                firstButton.setEnabled(false);
                firstText.setEnabled(false);
                firstIcon.setEnabled(false);
                firstText.setSelected(true);
                firstIcon.setSelected(true);
                firstIcon.setText("√");
                firstIcon.setEnabled(true);
                secondButton.setEnabled(false);
                secondText.setEnabled(false);
                secondIcon.setEnabled(false);
                secondText.setSelected(true);
                secondIcon.setSelected(true);
                secondIcon.setText("√");
                secondIcon.setEnabled(true);
            }
            break;
            default:
                break;
        }
    }


    private void refreshState() {
        // The setting holds a package and a service joined by "/". Only the part before the slash
        // is compared, so "com.prilanor.fancykey/.X" matches. A null or empty value counts as not
        // default.
        String defaultInputMethod = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (null != defaultInputMethod) {
            int slashIndex = defaultInputMethod.indexOf("/");
            if (-1 != slashIndex) {
                defaultInputMethod = defaultInputMethod.substring(0, slashIndex);
            }
        }
        boolean enabledFancyKey = false;
        InputMethodManager inputMethodManager;
        inputMethodManager = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> iml = inputMethodManager.getEnabledInputMethodList();
        // The keyboard counts as enabled when any enabled input method belongs to its package,
        // even if it is not the default.
        for (InputMethodInfo imi : iml) {
            if (imi.getPackageName().equals("com.prilanor.fancykey"))
                enabledFancyKey = true;
        }
        // Default takes priority over enabled: a default keyboard goes straight to step 2, and the
        // dialog closes on the next main-thread turn, after the step-2 look is applied.
        if (!TextUtils.isEmpty(defaultInputMethod) && defaultInputMethod.equals("com.prilanor.fancykey")) {
            updateStep(2);
            new Handler().post(new Runnable() {
                                   @Override
                                   public void run() {
                                       if (isShowing()) dismiss();
                                   }
                               }
            );
        } else {
            if (enabledFancyKey) {
                updateStep(1);
            } else {
                updateStep(0);
            }
        }
    }

    Timer enableCheckTimer = new Timer();
    /**
     * Runs on the Timer's own thread. The first poll that finds the keyboard enabled opens
     * MainActivity, sends the broadcast that drives refreshState, and cancels its Timer so this
     * happens once.
     */
    TimerTask enableCheckTask = new TimerTask() {
        @Override
        public void run() {
            InputMethodManager inputMethodManager;
            inputMethodManager = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> iml = inputMethodManager.getEnabledInputMethodList();
            for (InputMethodInfo imi : iml) {
                if (imi.getPackageName().equals("com.prilanor.fancykey")) {
                    Intent intent = new Intent(getContext(),MainActivity.class);
                    getContext().startActivity(intent);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                            new Intent("SELECT_KEYBOARD_ACTION"));
                    enableCheckTimer.cancel();
                    break;
                }
            }
        }
    };
    Timer defaultCheckTimer = new Timer();
    /**
     * Also runs on the Timer thread. It only signals the handler and leaves view changes and
     * cancelling to DialogHandler on the main thread; a null or empty setting sends nothing.
     */
    TimerTask defaultCheckTask = new TimerTask() {
        @Override
        public void run() {
            String defaultInputMethod = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            if (null != defaultInputMethod) {
                int slashIndex = defaultInputMethod.indexOf("/");
                if (-1 != slashIndex) {
                    defaultInputMethod = defaultInputMethod.substring(0, slashIndex);
                }
                if (!TextUtils.isEmpty(defaultInputMethod) && defaultInputMethod.equals("com.prilanor.fancykey")) {
                    if (handler != null) handler.sendEmptyMessage(0);
                }
            }
        }
    };

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        if (null != enableCheckTimer) {
            enableCheckTimer.cancel();
        }
        if (defaultCheckTimer != null) defaultCheckTimer.cancel();
    }

    /**
     * Holds the dialog weakly, so a queued message does not keep a released dialog alive; a
     * cleared reference turns the message into a no-op.
     */
    static class DialogHandler extends Handler {

        private WeakReference<EnableKeyboardDialog> dialogRef;

        public DialogHandler(EnableKeyboardDialog dialog) {
            dialogRef = new WeakReference<EnableKeyboardDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnableKeyboardDialog dialog = dialogRef.get();
            if (dialog == null)
                return;

            // Message 0, the only one sent, means this keyboard is now the default input method.
            if (msg.what == 0) {
                try {
                    dialog.updateStep(2);
                    if (dialog.defaultCheckTimer != null) dialog.defaultCheckTimer.cancel();
                    if (dialog.isShowing()) dialog.dismiss();
                } catch (Exception ex) {

                }
            }
        }
    }

    @Override
    public void show() {
        try {
            // The receiver is registered only on the hidden-to-shown transition, which pairs with
            // the single unregister in dismiss.
            if (!isShowing()) {
                super.show();
                IntentFilter filter = new IntentFilter();
                filter.addAction("SELECT_KEYBOARD_ACTION");
                filter.setPriority(Integer.MAX_VALUE);
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(inputMethodReceiver, filter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FkLog.error(ex.getLocalizedMessage());
        }
    }

    @Override
    public void dismiss() {
        try {
            // Unregisters only if the dialog was showing, matching the registration made in show.
            if (isShowing()) {
                super.dismiss();
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(inputMethodReceiver);
            }
            // A closed dialog polls the system settings no more.
            enableCheckTimer.cancel();
            defaultCheckTimer.cancel();
        } catch (Exception ex) {
            FkLog.error(ex.getLocalizedMessage());
        }
    }
}
