/*
 * Builds a one-line search row: a text field on the left and a search icon button to its right
 * that stays zero-width until text is entered. Pressing the button, or releasing Enter in the
 * field, hides the soft keyboard. It then forwards the button to the OnClickListener given at
 * construction, which can read the query with getText and call clearText.
 */
package com.belritra.barcodepicker.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.belritra.display.DensityResourceUtils;
import com.belritra.geometry.ScaledPoint;
import com.belritra.overlay.ImageStateButton;

@SuppressLint("ViewConstructor")
public final class SearchBarLayout extends RelativeLayout {

    private EditText searchField;
    private OnClickListener clickListener = null;
    private ImageStateButton searchButton;
    
    public SearchBarLayout(Context context, OnClickListener scanBarcodePicker) {
        super(context);

        clickListener = scanBarcodePicker;

        searchButton = new ImageStateButton(getContext(), new ScaledPoint(0f, 0f, 0, 0));
        searchButton.setStateLevel("normal", DensityResourceUtils.getDensityResourceId(context, "ic_btn_search", "raw"));
        searchButton.setState("normal");
        // Width 0 hides the button at start; afterTextChanged later makes it square to the field
        // height.
        LayoutParams searchButtonParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        searchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(searchButton, searchButtonParams);
        // The id must be set before the field's LEFT_OF rule below reads it, or that rule would
        // point at no view.
        searchButton.setId(1234);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager)SearchBarLayout.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden even when no listener was given.
                imm.hideSoftInputFromWindow(searchField.getApplicationWindowToken(), 0);
                
                if (clickListener != null) {
                    // The listener receives searchButton as the clicked view on both the button
                    // path and the Enter key path.
                    clickListener.onClick(searchButton);
                }
            }
        });

        this.searchField = new EditText(this.getContext());
        searchField.setLines(1);
        searchField.setEllipsize(TextUtils.TruncateAt.END);
        // Numeric keyboard by default; setInputType replaces it.
        this.searchField.setInputType(InputType.TYPE_CLASS_NUMBER);

        LayoutParams fieldParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fieldParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // ALIGN_PARENT_LEFT together with LEFT_OF stretches the field across whatever width the
        // button leaves.
        fieldParams.addRule(RelativeLayout.LEFT_OF, searchButton.getId());
        this.addView(searchField, fieldParams);
            
        searchField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                LayoutParams layout = (LayoutParams) searchButton.getLayoutParams();
                
                if (s.length() > 0) {
                    // A square matching the field height: a 120 px tall field gives a 120x120
                    // button.
                    layout.width = searchField.getHeight(); 
                    layout.height = searchField.getHeight();
                    searchButton.setLayoutParams(layout);
                } else {
                    // Emptying the field collapses the button to zero width again, and the height
                    // from the non-empty case stays.
                    layout.width = 0;
                    searchButton.setLayoutParams(layout);
                }
            }
        });
        
        this.searchField.setOnKeyListener(new OnKeyListener() {
            
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key release; the down event returns false and passes on.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && 
                        (event.getAction() == KeyEvent.ACTION_UP)) {
                    InputMethodManager imm = 
                            (InputMethodManager)SearchBarLayout.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getApplicationWindowToken(), 0);
                    if (clickListener != null) {
                        clickListener.onClick(searchButton);
                    }
                    // Returning true consumes the Enter release so the field does not handle it as
                    // well.
                    return true;
                }
                return false;
            }
        });
    }

    public void setHint(String hintText) {
        this.searchField.setHint(hintText);
    }
    
    public void setInputType(int type) {
        this.searchField.setInputType(type);
    }

    public String getText() {
        return this.searchField.getText().toString();
    }
    
    public void clearText() {
        this.searchField.setText("");
    }
}
