/*
 * A TextWatcher that enables a confirm view only while the watched EditText holds non-blank text.
 * After each change it calls an optional OnTextChecked callback so the owner can run its own
 * checks. The before and after callbacks only log. Subclasses reuse the protected fields and
 * override onTextChanged.
 */
package belrenor.ux;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

public class MyTextWatcher implements TextWatcher{  
	protected EditText mEditText;  
	protected TextView tvConfirm;  
	protected int editStart;  
	protected int editEnd;  
	protected int maxLen = 500;
	protected OnTextChecked mOnTextChecked;
	
	/**
	 * Called on every text change, after the confirm view's enabled state has been refreshed.
	 */
	public interface OnTextChecked {
		void onTextChecked();
	}
	
	public MyTextWatcher(EditText et, TextView confirm) {
		mEditText = et;
		tvConfirm = confirm;
	}
	
	public MyTextWatcher(EditText et, TextView confirm,OnTextChecked onTextChecked) {
		mEditText = et;
		tvConfirm = confirm;
		mOnTextChecked = onTextChecked;
	}
	
	
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.v("ccc", "beforeTextChanged:" + s);
    }  

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.v("ccc", "onTextChanged:" + s);
        // The text is trimmed first, so input made only of spaces counts as empty and keeps the
        // confirm view disabled. It reads mEditText, not s.
        if(mEditText.getText().toString().trim().equals("")){
    		tvConfirm.setEnabled(false);
    	}else{
    		tvConfirm.setEnabled(true);
    	}
        
        
        // Runs after setEnabled, so the callback sees the confirm view's updated state.
        if(mOnTextChecked != null) {
        	mOnTextChecked.onTextChecked();
        }
        
    }  

    @Override
    public void afterTextChanged(Editable s) {
        Log.v("ccc", "afterTextChanged:" + s);
    }  
    /**
     * Counts each char at or above 0x80 as 2 and each ASCII char as 1. For example, "ab" gives 2,
     * while "a" followed by one char above 0x80 gives 3.
     */
    private int calculateLength(String etstring){  
        char[] ch = etstring.toCharArray();  
        int varlength = 0;  
        for(int i = 0; i < ch.length; i++) {             
            if( (ch[i] >= 0x2E80 && ch[i] <= 0xFE4F) ||         
                (ch[i] >= 0xA13F && ch[i] <= 0xAA40) ||           
                ch[i] >= 0x80){
                varlength += 2;  
            }else {  
                varlength++;  
            }  
        }  
        return varlength;  
     }  
}
