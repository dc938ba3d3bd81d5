/*
 * Holds an int code and a String text, both set by the constructor and readable through the public
 * fields or the two getters.
 */
package com.zallalio.apps.elearning.dashboard;

public class CodedText {
    public int code = 0;
    public String text = "";

    public CodedText(int code, String text) {
        this.text = text;
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }

    public String getText(){
        return this.text;
    }
}
