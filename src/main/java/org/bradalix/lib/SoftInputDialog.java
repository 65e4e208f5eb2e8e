/*
 * A full-screen dialog that collects text through the soft keyboard and passes it on through
 * EvtHelper. The constructor stores integer codes, and onCreate turns them into views, an Android
 * input type, an IME action and an optional length filter. A layout listener compares the visible
 * window frame with the screen height to see when the keyboard appears or leaves. It reports the
 * keyboard height through nativeNotifyImeHeight and closes the dialog when the keyboard goes away.
 * Text is delivered by setEditTextDialogResult with code 2 for a keyboard action and 1 for the
 * button, and every close path goes through finishInput and then clears currentInstance.
 */
package org.bradalix.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sy.szjcz.mi.R;

public class SoftInputDialog extends Dialog {
    /**
     * Inside this class it is only ever set to null, each time right after finishInput on one of
     * the four close paths.
     */
    public static SoftInputDialog currentInstance;
    /**
     * Sent back with every setEditTextDialogResult call so the receiver can match the text to its
     * request.
     */
    public final int requestId;
    private TextView messageView;
    private EditText inputField;
    private Button confirmButton;
    private final String titleText;
    private final String initialText;
    private final String hintText;
    private final int inputKind;
    private final int inputFlagKind;
    /**
     * Only bit 0 is read: when it is set, a keyboard action reports and clears the text but leaves
     * the dialog open for another entry.
     */
    private final int keepOpenOnDone;
    private final int imeActionKind;
    /**
     * Zero or negative means no length filter is installed.
     */
    private final int maxLength;
    /**
     * Used after the 200 ms delay; a negative value or one at or past the text length puts the
     * cursor at the end.
     */
    private final int initialSelection;

    /* Input type codes */
    private final int typeMultiLine = 0;
    private final int typeEmail = 1;
    private final int typeSignedNumber = 2;
    private final int typePhone = 3;
    private final int typeUri = 4;
    private final int typeSignedDecimal = 5;
    private final int typeSingleLine = 6;

    /* Input flag codes */
    private final int flagNone = 0;
    private final int flagPassword = 1;
    private final int flagNoSuggestions = 2;
    private final int flagCapWords = 3;
    private final int flagCapSentences = 4;
    private final int flagCapCharacters = 5;

    /* IME action codes */
    private final int imeNone = 0;
    private final int imeDone = 1;
    private final int imeSend = 2;
    private final int imeSearch = 3;
    private final int imeGo = 4;

    private int inputClass = InputType.TYPE_CLASS_TEXT; /* Input class and variation */
    private int inputFlags; /* Input flags */

    /**
     * The layout listener sets it once it sees a keyboard-sized gap; only after that can a small
     * gap close the dialog, so layout passes before the keyboard opens do not dismiss it.
     */
    public boolean keyboardShown = false;
    /**
     * Zero means not yet measured; getScreenHeight fills it on first use.
     */
    private int cachedScreenHeight = 0;

    public SoftInputDialog(Context context, int id, String title, String initial, String hint, int inputType, int inputFlag, int keepDialog, int imeKind, int maxLen, int initialSelection) {
        // The theme comes from a static helper because the super call must come first, before any
        // field is set.
        super(context, getDialogTheme());
        requestId = id;
        titleText = title;
        initialText = initial;
        hintText = hint;
        inputKind = inputType;
        inputFlagKind = inputFlag;
        keepOpenOnDone = keepDialog;
        imeActionKind = imeKind;
        maxLength = maxLen;
        this.initialSelection = initialSelection;
    }
    /**
     * Reads the bot_ctrl_left resource as a boolean. True selects an opaque light Material
     * full-screen theme, false a translucent full-screen theme.
     */
    private static int getDialogTheme() {
        boolean botCtrlLeft = EvtHelper.getActivity().getResources().getBoolean(R.dimen.bot_ctrl_left);
        if (botCtrlLeft) {
            return android.R.style.Theme_Material_Light_NoActionBar_Fullscreen;
        } else
            return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
    }
    private int dpToPx(final float dp) {
        // Scales by display density and rounds, e.g. 10 dp at density 2.75 gives 27.5, which
        // rounds to 28 px.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Uses the field's window token, so it works only after onCreate has built inputField.
     */
    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    private void showKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(inputField, 0);
    }

    /**
     * Once a positive value is stored it is returned on every later call, so the result is the
     * display height seen at the first call.
     */
    public int getScreenHeight() {
        /* Use cached value if available */
        if (cachedScreenHeight > 0) {
            return cachedScreenHeight;
        }

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        cachedScreenHeight = displayMetrics.heightPixels;
        return cachedScreenHeight;
    }

