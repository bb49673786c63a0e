/*
 * Parameterizable sample with thirteen String fields preset to "a" and eight int fields preset to
 * 1234567, each with a plain getter and setter. None of its fields has an annotation, so
 * ParameterSerializer names each pair after its field. Because addNullValue returns false, a
 * String field set to null is left out of the output, while the int fields can never be null.
 */
package com.netease.urs.android.http.utils.parameter.test;

import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

class SampleParameters implements Parameterizable {

    /**
     * Starts non-null, so it is serialized unless a caller sets it to null.
     */
    private String textA = "a";
    private String textB = "a";
    private String textC = "a";
    private String textD = "a";
    private String textE = "a";
    private String textF = "a";
    private String textG = "a";
    private String textH = "a";
    private String textI = "a";
    private String textJ = "a";
    private String textK = "a";
    private String textL = "a";
    private String textM = "a";

    /**
     * Primitive fields cannot be null, so the null filter never drops them; field.get boxes the
     * value to Integer before it is written.
     */
    private int numberN = 1234567;
    private int numberO = 1234567;
    private int numberP = 1234567;
    private int numberQ = 1234567;
    private int numberR = 1234567;
    private int numberS = 1234567;
    private int numberT = 1234567;
    private int numberU = 1234567;

    public String getTextA() {
        return textA;
    }

    /**
     * Passing null here drops textA from the serialized output, because addNullValue returns
     * false.
     */
    public void setTextA(String textA) {
        this.textA = textA;
    }

    public String getTextB() {
        return textB;
    }

    public void setTextB(String textB) {
        this.textB = textB;
    }

    public String getTextC() {
        return textC;
    }

    public void setTextC(String textC) {
        this.textC = textC;
    }

    public String getTextD() {
        return textD;
    }

    public void setTextD(String textD) {
        this.textD = textD;
    }

    public String getTextE() {
        return textE;
    }

    public void setTextE(String textE) {
        this.textE = textE;
    }

    public String getTextF() {
        return textF;
    }

    public void setTextF(String textF) {
        this.textF = textF;
    }

    public String getTextG() {
        return textG;
    }

    public void setTextG(String textG) {
        this.textG = textG;
    }

    public String getTextH() {
        return textH;
    }

    public void setTextH(String textH) {
        this.textH = textH;
    }

    public String getTextI() {
        return textI;
    }

    public void setTextI(String textI) {
        this.textI = textI;
    }

    public String getTextJ() {
        return textJ;
    }

    public void setTextJ(String textJ) {
        this.textJ = textJ;
    }

    public String getTextK() {
        return textK;
    }

    public void setTextK(String textK) {
        this.textK = textK;
    }

    public String getTextL() {
        return textL;
    }

    public void setTextL(String textL) {
        this.textL = textL;
    }

    public String getTextM() {
        return textM;
    }

    public void setTextM(String textM) {
        this.textM = textM;
    }

    public int getNumberN() {
        return numberN;
    }

    public void setNumberN(int numberN) {
        this.numberN = numberN;
    }

    public int getNumberO() {
        return numberO;
    }

    public void setNumberO(int numberO) {
        this.numberO = numberO;
    }

    public int getNumberP() {
        return numberP;
    }

    public void setNumberP(int numberP) {
        this.numberP = numberP;
    }

    public int getNumberQ() {
        return numberQ;
    }

    public void setNumberQ(int numberQ) {
        this.numberQ = numberQ;
    }

    public int getNumberR() {
        return numberR;
    }

    public void setNumberR(int numberR) {
        this.numberR = numberR;
    }

    public int getNumberS() {
        return numberS;
    }

    public void setNumberS(int numberS) {
        this.numberS = numberS;
    }

    public int getNumberT() {
        return numberT;
    }

    public void setNumberT(int numberT) {
        this.numberT = numberT;
    }

    public int getNumberU() {
        return numberU;
    }

    public void setNumberU(int numberU) {
        this.numberU = numberU;
    }

    @Override
    public boolean addNullValue() {
        return false;
    }
}
