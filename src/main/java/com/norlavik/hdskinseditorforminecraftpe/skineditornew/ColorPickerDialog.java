/*
 * Builds an alert dialog that keeps a color picker, a hex text field and a preview card in step,
 * and reports the picker's color to a listener when OK is pressed. Typing six or more characters
 * in the hex field updates the preview and the picker. A change in the picker rewrites the field
 * with its watcher detached, so the two never feed back into each other.
 */
package com.norlavik.hdskinseditorforminecraftpe.skineditornew;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.colorpicker.ColorPickerAdvanced;
import com.norlavik.hdskinseditorforminecraftpe.colorpicker.OnColorChangedListener;

public class ColorPickerDialog extends AlertDialog{

    private final OnColorSelectedListener listener;
    private LinearLayout layout;
    private ColorPickerAdvanced colorPicker;
    private AppCompatEditText mHexColor;
    private CardView mCurrentColor;
    private TextWatcher textWatcher;

    public ColorPickerDialog(Context context, int defaultColor, OnColorSelectedListener listener){
        super(context);
        this.listener = listener;
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        colorPicker = new ColorPickerAdvanced(context);
        colorPicker.setColor(defaultColor);
        RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.parts_for_colors, null, false);
        mHexColor = relativeLayout.findViewById(R.id.palette_color_edit_text);
        mCurrentColor = relativeLayout.findViewById(R.id.color_picker_current_color);
        layout.addView(relativeLayout);
        layout.addView(colorPicker, params);
        // Masking drops the alpha byte, so 0xFF336699 shows as 336699, and %06X zero-pads, so
        // 0x0000FF shows as 0000FF.
        mHexColor.setText(String.format("%06X",(0xFFFFFF & defaultColor)));
        mCurrentColor.setCardBackgroundColor(defaultColor);
        // Both buttons share onClickListener, which branches on the button id it receives.
        setButton(BUTTON_POSITIVE,context.getString(android.R.string.ok),onClickListener);
        setButton(BUTTON_NEGATIVE,context.getString(android.R.string.cancel),onClickListener);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is parsed only once at least six characters are present. Shorter text is
                // ignored, and the preview keeps its last color.
                if(s.length() > 5){
                    int c = Color.parseColor("#"+s.toString());
                    if (mCurrentColor!=null){
                        mCurrentColor.setCardBackgroundColor(c);
                        colorPicker.setColor(c);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        colorPicker.setListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                String hexCode = String.format("%06X",(0xFFFFFF & color));
                // Focus is cleared before the rewrite, so the field does not keep the caret while
                // the picker drives its text.
                if (mHexColor.hasFocus()){
                    mHexColor.clearFocus();
                }
                // The watcher is detached around setText so that writing the hex code does not
                // reach onTextChanged and push the same color back into the picker.
                mHexColor.removeTextChangedListener(textWatcher);
                mHexColor.setText(hexCode);
                mHexColor.addTextChangedListener(textWatcher);
                mCurrentColor.setCardBackgroundColor(color);
            }
        });
        // The watcher is attached only after the initial setText, so the default color's text is
        // not parsed again at construction.
        mHexColor.addTextChangedListener(textWatcher);
        setView(layout);
    }

    /**
     * Sets only the picker directly; the hex field and preview card are not touched here.
     */
    public void setColor(int color){
        colorPicker.setColor(color);
    }

    /**
     * This field initializer runs before the constructor body, so the listener is non-null when
     * setButton receives it.
     */
    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case BUTTON_POSITIVE:
                    // OK reads the picker's current color, which reflects both dragging and any
                    // parsed hex input.
                    int colorSelected = colorPicker.getColor();
                    listener.onColorSelected(colorSelected);
                    break;
                case BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    public interface OnColorSelectedListener{
        void onColorSelected(int selectedColor);
    }
}
