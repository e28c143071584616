// Stand-in for MaterialSearchView (com.miguelcatalan.materialsearchview), a search bar library that no
// registry here serves. A working search view built in code: a FrameLayout with one EditText, hidden
// until showSearch(). The query listener hears each change of the text and the keyboard's search
// action; the search-view listener hears it open and close.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final EditText query;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;
    private boolean searchOpen;
    private boolean voiceSearch;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        query = new EditText(context);
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return true;
            }
        });
        addView(query, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public void setHint(CharSequence hint) {
        query.setHint(hint);
    }

    /** The stand-in has no microphone button; the flag is only kept. */
    public void setVoiceSearch(boolean voiceSearch) {
        this.voiceSearch = voiceSearch;
    }

    public void setCursorDrawable(int drawable) {
        if (Build.VERSION.SDK_INT >= 29) {
            query.setTextCursorDrawable(drawable);
        }
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /** Opens the search (the app's search action): shown, focused, keyboard up. */
    public void showSearch() {
        if (searchOpen) {
            return;
        }
        searchOpen = true;
        setVisibility(VISIBLE);
        query.requestFocus();
        inputMethodManager().showSoftInput(query, 0);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    /** Closes the search: the text is cleared, the keyboard goes down and the view is hidden. */
    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        query.setText(null);
        query.clearFocus();
        inputMethodManager().hideSoftInputFromWindow(query.getWindowToken(), 0);
        searchOpen = false;
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    /** Sets the text, as typing it would, and submits it if asked. */
    public void setQuery(CharSequence text, boolean submit) {
        query.setText(text);
        query.setSelection(query.length());
        if (submit) {
            submit();
        }
    }

    /** A submit the listener does not handle closes the search. */
    private void submit() {
        String text = query.getText().toString();
        if (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(text)) {
            closeSearch();
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