    /**
     * The keyboard is hidden before dismiss, while the field still has its window token; native
     * code is then told the keyboard height is zero.
     */
    public void finishInput() {
        EvtHelper.getActivity().armBackExit();
        hideKeyboard();
        dismiss();
        EvtHelper.nativeNotifyImeHeight(0);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Makes the window clear, so only the views built below draw over the activity.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Bottom gravity stacks the title and input row at the foot of the full-screen layout,
        // just above the keyboard.
        layout.setGravity(Gravity.BOTTOM);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // titleText must not be null. An empty title creates no messageView, and the later setText
        // is skipped by its null check.
        if (!titleText.isEmpty()) {
            messageView = new TextView(getContext());
            // ARGB with alpha 0x80, a half-transparent black strip behind the title.
            messageView.setBackgroundColor(0x80000000);
            LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Both margins get 10 dp plus the left safe-area inset, so the title stays symmetric.
            messageLayoutParams.leftMargin = messageLayoutParams.rightMargin = dpToPx(10.0f) +
                    EvtHelper.safeAreaLeft;
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            layout.addView(messageView, messageLayoutParams);
        }

        LinearLayout inputRow = new LinearLayout(getContext());
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams inputRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // For multi-line input the row gets weight 1, so in the vertical layout it fills the
        // leftover height; otherwise it wraps its content.
        if (usesWeightedLayout()) {
            inputRowParams.weight = 1.0f;
        }
        int leftInset = 0;
        int rightInset = 0;
        // The safe-area inset goes to the right margin when getDisplayRotationFlag is nonzero and
        // to the left otherwise, never to both.
        if (EvtHelper.safeAreaLeft > 0) {

            if (EvtHelper.getActivity().getDisplayRotationFlag() != 0) {
                rightInset = EvtHelper.safeAreaLeft;
            } else {
                leftInset = EvtHelper.safeAreaLeft;
            }
        }
        inputField = new EditText(getContext());
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the field take the row width the button leaves, while the button wraps its
        // text.
        inputParams.weight = 1.0f;
        inputParams.leftMargin = leftInset + dpToPx(10.0f);
        inputParams.rightMargin = dpToPx(6.0f);
        inputField.setHint(hintText);
        // The same resource that picks the light theme also gives the field a white background.
        boolean botCtrlLeft = EvtHelper.getActivity().getResources().getBoolean(R.dimen.bot_ctrl_left);
        if (botCtrlLeft) {
            inputField.setBackgroundColor(Color.WHITE);
        }
        inputRow.addView(inputField, inputParams);

        confirmButton = new Button(getContext());
        confirmButton.setText(com.syzh.jsxw.mi.R.string.CompleteText);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmParams.leftMargin = 0;
        confirmParams.rightMargin = rightInset + dpToPx(10.0f);
        inputRow.addView(confirmButton, confirmParams);

        layout.addView(inputRow, inputRowParams);

        setContentView(layout, layoutParams);

        // FLAG_FULLSCREEN hides the status bar while the dialog is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (messageView != null) {
            messageView.setText(titleText);
        }

        inputField.setText(initialText);

        int imeOptions = inputField.getImeOptions();
        // NO_EXTRACT_UI keeps the keyboard from opening its own full-screen editor in landscape,
        // so the field itself stays visible.
        imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        inputField.setImeOptions(imeOptions);
        // Re-read so the IME action switch below ORs its action onto options that already carry
        // the no-extract flag.
        imeOptions = inputField.getImeOptions();

        // An inputKind outside 0..6 leaves inputClass at its previous value, plain text on first
        // create.
        switch (inputKind) {
            case typeMultiLine:
                inputClass = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            case typeEmail:
                inputClass = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case typeSignedNumber:
                inputClass = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case typePhone:
                inputClass = InputType.TYPE_CLASS_PHONE;
                break;
            case typeUri:
                inputClass = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case typeSignedDecimal:
                inputClass = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case typeSingleLine:
                inputClass = InputType.TYPE_CLASS_TEXT;
                break;
        }

