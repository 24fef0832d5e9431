/*
 * Fragment that keeps its instance across configuration changes and holds a byte array, two
 * strings, a state number, a list and an Integer matrix. Every accessor is private, so the fields
 * can be reached only from inside this class.
 */
package com.soltato.magicvkeypad;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public final class TaskFragment extends Fragment {
    private byte[] bytes = null;
    private String firstString = "";
    private String secondString = "";
    private int state = 0;
    /**
     * Raw ArrayList with no element type.
     */
    private ArrayList list = null;
    private Integer[][] matrix = null;
    private String taskTag = "task_fragment";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is kept when the activity is recreated, so onCreate and onDestroy
        // are skipped on that change and the fields keep their values.
        setRetainInstance(true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    private void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    private void setFirstString(String str) {
        firstString = str;
    }

    private void setSecondString(String str) {
        secondString = str;
    }

    private void setState(int state) {
        this.state = state;
    }

    private int getState() {
        return state;
    }

    private byte[] getBytes() {
        return bytes;
    }

    private String getFirstString() {
        return firstString;
    }

    private String getSecondString() {
        return secondString;
    }

    private void setList(ArrayList list) {
        this.list = list;
    }

    private ArrayList getList() {
        return list;
    }

    private Integer[][] getMatrix() {
        return matrix;
    }

    private void setMatrix(Integer[][] matrix) {
        this.matrix = matrix;
    }

}
