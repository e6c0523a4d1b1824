// Stand-in for the BlurLockView library's com.nightonke.blurlockview.BlurLockView: a numeric pad view built in code
// (title, digits 0-9, a left and a right button). It collects digits, calls input on each, then correct or
// incorrect once the entry has the correct password's length; the right button deletes the last digit.
// No blur and no animation: hide and show only set the visibility.
package com.nightonke.blurlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BlurLockView extends LinearLayout implements View.OnClickListener {

    public interface OnPasswordInputListener {
        void correct(String inputPassword);

        void incorrect(String inputPassword);

        void input(String inputPassword);
    }

    public interface OnLeftButtonClickListener {
        void onClick();
    }

    private final TextView title;
    private final Button[] digitButtons = new Button[10];
    private final Button leftButton;
    private final Button rightButton;
    private String correctPassword = "";
    private String inputPassword = "";
    private OnPasswordInputListener onPasswordInputListener;
    private OnLeftButtonClickListener onLeftButtonClickListener;

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(title);
        for (int i = 0; i < digitButtons.length; i++) {
            digitButtons[i] = newButton(String.valueOf(i), String.valueOf(i));
        }
        leftButton = newButton("", "left");
        rightButton = newButton("", "right");
        addRow(digitButtons[1], digitButtons[2], digitButtons[3]);
        addRow(digitButtons[4], digitButtons[5], digitButtons[6]);
        addRow(digitButtons[7], digitButtons[8], digitButtons[9]);
        addRow(leftButton, digitButtons[0], rightButton);
    }

    private Button newButton(String text, String tag) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(this);
        return button;
    }

    private void addRow(Button... buttons) {
        LinearLayout row = new LinearLayout(getContext());
        for (Button button : buttons) {
            row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            onLeftButtonClickListener.onClick();
        } else if (v == rightButton) {
            if (inputPassword.length() > 0) {
                inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
            }
        } else {
            inputPassword += v.getTag();
            onPasswordInputListener.input(inputPassword);
            if (inputPassword.length() == correctPassword.length()) {
                String entered = inputPassword;
                inputPassword = "";
                if (entered.equals(correctPassword)) {
                    onPasswordInputListener.correct(entered);
                } else {
                    onPasswordInputListener.incorrect(entered);
                }
            }
        }
    }

    // The blur is not drawn: the view is accepted and not used.
    public void setBlurredView(View blurredView) {
    }

    public void setCorrectPassword(String correctPassword) {
        this.correctPassword = correctPassword;
        inputPassword = "";
    }

    public void setBigButtonViewsBackground(int resId) {
        for (Button button : digitButtons) {
            button.setBackgroundResource(resId);
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftButton(String text) {
        leftButton.setText(text);
    }

    public void setRightButton(String text) {
        rightButton.setText(text);
    }

    /**
     * In the library this color is laid over the blurred copy of the view behind the pad; nothing
     * is blurred here, so the color becomes the plain background of the whole pad.
     */
    public void setOverlayColor(int color) {
        setBackgroundColor(color);
    }

    // Only the numeric pad exists; the type and flag are accepted as they are.
    public void setType(Password type, boolean changeType) {
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        onPasswordInputListener = listener;
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
        onLeftButtonClickListener = listener;
    }

    public void hide(int duration, Directions.HideType hideType, Eases.EaseType easeType) {
        setVisibility(GONE);
    }

    public void show(int duration, Directions.ShowType showType, Eases.EaseType easeType) {
        setVisibility(VISIBLE);
    }
}