        // No branch carries a class, and any unknown code adds nothing. A password is the class's
        // own password variation: a number password for numbers, else a text password.
        switch (inputFlagKind) {
            // Example: email plus password starts from CLASS_TEXT with EMAIL_ADDRESS; the password
            // variation is nonzero, so EMAIL_ADDRESS is masked out and TEXT_VARIATION_PASSWORD put
            // in. Signed decimal plus password keeps its SIGNED and DECIMAL flags and adds
            // NUMBER_VARIATION_PASSWORD.
            case flagPassword:
                inputFlags = (inputClass & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case flagNoSuggestions:
                inputFlags = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                break;
            case flagCapWords:
                inputFlags = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;
            case flagCapSentences:
                inputFlags = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;
            case flagCapCharacters:
                inputFlags = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            case flagNone:
            default:
                inputFlags = 0;
                break;
        }

        // The class comes from the first switch and the flags from the second; a password
        // variation takes the place of the class's own.
        inputField.setInputType((inputFlags & InputType.TYPE_MASK_VARIATION) != 0 ? inputClass & ~InputType.TYPE_MASK_VARIATION | inputFlags : inputClass | inputFlags);

        // Any unknown code falls to IME_ACTION_NONE; every branch keeps the no-extract flag.
        switch (imeActionKind) {
            case imeDone:
                inputField.setImeOptions(imeOptions | EditorInfo.IME_ACTION_DONE);
                break;
            case imeSend:
                inputField.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEND);
                break;
            case imeSearch:
                inputField.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEARCH);
                break;
            case imeGo:
                inputField.setImeOptions(imeOptions | EditorInfo.IME_ACTION_GO);
                break;
            case imeNone:
            default:
                inputField.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
                break;
        }

        if (maxLength > 0) {
            // This replaces any existing filters. It is installed after setText, so the initial
            // text is not cut by it.
            inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        
        // Runs on every layout pass of the field's tree, which is how the keyboard opening and
        // closing is noticed.
        inputField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int screenHeight = getScreenHeight();
                final Rect windowVisibleDisplayFrame = new Rect();
                inputField.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                // Subtracting the field's height means the reported height also covers the field
                // itself. Example: screen 2400, frame bottom 1500, field 150 gives 1350 visible
                // and a diff of 1050.
                final int visibleHeight = windowVisibleDisplayFrame.bottom - inputField.getHeight();
                final int heightDiff = screenHeight - visibleHeight;
                // One third of the screen is the cutoff. For a 2400 px screen a diff of 1050
                // counts as keyboard up, while a diff of 150 with the keyboard down does not.
                if (heightDiff < screenHeight / 3) {
                    if (keyboardShown) {
                        // The keyboard was shown before, therefore it must have receded now
                        finishInput();
                        currentInstance = null;
                    }
                    // Otherwise assume that keyboard has not appeared yet
                } else {
                    keyboardShown = true; // The keyboard is fully visible now
                    // Reported on each layout pass while the keyboard is up, so a change in
                    // keyboard height is passed on again.
                    EvtHelper.nativeNotifyImeHeight(heightDiff);
                }
            }
        });

        // Focus the text view and show keyboard after a small delay
        EvtHelper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus must come before showKeyboard, since showSoftInput acts on the focused
                // field.
                inputField.requestFocus();
                // Set cursor / selection range
                if (initialSelection >= 0 && initialSelection < inputField.length()) {
                    inputField.setSelection(initialSelection);
                } else {
                    // Default: cursor at end
                    inputField.setSelection(inputField.length());
                }
                showKeyboard();
            }
        }, 200);

        // Any of the five listed actions sends the text with code 2 and clears the field. Other
        // actions return false and are left to the default handling.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {

                Log.i("xgame-log", "EditAction " + actionId + ", event " + event);
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    EvtHelper.setEditTextDialogResult(requestId, inputField.getText().toString(), 2);
                    // Cleared so that, when the dialog stays open, the next entry starts empty.
                    inputField.setText("");
                    // With bit 0 of keepOpenOnDone set, the dialog and keyboard stay up after the
                    // result is sent.
                    if ((keepOpenOnDone & 1) == 0) {
                        finishInput();
                        currentInstance = null;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override


            public void onClick(final View v) {
                // The text is read before finishInput dismisses the dialog, and the result
                // is sent only after the dialog is closed.
                final String result =inputField.getText().toString();
                finishInput();
                currentInstance = null;
                // The button always closes the dialog and ignores keepOpenOnDone, unlike the
                // keyboard action.
                EvtHelper.setEditTextDialogResult(requestId,result,1);
            }
        });

        // Taps that no child view consumes reach the content frame, which closes the dialog
        // without sending any result.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finishInput();
                currentInstance = null;
            }
        });
    }

    /**
     * Read in onCreate to give the input row its vertical weight; true only for the multi-line
     * code.
     */
    public boolean usesWeightedLayout() {
        return inputKind == typeMultiLine;
    }
}
