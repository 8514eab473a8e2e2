/*
 * A two-field variant of MyTextWatcher: the confirm view is enabled only when both EditTexts hold
 * non-blank text, and then the optional callback runs. The same instance must be added to each
 * field whose edits should re-check the pair.
 */
package belrenor.ux;

import android.widget.EditText;
import android.widget.TextView;

public class MyTwoTextWatcher extends MyTextWatcher {

	private EditText mOtherEditText;
	
	public MyTwoTextWatcher(EditText et, EditText et2, TextView confirm) {
		super(et, confirm);
		mOtherEditText = et2;
	}
	
	public MyTwoTextWatcher(EditText et, EditText et2, TextView confirm, OnTextChecked onTextChecked) {
		super(et, confirm);
		this.mOtherEditText = et2;
		// The parent's two-argument constructor is used, so the callback has to be assigned here.
		this.mOnTextChecked = onTextChecked;
		
	}
	
	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Blank text in either field disables the confirm view, whichever field changed.
        if(mEditText.getText().toString().trim().equals("") || mOtherEditText.getText().toString().trim().equals("")){
    		tvConfirm.setEnabled(false);
    	}else{
    		tvConfirm.setEnabled(true);
    	}
        
        if(mOnTextChecked != null) {
        	mOnTextChecked.onTextChecked();
        }
    }
}
