/*
 * Decides which A/B test options are active for the user. The server's list of option objects,
 * either passed in or stored as JSON text under "ab_test" in the "myPrifle" preferences, is
 * reduced to an array of AB_TEST_OPTION_SEQ values. Each requested AbTestType is then checked
 * against that array, and a boolean array comes back in the same order as the requested types.
 */
package com.torlerio.whafflock.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class AbTestData {

    public enum AbTestType {
        TorlerioPicks(13), Attendance(14), OldUI(18), NewUI(19),
        AttendanceB(30), AttendanceC(31);

        int optionSeq;

        AbTestType(int optionSeq) {
            this.optionSeq = optionSeq;
        }

        public int getOptionSeq() {
            return optionSeq;
        }
    }

    /**
     * optInt yields 0 for an entry without AB_TEST_OPTION_SEQ. Example: for entries with seqs 13
     * and 19, ret is "[13, 19]", so asking for TorlerioPicks, Attendance, NewUI returns true,
     * false, true.
     */
    public static boolean[] isAbCheck(JSONArray array, AbTestType... abTypes) {
        boolean[] isAbTests = new boolean[abTypes.length];
        int[] optionSeq = new int[array.length()];

        for (int i=0; i<array.length(); i++) {
            optionSeq[i] = array.optJSONObject(i).optInt("AB_TEST_OPTION_SEQ");
        }

        String ret = Arrays.toString(optionSeq);

        for (int i=0; i<abTypes.length; i++) {
            isAbTests[i] = arrayStrContains(ret, abTypes[i].getOptionSeq());
        }

        return isAbTests;
    }

    /**
     * When nothing is stored or the stored text is not a valid JSON array, every result is false.
     */
    public static boolean[] isAbCheck(Context context, AbTestType... abTypes) {
        SharedPreferences appPreferences = context.getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
        String abTest = appPreferences.getString("ab_test", null);

        boolean[] isAbTests = new boolean[abTypes.length];

        if (abTest != null) {
            try {
                return isAbCheck(new JSONArray(abTest), abTypes);
            } catch (JSONException e) {

            }
        }
        return isAbTests;
    }

    // checks whether seq appears as an element of the Arrays.toString() output
    private static boolean arrayStrContains(String arrayStr, int seq){
        // The bracket, space and comma around seq stop partial matches: seq 3 is not found in
        // "[13, 19]" because the 3 follows a 1, not '[' or a space.
        if(arrayStr.matches(".*[\\[ ]"+seq+"[\\],].*")){
            return true;
        }else{
            return false;
        }
    }
}
