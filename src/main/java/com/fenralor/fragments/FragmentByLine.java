/*
 * Inflates the by-line list layout and sets the action bar's home indicator to an edit icon.
 */
package com.fenralor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.fenralor.R;

public class FragmentByLine extends ListFragment {
    public static final String TAG = FragmentByLine.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_by_line, container, false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The cast requires an AppCompatActivity host that has a support action bar.
        activity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_edit);
        return view;
    }

}
